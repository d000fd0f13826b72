/*
 * Handles a page's request to open a new window by sending the tapped link to an external view
 * intent instead of creating a WebView.
 */
package com.quanora.browser.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quanora.browser.activities.BrowserActivity;

/**
 * Opens links that ask for a new window through a view intent.
 */
public class BrowserChromeClient extends WebChromeClient {

    public BrowserChromeClient(Context context) {
        // Throws ClassCastException unless the context is a BrowserActivity.
        BrowserActivity activity = (BrowserActivity)context;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        // The hit test extra holds the link URL; when there is none, the request is simply
        // refused.
        if(hitTestResult.getExtra() != null) {

            String url=hitTestResult.getExtra();
            Context context = view.getContext();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                context.startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link
            }
            // Returning false tells the WebView that no window was created, so resultMsg is never
            // used and the current page stays put.
            return false;
        }
        return false;
    }
}
