/*
 * Ties page loading to a MobileActivity's progress indicator and error handling. onPageStarted
 * shows the indicator once, onLoadResource hides it once loading passes 30 percent, and a
 * main-frame error finishes the activity and opens its library. pageStarted pairs each show with a
 * single hide.
 */
package com.quanora.browser.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanora.browser.activities.MobileActivity;

public class BrowserWebViewClient extends WebViewClient {
    @SuppressWarnings("unused")
    private WebView webView;

    @SuppressWarnings("unused")
    private MobileActivity activity;

    private boolean pageStarted;

    boolean firstLoad = true;

    public BrowserWebViewClient(Context cont) {
        // Throws ClassCastException unless the context is a MobileActivity.
        this.activity = (MobileActivity)cont;

        pageStarted = false;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

        // Resources loaded below 30 percent progress leave the indicator visible.
        if(view.getProgress() < 30)
            return;

        if(firstLoad)
            firstLoad = false;

        // Only the first qualifying resource after a page start hides the indicator.
        if(pageStarted) {
            activity.hideProgress();
            pageStarted = false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // webView is captured in onPageStarted, so the white background is set only after a page
        // has started.
        if(webView != null)
            webView.setBackgroundColor(Color.WHITE);

        firstLoad = false;

        try {
            // Reporting failures are logged, not thrown, so page loading continues.
            AppUtils.pushUrlEvent(view.getContext(), url);
        } catch(Exception e) {
            Log.e("myLog","Exception : "+e.getMessage());
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView = view;
        webView.requestFocus(View.FOCUS_DOWN);
        if(!pageStarted) {
            activity.showProgress();
            pageStarted = true;
        }
    }

    @Override
    public void onReceivedError(WebView view, int i, String s, String s2) {
        activity.finish();
        activity.openLibrary();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource errors are ignored; only main-frame errors reach the legacy overload, which
        // finishes the activity.
        if(request.isForMainFrame())
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }
}
