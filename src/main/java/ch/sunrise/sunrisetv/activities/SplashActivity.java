/*
 * Runs the launch flow. startApp shows the progress view and passes a callback to
 * Prefs.requestAppRatingOnMain. A true result leads to the language setup fragment when setup is
 * still needed, or else to refreshSubscription; null or false just finishes. Picking a language
 * saves it, clears the setup flag and joins the same refresh. refreshSubscription opens the start
 * page at once when there is no token; otherwise it loads the subscription info on an io thread,
 * merges it into the app-wide info and storage, and then opens the start page through
 * SessionManager and finishes, on error as well. progressCount counts the pending loads that keep
 * the progress view visible.
 */
package ch.sunrise.sunrisetv.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.fragments.SetupLanguageFragment;
import ch.sunrise.sunrisetv.model.SubscriptionInfo;
import ch.sunrise.sunrisetv.model.manual.Language;
import ch.sunrise.sunrisetv.prefs.CrashReporter;
import ch.sunrise.sunrisetv.prefs.LocaleContextWrapper;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.session.SessionManager;
import ch.sunrise.sunrisetv.storage.SubscriptionInfoManager;

import java.util.Locale;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The launcher. The configuration is updated from the config feed; on the first start the user then picks the
 * UI language and accepts the terms ({@link SetupLanguageFragment}); the subscription information of a paired
 * device is refreshed, and {@link SessionManager#openStartPage(boolean)} opens the
 * onboarding or the home screen.
 */
public class SplashActivity extends AppCompatActivity implements LoadingListener,
        SetupLanguageFragment.LanguageSelectionListener {

    /**
     * Tag under which a failed subscription request is logged as a non-fatal error.
     */
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Lets showSetup find a setup fragment that is already attached, so it is not added a second
     * time.
     */
    private static final String TAG_SETUP_FRAGMENT = "TAG_SETUP_LANGUAGE";

    @Inject
    Prefs prefs;

    @Inject
    CellularRepository cellularRepository;

    @Inject
    SessionManager sessionManager;

    private View progressView;

    /**
     * Pending loads: showContent adds one, setLoading(false) takes one away, and the progress view
     * is hidden only at zero.
     */
    private int progressCount;

    /**
     * Kept so onDestroy can unsubscribe a running request; otherwise its callback could still open
     * the start page and finish an activity that is already destroyed.
     */
    private Subscription subscriptionRequest;

    /**
     * Restarts the app from the splash screen, e.g. after the UI language was changed.
     */
    public static void startSplash(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the whole existing task, so the app starts over
        // with only the splash screen; the calling activity is then finished as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate and its injection, so Prefs is read straight from
        // the app component; the context is wrapped in the locale of the stored language code.
        Prefs preferences = SunriseTvApplication.getAppComponent().getPrefs();
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, new Locale(preferences.getSelectedLanguageCode())));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before startApp, which uses prefs, cellularRepository and
        // sessionManager.
        SunriseTvApplication.getAppComponent().inject(this);

        setContentView(R.layout.activity_splash);
        progressView = findViewById(R.id.sunrise_progressbar);

        // The flow starts only on the first creation, not when the activity is recreated.
        if (savedInstanceState == null) {
            startApp();
        }
    }

    @Override
    protected void onDestroy() {
        if (subscriptionRequest != null) {
            subscriptionRequest.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onLanguageSelected(Language selected) {
        // The chosen language and the cleared setup flag are saved before the refresh. showContent
        // adds back the pending load that showSetup removed, so that openStartPage can remove it
        // again.
        prefs.setSelectedLanguageCode(selected.getLanguageCode());
        prefs.setNeedsSetup(false);
        showContent();
        refreshSubscription();
    }

    /**
     * Updates the configuration (it holds the terms pages of the first run), then shows the first-run setup or
     * goes on to the start page.
     */
    private void startApp() {
        showContent();
        // updated is a Boolean that may be null; null and false both finish the splash without
        // opening any start page.
        prefs.requestAppRatingOnMain(this, updated -> {
            if (updated != null && updated) {
                if (prefs.isNeedsSetup()) {
                    showSetup();
                } else {
                    refreshSubscription();
                }
            } else {
                finish();
            }
        });
    }

    private void showSetup() {
        setLoading(false);
        // The tag check prevents a second setup fragment if showSetup runs again.
        if (getSupportFragmentManager().findFragmentByTag(TAG_SETUP_FRAGMENT) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.base_content_frame, new SetupLanguageFragment(), TAG_SETUP_FRAGMENT)
                    .commit();
        }
    }

    /**
     * A paired device refreshes its subscription information before the start page opens.
     */
    private void refreshSubscription() {
        // Without a token there is no subscription to refresh, so the start page opens at once.
        if (TextUtils.isEmpty(prefs.getToken())) {
            openStartPage();
            return;
        }
        subscriptionRequest = cellularRepository.getSubscriptionInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // When the response failed or has no body, the stored info is left as it is
                    // and the start page still opens.
                    if (response.isSuccessful() && response.body() != null) {
                        SubscriptionInfo current = SunriseTvApplication.getSubscriptionInfo();
                        SubscriptionInfo received = response.body();
                        // Pairing, configuration and capabilities always come from the response.
                        // The VOD login credentials and the isArubaBoxClient flag are kept from
                        // the current info when there is one. For example, current credentials X
                        // and received credentials Y give X, while with no current info Y is used.
                        SubscriptionInfo updated = new SubscriptionInfo(received.getRemotePairing(),
                                received.getUserConfiguration(), received.getUserCapabilities(),
                                current != null ? current.getVodLoginCredentials() : received.getVodLoginCredentials(),
                                current != null ? current.isArubaBoxClient() : received.isArubaBoxClient());
                        SunriseTvApplication.setSubscriptionInfo(updated);
                        SubscriptionInfoManager.saveSubscriptionInfo2(this, updated, null);
                    }
                    openStartPage();
                }, error -> {
                    // A failed request is only logged; the start page still opens, so an error
                    // never halts the launch.
                    CrashReporter.logNonFatal(TAG, error);
                    openStartPage();
                });
    }

    private void openStartPage() {
        setLoading(false);
        // The splash finishes after starting the next screen, so back does not return to it.
        sessionManager.openStartPage(prefs.isAppRatingAllowed());
        finish();
    }

    @Override
    public void showContent() {
        // Each call adds one pending load and shows the progress view.
        progressCount++;
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideContent() {
        setLoading(false);
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            // true sets the counter to zero, which also hides the view below; false takes one away
            // but never goes below zero. Example: two showContent calls give 2; the first
            // setLoading(false) leaves 1 and the view stays, the second reaches 0 and hides it.
            progressCount = 0;
        } else if (progressCount > 0) {
            progressCount--;
        }
        if (progressView != null && progressCount == 0) {
            progressView.setVisibility(View.GONE);
        }
    }
}
