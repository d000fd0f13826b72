/*
 * Hosts the web portal in a CustomWebView and turns an incoming deep-link URI into an action such
 * as playback, a language change or closing. onCreate calls initialize, which on the first launch
 * in the process copies intent extras into preferences, then loads partner and production
 * settings, sets the layout, dispatches any deep link and makes sure the WebView exists before its
 * user agent is extended. Playback either builds a MovieResponse directly or fetches one through
 * ApiRequests, and every path ends in startPlayer, which picks a launch method by player mode.
 * goHome, openContact and launchIntentWithOptions are empty here and act only when overridden.
 */
package com.quanora.browser.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;

import app.device.AppHelper;
import app.core.res.LayoutIds;
import app.drawable2.StringIds;
import app.drawable2.ViewIds;
import app.ui.listener.Listener;
import app.download.MovieDownloader;
import app.api.ApiRequests;
import app.api.MovieResponse;

import com.quanora.browser.utility.BrowserChromeClient;
import com.quanora.browser.utility.CustomWebView;
import com.quanora.browser.utility.AppUtils;
import com.quanora.player.MainActivity;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONException;

public class BrowserActivity extends Activity {
    /**
     * Static, so it outlives each activity instance within one process: only the first activity
     * created after the process starts copies its intent extras into preferences.
     */
    private static boolean firstLaunch = true;

    /**
     * partnerCode comes from loadConfig and must be set before updateUserAgent or any API call
     * runs; targetUrl is copied from tvAppUrl in initialize.
     */
    protected String partnerCode, tvAppUrl, targetUrl;
    protected WebSettings webSettings;
    protected CustomWebView webView;

    /**
     * Filled by handleDeepLink from the intent's URI: the host selects the action and the first
     * path segment is its argument.
     */
    protected List<String> pathSegments;
    protected String deepLinkHost, deepLinkTarget;

    protected boolean isProdDefault;
    /**
     * When true, the next back press is swallowed and the flag is reset, so each time it is set
     * exactly one press is skipped.
     */
    protected boolean backPressSkipped;
    protected String region;

    /**
     * Updates the user agent for any portal's WebView
     */
    private void updateUserAgent() {
        // Order matters: webSettings must already come from initWebView and partnerCode from
        // loadConfig, and initialize arranges both before calling this.
        String sUserAgent = webSettings.getUserAgentString();
        String sAgentComp = "LorlaRixApp";
        String sAppVersion = AppUtils.getAppVersion(this);

        // Only the two partner codes checked here keep the real app version, and only the second
        // one changes the component name; every other partner reports the fixed version below.
        if(partnerCode.equals("HOLLY") || partnerCode.equals("SKY")) {
            if(partnerCode.equals("SKY"))
                sAgentComp = "SkyApp";
        } else {
            sAppVersion = "8.2.0";
        }

        // TV devices get a slash-separated block of device id, version, language, brand and model;
        // other devices get a short suffix, so a non-TV device with another partner ends with
        // /<component>/Android/8.2.0.
        if(AppHelper.isAtvDevice(this)) {
            sUserAgent += " AndroidTv/"+
                    AppHelper.getDeviceId(this) + "/" +
                    sAppVersion + "/" +
                    AppUtils.getSavedLanguage(this) + "/" +
                    AppUtils.getDeviceBrand() + "/" +
                    AppUtils.getDeviceModel();
        } else {
            sUserAgent += "/" + sAgentComp + "/Android/" + sAppVersion;
        }

        Log.i("myLog","UserAgent="+sUserAgent);

        webSettings.setUserAgentString(sUserAgent);
    }

    /**
     * A hook to do something when the activity is created.
     */
    protected void initialize() {
        // Intent extras are persisted once per process and before loadConfig runs, so a later
        // activity in the same process does not overwrite the saved config.
        if(firstLaunch) {
            saveIntentConfig();
            firstLaunch = false;
        }

        loadConfig();
        region = AppHelper.getDeepLinkScheme(this);
        targetUrl = tvAppUrl;

        setContentView(LayoutIds.browser_activity_main);

        // The listener builds the WebView only when there is no deep-link action to run; actions
        // such as playback run before any WebView exists.
        handleDeepLink(new Listener() {
            @Override
            public void onEvent() {
                initWebView();
            }
        });

        // Covers the deep-link case, where the listener never fires, so webSettings is set before
        // updateUserAgent below.
        if(webView == null)
            initWebView();

        updateUserAgent();
    }

    protected void loadConfig() {
        // Runs from initialize before setContentView and before any deep link is handled, so
        // partnerCode and isProdDefault are ready for the API calls and the user agent.
        AppHelper.setAppLanguage(this, AppUtils.getSavedLanguage(this));
        partnerCode = AppHelper.getPartnerCode(this);
        isProdDefault = AppHelper.isProduction(this);
    }

    protected void initWebView() {
        // The view must already be in the inflated layout, so this works only after
        // setContentView; startPlayer also calls it to recover a missing WebView.
        webView = (CustomWebView) findViewById(ViewIds.myWebView);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Multiple-window support makes window-opening links reach
        // BrowserChromeClient.onCreateWindow, which hands them to an external view intent.
        webSettings.setSupportMultipleWindows(true);

        BrowserChromeClient chromeClient = new BrowserChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    protected void saveIntentConfig() {
        // Mode 0 opens a private preferences file.
        SharedPreferences settings = getSharedPreferences("app_config", 0);
        SharedPreferences.Editor editor = settings.edit();

        Intent intent = getIntent();
        // An explicit extra wins; otherwise the field's current value is saved only when non-null.
        // From initialize this runs before loadConfig, so the field has not been loaded yet at
        // that point.
        if(intent.hasExtra("PartnerCode")) {
            editor.putString("PartnerCode", intent.getStringExtra("PartnerCode"));
        } else if(partnerCode != null){
            editor.putString("PartnerCode", partnerCode);
        }

        // IsProd is written only when the extra is present, so an earlier saved value survives
        // otherwise.
        if(intent.hasExtra("IsProd")) {
            editor.putBoolean("IsProd", intent.getBooleanExtra("IsProd", true));
        }

        // commit writes synchronously, so the values are stored before loadConfig runs.
        editor.commit();

        // The language goes through AppUtils rather than this editor.
        if(intent.hasExtra("Language")) {
            AppUtils.saveLanguage(this, intent.getStringExtra("Language"));
        }
    }

    @Override
    public void onBackPressed()
    {
        if(!backPressSkipped)
            super.onBackPressed();
        else
            backPressSkipped = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception, for example when webView has not been built yet, is swallowed so the
        // lifecycle call still completes.
        try {
            webView.onPause();
        } catch(Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same guard as onPause.
        try {
            webView.onResume();
        } catch(Exception e) {

        }
    }

    /**
     * The hook can be override to do some contact stuff
     * @param to
     */
    protected void openContact(String to) {}

    /**
     * The hook for going home
     */
    protected void goHome() {

    }

    /**
     * Handles any incoming URI by the activity
     * @param listener
     */
    protected void handleDeepLink(final Listener listener){
        // The listener is called only when the intent carries no URI or a URI with no path
        // segments; otherwise the host decides the action and the WebView is left to initialize.
        Intent intent = getIntent();
        Uri data = intent.getData();

        if(data != null) {
            pathSegments = data.getPathSegments();

            if(pathSegments != null && pathSegments.size()>=1){
                deepLinkHost = data.getHost();

                // A null first segment leaves deepLinkTarget at its earlier value.
                if(pathSegments.get(0) != null)
                    deepLinkTarget = pathSegments.get(0);

                Log.i("myLog","DeepLink: " + deepLinkHost + "/" + deepLinkTarget);

                // Hosts not listed here do nothing. For example, a URI with host player and path
                // /clip.mp4 calls playVideo with "clip.mp4".
                switch(deepLinkHost) {
                    case "home":
                        goHome();
                        break;

                    case "player":
                        playVideo(deepLinkTarget);
                        break;

                    case "player-event":
                        playEvent(deepLinkTarget);
                        break;

                    case "player-channel":
                        playChannel(deepLinkTarget);
                        break;

                    case "exit":
                        finish();
                        break;

                    case "change-culture":
                        changeCulture(deepLinkTarget);
                        break;

                    case "link":
                        // For the link host the first segment picks the action; contact passes the
                        // second segment, or an empty string when there is none.
                        switch(pathSegments.get(0)) {
                            case "contact":
                                String to = "";
                                if(pathSegments.size() > 1) {
                                    to = pathSegments.get(1);
                                }
                                openContact(to);
                                break;

                            case "home":
                                goHome();
                                break;
                        }
                        break;
                }
            } else {
                if(listener != null)
                    listener.onEvent();
            }
        } else {
            if(listener != null)
                listener.onEvent();
        }
    }

    /**
     * Plays an .mp4 trailer directly, or a video fetched by its token.
     * @param token
     */
    protected void playVideo(String token) {
        // Any token containing .mp4 plays directly as mode 0 without a server call.
        if(token.indexOf(".mp4") >= 0) {
            MovieResponse response = new MovieResponse();
            response.setStreamUrl(token);

            if(token.indexOf("http://") < 0){
                response.setStreamUrl(getResources().getString(StringIds.trailers_url) + token);
            }

            startPlayer(response, 0);
        } else {

            // HLS is requested only on API levels above 17.
            boolean isHLS = Build.VERSION.SDK_INT > 17;

            ApiRequests.getMovieUrlByToken(this, token, AppHelper.getDeviceId(this), isHLS, partnerCode, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Decoded with the platform default charset.
                    String jsonString = new String(responseBody);

                    try {
                        MovieResponse response = new MovieResponse(jsonString);
                        // Any return code other than SUCCESS is shown through the error_webservice
                        // message; a parse failure or an HTTP failure shows error_network instead.
                        if(response.getReturnCode().equals("SUCCESS")) {
                            int playedType = 0;

                            // A cstId of 0 marks a trailer played as mode 0; any other value is a
                            // stream played as mode 1, which startPlayer routes to
                            // launchIntentWithOptions.
                            if(response.getCstId() == 0) {
                                AppUtils.pushVideoEvent(getApplicationContext(), "trailerPlay", response.getTitle());
                            } else {
                                AppUtils.pushVideoEvent(getApplicationContext(), "videoStream", response.getTitle());
                                playedType = 1;
                            }

                            startPlayer(response, playedType);
                        } else {
                            showError(String.format(getResources().getString(StringIds.error_webservice), response.getReturnCode()));
                        }
                    } catch(JSONException e) {
                        showError(getResources().getString(StringIds.error_network));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showError(getResources().getString(StringIds.error_network));
                }
            });
        }
    }

    private void showError(String error) {
        // Not cancelable, so only the OK button, which has no listener, dismisses it.
        new AlertDialog.Builder(this)
                .setTitle(error)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Play a video based on event token
     * @param token
     */
    protected void playEvent(String token) {
        ApiRequests.getMovieUrlByEventToken(this, token, AppHelper.getDeviceId(this), partnerCode, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonString = new String(responseBody);

                try {
                    MovieResponse response = new MovieResponse(jsonString);
                    if(response.getReturnCode().equals("SUCCESS")) {
                        // Live events use mode 3 and replays mode 4; startPlayer sends both
                        // through launchIntentWithOptions.
                        int playerMode = 3;
                        if(response.isReplay())
                            playerMode = 4;

                        AppUtils.pushVideoEvent(getApplicationContext(), response.isReplay() ? "replayPlay" : "livePlay", response.getMonitoringInfo());
                        startPlayer(response, playerMode);
                    } else {
                        showError(String.format(getResources().getString(StringIds.error_webservice), response.getReturnCode()));
                    }
                } catch(JSONException e) {
                    showError(getResources().getString(StringIds.error_network));
                    Log.e("myLog","JSONException : "+e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showError(getResources().getString(StringIds.error_network));
            }
        });
    }

    /**
     * Update the language of the application
     * @param culture
     */
    private void changeCulture(String culture) {
        // loadConfig applies the saved language on the next initialize; goHome is empty in this
        // class.
        AppUtils.saveLanguage(this, culture);
        goHome();
    }

    /**
     * play a channel based on token
     * @param token
     */
    protected void playChannel(String token) {
        ApiRequests.getChannel(this, token, AppHelper.getDeviceId(this), partnerCode, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonString = new String(responseBody);

                try {
                    MovieResponse response = new MovieResponse(jsonString);
                    if(response.getReturnCode().equals("SUCCESS")) {
                        AppUtils.pushVideoEvent(getApplicationContext(), "livePlay", response.getMonitoringInfo());
                        // Channels always play as live, mode 3.
                        startPlayer(response, 3);
                    } else {
                        showError(String.format(getResources().getString(StringIds.error_webservice), response.getReturnCode()));
                    }
                } catch(JSONException e) {
                    showError(getResources().getString(StringIds.error_network));
                    Log.e("myLog","JSONException : "+e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showError(getResources().getString(StringIds.error_network));
            }
        });
    }

    /**
     * Starts the player activity
     * @param response
     * @param playerMode
     */
    protected void startPlayer(final MovieResponse response, int playerMode) {
        if(response.getDownloadJson() != null) {
            response.getDownloadJson().toString();
        }

        // If webView is null, getUrl throws NullPointerException and the catch rebuilds it; this
        // happens when a deep link starts playback during initialize, before the WebView exists.
        try {
            webView.getUrl();
        } catch(NullPointerException npe) {
            initWebView();
        }

        try {
            // The stream URL becomes the intent data, and the whole response travels as
            // StreamObject with the player mode as StreamType.
            Intent intent = new Intent(this, com.quanora.player.MainActivity.class)
                    .setData(Uri.parse( response.getStreamUrl() ))
                    .putExtra("PartnerCode", AppHelper.getPartnerCode(this))
                    .putExtra("Language", AppUtils.getSavedLanguage(this))
                    .putExtra("StreamType", playerMode)
                    .putExtra("StreamObject", response)
                    .setAction("com.google.android.exoplayer.demo.action.VIEW");

            // Modes 1, 3 and 4 go to launchIntentWithOptions, which is empty here, so in this
            // class only mode 0 starts the player activity.
            if(playerMode == 3 || playerMode==4 || playerMode == 1) {
                launchIntentWithOptions(intent, null);
            } else {
                launchIntent(intent);
            }

        } catch(Exception e) {
            // Any failure while building or launching is only logged.
            Log.e("myLog", e.getMessage());
        }
    }

    /**
     * Launches an intent to the player
     * @param intent
     */
    protected void launchIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * hook for launching for exoplayer
     * @param intent
     * @param downloader
     */
    protected void launchIntentWithOptions(final Intent intent, final MovieDownloader downloader) {}
}
