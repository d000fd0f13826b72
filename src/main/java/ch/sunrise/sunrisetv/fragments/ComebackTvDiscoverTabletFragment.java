/*
 * Tablet screen that shows an agent header above a grid of recommended replay broadcasts and asks
 * the parent fragment to load pages of them. AgentView reports the chosen time mode, genres, step
 * and sort through onSelectionChanged, which stores them in fields. onSearchRequested,
 * onLanguagesSelected and onScroll send those fields, the enabled language set and the current
 * offset to DiscoverCallbacks.loadRecommendations. The parent hands each page back through
 * onRecommendationsReceived, which appends it to the adapter and moves offset and hasMore forward.
 * Clicks on grid items go to the hosting activity as a BroadcastListener.
 */
package ch.sunrise.sunrisetv.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.BroadcastListener;
import ch.sunrise.sunrisetv.adapters.TeaserAssetAdapter;
import ch.sunrise.sunrisetv.model.thinkanalytics.RecommendationBroadcast;
import ch.sunrise.sunrisetv.model.thinkanalytics.ReplayRecommendationResponse;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.util.TimeUtils;
import ch.sunrise.sunrisetv.views.HeaderGridView;
import ch.sunrise.sunrisetv.views.agent.AgentView;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.Trackable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ComebackTvDiscoverTabletFragment extends Fragment implements
        AgentView.AgentListener,
        LanguageSelectionFragment.LanguageSelectionListener,
        AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener,
        Trackable {

    // Result callback for the parent fragment

    public interface DiscoverCallbacks {
        /**
         * Receives the agent's time mode, a copy of the selected genres, the enabled language set
         * and the index of the first result wanted; the searches in this fragment that start over
         * pass 0.
         */
        void loadRecommendations(AgentView.TimeMode type,
                                 List<String> genres,
                                 Set<String> languages,
                                 int offset);

        /**
         * Receives false when no defined time mode or no genre is selected, and true otherwise
         * (see onSelectionChanged).
         */
        void setResultsVisible(boolean visible);
    }

    /**
     * Argument key; when true, the agent opens at the genre step and a search starts on the first
     * view creation.
     */
    public static final String EXTRA_SEARCH_FROM_TEASER = "ch.sunrise.sunrisetv.fragments.ComebackTVDiscoverTabletFragment.EXTRA_SEARCH_FROM_TEASER";

    /**
     * Cleared after the first automatic search and written back to the arguments, so a recreated
     * fragment does not search again.
     */
    private boolean fromTeaser;
    /**
     * True from a scroll-triggered page request until onRecommendationsReceived runs; it keeps
     * onScroll from sending duplicate requests.
     */
    private boolean loading;
    /**
     * True while the results received so far are fewer than the server's total.
     */
    private boolean hasMore;
    /**
     * Count of results loaded since the last reset, used as the start index of the next page.
     */
    private int offset;
    private TeaserAssetAdapter adapter;
    private AgentView agent;
    private TextView noResultsView;
    private HeaderGridView gridView;
    private BroadcastListener activityCallback;
    private DiscoverCallbacks discoverListener;

    // Restore State

    private boolean restored = false;
    /**
     * These fields are filled by onSelectionChanged and applied again in onCreateView when the
     * view is rebuilt.
     */
    private AgentView.TimeMode agentType;
    private HashSet<String> selectedGenres;
    private AgentView.Step filterType;
    private int sortIndex;
    private int totalResults;

    /**
     * Enabled languages; when it is null or empty, onSearchRequested shows the no-results text and
     * sends no request.
     */
    private Set<String> filters = null;

    public ComebackTvDiscoverTabletFragment() {
    }

    public static ComebackTvDiscoverTabletFragment newInstance(Context context, boolean searchImmediately) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_SEARCH_FROM_TEASER, searchImmediately);
        return (ComebackTvDiscoverTabletFragment) Fragment.instantiate(context, ComebackTvDiscoverTabletFragment.class.getName(), args);
    }

    @Override
    public void onSearchRequested() {

        if (!fromTeaser) {
            SunriseTvApplication app = (SunriseTvApplication) getActivity().getApplication();
            final String genres = TextUtils.join(", ", selectedGenres);
            // Analytics label of the form "<time mode label>, genreA, genreB".
            final String gaLabel = agentType.getLabel() + ", " + genres;
            app.getAnalytics().trackEvent(AnalyticsTracker.TrackingEvent.CBTV_AGENT_SHOW_CONTENT, gaLabel);
        }

        // Reset Adapter
        adapter.clear();
        // The next request must start from the first result, because the adapter has just been
        // emptied.
        offset = 0;

        // Check for enabled channels
        boolean noResults = filters == null || filters.size() <= 0;
        // INVISIBLE rather than GONE, so the view keeps its place in the layout.
        noResultsView.setVisibility(noResults ? View.VISIBLE : View.INVISIBLE);

        // Request Recommendations if Languages are enabled
        if (!noResults) {
            discoverListener.loadRecommendations(
                    agentType, // selection
                    new ArrayList<>(selectedGenres), // genres
                    filters, // languages
                    offset
            );
        }
    }

    public void clearAgentSelection() {
        // Passes -1 as the header's result count; the next onRecommendationsReceived replaces it
        // with the real total.
        agent.setResultsCount(-1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SunriseTvApplication app = (SunriseTvApplication) getActivity().getApplication();
        app.getAnalytics().trackScreen(this.getTrackablePageName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityCallback = (BroadcastListener) activity;
            // The parent fragment, not the activity, must implement DiscoverCallbacks.
            discoverListener = (DiscoverCallbacks) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement " + BroadcastListener.class.getName()
                    + " and Fragment " + DiscoverCallbacks.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are expected to come from newInstance.
        fromTeaser = getArguments().getBoolean(EXTRA_SEARCH_FROM_TEASER);

        // Languages are collected from the channel list at the current time, converted from
        // milliseconds to seconds.
        filters = CatchupHelper.collectLanguages(
                ((SunriseTvApplication) getActivity().getApplication()).getChannels(),
                TimeUtils.getCurrentTimeMillis(getActivity()) / 1000L
        );

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_comeback_tv_discover_tablet, container, false);

        agent = new AgentView(getActivity());
        agent.setAgentListener(this);
        agent.setPadding(0, getResources().getDimensionPixelSize(R.dimen.slider_teaser_spacing), 0, 0);

        // Restore State

        if (restored) {
            // Rebuilds the agent from the selection saved by onSelectionChanged; the count is
            // shown only when results were received.
            agent.initViews(getActivity(), agentType, selectedGenres, filterType, sortIndex);
            if (totalResults > 0) {
                agent.setResultsCount(totalResults);
            }
        } else {
            if (fromTeaser) {
                agent.initWithStep(getActivity(), AgentView.Step.GENRE);
            } else {
                agent.initDefault(getActivity());
            }
        }

        noResultsView = (TextView) root.findViewById(R.id.comeback_tv_result_no_results_tv);
        gridView = (HeaderGridView) root.findViewById(R.id.comeback_tv_discover_agent_gridview);
        // Dynamic numColumns view depending on screen size
        if (getResources().getBoolean(R.bool.is_10_inch))
            gridView.setNumColumns(4);
        else
            gridView.setNumColumns(3);
        // The header is not selectable, so clicks on it produce no item.
        gridView.addHeaderView(agent, null, false);
        // The adapter is kept across view recreation, so pages already loaded stay in the grid.
        if (adapter == null) adapter = new TeaserAssetAdapter(getActivity(), 0);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);

        // Check for initial search request from teaser
        if (fromTeaser) {
            agent.startSearch();
            fromTeaser = false;
            getArguments().putBoolean(EXTRA_SEARCH_FROM_TEASER, fromTeaser);
        }

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Compensate Header
        int headerPos = position - gridView.getNumColumns();
        if (headerPos > -1) {
            RecommendationBroadcast broadcast = adapter.getItem(headerPos);
            activityCallback.onBroadcastSelected(broadcast.getBroadcastId(), broadcast.getChannelId());
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Load the next page when 70% of the items have been scrolled
        if (totalItemCount > 3 && !loading && hasMore && firstVisibleItem + visibleItemCount >= totalItemCount * 0.7f) {
            loading = true;
            discoverListener.loadRecommendations(
                    agentType, // selection
                    new ArrayList<>(selectedGenres), // genres
                    filters, // settings
                    offset
            );
        }

    }

    @Override
    public void onSelectionChanged(AgentView.TimeMode type, HashSet<String> selection, AgentView.Step step, int sortIndex) {

        // Makes the next onCreateView restore the agent from these values instead of using the
        // defaults.
        restored = true;
        agentType = type;
        selectedGenres = selection;
        filterType = step;
        this.sortIndex = sortIndex;

        if (discoverListener != null)
            discoverListener.setResultsVisible(!(
                    type == null || type == AgentView.TimeMode.UNDEFINED
                            || selection == null || selection.size() <= 0
            ));
    }

    @Override
    public void onLanguagesSelected(Set<String> enabled, Set<String> disabled) {
        // Saves both sets, then restarts the results from offset 0 with the new filter and clears
        // the header count.
        CatchupHelper.saveChannelLanguages(enabled, disabled);

        // Update Filters
        filters = enabled;
        adapter.clear();
        offset = 0;
        clearAgentSelection();

        // Reload all Results
        discoverListener.loadRecommendations(
                agentType, // selection
                new ArrayList<>(selectedGenres), // genres
                filters, // settings
                offset
        );
    }

    public void onRecommendationsReceived(ReplayRecommendationResponse response) {
        List<RecommendationBroadcast> broadcasts;
        // A null response is treated as an empty final page with a total of 0.
        if (response == null) {
            broadcasts = new ArrayList<>();
            hasMore = false;
            totalResults = 0;
        } else {
            broadcasts = response.getBroadcasts();

            // Compute next offset / hasMore
            if (broadcasts != null && response.getOffset() + broadcasts.size() < response.getTotalResults()) {
                offset += broadcasts.size();
                hasMore = true;
            } else {
                hasMore = false;
            }

            totalResults = response.getTotalResults();
        }

        // Update Header
        agent.setResultsCount(totalResults);

        // Add Broadcasts
        if (broadcasts != null && broadcasts.size() > 0) {
            adapter.addAll(broadcasts);
        }

        // Cleared on every path, so later scrolling can request the next page.
        loading = false;
    }

    @Override
    public String getTrackablePageName() {
        // Used by onActivityCreated as the analytics screen name.
        return "ComeBack_TV_Agent";
    }

}
