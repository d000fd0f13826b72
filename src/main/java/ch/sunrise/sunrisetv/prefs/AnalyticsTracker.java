/*
 * Sends app analytics to Firebase Analytics, logging each tracked interaction under its category
 * as the Firebase event name with optional "label" and "action" strings in the bundle. Screen
 * views go out separately as "view_item" events. TrackingEvent fixes the category, a default
 * action and an optional value for each interaction, and the shorter trackEvent overloads fill a
 * missing label or action from it before the three-argument trackEvent builds the bundle. The
 * failure helpers first compose readable detail strings. trackApiFailure also reads the connection
 * type, the subscription held by the application and the configured base URLs from Prefs, which it
 * uses to shorten the request URL.
 */
package ch.sunrise.sunrisetv.prefs;

import android.content.Context;
import android.os.Bundle;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.SubscriptionInfo;
import ch.sunrise.sunrisetv.model.UserCapabilities;
import ch.sunrise.sunrisetv.model.UserConfiguration;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.obvovan.lib.backend.util.NetworkUtil;

import java.util.Arrays;

public final class AnalyticsTracker {

    /**
     * Category strings become Firebase event names in trackEvent, so changing one changes the name
     * under which those events arrive.
     */
    private static final String CATEGORY_GLOBAL = "Global";

    private static final String CATEGORY_HOMESCREEN = "Homescreen";

    private static final String CATEGORY_LIVE_TV = "LiveTV";

    private static final String CATEGORY_EPG = "EPG";

    private static final String CATEGORY_PVR = "PVR";

    private static final String CATEGORY_FAILURE = "Failure";

    private static final String CATEGORY_CBTV = "CBTV";

    private static final String CATEGORY_SETTINGS = "Settings";

    private static final String CATEGORY_HELP = "Help";

    private static final String CATEGORY_API_FAILURE = "api_failure";

    private static final String CATEGORY_OFFLINE_PLAYER = "Player";

    private static final String CATEGORY_OFFLINE_DOWNLOADS = "Downloads";

    /**
     * Action strings go into the "action" bundle parameter; ACTION_FAILURE and ACTION_API_FAILURE
     * share the same value "Unknown".
     */
    private static final String ACTION_SEARCH = "Search";

    private static final String ACTION_OPEN_TV_GUIDE = "Open_TV_Guide";

    private static final String ACTION_RELOAD_TAP = "Reload_Button_Tap";

    private static final String ACTION_SHOW_FCP_RESULTS = "Show_FCP_Results";

    private static final String ACTION_ACTIVATE_OTT_FILTER = "Activate_OTT_Filter";

    private static final String ACTION_DEACTIVATE_OTT_FILTER = "Deactivate_OTT_Filter";

    private static final String ACTION_OPEN_DATEPICKER = "Open_Datepicker";

    private static final String ACTION_JUMP_NOW = "Jump_Now";

    private static final String ACTION_JUMP_PRIMETIME = "Jump_Primetime";

    private static final String ACTION_VIEW_SWITCH = "View_Switch";

    private static final String ACTION_PLAY_CBTV = "Play_CBTV";

    private static final String ACTION_PLAY_PVR = "Play_PVR";

    private static final String ACTION_PLAY_LIVE = "Play_Live";

    private static final String ACTION_FAILURE = "Unknown";

    private static final String ACTION_ACTIVATE_SERIES_RECORDING = "Activate_Series_Recording";

    private static final String ACTION_ACTIVATE_SINGLE_RECORDING = "Activate_Single_Recording";

    private static final String ACTION_OPEN_PUSH2TV = "Open_Push2TV";

    private static final String ACTION_PUSH2TV_PLAY_CBTV = "Push2TV_Play_CBTV";

    private static final String ACTION_PUSH2TV_PLAY_PVR = "Push2TV_Play_PVR";

    private static final String ACTION_PUSH2TV_PLAY_LIVE = "Push2TV_Play_Channel";

    private static final String ACTION_ACTIVATE_PARENTAL_CONTROL = "Activate_Parental_Control";

    private static final String ACTION_DEACTIVATE_PARENTAL_CONTROL = "Deactivate_Parental_Control";

    private static final String ACTION_APP_RESET = "App_Reset";

    private static final String ACTION_OPEN_TUTORIAL = "Open_Tutorial";

    private static final String ACTION_API_FAILURE = "Unknown";

    /**
     * These are the values of the two EPG orientation events, which trackEvent(event) sends as the
     * label.
     */
    private static final String LABEL_VIEW_SWITCH_HORIZONTAL = "horizontal";

    private static final String LABEL_VIEW_SWITCH_VERTICAL = "vertical";

    /**
     * These are the markers written into the API failure detail string for the connection type and
     * for missing data.
     */
    private static final String VALUE_NETWORK_MOBILE = "mobile";

    private static final String VALUE_NETWORK_WLAN = "wlan";

    private static final String VALUE_UNKNOWN = "unknown";

    /**
     * Every logEvent call goes through this instance, which the caller supplies and which is never
     * replaced.
     */
    private final FirebaseAnalytics firebaseAnalytics;

    /**
     * Supplies the configured pairing, PVR status and EPG detail base URLs that trackApiFailure
     * passes to resolveBaseUrl.
     */
    private final Prefs prefs;

    /**
     * Each constant names one tracked interaction. Its category is the Firebase event name, its
     * action is the default "action" parameter, and its value is used as the label when no label
     * is given. Only the two EPG orientation switches set a value. Several constants share a
     * category and differ only by action; for example, six constants log under "Player".
     */
    public enum TrackingEvent {

        OPEN_SEARCH(CATEGORY_GLOBAL, ACTION_SEARCH),

        RELOAD_TAP(CATEGORY_GLOBAL, ACTION_RELOAD_TAP),

        OPEN_PUSH2TV(CATEGORY_GLOBAL, ACTION_OPEN_PUSH2TV),

        OPEN_TV_GUIDE(CATEGORY_HOMESCREEN, ACTION_OPEN_TV_GUIDE),

        LIVE_TV_OTT_FILTER_ACTIVATE(CATEGORY_LIVE_TV, ACTION_ACTIVATE_OTT_FILTER),

        LIVE_TV_OTT_FILTER_DEACTIVATE(CATEGORY_LIVE_TV, ACTION_DEACTIVATE_OTT_FILTER),

        EPG_OTT_FILTER_ACTIVATE(CATEGORY_EPG, ACTION_ACTIVATE_OTT_FILTER),

        EPG_OTT_FILTER_DEACTIVATE(CATEGORY_EPG, ACTION_DEACTIVATE_OTT_FILTER),

        EPG_OPEN_DATEPICKER(CATEGORY_EPG, ACTION_OPEN_DATEPICKER),

        EPG_JUMP_NOW(CATEGORY_EPG, ACTION_JUMP_NOW),

        EPG_JUMP_PRIMETIME(CATEGORY_EPG, ACTION_JUMP_PRIMETIME),

        EPG_SWITCH_ORIENTATION_HORIZONTAL(CATEGORY_EPG, ACTION_VIEW_SWITCH, LABEL_VIEW_SWITCH_HORIZONTAL),

        EPG_SWITCH_ORIENTATION_VERTICAL(CATEGORY_EPG, ACTION_VIEW_SWITCH, LABEL_VIEW_SWITCH_VERTICAL),

        ADP_CTBTV_PLAY(CATEGORY_OFFLINE_PLAYER, ACTION_PLAY_CBTV),

        ADP_PVR_PLAY(CATEGORY_OFFLINE_PLAYER, ACTION_PLAY_PVR),

        ADP_LIVE_PLAY(CATEGORY_OFFLINE_PLAYER, ACTION_PLAY_LIVE),

        ADP_PVR_SERIES_REC(CATEGORY_PVR, ACTION_ACTIVATE_SERIES_RECORDING),

        ADP_PVR_SINGLE_REC(CATEGORY_PVR, ACTION_ACTIVATE_SINGLE_RECORDING),

        CBTV_AGENT_SHOW_CONTENT(CATEGORY_CBTV, ACTION_SHOW_FCP_RESULTS),

        HOME_AGENT_SHOW_CONTENT(CATEGORY_HOMESCREEN, ACTION_SHOW_FCP_RESULTS),

        SETTINGS_ACTIVATE_PARENTAL_CONTROL(CATEGORY_SETTINGS, ACTION_ACTIVATE_PARENTAL_CONTROL),

        SETTINGS_DEACTIVATE_PARENTAL_CONTROL(CATEGORY_SETTINGS, ACTION_DEACTIVATE_PARENTAL_CONTROL),

        SETTINGS_APP_RESET_SUBMIT(CATEGORY_SETTINGS, ACTION_APP_RESET),

        OPEN_TUTORIAL(CATEGORY_HELP, ACTION_OPEN_TUTORIAL),

        FAILURE(CATEGORY_FAILURE, ACTION_FAILURE),

        FAILURE_API(CATEGORY_API_FAILURE, ACTION_API_FAILURE),

        XMPP_COMMAND_PLAY_CBTV(CATEGORY_OFFLINE_PLAYER, ACTION_PUSH2TV_PLAY_CBTV),

        XMPP_COMMAND_PLAY_PVR(CATEGORY_OFFLINE_PLAYER, ACTION_PUSH2TV_PLAY_PVR),

        XMPP_COMMAND_PLAY_LIVE(CATEGORY_OFFLINE_PLAYER, ACTION_PUSH2TV_PLAY_LIVE),

        /**
         * This constant has only a category, so its action and value are both null, and
         * trackEvent(event) sends an empty bundle under "Downloads".
         */
        DOWNLOADS_RECORD_ASSET_DOWNLOADING(CATEGORY_OFFLINE_DOWNLOADS);

        private final String category;

        private final String action;

        private final String value;

        /**
         * Full constructor; the shorter constructors below chain into it, leaving first the value
         * and then also the action null.
         */
        TrackingEvent(String category, String action, String value) {
            this.category = category;
            this.action = action;
            this.value = value;
        }

        TrackingEvent(String category, String action) {
            this(category, action, null);
        }

        TrackingEvent(String category) {
            this(category, null);
        }

        public String getAction() {
            return action;
        }

        public String getCategory() {
            return category;
        }

        public String getValue() {
            return value;
        }

    }

    static {
        new Companion(null);
    }

    public AnalyticsTracker(FirebaseAnalytics firebaseAnalytics, Prefs prefs) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(prefs, "prefs");
        this.firebaseAnalytics = firebaseAnalytics;
        this.prefs = prefs;
    }

    public final void trackScreen(String screenName) {
        // A null screen name is ignored. Otherwise the name goes into "item_name" of a "view_item"
        // event and is also written to the debug log.
        if (screenName != null) {
            Bundle bundle = new Bundle();
            bundle.putString("item_name", screenName);
            this.firebaseAnalytics.logEvent("view_item", bundle);
            timber.log.Timber.d("Track screen %s", screenName);
        }
    }

    /** Uses the event's own value as label (mask bit 2) and its own action (mask bit 4). */
    public static void trackEvent$default(AnalyticsTracker tracker, TrackingEvent event, String label, String action, int mask, Object unused) {
        // Example: trackEvent(EPG_SWITCH_ORIENTATION_VERTICAL) passes mask 6, so both bits apply
        // and the call becomes trackEvent(event, "vertical", "View_Switch"). With mask 4 only the
        // action comes from the event and the given label is kept.
        tracker.trackEvent(event, (mask & 2) != 0 ? event.getValue() : label, (mask & 4) != 0 ? event.getAction() : action);
    }

    public final void trackEvent(TrackingEvent event) {
        // Takes both the label and the action from the event. For most constants the value is
        // null, so only the action is sent.
        trackEvent$default(this, event, null, null, 6, null);
    }

    public final void trackEvent(TrackingEvent event, String label) {
        // Keeps the caller's label but takes the action from the event.
        trackEvent$default(this, event, label, null, 4, null);
    }

    /**
     * Every trackEvent overload ends here. A null label or action leaves that key out of the
     * bundle, and the event's category, not its action, is the Firebase event name.
     */
    public final void trackEvent(TrackingEvent event, String label, String action) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(event, "event");
        Bundle bundle = new Bundle();
        if (label != null) {
            // Labels are cut to their first 100 characters; for example, a 150-character label
            // keeps characters 0 to 99. The debug log below still prints the full label.
            bundle.putString("label", kotlin.text.StringsKt.take(label, 100));
        }
        if (action != null) {
            bundle.putString("action", action);
        }
        this.firebaseAnalytics.logEvent(event.getCategory(), bundle);
        timber.log.Timber.d("Track event %s, label=%s, action=%s", event.getCategory(), label, action);
    }

    public final void trackFailure(String statusCode, String errorCode, String message) {
        // Each null or empty part becomes "unknown". For example, ("500", null, "") gives
        // "StatusCode=500, ErrorCode=unknown, Message=unknown", which is sent as the label of a
        // "Failure" event with the action "Unknown".
        Object[] args = new Object[3];
        args[0] = statusCode == null || statusCode.length() == 0 ? "unknown" : statusCode;
        args[1] = errorCode == null || errorCode.length() == 0 ? "unknown" : errorCode;
        args[2] = message == null || message.length() == 0 ? "unknown" : message;
        String format = String.format("StatusCode=%s, ErrorCode=%s, Message=%s", Arrays.copyOf(args, args.length));
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(this, *args)");
        trackEvent$default(this, TrackingEvent.FAILURE, format, null, 4, null);
    }

    public final void trackApiFailure(Context context, int statusCode, String errorCode, String message, String baseUrl) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        // Connection type 2 is reported as "wlan" and any other result as "mobile".
        String network = 2 == NetworkUtil.getConnectionType(context) ? VALUE_NETWORK_WLAN : VALUE_NETWORK_MOBILE;
        // The request URL is reduced to a configured base URL when it starts with one; otherwise
        // the URL is kept whole.
        String url = resolveBaseUrl(baseUrl, this.prefs);
        // The label carries the status and subscription details. The action is the message, a
        // space and the URL, or the event's default "Unknown" when the URL is null or empty, in
        // which case the message is dropped.
        trackEvent(
            TrackingEvent.FAILURE_API,
            buildApiFailureDetails(statusCode, errorCode, network, SunriseTvApplication.getSubscriptionInfo()),
            url == null || url.length() == 0 ? TrackingEvent.FAILURE_API.getAction() : message + " " + url);
    }

    /** Returns the configured base URL the given URL starts with, or the URL itself. */
    public final String resolveBaseUrl(String baseUrl, Prefs prefs) {
        // All three base URLs are read even when baseUrl is null. Each one must be non-null once
        // its comparison is reached, or the check before it fails.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(prefs, "prefs");
        String pairingUrl = prefs.getPairingUrl((String) null);
        String pvrStatusBaseUrl = prefs.getPvrStatusUrl();
        String epgDetailEndpointBaseUrl = prefs.getEpgDetailUrl();
        String url = baseUrl;
        if (url != null) {
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(pairingUrl, "pairingUrl");
            // The checks run in the order pairing, PVR status, EPG detail, and the first
            // case-sensitive prefix match wins. For example, a URL made of the PVR status base
            // plus "/status" that does not start with the pairing URL returns the PVR status base.
            if (kotlin.text.StringsKt.startsWith(url, pairingUrl, false)) {
                url = pairingUrl;
            } else {
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(pvrStatusBaseUrl, "pvRStatusBaseUrl");
                if (kotlin.text.StringsKt.startsWith(url, pvrStatusBaseUrl, false)) {
                    url = pvrStatusBaseUrl;
                } else {
                    kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(epgDetailEndpointBaseUrl, "epgDetailEndpointBaseUrl");
                    if (kotlin.text.StringsKt.startsWith(url, epgDetailEndpointBaseUrl, false))
                        url = epgDetailEndpointBaseUrl;
                }
            }
        } else {
            // A null input yields null, which trackApiFailure treats as having no URL.
            url = null;
        }
        return url;
    }

    public final String buildApiFailureDetails(int statusCode, String errorCode, String network, SubscriptionInfo subscription) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(network, "network");
        Object[] args = new Object[5];
        Object quotaMinutes = VALUE_UNKNOWN;
        // A status code of zero or below is reported as "unknown".
        args[0] = statusCode > 0 ? Integer.valueOf(statusCode) : VALUE_UNKNOWN;
        args[1] = errorCode == null || errorCode.length() == 0 ? VALUE_UNKNOWN : errorCode;
        UserConfiguration userConfiguration;
        String subscriptionId;
        // A missing subscription, user configuration or subscription id at any step yields
        // "unknown".
        if (subscription == null || (userConfiguration = subscription.getUserConfiguration()) == null
                || (subscriptionId = userConfiguration.getSubscriptionId()) == null) {
            subscriptionId = VALUE_UNKNOWN;
        }
        args[2] = subscriptionId;
        args[3] = network;
        // Quota minutes stay "unknown" unless the subscription has user capabilities.
        if (subscription != null) {
            UserCapabilities userCapabilities = subscription.getUserCapabilities();
            if (userCapabilities != null) {
                quotaMinutes = userCapabilities.getNpvrQuotaMinutes();
            }
        }
        args[4] = quotaMinutes;
        // Example: (404, "E1", "wlan", null subscription) yields "status-code=404, error-code=E1,
        // operator-ref=unknown, used-network-connection=wlan, quotaMinutes=unknown".
        String format = String.format("status-code=%s, error-code=%s, operator-ref=%s, used-network-connection=%s, quotaMinutes=%s", Arrays.copyOf(args, args.length));
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(this, *args)");
        return format;
    }

    /**
     * Holds no state; the public constructor ignores its argument and delegates to the private
     * one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(Object marker) {
            this();
        }
    }

}
