/*
 * Picks the first screen of the navigation host from the launching intent and runs the app-rating
 * dialogs. handleIntent reads a channel id or the cast-notification flag, then either sets the
 * inherited pendingChannel and calls showNavigation, or opens the detail screen of a cast
 * broadcast. onNewIntent runs the same handling for intents delivered to the running instance. The
 * rating dialogs call back through RatingListener: a positive rating leads to a confirmation
 * dialog, and anything else to a feedback dialog whose text is posted through cellularRepository.
 */
package ch.sunrise.sunrisetv.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.model.CastItem;
import ch.sunrise.sunrisetv.model.Feedback;
import ch.sunrise.sunrisetv.model.manual.Navigation;
import ch.sunrise.sunrisetv.prefs.session.SessionManager;
import ch.sunrise.sunrisetv.rating.ConfirmedRatingDialog;
import ch.sunrise.sunrisetv.rating.FeedbackDialog;
import ch.sunrise.sunrisetv.rating.RatingDialog;
import ch.sunrise.sunrisetv.rating.RatingListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The start page of a paired app: the navigation screen, opened on the home screen, or on live TV for a
 * channel ({@code channel_id}), or on what is being cast (from the Cast notification). Asks for an app rating
 * when the start page was opened with the rating allowed.
 */
public class HomeActivity extends NavigationActivity implements RatingListener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Set by the app component's injection in onCreate and used to post the written feedback.
     */
    CellularRepository cellularRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the injected fields, this one and the inherited preferences and navigator among
        // them.
        SunriseTvApplication.getAppComponent().inject(this);

        // Only on a fresh start: after recreation the shown screen and any open rating dialog
        // fragment come back with the saved state, so the intent is not handled again and the
        // dialog is not shown a second time.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
            // A missing extra counts as false, so no rating dialog is shown.
            if (getIntent().getBooleanExtra(SessionManager.EXTRA_APP_RATING_ALLOWED, false)) {
                RatingDialog.newInstance().show(getSupportFragmentManager(), RatingDialog.class.getSimpleName());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the intent that first launched the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String channelId = intent.getStringExtra("channel_id");
        // A missing or empty id falls through to the notification check. An id the application
        // does not know gives a null pendingChannel, which is handed on as it is to the live TV
        // screen.
        if (!TextUtils.isEmpty(channelId)) {
            pendingChannel = ((SunriseTvApplication) getApplication()).getChannelById(channelId);
            // false: no back stack entry, so showFragment clears any earlier screens and live TV
            // becomes the root.
            showNavigation(Navigation.NAVIGATION_ITEM_LIVETV, false);
        } else if (intent.getBooleanExtra("ch.sunrise.sunrisetv.COMING_FROM_NOTIFICATION", false)) {
            CastItem castItem = updateRemoteIcon();
            // A null cast item leaves the current screen as it is.
            if (castItem != null) {
                if (castItem.isLive()) {
                    pendingChannel = ((SunriseTvApplication) getApplication()).getChannelById(castItem.getChannelId());
                    showNavigation(Navigation.NAVIGATION_ITEM_LIVETV, false);
                } else {
                    // A cast item that is not live is shown on its detail screen with its
                    // broadcast, channel and OTT flag.
                    openDetailActivity(castItem.getBroadcastId(), castItem.getChannelId(), castItem.isOttAvailable());
                }
            }
        }
    }

    // RatingListener

    @Override
    public void onAppStoreRequested() {
        try {
            // The market scheme needs a store app to handle it; without one, startActivity throws
            // ActivityNotFoundException and the same package id is opened as a web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void onRatingSelected(int rating) {
        // Any rating above zero counts as positive; zero or below asks for written feedback
        // instead.
        if (rating > 0) {
            ConfirmedRatingDialog.newInstance().show(getSupportFragmentManager(), ConfirmedRatingDialog.class.getSimpleName());
        } else {
            FeedbackDialog.newInstance().show(getSupportFragmentManager(), FeedbackDialog.class.getSimpleName());
        }
    }

    @Override
    public void onFeedbackSubmitted(int rating, String feedback) {
        // Posted asynchronously with enqueue, and the outcome is only logged. Retrofit calls
        // onResponse for any HTTP status, so a server error still lands there with its code, while
        // onFailure covers network or conversion errors.
        cellularRepository.sendFeedback(new Feedback(feedback, rating)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d(TAG, "feedback sent: " + response.code());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.w(TAG, "feedback not sent", t);
            }
        });
    }
}
