/*
 * Hosts a WebView browser screen and routes each link the page opens. Same-URL loads are stopped,
 * store and listed-host links go to outside apps, links under the region or base name become deep
 * links, mailto and tel links open mail and dialer intents, and any other link opens a new
 * instance of this screen that carries the current page as its back URL. onCreate sets up
 * swipe-to-refresh and a polling timer that keeps refresh disabled while the WebView menu is open,
 * then loads URL_CALLED with a Referer header. Downloads and intents go through a Wi-Fi warning
 * dialog, and its "skip" choice is kept in shared preferences.
 */
package com.quanora.browser.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.device.AppHelper;
import app.download.MovieDownloader;
import app.core.res.AnimIds;
import app.core.res.LayoutIds;
import app.drawable2.StringIds;
import app.drawable2.ViewIds;
import app.ui.listener.Listener;

import com.quanora.browser.utility.AppUtils;
import com.quanora.browser.utility.BrowserWebViewClient;
import com.quanora.browser.utility.CustomProgressBar;
import com.quanora.browser.utility.CustomSwipeToRefreshLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MobileActivity extends BrowserActivity {

    private CustomSwipeToRefreshLayout swipeRefreshLayout;
    private Handler handler = new Handler();
    private Timer timer;
    private TimerTask timerTask;
    /**
     * True only during the 2000 ms window after a first back press at task root; a second press
     * inside that window exits.
     */
    private boolean backPressedOnce = false;
    private int videoId;
    /**
     * Last downloader built by a "download" deep link, kept so it can still be started after the
     * storage permission result arrives.
     */
    private MovieDownloader downloadTask;
    /**
     * tel URL waiting on the CALL_PHONE request; onRequestPermissionsResult dials it when granted
     * and clears it either way.
     */
    private String pendingTelUrl;

    /**
     * Passing a null intent makes launchIntentWithOptions take its download branch with
     * downloadTask.
     */
    private void startDownload() {
        launchIntentWithOptions(null, downloadTask);
    }

    private void shareUrl() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String url = this.webView.getUrl();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringIds.share_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(StringIds.share_title)));
    }

    @Override
    protected void initWebView() {
        Log.i("myLog", "com.quanora.browser.activities.MobileActivity - initWebView");
        super.initWebView();
        webView.setWebViewClient(new BrowserWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Restarts the WebView's state checks on every finished page, before the base
                // client handles the event.
                MobileActivity.this.webView.startStateChecks();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("myLog", "com.quanora.browser.activities.MobileActivity - shouldOverrideUrlLoading from : " +view.getUrl() + " to : " +url);
                // Returning true tells the WebView the navigation was handled here, so nothing new
                // is loaded.
                if (view.getUrl() != null && view.getUrl().equals(url)) {
                    // the page is already shown, don't reload it
                    view.stopLoading();
                    return true;
                }

                // Matching is by substring, so a URL that only mentions one of these hosts in its
                // query is also sent out. A missing handler is only logged, and the method still
                // returns true, so the WebView never loads these URLs.
                if (url.contains("guuru.com") || url.contains("play.google.com") ||
                        url.contains("itunes.apple.com") || url.startsWith("sunrise://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("myLog", "Could not load url" + url);
                    }
                    return true;
                }

                // navigation from an authentication page stays in this WebView
                if (view.getUrl() != null) {
                    // This check comes before the deep link, mail and tel rules, so every link
                    // followed from a page whose URL contains "Authenticate?" loads in place, even
                    // deep links.
                    if (view.getUrl().contains("Authenticate?")) {
                        return false;
                    }
                }

                if(url.startsWith(region) || url.startsWith(AppHelper.getBaseName())) {
                    // The URL is stored as the activity intent's data so handleDeepLink parses it
                    // as if the app had been launched with it. The null listener means unknown
                    // hosts are silently ignored.
                    getIntent().setData(Uri.parse(url));
                    handleDeepLink(null);
                    return true;

                }

                if (url.startsWith("mailto")) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // MailTo splits the link into recipient, subject and body, and each goes into
                    // its own send extra.
                    MailTo mt = MailTo.parse(url);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    emailIntent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    startActivity(Intent.createChooser(emailIntent, getResources().getString(StringIds.send_mail)));
                    return true;
                }
                else if (url.startsWith("tel")) {
                    // When the permission is missing, the URL is saved and the request starts
                    // asynchronously. The second check then still fails, so dialing happens later
                    // in onRequestPermissionsResult. When the permission is already granted, only
                    // the second check matches and the dialer opens at once.
                    if (ContextCompat.checkSelfPermission(MobileActivity.this,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        pendingTelUrl = url;
                        ActivityCompat.requestPermissions(MobileActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE}, 112);
                    }

                    if (ContextCompat.checkSelfPermission(MobileActivity.this,
                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                }

                // Any other URL opens in a new MobileActivity screen. The return value depends on
                // current progress: at 30 it returns false, so this WebView also loads the URL; at
                // 80 it returns true, so it does not.
                try {
                    Log.i("myLog", "View getProgress:" +view.getProgress());
                    MobileActivity.this.openUrlInNewScreen(url, view);
                    return view.getProgress() > 50;
                } catch (ActivityNotFoundException e) {
                    Log.e("myLog", "Could not load url" + url);
                    return true;
                }
            }
        });
    }

    protected void loadUrlWithReferer() {
        // The Referer defaults to getHomeUrl() and is replaced by BACK_URL only when that extra is
        // present and non-empty. targetUrl must already be set by the caller.
        String backUrl = getHomeUrl();
        if (getIntent().hasExtra("BACK_URL") && getIntent().getStringExtra("BACK_URL") != null && !getIntent().getStringExtra("BACK_URL").equals("")) {
            backUrl = getIntent().getStringExtra("BACK_URL");
        }
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", backUrl);
        webView.loadUrl(targetUrl, extraHeaders);
    }

    /**
     * The base version logs and returns an empty string, so openContact then builds its URL from
     * an empty string.
     */
    protected String getContactUrl() {
        Log.e("myLog", "getContactUrl should be defined in Child class");
        return "";
    }

    protected String getHomeUrl() {
        Log.e("myLog", "getHomeUrl should be defined in Child class");
        return "";
    }

    /**
     * Overriding this changes what openLibrary and the "library" deep link start.
     */
    protected Intent getLibraryIntent() {
        return new Intent(getApplicationContext(), LibraryActivity.class);
    }

    /**
     * openContact, openUrlInNewScreen and goHome all build their intent here, so overriding it
     * redirects all three.
     */
    protected Intent getMobileIntent() {
        return new Intent(getApplicationContext(), MobileActivity.class);
    }

    public void hideProgress() {
        final CustomProgressBar progressBar = (CustomProgressBar) findViewById(ViewIds.progressBar);
        final LinearLayout progressContainer = (LinearLayout) findViewById(ViewIds.linProgress);

        // Only views that are currently visible are hidden, so calling this twice is harmless.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }

        if (progressContainer.getVisibility() == View.VISIBLE) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    protected void setupSwipeRefresh() {
        swipeRefreshLayout = (CustomSwipeToRefreshLayout) findViewById(ViewIds.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("myLog", "RELOAD : " + webView.getOriginalUrl() + " " + webView.getUrl());
                        webView.reload();
                        // The spinner is cleared right after reload() is called, without waiting
                        // for the page to finish.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        timer = new Timer();

        // The task runs on the Timer's background thread, so it posts to handler, which was
        // created with the activity on its thread, before touching the views.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView.getIsMenuOpen() && swipeRefreshLayout.isEnabled()) {
                            swipeRefreshLayout.setEnabled(false);
                        }
                        else if (!webView.getIsMenuOpen() && !swipeRefreshLayout.isEnabled()) {
                            swipeRefreshLayout.setEnabled(true);
                        }
                    }
                });
            }
        };

        // First run after 1 ms, then every 500 ms until onDestroy cancels the timer.
        timer.schedule(timerTask, 1, 500); //execute in every 500 ms
    }

    @Override
    public void onBackPressed() {
        // Back closes overlays in this order: instant search, then menu, then popup. Only when
        // none is open does it leave the screen.
        if (this.webView.getIsResearchOpen()) {
            webView.hideInstantSearch();
        }
        else if (this.webView.getIsMenuOpen()) {
            webView.hideMenu();
        }
        else if (this.webView.getIsPopupDisplay()) {
            webView.hidePopup();
        }
        else if (isTaskRoot()) {
            // At task root, exiting needs two presses within 2000 ms. The first press shows a
            // toast and sets the flag, and a delayed runnable clears the flag 2000 ms later.
            if (backPressedOnce) {
                super.onBackPressed();
                overridePendingTransition(AnimIds.webview_reappear_left, AnimIds.webview_reappear_right);
            }
            else {
                backPressedOnce = true;
                Toast.makeText(this, getResources().getString(StringIds.back_again_to_exit), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
        else {
            super.onBackPressed();
            overridePendingTransition(AnimIds.webview_reappear_left, AnimIds.webview_reappear_right);
        }
    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupSwipeRefresh();

        // Loading happens only when the WebView has no URL yet. Without URL_CALLED, targetUrl is
        // whatever loadDefaultPage leaves it as.
        if (webView.getUrl() == null) {
            if (!getIntent().hasExtra("URL_CALLED")) {
                loadDefaultPage();
            }
            else {
                // An empty URL_CALLED closes this screen at once, before anything is loaded.
                if (getIntent().getStringExtra("URL_CALLED").equals("")) {
                    finish();
                    return;
                }

                targetUrl = getIntent().getStringExtra("URL_CALLED");
            }

            loadUrlWithReferer();
        }
    }

    public void loadDefaultPage() {};

    @Override
    protected void onDestroy() {
        // Stopping the timer and pending handler posts keeps the polling runnable from touching
        // the WebView after it is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 112 is used for both CALL_PHONE and WRITE_EXTERNAL_STORAGE. The first permission
        // name tells them apart; any non-call result counts as storage and starts the saved
        // download if granted.
        if (requestCode == 112) {
            boolean callRequest = permissions.length > 0 && Manifest.permission.CALL_PHONE.equals(permissions[0]);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (callRequest) {
                    if (pendingTelUrl != null) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(pendingTelUrl)));
                    }
                }
                else if (downloadTask != null) {
                    startDownload();
                }
            }
            // The pending tel URL is dropped after any call result, granted or denied, so it never
            // dials on a later grant.
            if (callRequest) {
                pendingTelUrl = null;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void openLibrary() {
        startActivity(getLibraryIntent());
    }

    public void showProgress() {
        final CustomProgressBar progressBar = (CustomProgressBar) findViewById(ViewIds.progressBar);
        final LinearLayout progressContainer = (LinearLayout) findViewById(ViewIds.linProgress);
        progressBar.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows progress, has a background thread sleep for delay ms, then hides progress on the UI
     * thread. For example, 3000 keeps it visible about three seconds; an interrupt ends the wait
     * early.
     */
    public void showProgressFor(final int delay) {
        showProgress();

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                }
                catch (InterruptedException e) {
                    // ignore
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }
        };

        thread.start();
    }

    @Override
    protected void openContact(String store) {

        String url = getContactUrl();
        // Store "x" gives contact URL plus "?review=x"; an empty store leaves the URL unchanged.
        if (!store.equals("")) {
            url = url + "?review=" + store;
        }

        Intent intent = getMobileIntent();
        intent.putExtra("URL_CALLED", url);
        startActivity(intent);
    }

    @Override
    protected void handleDeepLink(Listener listener) {
        // The base call runs first, and the switch below reads deepLinkHost, deepLinkTarget and
        // pathSegments after it.
        super.handleDeepLink(listener);
        if (deepLinkHost == null) {
            return;
        }

        switch (deepLinkHost) {
            case "share":
                shareUrl();
                break;
            case "library":
                openLibrary();
                break;
            case "download":
                // The author id comes from the second path segment and the video id from
                // deepLinkTarget. Integer.parseInt throws NumberFormatException if either is not
                // numeric.
                int authorId = Integer.parseInt(pathSegments.get(1));
                videoId = Integer.parseInt(deepLinkTarget);

                AppUtils.pushVideoEvent(this,"videoDownload", "" + videoId);

                // region + "://library/1" is passed to the downloader alongside the language,
                // device id and author.
                downloadTask = new MovieDownloader(
                        getDownloadContext(),
                        videoId,
                        AppUtils.getSavedLanguage(this),
                        AppHelper.getDeviceId(this),
                        region + "://library/1",
                        authorId,
                        partnerCode
                );

                // Runtime storage permission exists only from API 23 (M). Below that, the download
                // starts straight away; otherwise it starts now or after the grant in
                // onRequestPermissionsResult.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                    }
                    else {
                        startDownload();
                    }
                }
                else {
                    startDownload();
                }
                break;
            default:
                // Any other host is forwarded to the listener. Calls from the WebView client pass
                // null, so nothing happens for them.
                if (listener != null) {
                    listener.onEvent();
                }
        }
    }

    protected void openUrlInNewScreen(String url, WebView webView) {
        Intent intent = getMobileIntent();
        intent.putExtra("URL_CALLED", url);
        // The new screen sends BACK_URL as its Referer, falling back to the home URL when this
        // WebView has no URL yet.
        intent.putExtra("BACK_URL", webView.getUrl() != null ? webView.getUrl(): getHomeUrl());
        startActivity(intent);
        overridePendingTransition(AnimIds.webview_disappear_left, AnimIds.webview_disappear_right);
    }

    @Override
    protected void launchIntentWithOptions(final Intent intent, final MovieDownloader downloadMovie) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        final View checkBox = factory.inflate(LayoutIds.checkbox, null);

        SharedPreferences prefs = getSharedPreferences("no_wifi", MODE_PRIVATE);
        // skipMessage holds "checked" or "NOT checked", and defaults to "NOT checked" when it has
        // never been saved.
        String restoredSkipState = prefs.getString("skipMessage", "NOT checked");

        final CheckBox skipCheckBox = (CheckBox) checkBox.findViewById(ViewIds.skip);

        alert.setView(checkBox);
        alert.setTitle(StringIds.warning);
        alert.setMessage(StringIds.not_on_wifi_message);

        alert.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Both buttons save the checkbox state, so ticking it and answering no also
                // suppresses the dialog on later calls, which then run directly.
                String currentStatus = skipCheckBox.isChecked() ? "checked" : "NOT checked";

                SharedPreferences preferences = getSharedPreferences("no_wifi", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("skipMessage", currentStatus);
                editor.commit();

                if (intent != null) launchIntent(intent);
                else if (downloadMovie != null){
                    // Only this dialog path shows timed progress; the direct path below starts the
                    // download without it.
                    showProgressFor(3000);
                    downloadMovie.downloadMovie();
                }
            }
        });

        alert.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String currentStatus = skipCheckBox.isChecked() ? "checked" : "NOT checked";

                SharedPreferences preferences = getSharedPreferences("no_wifi",MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("skipMessage",currentStatus);
                editor.commit();

                // Declining an intent calls updateUserAgent, which does nothing here.
                if (intent != null) {
                    updateUserAgent();
                }
            }
        });

        // The dialog is skipped when the user opted out earlier or when Wi-Fi is connected.
        if (restoredSkipState.equals("checked") || AppHelper.isWifiConnected(this)) {
            if (intent != null) launchIntent(intent);
            else if (downloadMovie != null) downloadMovie.downloadMovie();
        }
        else {
            alert.show();
        }
    }

    @Override
    protected void goHome() {
        Intent intent = getMobileIntent();

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK together with NEW_TASK clears the whole task, leaving the new home screen as
        // its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("URL_CALLED", getHomeUrl());
        startActivity(intent);
    }

    protected void updateUserAgent() {}

    /**
     * MovieDownloader gets this activity as its context unless a subclass overrides this.
     */
    protected Context getDownloadContext() {
        return this;
    }
}
