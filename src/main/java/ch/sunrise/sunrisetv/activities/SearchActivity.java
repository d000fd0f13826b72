/*
 * Lets the user type a query, saves each query to a database-backed history and fetches results
 * page by page through AuthorizedRequestTask. One RecyclerView shows either the history or the
 * results, depending on which adapter is attached. The results, the last query, the next-page URL
 * and the scroll position are static. A new instance's onCreate shows the results again when they
 * are still held. The history appears when the visible window height drops below the first height
 * measured, and on resume when the field is empty. onResult either replaces the stored results or
 * appends the next page to them.
 */
package ch.sunrise.sunrisetv.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.adapters.SearchHistoryAdapter;
import ch.sunrise.sunrisetv.adapters.SearchResultAdapter;
import ch.sunrise.sunrisetv.adapters.BroadcastListAdapter;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.search.SearchResponse;
import ch.sunrise.sunrisetv.model.search.SearchResult;
import ch.sunrise.sunrisetv.requests.AuthorizedRequestTask;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.DrawableTouchListener;
import ch.sunrise.sunrisetv.prefs.EntityNameComparator;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;

import callbacks.ResponseCallback;

import greendao.SearchHistoryItemDao;
import greendao.SearchHistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Activity displaying search results and recent search history.
 */
public class SearchActivity extends BlurredBaseActivity
        implements TextView.OnEditorActionListener, ResponseCallback<SearchResponse>,
        BroadcastListAdapter.OnItemActionListener, BroadcastListener, SearchHistoryAdapter.OnHistoryClickListener,
        Trackable {

    /**
     * Shared by all instances of the activity. Null means no results are held, which makes
     * onResult treat the next response as a first page rather than appending to it.
     */
    private static List<SearchResult> searchResults;
    private static String lastQuery;
    /**
     * URL of the next result page from the latest response. startSearch clears it, so the scroll
     * listener cannot request another page until onResult stores a new one.
     */
    private static String nextUrl;

    /**
     * Updated on each scroll state change and restored in showResults. onResult sets it back to 0
     * when a first page arrives.
     */
    private static int savedScrollPosition;
    /**
     * previousHeight and fullHeight drive the global layout listener in onCreate. fullHeight keeps
     * the first positive visible height, taken as the height without a keyboard.
     */
    private int previousHeight;
    private int fullHeight;

    private EditText searchField;
    private RecyclerView resultsView;
    private LinearLayoutManager layoutManager;
    private TextView hitsText;
    private TextView clearText;
    private SearchHistoryAdapter historyAdapter;
    private SearchResultAdapter resultsAdapter;
    private SearchHistoryItemDao historyDao;
    private Drawable clearDrawable;
    private AuthorizedRequestTask<SearchResponse> searchTask;
    /**
     * historyAdapter is built around this same list. loadHistory refills it in place, so the
     * adapter always sees the current entries.
     */
    private List<SearchHistoryItem> historyItems = new ArrayList<>();
    private EntityNameComparator historyComparator = new EntityNameComparator();
    private ImageView progressView2;
    private ObjectAnimator progressAnimator;

    /**
     * Injected in onCreate and used by performSearch to build the search URL. Injection must
     * happen before any search starts.
     */
    @Inject
    Prefs urlBuilder;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Records the first fully visible row and hides the keyboard on every change of scroll
            // state.
            savedScrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            // This is last minus first, so one less than the number of rows on screen. Example:
            // rows 10 to 19 visible and 25 items in total give 9, and 10 + 9 = 19 > 25 - 9 = 16,
            // so the next page loads.
            int visibleItemCount = layoutManager.findLastVisibleItemPosition() - firstVisibleItem;
            int totalItemCount = recyclerView.getAdapter().getItemCount();
            // A next page is loaded only while a next URL is known. Because startSearch nulls
            // nextUrl, repeated scroll events do not start a second request for the same page.
            if (!TextUtils.isEmpty(nextUrl) && visibleItemCount > 0 && visibleItemCount < totalItemCount
                    && firstVisibleItem + visibleItemCount > totalItemCount - visibleItemCount) {
                startSearch(nextUrl);
            }
        }
    };

    /**
     * Shows the history.
     */
    private void showHistory() {
        // The view changes only if at least one history entry exists after the refill.
        loadHistory();
        if (!historyItems.isEmpty()) {
            // setResultsVisible(true) first calls showNoResults(false), which detaches the adapter
            // and hides the labels. It then shows the hits label, the dividers and the clear label
            // again, so the history header ends up visible.
            setHeaderVisible(false);
            hitsText.setText(getString(R.string.search_history));
            setResultsVisible(true);
            // The adapter is created once. notifyDataSetChanged is needed because loadHistory
            // changed the list in place.
            if (historyAdapter == null) {
                historyAdapter = new SearchHistoryAdapter(historyItems, this);
            }
            historyAdapter.notifyDataSetChanged();
            resultsView.setAdapter(historyAdapter);
            resultsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the search results.
     */
    private void showResults() {
        // Detaches the current adapter and hides the clear-history label, which belongs only to
        // the history view.
        setResultsVisible(false);
        // The count is the number of results loaded so far, so it grows as further pages are
        // appended.
        hitsText.setText(getString(R.string.search_hits, String.valueOf(searchResults.size())));
        setHeaderVisible(true);
        // The first call builds the adapter with the application's OTT availability map and the
        // XMPP flag from the launching intent. Later calls only swap in the current list.
        if (resultsAdapter == null) {
            Map<String, Boolean> ottAvailability = ((SunriseTvApplication) getApplication()).getOttAvailability();
            boolean xmppEnabled = getIntent().getBooleanExtra("ch.sunrise.sunrisetv.XMPP_CONNECTED", false);
            resultsAdapter = new SearchResultAdapter(this, searchResults, ottAvailability, xmppEnabled);
            resultsAdapter.setActionListener(this);
        } else {
            resultsAdapter.setBroadcasts(searchResults);
        }
        resultsView.setAdapter(resultsAdapter);
        layoutManager.scrollToPosition(savedScrollPosition);
        resultsView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads, sorts and truncates the search history.
     */
    private void loadHistory() {
        // Refilled in place, because historyAdapter holds a reference to this list.
        historyItems.clear();
        historyItems.addAll(historyDao.loadAll());
        // After sorting with EntityNameComparator, entries from index 20 on are removed from the
        // database and then from the list. Example: with 23 entries, indices 20 to 22 are deleted.
        // The database loop has to run before the sublist is cleared, because it reads those
        // indices.
        Collections.sort(historyItems, historyComparator);
        int historyLimit = 20;
        if (historyItems.size() > historyLimit) {
            for (int i = historyLimit; i < historyItems.size(); i++) {
                historyDao.delete(historyItems.get(i));
            }
            historyItems.subList(historyLimit, historyItems.size()).clear();
        }
    }

    /**
     * Starts search request for the given URL.
     *
     * @param searchUrl URL to get search results.
     */
    private void startSearch(String searchUrl) {
        // Shows the spinner and removes the field's right-hand clear icon while loading. onResult
        // restores the icon.
        progressView2.setVisibility(View.VISIBLE);
        progressAnimator.start();
        searchField.setCompoundDrawablesWithIntrinsicBounds(searchField.getCompoundDrawables()[0], null, null, null);
        // Any request still running is cancelled before the new one is started.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new AuthorizedRequestTask<>(this, searchUrl, SearchResponse.class, this);
        searchTask.execute2(false);
        // Cleared so the scroll listener stays idle until onResult supplies the next page URL.
        nextUrl = null;
    }

    /**
     * Saves the query to the history and requests the results for it.
     *
     * @param query Search query.
     */
    private void performSearch(String query) {
        // The query is stored with the current time before any request is made.
        SearchHistoryItem historyItem = new SearchHistoryItem(query, new Date());
        historyDao.insertOrReplace(historyItem);
        // hasCachedResults always returns false, so every call drops the stored results and starts
        // a fresh request. Setting searchResults to null makes onResult treat the response as a
        // first page.
        if (!hasCachedResults(query)) {
            if (searchResults != null) {
                searchResults.clear();
                searchResults = null;
            }
            lastQuery = query;
            startSearch(urlBuilder.getSearchUrl(query));
        }
    }

    /**
     * Shows a general error message.
     *
     * @param visible {@code true} to show the error message, {@code false} to hide it.
     */
    private void showError(boolean visible) {
        // Hides the header and the list, then reuses the no-result label with the general error
        // text. The description stays hidden in both cases.
        setHeaderVisible(false);
        setResultsVisible(false);
        findViewById(R.id.search_v_divider_top).setVisibility(visible && !isTablet ? View.VISIBLE : View.GONE);
        TextView noResultText = (TextView) findViewById(R.id.search_no_result);
        noResultText.setText(R.string.meta_general_error);
        noResultText.setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.search_no_result_description).setVisibility(View.GONE);
    }

    /**
     * Shows a "No results" message.
     *
     * @param visible {@code true} to show the "No results" label, {@code false} to hide it.
     */
    private void showNoResults(boolean visible) {
        // Shares the search_no_result label with showError and sets its text to the no-result
        // message. Unlike showError, it also toggles the description.
        setHeaderVisible(false);
        setResultsVisible(false);
        findViewById(R.id.search_v_divider_top).setVisibility(visible && !isTablet ? View.VISIBLE : View.GONE);
        TextView noResultText = (TextView) findViewById(R.id.search_no_result);
        noResultText.setText(R.string.search_no_result);
        noResultText.setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.search_no_result_description).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the hit labels and dividers.
     *
     * @param visible {@code true} to show hit labels and dividers, {@code false} to hide them.
     */
    private void setHeaderVisible(boolean visible) {
        // The top divider is never shown on tablets.
        findViewById(R.id.search_v_divider_top).setVisibility(visible && !isTablet ? View.VISIBLE : View.GONE);
        findViewById(R.id.search_v_divider_bottom).setVisibility(visible ? View.VISIBLE : View.GONE);
        hitsText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the search results and related labels and dividers.
     *
     * @param visible {@code true} to show the list and related elements, {@code false} to hide them.
     */
    private void setResultsVisible(boolean visible) {
        // Showing the list hides the no-results message. Hiding it detaches the adapter, which
        // leaves the RecyclerView empty.
        if (visible) {
            showNoResults(false);
        } else {
            resultsView.setAdapter(null);
        }
        findViewById(R.id.search_v_divider_top).setVisibility(visible && !isTablet ? View.VISIBLE : View.GONE);
        findViewById(R.id.search_v_divider_bottom).setVisibility(visible ? View.VISIBLE : View.GONE);
        hitsText.setVisibility(visible ? View.VISIBLE : View.GONE);
        clearText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHistoryItemClicked(String query) {
        // Puts the chosen query into the field with the caret at its end, then searches exactly as
        // if it had been typed.
        searchField.setText(query);
        searchField.setSelection(query.length());
        performSearch(query);
        inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        showNoResults(false);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with the search-specific animations.
        overridePendingTransition(R.anim.search_finish_enter, R.anim.search_finish_exit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Empties the history list, its adapter and the database table. It also drops the
            // static results and the last query, so a new instance does not restore them.
            case R.id.search_tv_clear:
                historyItems.clear();
                historyAdapter.notifyDataSetChanged();
                historyDao.deleteAll();
                setResultsVisible(false);
                lastQuery = "";
                if (searchResults != null) {
                    searchResults.clear();
                    searchResults = null;
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first, because performSearch depends on urlBuilder.
        SunriseTvApplication.getAppComponent().inject(this);
        // Show the history when the visible height shrinks (keyboard shown)
        final View baseView = findViewById(R.id.blurred_container_ll);
        // Runs on each layout pass but acts only when the visible height changes. Example: if the
        // first measured height is 1800 and the keyboard later reduces it to 1000, then 1000 <
        // 1800 and the history is shown.
        baseView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            baseView.getWindowVisibleDisplayFrame(rect);
            int height = rect.height();
            if (height != previousHeight) {
                if (height > 0 && fullHeight == 0) {
                    fullHeight = height;
                }
                if (height < fullHeight) {
                    showHistory();
                }
                previousHeight = height;
            }
        });

        ViewGroup header = (ViewGroup) findViewById(R.id.search_header);
        if (isTablet) {
            int slim = DisplayUtils.getSidePaddingPx(this);
            header.setPadding(slim, header.getPaddingTop(), slim, header.getPaddingBottom());
        }
        // The DAO comes from the application's shared database session.
        historyDao = ((SunriseTvApplication) getApplication()).getDaoSession().getSearchHistoryItemDao();
        findViewById(R.id.search_btn_cancel).setOnClickListener(this);
        resultsView = (RecyclerView) findViewById(R.id.search_results_rv);
        layoutManager = new LinearLayoutManager(this);
        resultsView.setLayoutManager(layoutManager);
        resultsView.addOnScrollListener(scrollListener);
        hitsText = (TextView) findViewById(R.id.search_tv_hits);
        clearText = (TextView) findViewById(R.id.search_tv_clear);
        clearText.setOnClickListener(this);
        searchField = (EditText) findViewById(R.id.search_et);
        // Touching the field's drawable area clears the typed text.
        searchField.setOnTouchListener(new DrawableTouchListener(searchField){
            @Override
            public boolean onDrawableTouched(MotionEvent event) {
                searchField.setText("");
                return true;
            }
        });
        searchField.setOnEditorActionListener(this);
        // The right-hand compound drawable is kept so that onResult can restore it after
        // startSearch removes it.
        clearDrawable = searchField.getCompoundDrawables()[2];
        progressView2 = (ImageView) findViewById(R.id.search_progress_iv);
        // The progress image spins a full turn every 1200 ms at constant speed until onResult
        // cancels the animation.
        progressAnimator = ObjectAnimator.ofFloat(progressView2, "rotation", 0f, 360f);
        progressAnimator.setDuration(1200L);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        progressAnimator.setRepeatMode(ObjectAnimator.RESTART);

        // Static results left by an earlier instance are shown again together with their query.
        // Otherwise the field takes focus and the soft keyboard is requested.
        if (searchResults != null) {
            searchField.setText(lastQuery);
            searchField.setSelection(searchField.getText().length());
            showResults();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            searchField.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        View gradientView = findViewById(R.id.fragment_navigation_drawer_gradient);
        // On tablets the gradient is hidden; on phones it is dimmed to 60% opacity.
        if (isTablet) {
            gradientView.setVisibility(View.GONE);
        } else {
            gradientView.setAlpha(0.6f);
        }
        ((SunriseTvApplication) getApplication()).getAnalytics().trackScreen(getTrackablePageName());
    }

    @Override
    protected void onDestroy() {
        // Removes the scroll listener and drops the request reference before the base teardown.
        resultsView.clearOnScrollListeners();
        searchTask = null;
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled, with the query trimmed. Returning false
        // leaves every other action to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch(v.getText().toString().trim());
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            showNoResults(false);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty field on resume means there is nothing to show but the history.
        if (searchField.getText().length() == 0) {
            showHistory();
        }
    }

    /**
     * Launches a new SearchActivity.
     *
     * @param sourceActivity Source activity.
     * @param blurImage Blurred image to be shown while entering the activity.
     * @param xmppConnected Whether the XMPP connection is established.
     */
    public static void start(Activity sourceActivity, Bitmap blurImage, boolean xmppConnected) {
        // The blur bitmap goes into the static backgroundBitmap inherited from
        // BlurredBaseActivity. A null argument leaves the previous bitmap in place.
        Intent intent = new Intent(sourceActivity, SearchActivity.class);
        intent.putExtra("ch.sunrise.sunrisetv.XMPP_CONNECTED", xmppConnected);
        // Reusing the backgroundBitmap of the BlurredBaseActivity, too.
        if (blurImage != null) {
            backgroundBitmap = blurImage;
        }
        sourceActivity.startActivity(intent);
        sourceActivity.overridePendingTransition(R.anim.search_enter, R.anim.search_exit);
    }

    /**
     * Opens the detail view of the given broadcast.
     *
     * @param broadcastId Broadcast id.
     * @param channelId ID of the channel with the given broadcast.
     * @param ottAvailable Whether OTT is available for the broadcast.
     */
    @Override
    public void onBroadcastReminderChanged(long broadcastId, String channelId, boolean ottAvailable) {
        openDetail(broadcastId, channelId, ottAvailable);
    }

    private void openDetail(long broadcastId, String channelId, boolean ottAvailable) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("broadcast_id", broadcastId);
        intent.putExtra("ott_available", ottAvailable);
        intent.putExtra("channel_id", channelId);
        // Phones slide the detail screen in; tablets use the default transition.
        if (!isTablet) {
            ContextCompat.startActivity(this, intent,
                    ActivityOptionsCompat.makeCustomAnimation(this,
                    R.anim.push_left_in, R.anim.push_left_out).toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Opens the detail view of the selected broadcast.
     *
     * @param broadcastId Broadcast id.
     * @param channelId   ID of the channel with the given broadcast.
     */
    @Override
    public void onBroadcastSelected(long broadcastId, String channelId) {
        // OTT counts as available only when the channel is known to the application and reports
        // it.
        Channel channel = ((SunriseTvApplication)getApplication()).getChannelById(channelId);
        openDetail(broadcastId, channelId,
                channel != null && channel.isOttAvailable());
    }

    @Override
    public void onResult(SearchResponse result) {
        // The spinner is stopped and the clear icon restored whatever the outcome.
        progressView2.setVisibility(View.GONE);
        searchField.setCompoundDrawablesWithIntrinsicBounds(searchField.getCompoundDrawables()[0], null, clearDrawable,
                null);
        progressAnimator.cancel();
        // A null or unsuccessful response shows the general error, while a successful response
        // with a null or empty list shows the no-results message. In both cases the results
        // adapter is emptied, and nextUrl stays null, so paging stops.
        if (result == null || !result.isRequestSuccess() || result.getSearchResults() == null
                || result.getSearchResults().isEmpty()) {
            if (result == null || !result.isRequestSuccess()) {
                showError(true);
            } else {
                showNoResults(true);
            }
            if (resultsAdapter != null) {
                resultsAdapter.setBroadcasts(new ArrayList<>());
            }
        } else {
            // A first page takes over the response's list and resets the scroll position. Later
            // pages are appended to it.
            if (searchResults == null) {
                searchResults = result.getSearchResults();
                savedScrollPosition = 0;
            } else {
                searchResults.addAll(result.getSearchResults());
            }
            // A null or empty next URL ends paging in the scroll listener.
            nextUrl = result.getNextUrl();
            showResults();
        }
    }

    /**
     * Opens the detail view of the clicked broadcast.
     *
     * @param broadcastInfo Any kind of broadcast info.
     */
    @Override
    public void onItemClick(BroadcastInfo broadcastInfo, boolean broadcastReminderEnabled) {
        // Goes through onBroadcastSelected so the OTT flag is looked up from the channel. The
        // reminder flag is not used.
        onBroadcastSelected(broadcastInfo.getBroadcastId(), broadcastInfo.getChannelId());
    }

    /**
     * Previously retrieved results are not reused, so a new request is always made.
     *
     * @param query Search query.
     * @return always {@code false}.
     */
    private boolean hasCachedResults(String query) {
        return false;
    }

    @Override
    public String getTrackablePageName() {
        // Sent to analytics when onCreate runs.
        return "Search";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }
}
