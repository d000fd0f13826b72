/*
 * Provides a fragment base that shows either a subclass's content view or a status area with an
 * error message and airplane-mode, downloads and reload buttons, and runs the network loading
 * behind it. Subclasses register ApiRequestTask objects in initTasks, which onCreate runs;
 * callServiceFull then starts the matching ones and replaces spent tasks with fresh copies. Each
 * task reports back through onResult, which clears isLoading and, while the view exists, lets
 * handleResponse sort the response into success or error by HTTP status, cache status and error
 * code. Success shows the content and calls onLoadSuccess; errors show the status area or go to
 * hideState. The host activity must implement LoadingListener, since onAttach casts to it.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.BaseSunriseActivity;
import ch.sunrise.sunrisetv.activities.LiveTvNavigator;
import ch.sunrise.sunrisetv.activities.LoadingListener;
import ch.sunrise.sunrisetv.activities.OnBoardingActivity;
import ch.sunrise.sunrisetv.model.manual.Navigation;
import ch.sunrise.sunrisetv.model.thinkanalytics.AppBrokerError;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.ErrorResolver;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.requests.ApiRequestTask;

import de.obvovan.lib.backend.BackendError;
import de.obvovan.lib.backend.CacheType;
import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.response.ResponseBase;
import de.obvovan.lib.backend.util.NetworkUtil;

import callbacks.ResponseCallback;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * This fragment has a content area and a status area.
 * The content area has to be inflated in {@link #createContentView(LayoutInflater, ViewGroup, Bundle)}
 * The status area consists of an airplane button (for some cases) a reload button and a
 * headline text view.
 */
public abstract class BaseContentFragment extends Fragment implements ResponseCallback<ResponseBase> {

    private static final String TAG = BaseContentFragment.class.getSimpleName();

    protected boolean is10Inch;
    protected boolean isTablet;
    protected LoadingListener progressListener;

    /**
     * Set by showErrorStatus and cleared at the start of every callServiceFull; while it is set,
     * handleResponse ignores further responses, so one failed task in a round keeps later results
     * of that round from replacing the error.
     */
    protected boolean hasErrorState;
    protected View statusArea;

    protected LiveTvNavigator navigationListener;
    protected ViewGroup errorFlyout;
    /**
     * Becomes true when the fade-in starts and false only when the fade-out ends, so
     * hideErrorFlyout does nothing unless showErrorFlyout ran first.
     */
    private boolean errorFlyoutShown;

    private TextView airplaneButton;
    private TextView downloadsButton;
    private TextView reloadButton;

    /**
     * If true, a failed request is also handed to {@link #hideState(ResponseBase)}
     * instead of only showing the status area.
     */
    protected boolean showStatusOnError;

    private ViewGroup contentArea;

    /**
     * When true, onActivityCreated starts the first load itself, with the cache allowed; otherwise
     * the subclass has to call loadContent or a callService method.
     */
    protected boolean initTask = false;
    private ReloadListener reloadListener;
    /**
     * True from onActivityCreated until onDestroyView; onResult drops any response that arrives
     * outside that window.
     */
    boolean isViewReady;

    /**
     * Filled by initTasks and addTask; callServiceFull swaps entries in place, so each task keeps
     * its index for later calls and for the cancel loop in onDestroyView.
     */
    ArrayList<ApiRequestTask> tasks;
    /**
     * Used by the reload button only when no ReloadListener is set; all runnables run in the order
     * they were added.
     */
    private final ArrayList<Runnable> reloadTasks = new ArrayList<>();
    /**
     * Set by callServiceFull whenever at least one task is registered and cleared by the first
     * response in onResult; refreshIfIdle skips loading while it is set.
     */
    boolean isLoading;

    /**
     * Selects how the tasks are executed in {@link #callServiceFull}.
     */
    protected boolean cacheEnabled = true;

    protected abstract void hideState(ResponseBase response);

    protected abstract void onLoadSuccess(ResponseBase response);

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Swaps the content area for the status area and marks the error state, which makes
     * handleResponse ignore later responses until the next callServiceFull.
     */
    private void showErrorStatus(int errorMsgRes) {
        hasErrorState = true;
        contentArea.setVisibility(View.GONE);
        statusArea.setVisibility(View.VISIBLE);

        airplaneButton.setText(getString(R.string.meta_airplane_btn));
        reloadButton.setText(getString(R.string.meta_btn_reload));

        TextView errorTextView = (TextView) statusArea.findViewById(R.id.status_message_tv);

        // The airplane button, which opens the airplane-mode settings, is shown only when the
        // device is both offline and in airplane mode; being offline alone hides it.
        if (!NetworkUtil.isOnline(getActivity()) && ErrorResolver.isAirplaneModeOn(getActivity())) {
            airplaneButton.setVisibility(View.VISIBLE);
        } else {
            airplaneButton.setVisibility(View.GONE);
        }

        // Layouts without the message view still get the area and buttons, just no text.
        if (errorTextView != null) {
            errorTextView.setText(errorMsgRes);
        }
    }


    /**
     * Prevents a second round of requests while one is in flight; with isLoading still set, both
     * the reload button path and the initial load do nothing.
     */
    private void refreshIfIdle(boolean force) {
        if (!isLoading) {
            loadContent(force);
        }
    }

    /**
     * Initializes the task array, so it can afterwards be used to hold every in-deliver task
     * it has to be filled manually with {@link #addTask(ApiRequestTask)}!
     */
    protected void initTasks() {
        // Runs from onCreate, before any view exists; overriding subclasses call super first so
        // the list exists, then add their tasks.
        tasks = new ArrayList<>();
    }

    public void hideActivityProgress() {
        if (isAdded() && getActivity() instanceof BaseSunriseActivity) {
            ((BaseSunriseActivity) getActivity()).hideErrorFlyout();
        }
    }

    public void hideErrorFlyout() {
        // The flyout is hidden and the flag cleared only in onAnimationEnd, so it stays visible
        // during the fade-out.
        if (errorFlyoutShown) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.error_flyout_fade_out);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    errorFlyout.setVisibility(View.GONE);
                    errorFlyoutShown = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            errorFlyout.startAnimation(fadeOut);
        }
    }

    protected boolean hasValidSession() {
        return Prefs.requireInstance().isOttChannelFilterSwitchActivated();
    }

    protected void hideToolbarTitle() {
        TextView toolbarTitleTv = (TextView) getActivity().findViewById(R.id.toolbar_title_tv);
        if (toolbarTitleTv != null) {
            toolbarTitleTv.setVisibility(View.GONE);
        }
    }

    protected void reloadContent() {
        refreshIfIdle(true);
    }

    protected void showContent() {
        contentArea.setVisibility(View.VISIBLE);
        statusArea.setVisibility(View.GONE);
    }

    protected void showActivityError(int msgRes) {
        if (isAdded() && getActivity() instanceof BaseSunriseActivity) {
            ((BaseSunriseActivity) getActivity()).showErrorRes(msgRes);
        }
    }

    /**
     * Passing -1 makes reportError send "unknown" as the error code.
     */
    protected void showGeneralError() {
        if (isAdded()) {
            reportError(-1);
            showErrorStatus(R.string.meta_general_error);
        }
    }

    /**
     * The error_flyout views are optional in the layout; without them the message is only logged.
     * The flag and visibility are set at animation start so the fade-in is seen.
     */
    protected void showErrorFlyout(String errorMsg) {
        if (errorFlyout != null) {
            TextView tv = (TextView) errorFlyout.findViewById(R.id.error_flyout_text);
            tv.setText(errorMsg);

            Animation fadein = AnimationUtils.loadAnimation(getActivity(), R.anim.flyout_fade_in);
            fadein.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    errorFlyoutShown = true;
                    errorFlyout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            errorFlyout.startAnimation(fadein);
        } else {
            Log.w(TAG, "error_flyout layout seems not be included in the fragment!");
        }
    }


    /**
     * Runs all registered tasks.
     */
    protected void loadContent(boolean skipCache) {
        // A null model class selects every registered task; null url, key and content type leave
        // each task's own settings unchanged.
        callServiceFull(skipCache, null, null, null, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressListener.setLoading(true);
        // isViewReady must be true before any load starts, otherwise onResult would throw away the
        // results; the automatic first load allows cached data (skipCache false).
        isViewReady = true;
        hideToolbarTitle();

        if (initTask) {
            refreshIfIdle(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is the check that the host implements LoadingListener; a host that does not
        // makes attach fail at once.
        try {
            progressListener = (LoadingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ProgressListener.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.is_tablet);
        is10Inch = getResources().getBoolean(R.bool.is_10_inch);

        // Creating the task list here, before onCreateView and onActivityCreated, ensures
        // callServiceFull and onDestroyView always find a list.
        initTasks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;

        view = inflater.inflate(R.layout.fragment_base, container, false);

        contentArea = (ViewGroup) view.findViewById(R.id.base_content_area_fl);
        statusArea = view.findViewById(R.id.base_status_area_ll);

        airplaneButton = (TextView) view.findViewById(R.id.status_airplane_btn);
        airplaneButton.setText(getString(R.string.meta_airplane_btn));
        airplaneButton.setOnClickListener(v -> ErrorResolver.openAirplaneModeSettings(getActivity()));

        reloadButton = (TextView) view.findViewById(R.id.status_reload_btn);
        reloadButton.setText(getString(R.string.meta_btn_reload));
        // The reload button picks one source: a ReloadListener wins, then the registered
        // runnables, and only if both are absent does it reload all tasks, skipping the cache.
        reloadButton.setOnClickListener(v -> {

            ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackEvent(AnalyticsTracker.TrackingEvent.RELOAD_TAP);

            if (reloadListener != null) {
                reloadListener.onReload();
            } else if (!reloadTasks.isEmpty()) {
                for (Runnable reloadTask : reloadTasks) {
                    reloadTask.run();
                }
            } else {
                reloadContent();
            }


        });

        downloadsButton = (TextView) view.findViewById(R.id.status_go_to_downloads_btn);
        // navigationListener must be set before onCreateView runs; if it is still null here the
        // downloads button stays hidden for the life of the view.
        if (navigationListener != null) {
            downloadsButton.setOnClickListener(v -> navigationListener.navigateTo(Navigation.NAVIGATION_ITEM_DOWNLOAD));
        } else {
            downloadsButton.setVisibility(View.GONE);
        }

        errorFlyout = (ViewGroup) view.findViewById(R.id.error_flyout_rl);
        if (errorFlyout != null) {
            errorFlyout.findViewById(R.id.error_flyout_btn_clear).setOnClickListener(v -> hideErrorFlyout());
        }

        // The subclass view is inflated without attaching and then added to the content area; a
        // null view leaves the area empty.
        View contentView = createContentView(inflater, container, savedInstanceState);

        if (contentView != null) {
            contentArea.addView(contentView);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing isViewReady first makes onResult drop results from tasks that still complete
        // during teardown.
        isViewReady = false;
        hideActivityProgress();

        // cancel all running tasks
        for (int i = 0; i < tasks.size(); i++) {
            ApiRequestTask task = tasks.get(i);
            // Tasks that are pending or running are cancelled with interruption; finished ones are
            // left alone and null slots are skipped.
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the host rebuild its options menu each time this fragment comes back to the
        // foreground.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
        progressListener.setLoading(true);
    }


    protected void showBackendError(ResponseBase resultObject) {
        if (isAdded()) {
            // The message depends on the response, and its HTTP status goes to analytics; nothing
            // happens once the fragment is detached.
            int errorMsgRes = ErrorResolver.getResultErrorRes(resultObject, getContext());
            reportError(resultObject.getHttpStatus());
            showErrorStatus(errorMsgRes);
        }
    }

    private boolean isAuthenticationError(ResponseBase result) {

        // Only an AppBrokerError with one of these two codes counts; every other response relies
        // on the HTTP 401 check in handleResponse.
        if (result instanceof AppBrokerError) {
            AppBrokerError appBrokerError = (AppBrokerError) result;
            switch (appBrokerError.getABErrorCode()) {
                case AUTHENTICATION_FAILED:
                case AUTHENTICATION_REQUIRED:
                    return true;
            }
        }

        return false;
    }

    @Override
    public void onResult(ResponseBase response) {
        // Any single response clears isLoading, even when other tasks of the same round are still
        // running.
        isLoading = false;
        if (isViewReady) {
            handleResponse(response);
        }
    }

    protected void handleHttpError(Response response) {
        if (isAdded()) {

            // Unlike showBackendError this works on a raw HTTP response, taking both the message
            // and the analytics code from it.
            int errorMsgRes = ErrorResolver.getErrorMessageRes(response, getContext());

            reportError(response.code());

            showErrorStatus(errorMsgRes);
        }
    }

    private void reportError(int statusCode) {
        // A positive status is sent as text, e.g. 404 gives "404"; 0 or -1 (as from
        // showGeneralError) gives "unknown".
        String errorCode = statusCode > 0 ? String.valueOf(statusCode) : "unknown";
        ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackFailure(null, errorCode, "Error while loading content.");
    }

    /**
     * Runs the tasks of each of the given model classes.
     */
    protected void callServices(boolean skipCache, Class... classes) {
        // Each class is a separate callServiceFull call, so the error and loading state is reset
        // once per class.
        for (Class modelClazz : classes) {
            callServiceFull(skipCache, modelClazz, null, null, null);
        }
    }

    protected void callService(boolean skipCache, Class modelClazz) {
        callServiceFull(skipCache, modelClazz, null, null, null);
    }

    protected void callServiceForPath(boolean skipCache, Class modelClazz, String path) {
        callServiceFull(skipCache, modelClazz, path, null, null);
    }

    /**
     * This can be used if someone wants to push some additional data to the request task builder
     */
    protected void callServiceFull(boolean skipCache, Class modelClazz, String url, String paramKey, CellularBackend.ContentType contentType) {

        Log.d(">>>>>", "Call service for >>>>> " + (modelClazz != null ? modelClazz.toString() : "ALL"));

        // Clearing hasErrorState before any task starts lets the coming responses be handled again
        // after an earlier error.
        progressListener.showContent();
        hasErrorState = false;
        isLoading = tasks.size() > 0;

        for (int i = 0; i < tasks.size(); i++) {
            ApiRequestTask task = tasks.get(i);

            // With a model class given, tasks for other models are left untouched, neither
            // cancelled nor restarted.
            if (modelClazz != null && !task.matchesModelClass(modelClazz)) {
                continue;
            }

            boolean isTaskCancelled = false;

            // A task still running from an earlier call is cancelled so only the newest request
            // delivers a result.
            if (AsyncTask.Status.RUNNING == task.getStatus()) {
                Log.d(">>>>>", "Cancel Task >>>>>" + task.getModelClass().getName() + " / " + task + " / " + task.getUrl());
                task.cancel(true);
                progressListener.hideContent();
                isTaskCancelled = true;
            }

            // cancelled or finished tasks are replaced by a new one in the tasks list
            if (isTaskCancelled || AsyncTask.Status.FINISHED == task.getStatus()) {
                // An AsyncTask instance can run only once, so a cancelled or finished task is
                // replaced by a copy and stored at the same index.
                task = task.withContext(getActivity());
                tasks.set(i, task);
            }

            // When no model class filters the tasks, every task gets this same url.
            if (!TextUtils.isEmpty(url))
                task.loadUrl(url);

            // Credentials are set only when both the key and the content type are given.
            if (paramKey != null && contentType != null) {
                task.setCredentials(paramKey, contentType);
            }


            // cacheEnabled picks between the two execution methods of the task; both receive the
            // same skipCache flag.
            if (cacheEnabled) {
                task.execute2(skipCache);
            } else {
                task.executeSerially(skipCache);
            }
        }
    }

    public void showActivityMessage(String message) {
        if (isAdded() && getActivity() instanceof BaseSunriseActivity) {
            ((BaseSunriseActivity) getActivity()).showErrorText(message);
        }
    }

    private void handleResponse(ResponseBase response) {

        // Responses that arrive while the fragment is paused, detached or being removed are
        // dropped, even though onResult has already cleared isLoading.
        if (isAdded() && !isDetached() && !isRemoving() && isResumed()) {
            progressListener.hideContent();

            // A null response hides the progress and is otherwise ignored, neither success nor
            // error.
            if (response == null) {
                return;
            }

            final CacheType cacheStatus = response.getCacheStatus();
            final int httpStatus = response.getHttpStatus();
            boolean isConsideredAsError = false;

            // The session dialog is shown in addition to, not instead of, the classification
            // below; its button clears the session and restarts onboarding.
            if (httpStatus == 401 || isAuthenticationError(response)) {
                // show reload session hint here
                SimpleDialogFragment cancelableFragment = SimpleDialogFragment.createCancelable(
                    getString(R.string.jwttoken_invalid_error_header),
                    R.string.jwttoken_invalid_error_text,
                    R.string.jwttoken_invalid_error_btn, 0, false);

                cancelableFragment.setOnButtonClickListener((button) -> {
                    Prefs.requireInstance().clearSession();
                    OnBoardingActivity.start(getActivity());
                });
                cancelableFragment.show(getFragmentManager(), "ui_language_selection");
            }

            // Once one response has put the fragment in the error state, later responses of the
            // same round skip both error and success handling.
            if (!hasErrorState) {

                final BackendError.ErrorType errorCode = response.getErrorCode();


                // Data served from cache counts as an error only when it replaced a failed or
                // offline request, e.g. status 200 with CONTENT_SERVED_FROM_CACHE_DUE_OFFLINE is
                // an error, a normal cache hit is not.
                switch (httpStatus) {
                    case 200:
                    case 304:
                        if (cacheStatus == CacheType.CONTENT_SERVED_FROM_CACHE_AFTER_ERROR ||
                            cacheStatus == CacheType.CONTENT_SERVED_FROM_CACHE_DUE_OFFLINE) {
                            isConsideredAsError = true;
                        }
                        break;

                    case 204:
                        // an empty response counts as an error, except for the set-top box endpoint
                        String requestedURL = response.getRequestedURL();
                        String endpoint = Prefs.requireInstance().getSetTopBoxesEndpointUrlNullable();
                        // Example: with a stored set-top box endpoint and a requested URL
                        // beginning with it, 204 is accepted; without an endpoint every 204 is an
                        // error.
                        if (endpoint == null || !requestedURL.startsWith(endpoint)) {
                            isConsideredAsError = true;
                        }

                        break;
                    case 500:
                        isConsideredAsError = !response.isRequestSuccess();
                        break;
                    case 415:
                        // 415 unsupported media type
                        isConsideredAsError = errorCode == BackendError.ErrorType.INVALID_DATA;
                        break;
                    default:
                        isConsideredAsError = !response.isRequestSuccess();

                }

                // An INVALID_DATA error code turns any status that passed above, such as 200, into
                // an error as well.
                if (!isConsideredAsError) {

                    if (response.getErrorCode() == BackendError.ErrorType.INVALID_DATA) {
                        isConsideredAsError = true;
                    }
                }

                if (isConsideredAsError) {

                    // Online: a fragment with a single task and no showStatusOnError shows the
                    // status area; otherwise the content stays visible and the subclass reacts in
                    // hideState. Offline or in airplane mode the status area is always shown and
                    // the rest of the round is cancelled.
                    if (NetworkUtil.isOnline(getActivity()) && !ErrorResolver.isAirplaneModeOn(getActivity())) {

                        if (tasks.size() == 1 && !showStatusOnError) {

                            showBackendError(response);

                        } else {
                            showContent();
                            hideState(response);
                        }
                    } else {
                        showBackendError(response);

                        // cancel all tasks
                        for (ApiRequestTask task : tasks) {
                            task.cancel(true);
                        }

                        if (showStatusOnError) {
                            hideState(response);
                        }
                    }

                    // Returning here keeps onLoadSuccess from running for an error response.
                    logError(cacheStatus, httpStatus, errorCode);
                    return;
                }

                // Only a response that passed every check reaches the subclass.
                showContent();
                onLoadSuccess(response);
            }
        }


    }

    protected void addTask(ApiRequestTask task) {
        // Tasks added before initTasks has created the list, and null tasks, are ignored.
        if (tasks != null && task != null) {
            tasks.add(task);
        }
    }

    /**
     * Registers an action that the reload button runs instead of the request tasks.
     */
    protected void addTask(Runnable reloadTask) {
        // Null runnables are ignored; any registered runnable stops the reload button from
        // reloading the request tasks.
        if (reloadTask != null) {
            reloadTasks.add(reloadTask);
        }
    }

    protected void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    /**
     * Hands the loading state on to the hosting activity's progress indicator.
     */
    protected void setLoading(boolean loading) {
        progressListener.setLoading(loading);
    }

    /**
     * Builds a multi-line log entry; cache status and error code lines are left out when null, and
     * the tag is the concrete subclass's name.
     */
    private void logError(CacheType cacheStatus, int httpStatus,
                          BackendError.ErrorType errorCode) {

        StringBuilder builder = new StringBuilder();
        builder.append("The following error occurred:\n");
        builder.append("http status code: ").append(httpStatus).append("\n");

        if (cacheStatus != null) {
            builder.append("cacheStatus: ").append(cacheStatus.toString()).append("\n");
        }

        if (errorCode != null) {
            builder.append("errorCode: ").append(errorCode.toString());
        }

        Log.e(getClass().getSimpleName(), builder.toString());
    }

    /**
     * When set through setReloadListener it takes over the reload button from both the runnables
     * and the request tasks.
     */
    public interface ReloadListener {
        public void onReload();
    }
}
