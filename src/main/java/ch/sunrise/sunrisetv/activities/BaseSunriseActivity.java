/*
 * Binds to XmppService when created and relays its callbacks to a list of child listeners, while
 * also running a counted progress bar, an error flyout and a remote-status banner shared by all
 * screens. When the binding completes, it fills xmppService and serviceBound, subscribes the
 * activity to the service and replays the connection state to listeners that registered early.
 * Whether the activity stays subscribed depends on three things: the resumed flag, the service's
 * home-network flag and whether any child listeners remain. attachBaseContext applies the chosen
 * language before anything else runs, and onCreate injects preferences and navigator before
 * selectInitialPage reads them.
 */
package ch.sunrise.sunrisetv.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.fragments.OttFilterInfoDialog;
import ch.sunrise.sunrisetv.fragments.RemoteControlDialogFragment;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.SetTopBoxPresence;
import ch.sunrise.sunrisetv.model.xmpp.CurrentMedia;
import ch.sunrise.sunrisetv.model.xmpp.DeviceState;
import ch.sunrise.sunrisetv.model.xmpp.RemoteChannel;
import ch.sunrise.sunrisetv.model.xmpp.StoppedState;
import ch.sunrise.sunrisetv.service.XmppService;
import ch.sunrise.sunrisetv.service.XmppService.HomeNetworkListener;
import ch.sunrise.sunrisetv.service.XmppService.XmppListener;
import ch.sunrise.sunrisetv.service.ServiceAccessor;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker.TrackingEvent;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.SessionTimer;
import ch.sunrise.sunrisetv.prefs.session.SessionManager;
import ch.sunrise.sunrisetv.prefs.DeviceHelper;
import ch.sunrise.sunrisetv.prefs.LocaleContextWrapper;

import callbacks.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseSunriseActivity extends AppCompatActivity implements LoadingListener,
        XmppService.XmppListener, XmppService.HomeNetworkListener, ServiceAccessor, DialogInterface.OnDismissListener{

    private static final String LOG_TAG = BaseSunriseActivity.class.getSimpleName();

    private static final String FLYOUT_TAG = BaseSunriseActivity.class.getSimpleName();

    protected Toolbar toolbar;

    protected View progressBar;

    protected boolean fullscreen;

    private ViewGroup errorFlyout;

    /**
     * True only between the start and end of the fade-in animation, so hideErrorFlyout acts only
     * while that animation is still running.
     */
    private boolean flyoutVisible;

    private boolean serviceBound;

    private XmppService xmppService;

    private MenuItem remoteMenuItem;

    private ArrayList<XmppListener> xmppListeners;

    private ArrayList<HomeNetworkListener> connectionListeners;

    protected ch.sunrise.sunrisetv.prefs.Prefs preferences;

    SessionManager navigator;

    private ProgressListener dialogListener;

    protected boolean tablet;

    protected boolean resumed;

    /**
     * Number of showContent calls not yet matched by setLoading(false); it survives layout changes
     * so showProgressIfNeeded can show the bar again on a new layout.
     */
    private int progressCount;

    /**
     * Prevents repeated setVisibility calls while the bar is already shown.
     */
    private boolean progressShown;

    /**
     * Binding completes asynchronously after onCreate, so listeners added before this callback are
     * kept in xmppListeners and notified here.
     */
    private ServiceConnection xmppServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            XmppService.LocalBinder binder = (XmppService.LocalBinder) service;

            xmppService = binder.getService();
            serviceBound = true;

            xmppService.addListener(BaseSunriseActivity.this);
            xmppService.addHomeNetworkListener(BaseSunriseActivity.this);

            if (xmppService.isConnected()) {
                if(!xmppListeners.isEmpty()) {
                    //Propagate onConnectionChanged only to listeners that have already been registered
                    //Listeners that are about to be registered will get the callback in the
                    //method addListener()
                    for (XmppListener xmppListener : xmppListeners) {
                        xmppListener.onConnectionChanged(xmppService.isBoxPaired());
                    }
                }
            }

            // The menu can be inflated before or after the binding completes; updateRemoteIcon is
            // called from both places, and its null checks cover either order.
            updateRemoteIcon();
            Log.d(LOG_TAG, "on service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName component) {
            Log.d(LOG_TAG, "on service disconnected");
            // xmppService is kept as it was; every service call below is gated on serviceBound.
            serviceBound = false;
        }
    };

    /**
     * The icon reflects the pairing state and the visibility reflects the home-network flag;
     * nothing changes until both the menu item and the service exist.
     */
    private void updateRemoteIcon() {
        if (remoteMenuItem != null && xmppService != null) {
            remoteMenuItem.setIcon(xmppService.isBoxPaired() ?
                    R.drawable.ic_remote_active : R.drawable.ic_remote_inactive);
            remoteMenuItem.setVisible(xmppService.isHomeNetwork2());
        }
    }

    /**
     * Channel id of the last remote-status banner shown; -1 means none yet or unknown, and an
     * unknown id never suppresses a banner.
     */
    private long lastChannelId = -1L;

    /**
     * The flyout is made visible when the fade-in starts and set back to INVISIBLE when it ends,
     * so a message disappears by itself once the animation finishes.
     */
    private void showErrorFlyout(String message) {
        if (errorFlyout != null) {
            applyOrientationMargin(errorFlyout);
            TextView errorTV = (TextView) errorFlyout.findViewById(R.id.error_flyout_text);
            errorTV.setText(message);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.flyout_fade_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    flyoutVisible = true;
                    errorFlyout.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    flyoutVisible = false;
                    errorFlyout.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });

            errorFlyout.startAnimation(animation);
        } else {
            Log.w(FLYOUT_TAG, "error_flyout layout seems not be included in the activity!");
        }
    }

    /**
     * Refreshes the remote icon first, then forwards the event to each non-null child listener.
     */
    @Override
    public void onDisconnected() {
        updateRemoteIcon();
        for (XmppListener xmppListener : xmppListeners) {
            if (xmppListener != null) {
                xmppListener.onDisconnected();
            }
        }
    }

    public void showErrorRes(int stringRes) {
        showErrorFlyout(getString(stringRes));
    }

    public void showErrorText(String errorText) {
        showErrorFlyout(errorText);
    }

    /**
     * Unlike the automatic hide, this one leaves the flyout GONE once the fade-out ends.
     */
    public void hideErrorFlyout() {
        if (flyoutVisible) {
            errorFlyout.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.error_flyout_fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    errorFlyout.setVisibility(View.GONE);
                    flyoutVisible = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            errorFlyout.startAnimation(animation);
        }
    }

    /**
     * The icon is updated even while paused; the subscription changes and forwarding happen only
     * while resumed.
     */
    @Override
    public void onHomeNetworkChanged(boolean homeNetwork) {
        updateRemoteIcon();
        if (!resumed) {
            return;
        }
        if (homeNetwork) {
            // On the home network the activity subscribes itself whether or not any child listener
            // exists.
            if (serviceBound) {
                xmppService.addListener(this);
            }
        } else if (serviceBound) {
            // Off the home network it unsubscribes only when no child listener is left, so screens
            // that registered keep receiving events.
            ArrayList<XmppListener> listeners = xmppListeners;
            if (listeners != null && listeners.isEmpty()) {
                Log.d(LOG_TAG, "remove listener because of non homewifi: " + getClass().getSimpleName());
                xmppService.removeListener(this);
            }
        }
        for (HomeNetworkListener listener : connectionListeners) {
            listener.onHomeNetworkChanged(homeNetwork);
        }
    }

    @Override
    public XmppService getService() {
        return xmppService;
    }

    /**
     * Pops one fragment back-stack entry per press and falls back to the default back handling
     * only when the stack is empty.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The top margin depends on orientation, so it is recomputed for a visible flyout after
        // rotation.
        if ((errorFlyout != null) && (errorFlyout.getVisibility() == View.VISIBLE)) {
            applyOrientationMargin(errorFlyout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before selectInitialPage, which uses the injected preferences and navigator.
        SunriseTvApplication.getAppComponent().inject(this);

        selectInitialPage();

        xmppListeners = new ArrayList<>();
        connectionListeners = new ArrayList<>();

        tablet = getResources().getBoolean(R.bool.is_tablet);
        getResources().getBoolean(R.bool.is_10_inch);
        // Restores the fullscreen flag that FullscreenControlActivity saves, so a video left in
        // fullscreen is not forced back to portrait on recreation.
        if (savedInstanceState != null) {
            fullscreen = savedInstanceState.getBoolean("VIDEO_FULLSCREEN", false);
        }
        if (!fullscreen) {
            setRequestedOrientation(tablet ?
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent xmppIntent = new Intent(this, XmppService.class);
        // BIND_AUTO_CREATE starts the service if needed; serviceBound stays false until
        // onServiceConnected runs.
        bindService(xmppIntent, xmppServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        remoteMenuItem = menu.findItem(R.id.action_remote);
        updateRemoteIcon();

        // The navigation item from the shared menu is hidden for every screen built on this class.
        MenuItem navItem = menu.findItem(R.id.action_nav);
        if (navItem != null) {
            navItem.setVisible(false);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The child lists are emptied first, so no callback reaches a child during teardown.
        xmppListeners.clear();
        connectionListeners.clear();
        // Listener removal and unbinding happen only if the binding completed; otherwise there is
        // nothing to undo.
        if (serviceBound) {
            xmppService.removeListener(this);
            xmppService.removeHomeNetworkListener(this);
            unbindService(xmppServiceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    /**
     * Clears the progress state that the remote action sets when it opens its dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialogListener != null) {
            dialogListener.setProgressVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final AnalyticsTracker tracker = ((SunriseTvApplication) getApplication()).getAnalytics();

        switch (item.getItemId()) {
            case R.id.action_remote: {
                // The dialog is created with the current pairing state, and dialogListener is told
                // to show progress until onDismiss clears it.
                DialogFragment fragment = RemoteControlDialogFragment.newInstance(xmppService.isBoxPaired());
                if (dialogListener != null) {
                    dialogListener.setProgressVisible(true);
                }
                fragment.show(getSupportFragmentManager(), RemoteControlDialogFragment.class.getName());
                tracker.trackEvent(TrackingEvent.OPEN_PUSH2TV);
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Once resumed is false, onConnectionChanged and onHomeNetworkChanged stop forwarding to
        // children.
        resumed = false;
        SessionTimer.recordSessionTime();
        // Off the home network the activity unsubscribes itself, even if child listeners are
        // registered.
        if (serviceBound && !xmppService.isHomeNetwork2()) {
            xmppService.removeListener(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // An expired session restarts the whole app instead of resuming this screen.
        if (SessionTimer.isSessionExpired()) {
            DeviceHelper.restartApp(this);
        }
        // Re-subscribes when on the home network or when children still wait for events.
        if (serviceBound && xmppService != null && (xmppService.isHomeNetwork2() || xmppListeners.size() > 0)) {
            xmppService.addListener(this);
        }
    }

    /**
     * Counts nested requests; the bar is shown on the first one, and later ones only raise the
     * count.
     */
    @Override
    public void showContent() {
        progressCount++;
        if ((progressBar != null) && !progressShown) {
            progressBar.setVisibility(View.VISIBLE);
            progressShown = true;
        }
    }

    @Override
    public void hideContent() {
        setLoading(false);
    }

    /**
     * Looks up the shared views again each time a layout is set, so the progress bar, margins and
     * flyout follow the current layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        progressBar = findViewById(R.id.sunrise_progressbar);

        // progressBar must be looked up before this call, which shows the bar if requests were
        // counted before the layout existed.
        showProgressIfNeeded();

        ViewGroup fragmentContainer = (ViewGroup) findViewById(R.id.base_content_frame);
        if (fragmentContainer != null) {
            applyToolbarMargin(fragmentContainer);
        }

        errorFlyout = (ViewGroup) findViewById(R.id.error_flyout_rl);
        if (errorFlyout != null) {
            applyOrientationMargin(errorFlyout);
            View dismissView = errorFlyout.findViewById(R.id.error_flyout_btn_clear);
            // The clear button on the flyout triggers the animated hide.
            dismissView.setOnClickListener(v -> hideErrorFlyout());
        }
    }

    @Override
    public void onReady() {
        for (XmppListener xmppListener : xmppListeners) {
            if (xmppListener != null) {
                xmppListener.onReady();
            }
        }
    }

    public XmppService getBoundService() {
        return xmppService;
    }

    /**
     * On phones the detail screen slides in with a custom animation; tablets use the default
     * transition.
     */
    protected void openDetailActivity(long broadcastId, String providerCode, boolean restartLive) {
        Intent broadcastIntent = new Intent(this, DetailActivity.class);
        broadcastIntent.putExtra("broadcast_id", broadcastId);
        broadcastIntent.putExtra("ott_available", restartLive);
        broadcastIntent.putExtra("channel_id", providerCode);
        if (!tablet) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(
                    this, R.anim.push_left_in, R.anim.push_left_out);
            ContextCompat.startActivity(this, broadcastIntent, options.toBundle());
        } else {
            startActivity(broadcastIntent);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Events that arrive while paused are dropped, both for the icon and for the children.
        if (resumed) {
            updateRemoteIcon();
            for (XmppListener xmppListener : xmppListeners) {
                if (xmppListener != null) {
                    xmppListener.onConnectionChanged(connected);
                }
            }
            // The preference is cleared before the dialog is shown, so the OTT filter info appears
            // only on the first connection with the flag set.
            if (connected && preferences.isShowOttChannelFilterInfo()) {
                preferences.setShowOttChannelFilterInfo(false);
                DialogFragment dialog = OttFilterInfoDialog.newInstance();
                dialog.show(getSupportFragmentManager(), OttFilterInfoDialog.class.getName());
            }
        }
    }

    @Override
    public void onStbPower(boolean on) {
        for (XmppListener xmppListener : xmppListeners) {
            xmppListener.onStbPower(on);
        }
    }

    /**
     * With loading=true the counter is reset to 0 and the bar is hidden at once. With
     * loading=false the counter goes down by one; for example, 2 becomes 1 and the bar stays,
     * while 1 becomes 0 and a hide is posted for 800 ms later. That delayed hide is skipped if a
     * new showContent raised the counter in the meantime.
     */
    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            progressCount = 0;
        }
        if (progressCount > 0) {
            progressCount--;
        }
        if ((progressBar != null) && (progressCount == 0)) {
            if (loading) {
                progressBar.setVisibility(View.GONE);
                progressShown = false;
            } else {
                new Handler().postDelayed(() -> {
                    if (progressCount == 0) {
                        progressBar.setVisibility(View.GONE);
                        progressShown = false;
                    }
                }, 800);
            }
        }
    }

    @Override
    public void addListener(XmppListener xmppListener) {
        Log.d(LOG_TAG, "registerXmppListener()");
        if (!xmppListeners.contains(xmppListener)) {
            Log.d(LOG_TAG, "registerXmppListener, is bound: " + serviceBound + ", service is null: " + (xmppService == null));
            xmppListeners.add(xmppListener);
            //Subscribe to Xmpp Service only if already bound
            if (serviceBound && xmppService != null) {
                Log.d(LOG_TAG, "registerXmppListener mService.isConnectedToChat()= " + xmppService.isConnected());
                xmppService.addListener(this);
                if (xmppService.isConnected()) {
                    Log.d(LOG_TAG, "xmppListener.onUserConnected(mService.isConnectedToSTB());");
                    xmppListener.onConnectionChanged(xmppService.isBoxPaired());
                }
            }
        }
    }

    @Override
    public void removeListener(XmppListener xmppListener) {
        xmppListeners.remove(xmppListener);
        if (serviceBound && xmppService != null) {
            if (xmppListeners.isEmpty() && !xmppService.isHomeNetwork2()) {
                xmppService.removeListener(this);
            }
        }
    }

    public void setDialogListener(ProgressListener listener) {
        this.dialogListener = listener;
    }

    /**
     * A launch through ACTION_MAIN uses the main-entry rating request; BooleanResultCallback then
     * opens the start page or closes the activity.
     */
    protected void selectInitialPage() {
        Intent intent = getIntent();
        final boolean fromLauncher = (intent.getAction() != null)
                && intent.getAction().equals(Intent.ACTION_MAIN);

        final ResponseCallback<Boolean> callback = new BooleanResultCallback();
        if (fromLauncher) {
            preferences.requestAppRatingOnMain(this, callback);
        } else {
            preferences.requestAppRating(this, callback);
        }
    }

    /**
     * Zeroes all margins of the content frame, used when the content goes fullscreen.
     */
    protected void clearContentMargin() {
        ViewGroup fragmentContainer = (ViewGroup) findViewById(R.id.base_content_frame);
        if (fragmentContainer != null) {
            MarginLayoutParams params = (MarginLayoutParams) fragmentContainer.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * Pushes the content below the toolbar by setting the top margin to the toolbar's height.
     * Measuring with unspecified constraints yields a height before the first layout pass. The
     * left, right and bottom margins are kept.
     */
    protected void applyToolbarMargin(ViewGroup fragmentContainer) {
        if (fragmentContainer != null) {
            MarginLayoutParams params = (MarginLayoutParams) fragmentContainer.getLayoutParams();

            int verticalMargin = 0;
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                verticalMargin += toolbar.getMeasuredHeight();
            }
            params.setMargins(params.leftMargin, verticalMargin, params.rightMargin, params.bottomMargin);
        }
    }

    /**
     * Restores the bar after a new layout or after leaving fullscreen, when requests are still
     * counted.
     */
    protected void showProgressIfNeeded() {
        if (progressCount > 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On phones in landscape the top margin is 0. In portrait, or on tablets, it is the toolbar's
     * height. Any other orientation on a phone leaves the margins unchanged.
     */
    private void applyOrientationMargin(ViewGroup parent) {
        if (parent != null) {
            MarginLayoutParams params = (MarginLayoutParams) parent.getLayoutParams();
            int orientation = getResources().getConfiguration().orientation;
            int verticalMargin = 0;
            if (orientation != Configuration.ORIENTATION_PORTRAIT && !tablet) {
                // Phones in landscape show the flyout without a toolbar offset
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
                }
            } else {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                if (toolbar != null) {
                    toolbar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    verticalMargin += toolbar.getMeasuredHeight();
                }
                params.setMargins(params.leftMargin, verticalMargin, params.rightMargin, params.bottomMargin);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate and before injection, so Prefs is taken straight from the app
        // component; the local variable hides the injected field.
        Prefs preferences = SunriseTvApplication.getAppComponent().getPrefs();
        Locale loc = new Locale(preferences.getSelectedLanguageCode());
        newBase = LocaleContextWrapper.wrap(newBase, loc);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onPresence(List<SetTopBoxPresence> boxes) {
        for (XmppListener listener : xmppListeners) {
            if (listener != null) {
                listener.onPresence(boxes);
            }
        }
    }

    @Override
    public void onDeviceAvailability(String deviceId, boolean available) {
        for (XmppListener listener : xmppListeners) {
            if (listener != null) {
                listener.onDeviceAvailability(deviceId, available);
            }
        }
    }

    @Override
    public void onDeviceState(String deviceId, DeviceState deviceState) {
        // Events are ignored, and not forwarded to children, when no box is paired or when they
        // come from a box other than the paired one; a null deviceId passes.
        if (!xmppService.isBoxPaired()
                || ((deviceId != null) && !deviceId.equals(getService().getBoxId()))) {
            return;
        }
        CurrentMedia media = deviceState.getCurrentMedia();
        if ((media != null) && !TextUtils.isEmpty(media.getChannelName())) {
            RemoteChannel channel = media.getRemoteChannel();
            long channelId = (channel != null) ? channel.getChannelId() : -1L;
            // The banner is shown only when the channel changes. For example, ids 12 then 12 show
            // it once, while -1 shows it every time because an unknown channel cannot be compared.
            if ((lastChannelId != channelId) || channelId == -1L) {
                lastChannelId = channelId;
                SunriseTvApplication app = (SunriseTvApplication) getApplication();
                Channel channelObj = app.getChannelByName(media.getChannelName());
                // If the channel name does not match a known channel, baseChannelId is null and
                // the banner is shown without a logo.
                String baseChannelId = (channelObj != null) ? channelObj.getChannelId() : null;
                showRemoteStatus(baseChannelId, media.getTitle(), media.getChannelName());
            }
        }
        // Children receive the state whether or not the banner was shown.
        for (XmppListener listener : xmppListeners) {
            if (listener != null) {
                listener.onDeviceState(deviceId, deviceState);
            }
        }
    }

    @Override
    public void onStopped(String deviceId, StoppedState stoppedState) {
        for (XmppListener listener : xmppListeners) {
            if (listener != null) {
                listener.onStopped(deviceId, stoppedState);
            }
        }
    }

    private void showRemoteStatus(String channelId, String broadcastTitle, String channelTitle) {
        final View container = findViewById(R.id.remote_status_container_ll);
        if (container != null) {
            ImageView logoIV = (ImageView) container.findViewById(R.id.asset_logo_iv);
            TextView broadcastTV = (TextView) container.findViewById(R.id.asset_title_tv);
            broadcastTV.setText(broadcastTitle);
            TextView channelTV = (TextView) container.findViewById(R.id.asset_channel_tv);
            channelTV.setText(channelTitle);
            int iconSize = getResources().getDimensionPixelSize(R.dimen.broadcast_list_item_logo_size);
            // The logo URL template sized for the list icon has its $CHANNEL_ID placeholder
            // replaced with the resolved channel id.
            String logoUrl = preferences.getChannelLogoUrl(iconSize);
            if (channelId != null) {
                String icon = logoUrl.replace("$CHANNEL_ID", channelId);
                com.squareup.picasso.Picasso.with(this)
                        .load(icon)
                        .into(logoIV);
            }
            // Stops a running banner animation so a new state restarts the fade-in; the banner
            // hides itself when the animation ends.
            container.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.flyout_fade_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    container.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            container.startAnimation(animation);
        }
    }

    /**
     * A true rating result opens the start page, passing whether app rating is allowed; false
     * closes this activity.
     */
    private class BooleanResultCallback implements ResponseCallback<Boolean> {
        @Override
        public void onResult(final Boolean result) {
            if (result) {
                navigator.openStartPage(preferences.isAppRatingAllowed());
            } else {
                finish();
            }
        }
    }
}
