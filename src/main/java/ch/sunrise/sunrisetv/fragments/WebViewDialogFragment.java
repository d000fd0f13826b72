/*
 * Shows the terms page from Prefs in a WebView inside the blurred dialog, with accept and cancel
 * buttons that report true or false through the result listener and then dismiss. After creation,
 * a background task checks the page's HTTP status, and only a status below 400 loads it into the
 * WebView. A failed check, a failed loadUrl, or an error during page load reports ERROR_LOADING to
 * the state listener and dismisses the dialog, though only when a state listener is set. The
 * WebView client opens tapped links in another app and keeps the WebView on the terms page.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.prefs.ErrorResolver;
import ch.sunrise.sunrisetv.prefs.Prefs;

/**
 * Dialog fragment showing a web page with accept and cancel buttons.
 */
public class WebViewDialogFragment extends BlurDialogFragment {

    private WebView webView;
    /**
     * Set by onReceivedError during a load and read when the page finishes.
     */
    private boolean hasLoadError;

    /**
     * The listener is notified before dismiss.
     */
    private void accept() {
        if (resultListener != null) {
            resultListener.onResult(true);
        }
        dismiss();
    }

    private void cancel() {
        if (resultListener != null) {
            resultListener.onResult(false);
        }
        dismiss();
    }

    public static WebViewDialogFragment newInstance() {
        return new WebViewDialogFragment();
    }

    /**
     * Runs after onCreateView, so webView exists when the task finishes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new UrlCheckTask().execute(Prefs.requireInstance().getTermsEndpointUrl());
    }

    /**
     * JavaScript and zoom are off, the page is scaled to fit the view width, and the background
     * stays transparent so the blurred backdrop shows through.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_webview, container, false);

        ((ImageButton) view.findViewById(R.id.dialog_webview_btn_cancel)).setOnClickListener(v -> cancel());
        ((TextView) view.findViewById(R.id.dialog_webview_btn_accept)).setOnClickListener(v -> accept());

        webView = (WebView) view.findViewById(R.id.dialog_webview);

        WebSettings settings = webView.getSettings();
        // disable zoom
        settings.setSupportZoom(false);
        // disable javascript
        settings.setJavaScriptEnabled(false);
        // ensure website is scaled to fit web view
        settings.setLoadWithOverviewMode(true);
        // transparent background
        webView.setBackgroundColor(Color.TRANSPARENT);
        // open hyperlinks in an external app instead of this web view
        webView.setWebViewClient(new DialogWebViewClient());

        return view;
    }

    /**
     * Destroys the WebView before the fragment goes away, after which it must not be used.
     */
    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /**
     * The WebView is paused and resumed with the fragment.
     */
    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Runs the status request off the main thread; onPostExecute then continues on the main
     * thread.
     */
    private class UrlCheckTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return ErrorResolver.fetchHttpStatus(params[0]);
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            // The Integer is unboxed here; for example 200 or 302 loads the page, while 404 or 500
            // reports the error.
            if (statusCode < 400) {
                // loadUrl errors are caught so they end in the same error report as a bad status.
                try {
                    webView.loadUrl(Prefs.requireInstance().getTermsEndpointUrl());
                } catch (Exception e) {
                    if (stateListener != null) {
                        stateListener.showState(DialogStateListener.LoadState.ERROR_LOADING);
                        dismiss();
                    }
                }
            } else {
                if (stateListener != null) {
                    stateListener.showState(DialogStateListener.LoadState.ERROR_LOADING);
                    dismiss();
                }
            }
        }
    }

    /**
     * Sets the error flag during a load, checks it when the page finishes, and sends every link to
     * an external app.
     */
    private class DialogWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // An error received between start and finish ends the dialog only when a state
            // listener is set.
            if (hasLoadError) {
                if (stateListener != null) {
                    stateListener.showState(DialogStateListener.LoadState.ERROR_LOADING);
                    dismiss();
                }
            }

            // Clears the cache after every finished page, disk files included, so the next load
            // fetches the terms again.
            webView.clearCache(true);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any app that handles ACTION_VIEW for the URL may open it; when none can, the tap is
            // silently ignored.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // no app available to handle this link
            }
            // Returning true stops the WebView from opening the link itself.
            return true;
        }

        /**
         * A new load hides any earlier error, and the flag is reset only inside this listener
         * check.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (stateListener != null) {
                stateListener.hideState(DialogStateListener.LoadState.ERROR_LOADING);
                hasLoadError = false;
            }
        }

        /**
         * Only records the error; reporting and dismissal wait for onPageFinished.
         */
        @Override
        public void onReceivedError(final WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            hasLoadError = true;
        }
    }
}
