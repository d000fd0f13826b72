/*
 * Reads and writes the app's settings in the prefs store inherited from ConfigLoader, through one
 * lazily created instance. Configuration values live under "clientConfig_" and "urlConfig_" keys.
 * Most URL getters read a template and replace its $PLACEHOLDER tokens with call arguments. When a
 * key is absent they return an empty string or a built-in default. The class also keeps user state
 * such as the pairing and session values, language choices, channel filters and discover progress.
 * clearSettings resets much of that state and also empties the feed cache and several database
 * tables. getInstance must run before requireInstance.
 */
package ch.sunrise.sunrisetv.prefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.gson.GsonUtils;
import ch.sunrise.sunrisetv.model.Genre;
import ch.sunrise.sunrisetv.model.Pairing;
import ch.sunrise.sunrisetv.model.RecordingType;
import ch.sunrise.sunrisetv.model.enums.PvrSortType;
import ch.sunrise.sunrisetv.model.manual.Language;
import ch.sunrise.sunrisetv.model.thinkanalytics.Stream;
import ch.sunrise.sunrisetv.util.TimeUtils;
import ch.sunrise.sunrisetv.views.agent.AgentView;
import callbacks.ResponseCallback;
import de.obvovan.lib.config.ConfigLoader;
import de.obvovan.lib.backend.feedcache.FeedCache;
import greendao.DaoSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The private constructor means every instance comes from getInstance; prefs and checkForUpdate
 * are inherited from ConfigLoader.
 */
public class Prefs extends ConfigLoader {

    /* ########################## clientConfig keys ########################## */

    private static final String PREF_KEY_GENREMAPPING = "genreMapping";
    private static final String PREF_KEY_TENANT_ID = "clientConfig_TenantId";
    private static final String PREF_KEY_STREAM_ADDITIONAL_PARAM = "clientConfig_streamAdditionalParameter";
    private static final String PREF_KEY_EPG_START_HOUR = "clientConfig_epgStartHour";
    private static final String PREF_KEY_FCP_LESS_TIME_MINUTES = "clientConfig_FCPLessTimeMinutes";
    private static final String PREF_KEY_FCP_MUCH_TIME_MINUTES = "clientConfig_FCPMuchTimeMinutes";
    private static final String PREF_KEY_BACKEND_BUFFER_TIME_VALUE = "clientConfig_backendBufferTimeValue";
    private static final String PREF_KEY_FAVORITE_CHANNEL_LIST_LIMIT = "clientConfig_favoriteChannelListLimit";
    /**
     * Read only when the PVR list is sorted alphabetically; its value then fills $SORT_TYPE
     * instead of "default".
     */
    private static final String PREF_KEY_PVR_SORTING_ADDITIONAL_PARAMETER = "clientConfig_pvrSortingAdditionalParameter";
    /**
     * Fills $LEADINTIME in the come-back TV and recording stream URLs; 300 is used when it is
     * absent.
     */
    private static final String PREF_KEY_LEAD_IN_TIME_VALUE = "clientConfig_leadInTimeValue";
    private static final String PREF_KEY_LEAD_OUT_TIME_VALUE = "clientConfig_leadOutTimeValue";

    /* ########################## urlConfig keys ########################## */

    public static final String PREF_KEY_URL_HOME_NETWORK_ENDPOINT = "urlConfig_homeNetworkEndpointURL";
    /**
     * Keys ending in an underscore are prefixes. The getters append the selected language code, so
     * with code "de" the terms URL is read from "urlConfig_termsEndpointURLs_de".
     */
    public static final String PREF_KEY_URL_TERMS_ENDPOINT = "urlConfig_termsEndpointURLs_";
    public static final String PREF_KEY_URL_CONTACT_ENDPOINT = "urlConfig_contactEndpointURLs_";
    public static final String PREF_KEY_URL_TUTORIAL_ENDPOINT = "urlConfig_tutorialEndpointURLs_";
    public static final String PREF_KEY_URL_IMPRINT_ENDPOINT = "urlConfig_imprintEndpointURLs_";
    public static final String PREF_KEY_URL_LIVE_TV_EPG_DATA_ENDPOINT = "urlConfig_liveTVEPGDataEndpointURL";
    public static final String PREF_KEY_URL_PAIRING_ENDPOINT = "urlConfig_pairingEndpointURL";
    public static final String PREF_KEY_URL_CHANNELS_ENDPOINT = "urlConfig_channelsEndpointURL";
    public static final String PREF_KEY_URL_SET_TOP_BOXES_ENDPOINT = "urlConfig_setTopBoxesEndpointURL";
    public static final String PREF_KEY_URL_IDENTITY_BROKER_BASE_URL = "urlConfig_identityBrokerBaseURL";
    public static final String PREF_KEY_URL_IDENTITY_BROKER_FAVORITES = "urlConfig_identityBrokerFavoritesURL";
    public static final String PREF_KEY_URL_IDENTITY_BROKER_CHANNELS = "urlConfig_identityBrokerChannelsURL";
    public static final String PREF_KEY_URL_STREAM_TV_ENDPOINT = "urlConfig_streamTvEndpointURL";
    public static final String PREF_KEY_URL_COME_BACK_TV_STREAM_ENDPOINT = "urlConfig_comeBackTVStreamEndpointURL";
    public static final String PREF_KEY_URL_COME_BACK_TV_CHANNEL_ACTIVATION_ENDPOINT = "urlConfig_comeBackTVChannelActivationEndpointURL";
    public static final String PREF_KEY_URL_SUBSCRIPTION_INFO_ENDPOINT = "urlConfig_subscriptioninfoEndpointURL";
    public static final String PREF_KEY_URL_AGE_RATING_ENDPOINT = "urlConfig_ageRatingEndpointURL";
    public static final String PREF_KEY_URL_AGE_RATING_UPDATE_ENDPOINT = "urlConfig_ageRatingUpdateEndpointURL";
    public static final String PREF_KEY_URL_VALIDATE_CODE_ENDPOINT = "urlConfig_validateCodeEndpointUrl";
    public static final String PREF_KEY_URL_FAVORITE_CHANNELS_LISTS_ENDPOINT = "urlConfig_favoriteChannelsListsEndpointURL";
    public static final String PREF_KEY_URL_SEARCH = "urlConfig_searchURL";
    public static final String PREF_KEY_URL_NTP_SERVER = "urlConfig_ntpServer";
    public static final String PREF_KEY_URL_PVR_ENDPOINT = "urlConfig_pvrEndpointUrl";
    public static final String PREF_KEY_URL_PVR_STATUS_ENDPOINT = "urlConfig_pvrStatusEndpointUrl";
    public static final String PREF_KEY_URL_EPG_DETAIL_ENDPOINT_NEW = "urlConfig_epgDetailEndpointURL";
    public static final String PREF_KEY_URL_PVR_SCHEDULE_BROADCAST = "urlConfig_pvrScheduleBroadcastUrl";
    public static final String PREF_KEY_URL_PVR_RECORDINGS_BROADCAST = "urlConfig_pvrRecordingsBroadcastUrl";
    public static final String PREF_KEY_URL_EPG_GRID_DATA = "urlConfig_epgGridDataUrl";
    public static final String PREF_KEY_URL_EPG_EXTENDED_CHANNEL = "urlConfig_epgExtendedChannelUrl";
    public static final String PREF_KEY_URL_RECORDING_STREAM_ENDPOINT = "urlConfig_recordingStreamEndpointURL";
    public static final String PREF_KEY_URL_USER_FEEDBACK = "urlConfig_userFeedbackUrl";
    /**
     * Stored as JSON text for a list of strings, and parsed again on every getCountryCheckUrls
     * call.
     */
    public static final String PREF_KEY_URL_COUNTRY_CHECK_URLS = "urlConfig_countryCheckUrls";
    public static final String PREF_KEY_URL_FILE_BROKER_CHANNEL_LOGO = "urlConfig_fileBrokerChannelLogoEndpointURL";
    public static final String PREF_KEY_URL_FILE_BROKER_EPG_IMAGE = "urlConfig_fileBrokerEpgImageEndpointURL";
    public static final String PREF_KEY_URL_MIDDLEWARE_BASE = "urlConfig_cellularMiddlewareBaseURL";
    public static final String PREF_KEY_URL_FCP_REPLAY = "urlConfig_fcpReplayURL";
    public static final String PREF_KEY_URL_THINK_ANALYTICS = "urlConfig_thinkAnalyticsEndpointURL";

    /* * ######################### general keys ********************************** */

    private static final String PREF_KEY_LAST_ACTIVITY_LEAVE_TIME = "last_activity_leave_time";
    private static final String PREF_KEY_LAST_CONNECTED_BOX = "xmpp_last_connected_box_mac_address";
    private static final String PREF_KEY_CURRENT_BOX = "current_box_mac_address";
    private static final String PREF_KEY_XMPP_CLIENT_ID = "xmpp_client_id";
    private static final String PREF_KEY_SELECTED_FAV_CHANNEL_LIST_ID = "selected_fav_channel_list_id";
    private static final String PREF_KEY_NEEDS_SETUP = "needs_setup";
    private static final String PREF_KEY_SELECTED_LANG_CODE = "selected_language_code";
    /**
     * This is the same key string as PREF_KEY_JWT_TOKEN, so getToken returns the token that
     * saveSession writes.
     */
    private static final String PREF_KEY_TOKEN = "token";
    private static final String PREF_KEY_BOX_NAMING_SUCCESS = "box_naming_success";
    private static final String PREF_KEY_CBTV_LANGUAGES = "cbtv_languages";
    private static final String PREF_KEY_CBTV_LANGUAGES_ACTIVATED = "cbtv_languages_activated";
    private static final String PREF_KEY_SHOW_CAST_TUTORIAL = "show_cast_tutorial";
    private static final String PREF_KEY_ARUBABOX_ENABLED = "arubabox_enabled";
    private static final String PREF_KEY_SELECTED_LANGUAGE_CHANNEL_FILTER = "selected_language_channel_filter";
    private static final String PREF_KEY_DEBUG_OVERLAY_ENABLED = "debug_overlay_enabled";
    private static final String PREF_KEY_OTT_CHANNEL_FILTER_SWITCH_ACTIVATED = "ott_channel_filter_switch_activated";
    private static final String PREF_KEY_SHOW_OTT_CHANNEL_FILTER_INFO = "show_ott_channel_filter_info";
    private static final String PREF_KEY_CLIENT_ID = "emp_client_device_id";

    // cell auth values (jwt token)
    private static final String PREF_KEY_JWT_TOKEN = "token";
    /**
     * These three keys hold the claims of the same names, copied out of the JWT payload by
     * saveSession.
     */
    private static final String PREF_KEY_CELL_PAIRING = "cell_pairing";
    private static final String PREF_KEY_CELL_AUTH = "cell_auth";
    private static final String PREF_KEY_SUBSCRIPTION_ID = "subscriptionId";

    // cbtv discover
    private static final String PREF_KEY_CBTV_DISCOVER_STEP = "cbtv_discover_step";
    private static final String PREF_KEY_CBTV_DISCOVER_TIME = "cbtv_discover_time";
    private static final String PREF_KEY_CBTV_DISCOVER_GENRES = "cbtv_discover_genres";
    private static final String PREF_KEY_CBTV_DISCOVER_GENRE_POSITION = "cbtv_discover_genre_position";

    // Fallback values used when no value is stored.
    private static final String DEFAULT_URL_IDENTITY_BROKER_BASE = "https://identity.tvservice.example/ib/";
    /**
     * A default is returned only by the getter that names it; the other URL getters fall back to
     * an empty string.
     */
    private static final String DEFAULT_URL_EPG_DETAIL = "https://backend.tvservice.example/api/epg/auth/detail-plain/";
    private static final String DEFAULT_URL_PVR_STATUS = "https://backend.tvservice.example/api/epg/auth/pvrstatus/";
    private static final String DEFAULT_URL_MIDDLEWARE_BASE = "https://backend.tvservice.example/api/";
    private static final String DEFAULT_NTP_SERVER = "ch.pool.ntp.org";

    /* ######################### properties ******************************** */

    private final static int defaultDurationSeconds = (int) (TimeUnit.HOURS.toSeconds(5) + TimeUnit.MINUTES.toSeconds(59));
    /**
     * Created by getInstance; requireInstance throws until that has happened.
     */
    private static Prefs instance;
    private final Context context;
    private ArrayList<Language> supportedLanguages;
    private List<Genre> genres;
    private List<Genre> genresWithoutAdult;

    /**
     * Keeps the application context rather than the passed one, so the singleton never holds an
     * Activity. Later calls ignore their context argument.
     */
    public static Prefs getInstance(final Context context) {
        if (instance == null) {
            instance = new Prefs(context.getApplicationContext());
        }
        return instance;
    }

    private Prefs(final Context context) {
        super(context);
        this.context = context;
    }

    @SuppressLint("CommitPrefEdits")
    private void saveSession(final String token) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY_JWT_TOKEN, token);
        final com.google.gson.JsonObject payload = JwtParser.parseJwtPayload(token);
        editor.putString(PREF_KEY_CELL_PAIRING, payload.get("cell_pairing").getAsString());
        editor.putString(PREF_KEY_CELL_AUTH, payload.get("cell_auth").getAsString());
        editor.putString(PREF_KEY_SUBSCRIPTION_ID, payload.get("subscriptionId").getAsString());
        editor.commit();
    }

    /* ######################### getters ******************************** */

    private String getTenantId() {
        return prefs.getString(PREF_KEY_TENANT_ID, "");
    }

    /**
     * Returns the instance without needing a Context.
     * getInstance must have been called before.
     *
     * @return The Prefs instance
     */
    @Deprecated
    public static Prefs requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("Prefs.getInstance called before Prefs.createInstance");
        }
        return instance;
    }

    /**
     * Keeps only the genres whose key is not exactly "adult" and caches them. An empty result does
     * not count as cached, so the filter runs again on the next call. An empty list is returned
     * when no genre mapping is stored.
     */
    public List<Genre> getGenresWithoutAdult() {

        if (this.genresWithoutAdult != null && this.genresWithoutAdult.size() != 0) {
            return this.genresWithoutAdult;
        }

        this.genresWithoutAdult = new ArrayList<>();
        List<Genre> tmpGenres = getGenres();
        if (tmpGenres == null) {
            return this.genresWithoutAdult;
        }


        for (int index = 0; index < tmpGenres.size(); index++) {
            if (!tmpGenres.get(index).getKey().equals("adult")) {
                genresWithoutAdult.add(tmpGenres.get(index));
            }
        }
        return this.genresWithoutAdult;
    }

    public String getImprintEndpointUrl() {
        // getSelectedLanguageCode already falls back to the device language, so "en" applies only
        // if that is null. The terms, tutorial and contact getters choose their key the same way.
        String locale = getSelectedLanguageCode() != null ? getSelectedLanguageCode() : "en";
        return prefs.getString(PREF_KEY_URL_IMPRINT_ENDPOINT + locale, "");
    }

    public String getAgeRatingUpdateUrl(int rating) {
        String url = prefs.getString(PREF_KEY_URL_AGE_RATING_UPDATE_ENDPOINT, "");
        // For example, rating 16 turns $SETTINGS_TYPE into CATCHUP and $SETTINGS_VALUE into 16. A
        // missing template stays an empty string.
        return url.replace("$SETTINGS_TYPE", "CATCHUP").replace("$SETTINGS_VALUE", String.valueOf(rating));
    }

    public static String getLicensesUrl() {
        return "file:///android_asset/html/licenses.html";
    }

    public int getDefaultPageLimit() {
        return 10;
    }

    public String getSearchUrl(final String query) {
        // The query is URL-encoded as UTF-8 before substitution, so "la casa" becomes "la+casa".
        // Every Java platform must support UTF-8, so the empty-string catch path is not expected
        // to run.
        try {
            return prefs.getString(PREF_KEY_URL_SEARCH, "")
                    .replace("$SEARCH_TERM", URLEncoder.encode(query, "utf-8"));
        } catch (final UnsupportedEncodingException e) {
            Log.e("Prefs", e.getMessage());
            return "";
        }
    }

    public String getPvrStatusUrl() {
        return prefs.getString(PREF_KEY_URL_PVR_STATUS_ENDPOINT, DEFAULT_URL_PVR_STATUS);
    }

    public String getLiveTvEpgDataUrl() {
        return prefs.getString(PREF_KEY_URL_LIVE_TV_EPG_DATA_ENDPOINT, "");
    }

    public org.joda.time.DateTime getServerTime() {
        return TimeUtils.getNow(context);
    }

    public String getNtpServer() {
        return prefs.getString(PREF_KEY_URL_NTP_SERVER, DEFAULT_NTP_SERVER);
    }

    public String getStartTimeParamName() {
        return "startTime=";
    }

    public String getValidateCodeUrl(final String code) {

        final String url = prefs.getString(PREF_KEY_URL_VALIDATE_CODE_ENDPOINT, "");
        return url.replace("$CODE_TYPE", "MASTER").replace("$CODE_VALUE", code);
    }

    public PvrSortType getPvrSortType() {
        // setPvrSortType stores the ordinal; 0 is used when nothing is stored.
        int pvrSortType = prefs.getInt("pvr_sort_type", 0);
        return PvrSortType.getPvrSortTypeByOrdinal(pvrSortType);
    }

    /* ##########simple preferences################## */

    public Set<String> getDiscoverGenres() {
        return prefs.getStringSet(PREF_KEY_CBTV_DISCOVER_GENRES, new HashSet<>());
    }

    public long getSelectedFavChannelListId() {
        return prefs.getLong(PREF_KEY_SELECTED_FAV_CHANNEL_LIST_ID, -1);
    }

    public String getSelectedLanguageCode() {
        // A null or removed code falls back to the device's language, so this returns the device
        // language until a code is chosen.
        return prefs.getString(PREF_KEY_SELECTED_LANG_CODE, Locale.getDefault().getLanguage());
    }

    public String getStreamAdditionalParameter() {
        return prefs.getString(PREF_KEY_STREAM_ADDITIONAL_PARAM, "");
    }

    public String getTermsEndpointUrl() {
        String locale = getSelectedLanguageCode() != null ? getSelectedLanguageCode() : "en";
        return prefs.getString(PREF_KEY_URL_TERMS_ENDPOINT + locale, "");
    }

    public String getToken() {
        return prefs.getString(PREF_KEY_TOKEN, "");
    }

    public String getTutorialEndpointUrl() {
        String locale = getSelectedLanguageCode() != null ? getSelectedLanguageCode() : "en";
        return prefs.getString(PREF_KEY_URL_TUTORIAL_ENDPOINT + locale, "");
    }

    public String getIdentityBrokerBaseUrl() {
        return prefs.getString(PREF_KEY_URL_IDENTITY_BROKER_BASE_URL, DEFAULT_URL_IDENTITY_BROKER_BASE);
    }

    public String getIdentityBrokerChannelsUrl() {
        return prefs.getString(PREF_KEY_URL_IDENTITY_BROKER_CHANNELS, "");
    }

    public String getIdentityBrokerFavoritesUrl() {
        return prefs.getString(PREF_KEY_URL_IDENTITY_BROKER_FAVORITES, "");
    }

    public String getSetTopBoxesEndpointUrl() {
        return prefs.getString(PREF_KEY_URL_SET_TOP_BOXES_ENDPOINT, "");
    }

    public String getSubscriptionInfoEndpointUrl() {
        return prefs.getString(PREF_KEY_URL_SUBSCRIPTION_INFO_ENDPOINT, "");
    }

    public String getHomeNetworkEndpointUrl() {
        return prefs.getString(PREF_KEY_URL_HOME_NETWORK_ENDPOINT, "");
    }

    public String getContactEndpointUrl() {
        String locale = getSelectedLanguageCode() != null ? getSelectedLanguageCode() : "en";
        return prefs.getString(PREF_KEY_URL_CONTACT_ENDPOINT + locale, "");
    }

    public String getEpgDetailUrl() {
        return prefs.getString(PREF_KEY_URL_EPG_DETAIL_ENDPOINT_NEW, DEFAULT_URL_EPG_DETAIL);
    }

    public String getThinkAnalyticsEndpointUrl() {
        return prefs.getString(PREF_KEY_URL_THINK_ANALYTICS, "");
    }

    /**
     * Appends the ID directly to the stored or default base; with the default base, 12345 gives
     * ".../detail-plain/12345".
     */
    public String getEpgDetailUrlForBroadcast(long broadcastId) {
        return getEpgDetailUrl() + broadcastId;
    }

    /**
     * Returns null instead of an empty string when the key is absent, so callers can tell an
     * unconfigured endpoint from a configured one.
     */
    public String getSetTopBoxesEndpointUrlNullable() {
        return prefs.getString(PREF_KEY_URL_SET_TOP_BOXES_ENDPOINT, null);
    }

    public String getAgeRatingUrl() {
        return prefs.getString(PREF_KEY_URL_AGE_RATING_ENDPOINT, "");
    }

    public String getCurrentBoxMacAddress() {
        return prefs.getString(PREF_KEY_CURRENT_BOX, "");
    }

    public String getXmppClientId() {
        return prefs.getString(PREF_KEY_XMPP_CLIENT_ID, "");
    }

    public String getEmpClientDeviceId() {
        return prefs.getString(PREF_KEY_CLIENT_ID, "");
    }

    public String getPairingUrl(final String suffix) {
        final String url = prefs.getString(PREF_KEY_URL_PAIRING_ENDPOINT, null);
        // Returns null when no pairing URL is stored. The suffix is appended only when the URL
        // exists and the suffix is non-empty; for example, "/abc" is appended, while "" leaves the
        // URL unchanged.
        return url != null && suffix != null && !suffix.isEmpty() ? url + suffix : url;
    }

    public String getPvrRecordingsBroadcastUrl(long broadcastId) {
        String url = prefs.getString(PREF_KEY_URL_PVR_RECORDINGS_BROADCAST, "");
        return url.replace("$RECORDING_ID", String.valueOf(broadcastId));
    }

    public String getPvrUrl(final RecordingType type, final PvrSortType sortType) {
        return getPvrUrl(type, sortType, false);
    }

    public String getPvrUrl(final RecordingType type, final PvrSortType sortType, final boolean grouped) {
        // Passes planId -1, the value buildPvrUrl treats as having no plan ID.
        return buildPvrUrl(type, sortType, grouped, -1);
    }

    public String buildPvrUrl(final RecordingType type, final PvrSortType sortType, final boolean grouped, final long planId) {

        String pvrAdditionalSortType = "default";
        // Only ALPHABETICAL reads the stored extra parameter; every other sort type keeps
        // "default". A null sortType throws a NullPointerException at this switch.
        switch (sortType) {
            case ALPHABETICAL:
                pvrAdditionalSortType = prefs.getString(PREF_KEY_PVR_SORTING_ADDITIONAL_PARAMETER, "default");
                break;
        }

        final String url = prefs.getString(PREF_KEY_URL_PVR_ENDPOINT, "");

        // With planId 42, $OPTIONAL_PLAN_ID becomes "/42", and $OPTIONAL_GROUPING becomes empty
        // even if grouped is true. With planId -1 and grouped true, the grouping token becomes
        // "/grouped" and the plan token is removed.
        boolean hasPlanId = planId != -1;

        // The type name is lower-cased with Locale.US, so the device locale cannot change the
        // letters, for example through a dotless i.
        return url.replace("$OPTIONAL_GROUPING", (grouped && !hasPlanId) ? "/grouped" : "").replace("$RECORDING_TYPE", type.name().toLowerCase(Locale.US)).replace("$OPTIONAL_PLAN_ID", hasPlanId ? "/" + planId : "").replace("$SORT_TYPE", pvrAdditionalSortType);
    }

    public String getPvrScheduleBroadcastUrl(long broadcastId, boolean isSeries) {
        String url = prefs.getString(PREF_KEY_URL_PVR_SCHEDULE_BROADCAST, "");
        // Both tokens take the text form of their arguments, for example "true" or "false" for
        // $IS_SERIES.
        return url.replace("$BROADCAST_ID", String.valueOf(broadcastId)).replace("$IS_SERIES", String.valueOf(isSeries));
    }

    public String getEpgGridDataUrl(String channelId, String date) {
        String url = prefs.getString(PREF_KEY_URL_EPG_GRID_DATA, "");
        return url.replace("$CHANNEL_ID", String.valueOf(channelId)).replace("$DATE", date);
    }

    public String getEpgExtendedChannelUrl(String channelId, String date) {
        String url = prefs.getString(PREF_KEY_URL_EPG_EXTENDED_CHANNEL, "");
        return url.replace("$CHANNEL_ID", String.valueOf(channelId)).replace("$DATE", date);
    }

    public String getPvrStatusUrlForId(final long broadcastId) {
        // Like getPvrStatusUrl, but with the broadcast ID appended directly to the stored or
        // default base.
        return prefs.getString(PREF_KEY_URL_PVR_STATUS_ENDPOINT, DEFAULT_URL_PVR_STATUS) + broadcastId;
    }

    public String getComeBackTvStreamUrl(final long broadcastId) {

        String url = prefs.getString(PREF_KEY_URL_COME_BACK_TV_STREAM_ENDPOINT, "");
        // $LEADINTIME takes getLeadInTimeValue, which is 300 unless configured.
        return url.replace("$BROADCAST_ID", String.valueOf(broadcastId)).replace("$LEADINTIME", String.valueOf(getLeadInTimeValue()));
    }

    public String getRecordingStreamUrl(final long recordingId) {
        String url = prefs.getString(PREF_KEY_URL_RECORDING_STREAM_ENDPOINT, "");
        return url.replace("$RECORDING_ID", String.valueOf(recordingId)).replace("$LEADINTIME", String.valueOf(getLeadInTimeValue()));
    }


    public String getComeBackTvChannelActivationUrl(final String channelId, final boolean active) {

        String url = prefs.getString(PREF_KEY_URL_COME_BACK_TV_CHANNEL_ACTIVATION_ENDPOINT, "");
        // The flag is written as "true" or "false".
        return url.replace("$CHANNEL_ID", channelId).replace("$ACTIVATION_FLAG", String.valueOf(active));
    }

    public String getChannelsEndpointUrl() {
        return prefs.getString(PREF_KEY_URL_CHANNELS_ENDPOINT, "");
    }

    public String getStreamTvUrl(String channelId, long startTime) {

        // startTime is in epoch seconds; it is converted to milliseconds so it can be compared
        // with the server time from TimeUtils.
        final org.joda.time.base.AbstractInstant startDateTime = new org.joda.time.DateTime(TimeUnit.SECONDS.toMillis(startTime));
        final org.joda.time.base.BaseDateTime now = getServerTime();
        // For example, a startTime 600 seconds after server time is replaced by the current server
        // time in seconds.
        if (startDateTime.isAfter(now)) {
            // if startTime is in the future load current broadcast
            startTime = TimeUnit.MILLISECONDS.toSeconds(now.getMillis());
        }

        String url = prefs.getString(PREF_KEY_URL_STREAM_TV_ENDPOINT, "");
        // An empty template is returned unchanged, without substitution.
        if (!TextUtils.isEmpty(url)) {
            return url.replace("$CHANNEL_ID", channelId).replace("$START_TIME", String.valueOf(startTime));
        }
        return url;
    }

    public String getFcpReplayUrl(int limit, List<String> genres, Set<String> languages, int offset) {

        String url = prefs.getString(PREF_KEY_URL_FCP_REPLAY, "");
        // limit fills $DURATION, and both collections are joined with commas, so genres ["a", "b"]
        // give "a,b". The language order follows the set's iteration order.
        return url.replace("$DURATION", Integer.toString(limit)).replace("$LANGUAGES", TextUtils.join(",", languages)).replace("$GENRES", TextUtils.join(",", genres)).replace("$OFFSET", Integer.toString(offset));
    }

    public String getCellAuth() {
        return prefs.getString(PREF_KEY_CELL_AUTH, "");
    }

    public String getCellPairing() {
        return prefs.getString(PREF_KEY_CELL_PAIRING, "");
    }

    public String getSubscriptionId() {
        return prefs.getString(PREF_KEY_SUBSCRIPTION_ID, "");
    }

    public String getEpgImageUrl(final int width, final int height) {

        String url = prefs.getString(PREF_KEY_URL_FILE_BROKER_EPG_IMAGE, "");
        // The tenant ID comes from clientConfig_TenantId and is empty when that key is absent.
        return url.replace("$WIDTH", String.valueOf(width)).replace("$HEIGHT", String.valueOf(height)).replace("$TENANT_ID", getTenantId());
    }

    public String getChannelLogoUrl(int size) {

        String hundred = String.valueOf(size);
        String url = prefs.getString(PREF_KEY_URL_FILE_BROKER_CHANNEL_LOGO, "");
        // The same size fills both dimensions, so 100 gives a 100 by 100 logo URL.
        return url.replace("$WIDTH", hundred).replace("$HEIGHT", hundred);
    }

    public int getEpgStartHour() {

        return prefs.getInt(PREF_KEY_EPG_START_HOUR, 5);
    }

    public int getBackendBufferTimeValue() {

        return prefs.getInt(PREF_KEY_BACKEND_BUFFER_TIME_VALUE, 30);
    }

    public String getMiddlewareBaseUrl() {
        return prefs.getString(PREF_KEY_URL_MIDDLEWARE_BASE, DEFAULT_URL_MIDDLEWARE_BASE);
    }

    public String getFavoriteChannelsListsUrl() {
        return prefs.getString(PREF_KEY_URL_FAVORITE_CHANNELS_LISTS_ENDPOINT, "");
    }

    public int getFavoriteChannelListLimit() {
        return prefs.getInt(PREF_KEY_FAVORITE_CHANNEL_LIST_LIMIT, 5);
    }

    public Language getSelectedLanguage(final Context context) {

        // Reads the raw stored code with a null default instead of calling
        // getSelectedLanguageCode. With nothing stored no language matches, because
        // equalsIgnoreCase(null) is false, and the first supported language is returned. The
        // supported list must not be empty.
        final String langCode = prefs.getString(PREF_KEY_SELECTED_LANG_CODE, null);
        for (final Language language : getLanguages(context)) {
            if (language.getLanguageCode().equalsIgnoreCase(langCode)) {
                return language;
            }
        }

        return getLanguages(context).get(0);
    }

    public int getFcpMuchTimeMinutes() {

        return prefs.getInt(PREF_KEY_FCP_MUCH_TIME_MINUTES, 1000);
    }

    public int getFcpLessTimeMinutes() {

        return prefs.getInt(PREF_KEY_FCP_LESS_TIME_MINUTES, 65);
    }

    public int getLeadInTimeValue() {
        return prefs.getInt(PREF_KEY_LEAD_IN_TIME_VALUE, 300);
    }

    public int getLeadOutTimeValue() {
        return prefs.getInt(PREF_KEY_LEAD_OUT_TIME_VALUE, 900);
    }

    public List<Genre> getGenres() {

        // The parsed list is cached only when non-empty, so a stored "[]" is parsed again on every
        // call.
        if (this.genres != null && this.genres.size() != 0) {
            return this.genres;
        }
        final String genresString = prefs.getString(PREF_KEY_GENREMAPPING, null);

        // Missing or empty JSON clears the cache and returns null; getGenresWithoutAdult turns
        // that null into an empty list.
        if (!TextUtils.isEmpty(genresString)) {
            genres = GsonUtils.getGson().fromJson(genresString, new com.google.gson.reflect.TypeToken<List<Genre>>() {
            }.getType());
        } else {
            this.genres = null;
            return this.genres;
        }
        return this.genres;
    }

    @SuppressLint("CommitPrefEdits")
    private void setShowCastTutorial(final boolean showTutorial) {
        prefs.edit().putBoolean(PREF_KEY_SHOW_CAST_TUTORIAL, showTutorial).commit();
    }

    public ArrayList<Language> getLanguages(Context context) {
        // Built once from the supported_languages resource and then cached, so the context passed
        // on later calls is not used.
        if (supportedLanguages == null) {
            supportedLanguages = new ArrayList<>();
            final String[] languages = context.getResources().getStringArray(R.array.supported_languages);
            // casting string array to an array list of nicer Language classes see Language model class for more
            for (String language : languages) {
                Locale lang = new Locale(language);
                // Each name is shown in its own language with the first letter upper-cased; for
                // example, "fr" gives "Français".
                String temp = lang.getDisplayLanguage(lang);
                String capitalized = temp.substring(0, 1).toUpperCase() + temp.substring(1);
                supportedLanguages.add(new Language(language, capitalized));
            }
        }
        return supportedLanguages;
    }

    /**
     * Resets the user settings and clears the cached feeds and the database tables.
     */
    public void clearSettings() {
        // Resets discover to Step.TIME, TimeMode.UNDEFINED, no genres and position 0, all in one
        // commit.
        saveDiscoverSettings(AgentView.Step.TIME, AgentView.TimeMode.UNDEFINED, new HashSet<>(), 0);
        setShowCastTutorial(true);
        setSelectedLanguageCode(null);
        setNeedsSetup(true);
        // Gson writes the text "null" for a null set, and getCbtvLanguages reads that back as an
        // empty set.
        setCbtvLanguages(null);
        setSelectedFavChannelListId(-1);
        setSelectedLanguageCode(null);

        FeedCache.getInstance(context).clearAll();

        // The DAO session comes from the application object, so the stored context must be a
        // SunriseTvApplication; each DAO is null-checked before its table is emptied.
        final DaoSession session = ((SunriseTvApplication) context.getApplicationContext()).getDaoSession();

        // clean all tables
        if (session != null) {
            if (session.getSearchHistoryItemDao() != null) {
                session.getSearchHistoryItemDao().deleteAll();
            }

            if (session.getFavoriteChannelDao() != null) {
                session.getFavoriteChannelDao().deleteAll();
            }

            if (session.getFavoriteChannelListDao() != null) {
                session.getFavoriteChannelListDao().deleteAll();
            }

            if (session.getSubscriptionInfoDao() != null) {
                session.getSubscriptionInfoDao().deleteAll();
            }
        }
    }

    long getLastActivityLeaveTime() {
        // Returns 0 when no leave time has been saved yet.
        return prefs.getLong(PREF_KEY_LAST_ACTIVITY_LEAVE_TIME, 0);
    }

    void setLastActivityLeaveTime(final long timestamp) {
        prefs.edit().putLong(PREF_KEY_LAST_ACTIVITY_LEAVE_TIME, timestamp).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public void setSelectedFavChannelListId(final long selectedFavChannelListId) {
        // commit writes synchronously before it returns; the setters that use apply write in the
        // background instead.
        prefs.edit().putLong(PREF_KEY_SELECTED_FAV_CHANNEL_LIST_ID, selectedFavChannelListId).commit();
    }

    public void setLastConnectedBoxMacAddress(final String macAddress) {
        // Empty values and the "empty_box_mac" marker are ignored, so the last real MAC address
        // stays stored.
        if (TextUtils.isEmpty(macAddress) || "empty_box_mac".equals(macAddress)) {
            return;
        }
        prefs.edit().putString(PREF_KEY_LAST_CONNECTED_BOX, macAddress).apply();
    }

    public String getLastConnectedBoxMacAddress() {
        return prefs.getString(PREF_KEY_LAST_CONNECTED_BOX, null);
    }

    public boolean isNeedsSetup() {
        return prefs.getBoolean(PREF_KEY_NEEDS_SETUP, true);
    }

    @SuppressLint("CommitPrefEdits")
    public void setNeedsSetup(final boolean setup) {
        prefs.edit().putBoolean(PREF_KEY_NEEDS_SETUP, setup).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void setSelectedLanguageCode(final String langCode) {
        // Putting a null string removes the key, after which getSelectedLanguageCode falls back to
        // the device language.
        prefs.edit().putString(PREF_KEY_SELECTED_LANG_CODE, langCode).commit();
    }

    public void setXmppClientId(final String clientId) {
        prefs.edit().putString(PREF_KEY_XMPP_CLIENT_ID, clientId).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public void setBoxNamingSuccess(final boolean success) {
        prefs.edit().putBoolean(PREF_KEY_BOX_NAMING_SUCCESS, success).commit();
    }

    public void setEmpClientDeviceId(final String clientDeviceId) {
        prefs.edit().putString(PREF_KEY_CLIENT_ID, clientDeviceId).apply();
    }

    public String getUserFeedbackUrl() {
        return prefs.getString(PREF_KEY_URL_USER_FEEDBACK, "");
    }

    public boolean isAppRatingAllowed() {
        return prefs.getBoolean("appRatingAllowed", false);
    }

    /**
     * Start from the launcher: updates the configuration from the config feed when it is due and then tells
     * whether the app can go on to its start page.
     */
    public void requestAppRatingOnMain(final Activity activity, final ResponseCallback<Boolean> callback) {
        // Hands the caller's callback straight to the inherited checkForUpdate.
        checkForUpdate(activity, callback);
    }

    /**
     * Any other start of an activity: updates the configuration in the background when it is due; the activity
     * stays on its page.
     */
    public void requestAppRating(final Activity activity, final ResponseCallback<Boolean> callback) {
        checkForUpdate(activity, updated -> {
        });
    }

    public List<String> getCountryCheckUrls() {
        final String countryCheckUrlsString = prefs.getString(PREF_KEY_URL_COUNTRY_CHECK_URLS, null);
        List<String> countryCheckUrls;
        // Missing or empty text gives a new empty list instead of null.
        if (!TextUtils.isEmpty(countryCheckUrlsString)) {
            countryCheckUrls = GsonUtils.getGson().fromJson(countryCheckUrlsString, new com.google.gson.reflect.TypeToken<List<String>>() {
            }.getType());
        } else {
            countryCheckUrls = new ArrayList<>();
        }

        return countryCheckUrls;
    }

    @SuppressLint("CommitPrefEdits")
    public void savePairing(final Pairing pairing) {
        final SharedPreferences.Editor edit = prefs.edit();
        // The MAC address is committed in its own edit first. saveSession then commits the token
        // and its claims separately, so a token that fails to parse still leaves the new MAC
        // address stored.
        edit.putString(PREF_KEY_CURRENT_BOX, pairing.getMacAddress());
        edit.commit();

        saveSession(pairing.getToken());
    }

    @SuppressLint("CommitPrefEdits")
    public void clearSession() {

        // Removes the token and both box MAC addresses in one commit. The cell_pairing, cell_auth
        // and subscriptionId values are not touched here.
        final SharedPreferences.Editor edit = prefs.edit();
        edit.remove(PREF_KEY_JWT_TOKEN);
        edit.remove(PREF_KEY_CURRENT_BOX);
        edit.remove(PREF_KEY_LAST_CONNECTED_BOX);
        edit.commit();
    }

    public boolean isArubaboxEnabled() {
        return prefs.getBoolean(PREF_KEY_ARUBABOX_ENABLED, false);
    }

    public boolean isDebugOverlayEnabled() {
        return prefs.getBoolean(PREF_KEY_DEBUG_OVERLAY_ENABLED, false);
    }

    public Set<String> getSelectedLanguageChannelFilter() {
        // When nothing is stored, the result is an immutable empty set.
        return prefs.getStringSet(PREF_KEY_SELECTED_LANGUAGE_CHANNEL_FILTER, Collections.emptySet());
    }

    public void setSelectedLanguageChannelFilter(final Set<String> languageCodes) {
        prefs.edit().putStringSet(PREF_KEY_SELECTED_LANGUAGE_CHANNEL_FILTER, languageCodes).apply();
    }

    public boolean isOttChannelFilterSwitchActivated() {
        return prefs.getBoolean(PREF_KEY_OTT_CHANNEL_FILTER_SWITCH_ACTIVATED, false);
    }

    public void setOttChannelFilterSwitchActivated(final boolean activated) {
        prefs.edit().putBoolean(PREF_KEY_OTT_CHANNEL_FILTER_SWITCH_ACTIVATED, activated).apply();
    }

    public boolean isShowOttChannelFilterInfo() {
        return prefs.getBoolean(PREF_KEY_SHOW_OTT_CHANNEL_FILTER_INFO, false);
    }

    public void setShowOttChannelFilterInfo(final boolean showOttChannelFilterInfo) {
        prefs.edit().putBoolean(PREF_KEY_SHOW_OTT_CHANNEL_FILTER_INFO, showOttChannelFilterInfo).apply();
    }

    public boolean isFeatureHintAcknowledged(int featureHintId) {
        // There is one boolean per hint, keyed by its ID; hint 3 uses
        // "feature_hint_acknowledged_3". The setter only ever writes true.
        return prefs.getBoolean("feature_hint_acknowledged_" + featureHintId, false);
    }

    public void setFeatureHintAcknowledged(int featureHintId) {
        prefs.edit().putBoolean("feature_hint_acknowledged_" + featureHintId, true).apply();
    }

    /* ############# set the time mode of cbtv discover home #################*/

    public AgentView.Step getDiscoverStep() {
        // Indexes the enum values by the stored ordinal, with Step.TIME as the default. A stored
        // number beyond the last constant throws ArrayIndexOutOfBoundsException.
        return AgentView.Step.values()[prefs.getInt(PREF_KEY_CBTV_DISCOVER_STEP, AgentView.Step.TIME.ordinal())];
    }

    public AgentView.TimeMode getDiscoverTime() {

        // Same scheme as getDiscoverStep, with TimeMode.UNDEFINED as the default.
        return AgentView.TimeMode.values()[prefs.getInt(PREF_KEY_CBTV_DISCOVER_TIME, AgentView.TimeMode.UNDEFINED.ordinal())];
    }

    public Set<String> getCbtvLanguages() {

        final String languageUuidsString = prefs.getString(PREF_KEY_CBTV_LANGUAGES, null);
        Set<String> languageUuids = null;
        // Missing, empty or "null" text gives a new empty HashSet instead of null;
        // getCbtvLanguagesActivated follows the same rule.
        if (!TextUtils.isEmpty(languageUuidsString)) {
            languageUuids = GsonUtils.getGson().fromJson(languageUuidsString, new com.google.gson.reflect.TypeToken<Set<String>>() {
            }.getType());
        }
        return languageUuids == null ? new HashSet<>() : languageUuids;
    }

    public void setCbtvLanguages(final Set<String> languageIds) {
        final String languages = GsonUtils.getGson().toJson(languageIds, new com.google.gson.reflect.TypeToken<Set<Stream>>() {
        }.getType());
        prefs.edit().putString(PREF_KEY_CBTV_LANGUAGES, languages).apply();
    }

    public Set<String> getCbtvLanguagesActivated() {

        final String languageUuidsString = prefs.getString(PREF_KEY_CBTV_LANGUAGES_ACTIVATED, null);
        Set<String> languageUuids = null;
        if (!TextUtils.isEmpty(languageUuidsString)) {
            languageUuids = GsonUtils.getGson().fromJson(languageUuidsString, new com.google.gson.reflect.TypeToken<Set<String>>() {
            }.getType());
        }
        return languageUuids == null ? new HashSet<>() : languageUuids;
    }

    public void setCbtvLanguagesActivated(final Set<String> languageIds) {
        final String languages = GsonUtils.getGson().toJson(languageIds, new com.google.gson.reflect.TypeToken<Set<Stream>>() {
        }.getType());
        prefs.edit().putString(PREF_KEY_CBTV_LANGUAGES_ACTIVATED, languages).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveDiscoverSettings(final AgentView.Step step,
                                     final AgentView.TimeMode timeMode,
                                     final Set<String> genreList,
                                     final int genrePosition) {
        // All four discover values go through one editor and one commit, so they are always stored
        // together.
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(PREF_KEY_CBTV_DISCOVER_STEP, step.ordinal());
        edit.putInt(PREF_KEY_CBTV_DISCOVER_TIME, timeMode.ordinal());
        edit.putStringSet(PREF_KEY_CBTV_DISCOVER_GENRES, genreList);
        edit.putInt(PREF_KEY_CBTV_DISCOVER_GENRE_POSITION, genrePosition);
        edit.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void setDiscoverGenres(final Set<String> genreList) {
        prefs.edit().putStringSet(PREF_KEY_CBTV_DISCOVER_GENRES, genreList).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void setDiscoverTime(final AgentView.TimeMode timeMode) {
        prefs.edit().putInt(PREF_KEY_CBTV_DISCOVER_TIME, timeMode.ordinal()).commit();
    }

    public int getDiscoverGenrePosition() {
        return prefs.getInt(PREF_KEY_CBTV_DISCOVER_GENRE_POSITION, 0);
    }

    public void setPvrSortType(PvrSortType type) {
        // Stores the ordinal that getPvrSortType maps back to a PvrSortType.
        prefs.edit().putInt("pvr_sort_type", type.ordinal()).apply();
    }
}
