/*
 * Runs the TV browser screen: the WebView loads a page built from tvAppUrl and the supported
 * language, and remote or joystick input is passed to that page's handleKeyCode script. Links
 * under the app's deep-link prefixes go to handleDeepLink, while other links load in the same
 * view. Downloads start without the Wi-Fi dialog, and going home reloads the TV page.
 */
package com.quanora.browser.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.device.AppHelper;
import app.download.MovieDownloader;
import app.ui.listener.Listener;

import com.quanora.browser.utility.AppUtils;
import com.quanora.browser.utility.DpadKeyMapper;

import java.util.Date;

public class TvActivity extends BrowserActivity {

    /**
     * Time of the last joystick key sent to the page; first set in initWebView.
     */
    private Date lastEventTime;

    @Override
    protected void goHome() {
        updateUserAgent();
    }

    @Override
    protected void initWebView() {
        super.initWebView();

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(region) || url.startsWith(AppHelper.getBaseName())) {
                    getIntent().setData(Uri.parse(url));
                    handleDeepLink(null);
                    return true;
                }

                // Other links load in this same view rather than a new screen.
                webView.loadUrl(url);
                return false;
            }
        });

        // First page load, made after the client is set.
        updateUserAgent();
        lastEventTime = new Date();
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {

        // dispatch joystick event
        int keyCode = DpadKeyMapper.motionEventToDpadKey(event);
        // Joystick moves map to D-pad keys, and at most one per 300 ms reaches the page: after a
        // send at 0 ms, a move at 200 ms is dropped and one at 350 ms is sent and becomes the new
        // base. The event still goes on to the default dispatch.
        if (keyCode != KeyEvent.KEYCODE_UNKNOWN) {

            Date timeNow = new Date();
            long diff = timeNow.getTime() - lastEventTime.getTime();
            if (diff > 300) {
                lastEventTime = new Date();
                sendKeyCode(keyCode);
            }
        }

        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        try {
            int keyCode = event.getKeyCode();
            int action = event.getAction();
            // Only key-down is handled: colour keys go to the page with their own codes and Back
            // as code 8, and that down event is consumed; all other events fall through.
            if (action == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_PROG_RED:
                    case KeyEvent.KEYCODE_PROG_GREEN:
                    case KeyEvent.KEYCODE_PROG_YELLOW:
                    case KeyEvent.KEYCODE_PROG_BLUE:
                        sendKeyCode(keyCode);
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        int keyLeft = 8;
                        sendKeyCode(keyLeft);
                        handled = true;
                        break;
                }
            }
        }
        catch (Exception ignored) {
        }

        if (!handled) {
            return super.dispatchKeyEvent(event);
        }

        return handled;
    }

    // send key to the page's script
    private void sendKeyCode(int key) {
        // The javascript: URL runs the page's handleKeyCode with the numeric code.
        String js = "javascript: handleKeyCode(" + key + ");";
        webView.loadUrl(js);
    }

    protected void updateUserAgent() {
        // Puts the supported language into the tvAppUrl pattern, stores the result as targetUrl
        // and loads it.
        targetUrl = String.format(tvAppUrl, AppUtils.getSupportedLanguage(this));
        webView.loadUrl(targetUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleDeepLink(Listener listener) {
        super.handleDeepLink(listener);
        if (deepLinkHost == null) {
            return;
        }

        switch (deepLinkHost) {
            default:
                if (listener != null) {
                    listener.onEvent();
                }
        }
    }

    @Override
    protected void launchIntentWithOptions(final Intent intent, final MovieDownloader downloadMovie) {
        // No Wi-Fi dialog here: an intent is started directly, otherwise the download runs.
        if (intent != null) {
            startActivity(intent);
        }
        else if (downloadMovie != null){
            downloadMovie.downloadMovie();
        }
    }
}
