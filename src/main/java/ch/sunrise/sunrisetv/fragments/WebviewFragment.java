/*
 * Shows a web page after a background HTTP status check of its URL, with JavaScript and zoom
 * turned off. The URL and the page type come from the arguments. onActivityCreated sets up the
 * WebView and starts the first check, setUrl starts another check when the fragment is resumed,
 * and the reload listener registered in onCreate repeats it. LoadUrlTask calls showContent on the
 * hosting LoadingListener before the check and hideContent when a load fails. PageWebViewClient
 * sends tapped links to other apps and uses the hasPageError flag to decide, when a page finishes,
 * whether to reveal it.
 */
package ch.sunrise.sunrisetv.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.LoadingListener;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.ErrorResolver;
import ch.sunrise.sunrisetv.prefs.Trackable;

import de.obvovan.lib.backend.response.ResponseBase;

import java.net.HttpURLConnection;

/**
 * Shows a web page once its URL has been checked to be reachable.
 */
public class WebviewFragment extends BaseContentFragment implements Trackable {

    private WebView webView;
    private String url = null;
    private ReloadListener reloadTask;
    private LoadingListener progressListener2;
    /**
     * Set by onReceivedError and reset by onPageStarted; onPageFinished reads it so that an error
     * view is not replaced by a failed page.
     */
    private boolean hasPageError = false;
    /**
     * Becomes UNDEFINED for the one-argument factory, because onCreate falls back to that name
     * when no page type is given.
     */
    private PageType pageType;

    /**
     * Sets no page type, so getTrackablePageName later returns null for this fragment.
     */
    public static WebviewFragment newInstance(String url) {
        final WebviewFragment result = new WebviewFragment();

        Bundle args = new Bundle();
        args.putString("WebviewFragment.EXTRA_URL", url);
        result.setArguments(args);
        return result;
    }

    @Override
    public String getTrackablePageName() {
        final String trackablePageName;
        // Maps the page type to its analytics screen name; UNDEFINED yields null.
        switch (pageType) {
            case TERMS:
                trackablePageName = "Special_Conditions";
                break;
            case IMPRINT:
                trackablePageName = "Imprint";
                break;
            case CONTACT:
                trackablePageName = "Contact";
                break;
            default:
                trackablePageName = null;
        }
        return trackablePageName;
    }

    /**
     * Before the fragment is resumed the new URL is only stored, and onActivityCreated or a later
     * reload picks it up; an empty URL never starts a check.
     */
    public void setUrl(String url) {
        this.url = url;
        if (this.isResumed()) {
            if (!TextUtils.isEmpty(this.url)) {
                new LoadUrlTask().execute(this.url);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The WebView is configured and the first load is started only when the fragment already
        // has a view.
        final View view = this.getView();
        if (view != null) {
            this.webView = (WebView) view.findViewById(R.id.webview);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setLoadWithOverviewMode(true);

            webView.setBackgroundColor(Color.TRANSPARENT);  // transparent background
            // The custom client keeps link navigation out of this WebView and drives the content
            // and error display.
            webView.setWebViewClient(new PageWebViewClient());

            if (!TextUtils.isEmpty(this.url)) {
                new LoadUrlTask().execute(this.url);
            }
        }

        final SunriseTvApplication app = (SunriseTvApplication) getActivity().getApplication();
        AnalyticsTracker analytics = app.getAnalytics();

        analytics.trackScreen(getTrackablePageName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement LoadingListener; otherwise attaching fails with a
        // ClassCastException.
        try {
            progressListener2 = (LoadingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ProgressListener.");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.url = getArguments().getString("WebviewFragment.EXTRA_URL");

            final Bundle args = getArguments();
            // valueOf throws IllegalArgumentException for a name that is not in PageType; the
            // default value only covers a missing key.
            this.pageType =
                    PageType.valueOf(
                    args.getString("WebviewFragment.EXTRA_PAGETYPE", PageType.UNDEFINED.name()));
        }

        // A reload repeats the status check and load using whatever URL is current when it runs.
        this.reloadTask = () -> {
            if (!TextUtils.isEmpty(this.url)) {
                new LoadUrlTask().execute(this.url);
            }
        };

        setReloadListener(this.reloadTask);
    }

    @Override
    public void onDestroy() {
        // Released only if onActivityCreated found and assigned the view.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Forwarded so that the WebView pauses and resumes its own processing together with the
        // fragment.
        this.webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    /**
     * No backend response drives this screen; progress and errors are handled by LoadUrlTask and
     * PageWebViewClient instead.
     */
    @Override
    protected void hideState(final ResponseBase requestedResponse) {
    }

    @Override
    protected void onLoadSuccess(final ResponseBase responseBase) {

    }

    private class LoadUrlTask extends AsyncTask<String, Void, Integer> {


        @Override
        protected Integer doInBackground(String... params) {
            // file: URLs are not checked
            if (params[0].startsWith("file:")) {
                return HttpURLConnection.HTTP_OK;
            } else {
                // This runs on the worker thread; the status code it returns is judged on the main
                // thread in onPostExecute.
                return ErrorResolver.fetchHttpStatus(params[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            progressListener2.showContent();
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Codes below 400 count as reachable, e.g. 200 or a 301 redirect, while 404 or 500
            // show the general error and end the loading state.
            if (status < 400) {
                try {
                    webView.loadUrl(url);
                } catch (Exception e) {
                    showGeneralError();
                    progressListener2.hideContent();
                }
            } else {
                showGeneralError();
                progressListener2.hideContent();
            }
        }
    }

    private class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation inside the page is handed to an ACTION_VIEW intent. Returning true
            // keeps the WebView from loading it itself, even when no app can open the link.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app on the device can handle this link
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            hasPageError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!hasPageError) {
                progressListener2.hideContent();
                showContent();
            }
            // The cache is cleared after every finished page, whether or not it had an error.
            webView.clearCache(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The flag is set here so that the following onPageFinished does not show the content
            // over the error view.
            hasPageError = true;
            progressListener2.hideContent();
            showGeneralError();
        }
    }

    /**
     * The stored enum name is what onCreate converts back into a PageType.
     */
    public static WebviewFragment newInstance(String url, PageType pageType) {
        final WebviewFragment result = new WebviewFragment();

        Bundle args = new Bundle();
        args.putString("WebviewFragment.EXTRA_URL", url);
        args.putString("WebviewFragment.EXTRA_PAGETYPE", pageType.name());
        result.setArguments(args);
        return result;
    }

    public enum PageType {
        TERMS, IMPRINT, CONTACT, UNDEFINED
    }
}
