/*
 * Bound Android service that drives a set-top box through an XMPP client running as JavaScript in
 * a hidden WebView. Java sends commands as javascript: URLs, and the page answers through the
 * bridge exposed as Android. The bridge parses JSON and posts results to listeners on the main
 * thread. Connecting runs in order: adding a listener loads the page, onWindowLoaded connects the
 * stored box on the home network, and onConnectedToXmppServer records the box and asks for its
 * state. Home-network status comes from a backend request started by connectivity broadcasts and
 * answered in onResult, and an EventStackTracker filters device states.
 */
package ch.sunrise.sunrisetv.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.gson.GsonUtils;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.HomeNetworkResponse;
import ch.sunrise.sunrisetv.model.PvrStatus;
import ch.sunrise.sunrisetv.model.RemotePairing;
import ch.sunrise.sunrisetv.model.SetTopBoxPresence;
import ch.sunrise.sunrisetv.model.SubscriptionInfo;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.xmpp.DeviceState;
import ch.sunrise.sunrisetv.model.xmpp.StoppedState;
import ch.sunrise.sunrisetv.playback.VideoPlayerFragment;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.requests.ApiRequestTask;
import ch.sunrise.sunrisetv.requests.RequestHeaders;

import com.google.gson.JsonSyntaxException;

import callbacks.ResponseCallback;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.task.BackendRequestTask;
import de.obvovan.lib.backend.response.ResponseBase;
import de.obvovan.lib.backend.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XmppService extends Service implements ResponseCallback<ResponseBase> {

    /**
     * Chooses which command playCurrentBroadcast sends: channel select for LIVETV, replay for
     * COMEBACK, recording playback for PVR.
     */
    public enum PlayerMode {LIVETV, COMEBACK, PVR;
        /**
         * Maps COMEBACK, LIVE and RECORDING one to one; any other player type is logged as an
         * error and treated as COMEBACK.
         */
        public static PlayerMode fromPlaybackSource(VideoPlayerFragment.PlayerType type) {
            switch (type) {
                case COMEBACK:
                    return COMEBACK;
                case LIVE:
                    return LIVETV;
                case RECORDING:
                    return PVR;
                default:
                    Log.e(PlayerMode.class.getSimpleName(), "GetRemotePlayerMode returning CBTV as a fallback");
                    return COMEBACK;
            }
        }
    }

    /**
     * Bridge events reach these through the main-thread handler, but onDisconnected is called
     * directly on whichever thread runs disconnect.
     */
    public interface XmppListener {
        void onReady();
        void onDisconnected();
        void onDeviceState(String deviceId, DeviceState deviceState);
        void onStopped(String deviceId, StoppedState stoppedState);
        void onDeviceAvailability(String deviceId, boolean available);
        void onPresence(List<SetTopBoxPresence> presences);
        void onConnectionChanged(boolean isPaired);
        void onStbPower(boolean onOff);
    }

    /**
     * Called on the main thread after a backend answer, but directly on the caller's thread when
     * onNetworkStateChanged detects the home network was left.
     */
    public interface HomeNetworkListener {
        void onHomeNetworkChanged(boolean homeNetwork);
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Registered through addListener; once the list becomes empty in removeListener, the XMPP
     * connection is released.
     */
    private final ArrayList<XmppListener> listeners = new ArrayList<>();
    private final ArrayList<HomeNetworkListener> homeNetworkListeners = new ArrayList<>();
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Start value sent with replay and recording commands; 0 means unset, and playCurrentBroadcast
     * then fills it from the lead-in preference and keeps it for later calls.
     */
    private long comebackStartTime;
    /**
     * Source of the recording id in PVR mode; without it a PVR play sends no command.
     */
    private PvrStatus pvrStatus;
    /**
     * Set once a broadcast has been played and not reset anywhere in this class, so
     * playCurrentBroadcast keeps returning true afterwards.
     */
    private boolean playing;
    private EventStackTracker eventTracker;

    /**
     * Hosts the XMPP client page; every command to the box is a javascript: URL loaded here.
     */
    private WebView webView;
    /**
     * Main-looper handler used for WebView calls and listener callbacks; onDestroy clears only
     * this handler's queue.
     */
    private Handler handler;
    /**
     * Set by play; must be non-null before playCurrentBroadcast runs, because a switch on a null
     * enum throws NullPointerException.
     */
    private PlayerMode playerMode;
    /**
     * Broadcast the next play command targets; updateBroadcast replaces it only when title,
     * channel or episode differ.
     */
    private BroadcastInfo currentBroadcast;


    /**
     * Read once in onCreate; isHomeNetwork2 re-checks with this cached type, not the current one.
     */
    private byte networkState;
    private boolean homeNetwork;
    /**
     * Whether the last home-network request succeeded; until one has, isHomeNetwork2 answers
     * false.
     */
    private boolean homeNetworkResponseOk;
    /**
     * Keeps a second home-network request from starting while one is in flight; onResult clears it
     * for any answer.
     */
    private boolean homeNetworkRequestPending;
    /**
     * Last power state seen in a device state, so onStbPower is sent only when it flips.
     */
    private boolean powerOn;

    /**
     * Reconnects the box saved by the last successful connection, only on the home network and
     * only if one was saved.
     */
    private void connectStoredUser() {
        if (!homeNetwork) {
            return;
        }

        String boxId = Prefs.requireInstance().getLastConnectedBoxMacAddress();

        if (boxId != null) {
            connectUser(boxId);
        }
    }

    /**
     * Starts at most one home-network check at a time, authenticated with the auth and pairing
     * tokens; nothing is sent while no cell auth token is stored.
     */
    private void requestHomeNetwork() {
        String token = Prefs.requireInstance().getCellAuth();
        /**
         * 1 - token are present in pref store
         * 2 - there is no active pending request
         */
        if (!TextUtils.isEmpty(token) && !homeNetworkRequestPending) {
            // The service is both the context and the ResponseCallback, so the answer arrives in
            // onResult.
            BackendRequestTask req = new ApiRequestTask<HomeNetworkResponse>(this, Prefs.requireInstance().getHomeNetworkEndpointUrl(), HomeNetworkResponse.class, this);
            req.setMethod(CellularBackend.HttpMethod.GET);

            RequestHeaders rh = new RequestHeaders();
            rh.withAuthToken();
            rh.withPairingToken();

            req.setHeaders(rh.getHeaders());
            req.execute(true);

            homeNetworkRequestPending = true;
        }
    }

    /**
     * Posted through a new main-looper Handler rather than the shared one, so onDestroy's
     * removeCallbacksAndMessages does not drop it; selectChannel, playComeback and playPvr post
     * the same way.
     */
    private void sendStandbyCommand() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (webView != null) {
                webView.loadUrl("javascript:xmppClient.sendCommandStandby(true)");
            }
        });
    }

    /**
     * Returned from onBind so in-process clients get the service instance directly.
     */
    public class LocalBinder extends Binder {
        public XmppService getService() {
            return XmppService.this;
        }
    }

    /**
     * Box of the confirmed connection, set only in onConnectedToXmppServer; isConnected and
     * isBoxPaired read it.
     */
    private String boxId;
    /**
     * Box of the attempt in progress, promoted to boxId when the server confirms the connection.
     */
    private String pendingBoxId;
    /**
     * True from the connected callback until disconnect; it stops the page from reloading and lets
     * disconnect act.
     */
    private boolean connected;


    /**
     * Loads the client page unless connected; its load triggers onWindowLoaded, which continues
     * the connection. It calls the WebView directly, so it must run on the main thread.
     */
    public void loadXmppPage() {
        if (!connected) {
            webView.loadUrl("file:///android_asset/xmpp/index.html");
        }
    }

    private void logDebug(String message) {
        Log.d("XmppService", message);
    }

    /**
     * Turns any value into a double-quoted JavaScript string literal for a javascript: URL. ASCII
     * letters and digits are kept, and every other char becomes a backslash-u escape with four hex
     * digits, so quotes, backslashes or spaces cannot end the literal. For example a-b gives a,
     * backslash-u002d, b between quotes. A null value becomes the quoted four-letter text null,
     * not a JavaScript null.
     */
    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2).append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // A char is 16 bits, so four lowercase hex digits always suffice; a surrogate pair
                // is escaped as two separate escapes.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('"').toString();
    }

    /**
     * Sends the current broadcast in the mode set by play. The standby command is posted first,
     * then the play command, and both go to the main looper, so they run in that order. Nothing is
     * sent without a current broadcast, and the return value is the playing flag.
     */
    public boolean playCurrentBroadcast() {
        if (currentBroadcast != null) {
            sendStandbyCommand();

            // Computed only once: a lead-in value of 30 gives 30000, and once it is non-zero later
            // calls reuse it unchanged.
            if (comebackStartTime == 0) {
                long startTime = Prefs.requireInstance().getLeadInTimeValue() * 1000;
                comebackStartTime = startTime;
            }
            AnalyticsTracker tracker = ((SunriseTvApplication)getApplication()).getAnalytics();
            switch (this.playerMode) {
                case LIVETV:
                    tracker.trackEvent(AnalyticsTracker.TrackingEvent.XMPP_COMMAND_PLAY_LIVE,
                            currentBroadcast.getChannelName() + "_" + currentBroadcast.getTitle());
                    selectChannel(currentBroadcast.getChannelId());
                    break;
                case COMEBACK:
                    tracker.trackEvent(AnalyticsTracker.TrackingEvent.XMPP_COMMAND_PLAY_CBTV,
                            currentBroadcast.getChannelName() + "_" + currentBroadcast.getTitle());
                    // Broadcast start and end times are multiplied by 1000L before sending, e.g.
                    // 1000 becomes 1000000.
                    playComeback(currentBroadcast.getChannelId(), String.valueOf(currentBroadcast.getBroadcastId()),  comebackStartTime, currentBroadcast.getStartTime() * 1000L, currentBroadcast.getEndTime() * 1000L);
                    break;
                case PVR:
                    tracker.trackEvent(AnalyticsTracker.TrackingEvent.XMPP_COMMAND_PLAY_PVR, currentBroadcast
                            .getChannelName() + "_" + currentBroadcast.getTitle());
                    // Without a PVR status carrying recording info, only the analytics event is
                    // sent; playing is still set below.
                    if (pvrStatus != null && pvrStatus.getRecordingInfo() != null) {
                        playPvr(String.valueOf(pvrStatus.getRecordingInfo().getRemoteRecordingId()), comebackStartTime);
                    }
                    break;
            }
            playing = true;
        }
        return playing;
    }

    /**
     * The page answers by calling the bridge's showPresence. The WebView is called directly here,
     * so this must run on the main thread.
     */
    public void requestPresence() {
        logDebug("## showPresence");
        webView.loadUrl("javascript:Android.showPresence(JSON.stringify(xmppClient.getPresence()))");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Builds the hidden WebView with JavaScript and exposes the bridge under the name Android that
     * page scripts call. Remote content debugging is turned off on API 19 and later. The service
     * registers for connectivity and Wi-Fi state broadcasts; only connectivity broadcasts are
     * acted on.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onCreate() {
        super.onCreate();

        this.webView = new WebView(this);
        WebSettings settings = this.webView.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new XmppJsBridge(), "Android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        eventTracker = new EventStackTracker();
        this.handler = new Handler(Looper.getMainLooper());

        this.networkState = NetworkUtil.getNetworkType(this);

        this.connectivityReceiver = new ConnectivityReceiver(this);

        IntentFilter intf = new IntentFilter();
        intf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intf.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        registerReceiver(connectivityReceiver, intf);
    }

    /**
     * Destroys the WebView, drops pending work on the shared handler and unregisters the
     * connectivity receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.webView.destroy();
        this.handler.removeCallbacksAndMessages(null);

        unregisterReceiver(connectivityReceiver);
    }

    /**
     * Posted to the main thread; the answer comes back through callbackGetStates.
     */
    public void requestDeviceState() {
        logDebug("## getDeviceState");
        this.handler.post(() -> {
            if (this.webView != null) {
                this.webView.loadUrl("javascript:xmppClient.getDeviceState()");
            }
        });
    }

    /**
     * Based on boxId, not on the connected flag: true from the server's confirmation until
     * disconnect or leaving the home network clears boxId.
     */
    public boolean isConnected() {
        return this.boxId != null;
    }

    /**
     * A box id of empty_box_mac counts as connected but not paired; on connection this decides
     * whether event tracking is enabled.
     */
    public boolean isBoxPaired() {
        return this.boxId != null && !this.boxId.equals("empty_box_mac");
    }

    /**
     * Until a home-network request has succeeded, re-runs the network check with the type cached
     * in onCreate and answers false; afterwards it returns the last reported flag.
     */
    public boolean isHomeNetwork2() {
        if (!homeNetworkResponseOk) {
            onNetworkStateChanged(this.networkState);
            return false;
        }
        return homeNetwork;
    }

    /**
     * The channel id is escaped by jsString; the second argument is always the text true.
     */
    private void selectChannel(String channelId) {
        logDebug(String.format("## selectChannel(%s)", channelId));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (webView != null) {
                webView.loadUrl("javascript:xmppClient.sendCommandPlayChannel(" + jsString(channelId) + ", \"true\")");
            }
        });
    }
    /**
     * Whenever the list is empty after the call, even if the listener was not in it, disconnect
     * runs; disconnect does nothing unless connected.
     */
    public void removeListener(XmppListener listener) {
        if (listener != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                disconnect();
            }
        }
    }

    /**
     * Removing an unknown or null listener does nothing.
     */
    public void removeHomeNetworkListener(HomeNetworkListener listener) {
        if (listener != null && homeNetworkListeners.contains(listener)) {
            homeNetworkListeners.remove(listener);
        }
    }

    public void addHomeNetworkListener(HomeNetworkListener listener) {
        if (listener != null && !homeNetworkListeners.contains(listener)) {
            homeNetworkListeners.add(listener);
        }
    }

    /**
     * Duplicates are ignored, but every non-null call still runs loadXmppPage, which reloads the
     * page unless connected.
     */
    public void addListener(XmppListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            loadXmppPage();
        }
    }

    /**
     * Acts only while connected. It posts releaseConnection to the page, clears both box ids, and
     * notifies listeners synchronously on the calling thread.
     */
    public void disconnect() {
        if (connected) {
            logDebug("## disconnect");
            this.handler.post(() -> {
                this.webView.loadUrl("javascript:releaseConnection()");
            });
            this.boxId = null;
            this.pendingBoxId = null;
            this.connected = false;

            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onDisconnected();
            }
        }
    }

    public String getBoxId() {
        return this.boxId;
    }

    /**
     * All numbers are sent as quoted text, followed by two fixed true flags.
     */
    private void playComeback(String channelId, String broadcastId, final long startPercent, final long startTime, final long endTime) {
        logDebug(String.format("## playComeback(%1$s, %2$s)", channelId, broadcastId));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (webView != null) {
                webView.loadUrl("javascript:xmppClient.sendCommandPlayReplay(" + jsString(channelId) + ", "
                    + jsString(broadcastId) + ", \"" + startPercent + "\", \"" + startTime + "\", \""
                    + endTime
                    + "\", \"true\", \"true\""
                    + ")"
                );
            }
        });
    }

    /**
     * Unlike playComeback, startPercent goes into the script as a bare number.
     */
    private void playPvr(final String recordingId, final long startPercent) {
        logDebug(String.format("## playPvr(%s)", recordingId));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (webView != null) {
                webView.loadUrl("javascript:xmppClient.sendCommandPlayPvr(" + jsString(recordingId) + ", " + startPercent + ", \"true\")");
            }
        });
    }

    /**
     * Needs subscription info with remote pairing; otherwise it returns without connecting.
     * Credentials come from the pairing, the client id from preferences.
     */
    public void connectUser(String boxId) {
        logDebug(String.format("## connectUser(%s)", boxId));
        SubscriptionInfo subscriptionInfo = SunriseTvApplication.getSubscriptionInfo();
        if (subscriptionInfo != null) {
            RemotePairing remotePairing = subscriptionInfo.getRemotePairing();
            if (remotePairing != null) {
                connectXmpp(
                        Prefs.requireInstance().getXmppClientId(),
                        boxId,
                        remotePairing.getXmppUser(),
                        remotePairing.getXmppPassword(),
                        remotePairing.getXmppDomain(),
                        remotePairing.getBoshUrl()
                );

            }
        }
    }

    /**
     * Stores the box as pending before posting the connect call, so onConnectedToXmppServer can
     * promote it. All six values are escaped by jsString.
     */
    private void connectXmpp(String clientId, String boxId, String xmppuser, String password, String domain, String boshUrl) {
        // the password is masked in the log output
        logDebug(String.format("## connectUser(%1$s, %2$s, %3$s, %4$s, %5$s, %6$s)", clientId, boxId, xmppuser, "****", domain, boshUrl));
        this.pendingBoxId = boxId;
        this.handler.post(() -> {
            if (webView != null) {
                webView.loadUrl("javascript:xmppClient.connect(" + jsString(clientId) + ", "
                        + jsString(boxId) + ", "
                        + jsString(xmppuser) + ", "
                        + jsString(password) + ", "
                        + jsString(domain) + ", "
                        + jsString(boshUrl) + ")");
            }
        });
    }

    /**
     * In other modes the broadcast is only stored if it differs, and nothing plays until
     * playCurrentBroadcast is called.
     */
    public void play(BroadcastInfo broadcastInfo, PlayerMode playerMode) {
        this.playerMode = playerMode;
        // only live tv broadcasts are played right away
        boolean autoPresent = PlayerMode.LIVETV == this.playerMode;
        updateBroadcast(broadcastInfo, autoPresent);
    }

    public void setPvrStatus(PvrStatus pvrStatus) {
        this.pvrStatus = pvrStatus;
    }

    /**
     * Any answer clears the pending flag and records whether it succeeded. The home flag changes
     * only for a successful HomeNetworkResponse, and listeners are then told on the main thread.
     * On the home network with a saved box, loading the page starts the reconnect chain.
     */
    @Override
    public void onResult(ResponseBase response) {
        homeNetworkResponseOk = response.isRequestSuccess();
        homeNetworkRequestPending = false;

        if (homeNetworkResponseOk && response instanceof HomeNetworkResponse) {
            homeNetwork = ((HomeNetworkResponse)response).isHomeNetwork();

            runOnMain(() -> {
                for (int i = 0; i < homeNetworkListeners.size(); i++) {
                    homeNetworkListeners.get(i).onHomeNetworkChanged(homeNetwork);
                }
            });

            if (homeNetwork && Prefs.requireInstance().getLastConnectedBoxMacAddress() != null) {
                loadXmppPage();
            }
        }
    }

    private void runOnMain(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Two cases act. When not on the home network and the type is 2, a check is requested. When on
     * it and the type is not 2, the flag and box id are reset, listeners are told on the caller's
     * thread, and the connection is released. Every other combination does nothing.
     */
    private void onNetworkStateChanged(byte state) {
        // 2 is the network type that triggers the home network check
        if (!homeNetwork && state == 2) {
            requestHomeNetwork();
        } else if (homeNetwork && state != 2) {
            homeNetwork = false;
            // Cleared before disconnect, which still clears pendingBoxId and notifies listeners if
            // connected.
            boxId = null;

            for (int i = 0; i < homeNetworkListeners.size(); i++) {
                homeNetworkListeners.get(i).onHomeNetworkChanged(homeNetwork);
            }
            disconnect();
        }
    }
    /**
     * Holds the service only weakly, so the registration does not keep it reachable. Each
     * connectivity broadcast passes the current network type to onNetworkStateChanged.
     */
    private static class ConnectivityReceiver extends BroadcastReceiver {
        private WeakReference<XmppService> serviceRef;

        public ConnectivityReceiver(XmppService ref) {
            this.serviceRef = new WeakReference<>(ref);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("WIFI", intent.getAction());
            if (serviceRef.get() != null) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Log.d("WIFI", "WIFI COME_ON");
                    XmppService ss = serviceRef.get();
                    ss.onNetworkStateChanged(NetworkUtil.getNetworkType(ss));
                }
            }
        }
    }

    /**
     * Replaces the current broadcast unless title, channel and episode title all match. Episodes
     * match only when both are EpgDetail, so other broadcast types always replace. Example: same
     * title and channel, current episode A, new episode B gives a replacement, played if play is
     * true. On a full match nothing is stored or sent even with play true.
     */
    private void updateBroadcast(BroadcastInfo broadcastInfo, boolean play) {
        boolean isSameTitle = currentBroadcast != null && currentBroadcast.getTitle() != null && currentBroadcast.getTitle().equals(broadcastInfo.getTitle());
        boolean isSameChannel = currentBroadcast != null && currentBroadcast.getChannelName() != null && currentBroadcast.getChannelName().equals(broadcastInfo.getChannelName());

        boolean isSameEpisode = false;
        if (broadcastInfo instanceof EpgDetail && currentBroadcast instanceof EpgDetail) {
            EpgDetail epg1 = ((EpgDetail)broadcastInfo);
            EpgDetail epg2 = ((EpgDetail)currentBroadcast);
            isSameEpisode  = epg1.getEpisodeTitle() != null && epg1.getEpisodeTitle().equals(epg2.getEpisodeTitle());
        }

        boolean preloadMedia = currentBroadcast == null || !(isSameTitle && isSameChannel && isSameEpisode);

        if (preloadMedia) {
            currentBroadcast = broadcastInfo;
            if (play) {
                playCurrentBroadcast();
            }
        }
    }

    /**
     * Methods called by page scripts through the Android object; they run on a WebView thread, not
     * the main thread, which is why listener calls go through runOnMain.
     */
    private class XmppJsBridge {
        @JavascriptInterface
        public void callbackGetStates(final String deviceId, final String jsonData) {
            // Malformed JSON leaves deviceState null; the tracker ignores null and shouldNotify
            // returns false, so no listener is told. An empty media title is filled from the
            // broadcast name.
            logDebug(String.format("------ callbackGetStates(%1$s, %2$s) ------", deviceId, jsonData));

            DeviceState deviceState = null;
            try {
                deviceState = GsonUtils.getGson().fromJson(jsonData, DeviceState.class);
                if (deviceState.getCurrentMedia() != null && TextUtils.isEmpty(deviceState.getCurrentMedia().getTitle())) {
                    if (!TextUtils.isEmpty(deviceState.getBroadcastName())) {
                        deviceState.getCurrentMedia().setTitle(deviceState.getBroadcastName());
                    }
                }
            } catch (JsonSyntaxException ignored) {

            }
            // Recorded before asking shouldNotify, so the first state for an event id forms a
            // one-entry stack that shouldNotify accepts.
            eventTracker.recordDeviceState(deviceState);
            // powerOn is compared and updated on the bridge thread; onStbPower goes out before
            // onDeviceState only when the power flipped.
            final boolean powerChanged = deviceState != null && deviceState.isPowerOn() != powerOn;
            if (powerChanged) {
                powerOn = deviceState.isPowerOn();
            }
            for (int i = 0; i < listeners.size(); i++) {
                // The tracker is asked once per listener; for a one-entry stack it answers true
                // each time without changing the stack, so every listener gets the first state for
                // an id.
                if (eventTracker.shouldNotify(deviceState)) {
                    XmppListener listener = listeners.get(i);
                    DeviceState ds = deviceState;
                    runOnMain(() -> {
                        if (powerChanged) {
                            listener.onStbPower(ds.isPowerOn());
                        }
                        listener.onDeviceState(deviceId, ds);
                    });
                }
            }
        }

        /**
         * Last step of connecting. It promotes the pending box and marks the connection. Tracking
         * is enabled only for a paired box, and disabling clears the stacks. The box is saved for
         * connectStoredUser, listeners are told, and device state is requested.
         */
        @JavascriptInterface
        public void onConnectedToXmppServer() {
            logDebug("------ onConnectedToXmppServer ------");
            boxId = pendingBoxId;
            connected = true;
            eventTracker.setEnabled(isBoxPaired());
            Prefs.requireInstance().setLastConnectedBoxMacAddress(boxId);
            runOnMain(() -> {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onConnectionChanged(isBoxPaired());
                }
            });
            requestDeviceState();
        }

        /**
         * Only logs on the main thread; listeners are not told and connection state is unchanged.
         */
        @JavascriptInterface
        public void onConnectionErrorThrown(String error) {
            runOnMain(() -> {
                Log.w(XmppService.class.getSimpleName(), "ConnectionError " + error);
            });
        }

        @JavascriptInterface
        public void onDeviceAvailabilityChanged(final String deviceId,final boolean available) {
            logDebug(String.format("------ onDeviceAvailabilityChanged(%s) ------", deviceId));
            runOnMain(() -> {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onDeviceAvailability(deviceId, available);
                }
            });
        }
        /**
         * Only logs; connected and boxId are left as they are.
         */
        @JavascriptInterface
        public void onDisconnectedToXmppServer() {
            logDebug("------ onDisconnectedToXmppServer ------");
        }

        /**
         * Reports power off to every listener on each call without changing powerOn.
         */
        @JavascriptInterface
        public void onStbOffline() {
                    runOnMain(() -> {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onStbPower(false);
                        }
                    });
        }

        /**
         * Reports power on only while powerOn is false and does not set it, so repeated calls
         * report again until a device state shows power on.
         */
        @JavascriptInterface
        public void onStbOnline() {
            if (!powerOn) {
                runOnMain(() -> {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onStbPower(true);
                    }
                });
            }
        }
        /**
         * Stopped events are recorded, so a following device state for the same event id is not
         * forwarded. The stop itself reaches every listener unfiltered, and malformed JSON
         * delivers a null StoppedState.
         */
        @JavascriptInterface
        public void onStopAsset(final String deviceId, final String jsonData) {
            logDebug(String.format("------ onStopAsset(%1$s, %2$s) ------", deviceId, jsonData));
            StoppedState stoppedState = null;
            try {
                stoppedState = GsonUtils.getGson().fromJson(jsonData, StoppedState.class);
            } catch (JsonSyntaxException ignored) {

            }
            eventTracker.recordStopped(stoppedState);
            for (int i = 0; i < listeners.size(); i++) {
                XmppListener listener = listeners.get(i);
                StoppedState ss = stoppedState;
                runOnMain(() -> {
                    listener.onStopped(deviceId, ss);
                });
            }
        }

        /**
         * The page has loaded: listeners are told it is ready, then the saved box is reconnected,
         * both on the main thread.
         */
        @JavascriptInterface
        public void onWindowLoaded() {
            logDebug("------ onWindowLoaded ------");
            runOnMain(() -> {
                for(int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onReady();
                }
                connectStoredUser();
            });
        }

        @JavascriptInterface
        public void onXmppClientInitialized() {


        }

        /**
         * The JSON array becomes a fixed-size list from Arrays.asList that all listeners share;
         * null data is only logged.
         */
        @JavascriptInterface
        public void showPresence(final String jsonData) {
            logDebug("------ showPresence ------");
            if (jsonData != null) {
                logDebug(String.format("response \n %s", jsonData));
                final List<SetTopBoxPresence> setTopBoxPresences = Arrays.asList(GsonUtils.getGson().fromJson(jsonData, SetTopBoxPresence[].class));
                runOnMain(() -> {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onPresence(setTopBoxPresences);
                    }
                });
            } else {
                logDebug("showPresence is empty!");
            }
        }
    }
}
