/*
 * Shows a paged list of replay recommendations for the genres and time mode passed in its
 * arguments, fetched from a URL that Prefs builds. onCreate reads the arguments and derives the
 * channel and language sets, then onActivityCreated resets the offset and requests the first page.
 * onLoadSuccess creates the adapter, replaces its items or appends to them, and advances the
 * offset; the scroll listener requests further pages until the total is reached. The fields
 * offset, loadingMore, hasMoreResults and adapterReplacePending are shared by these paths, and a
 * language choice from the dialog restarts loading from offset zero. Between onResume and onPause
 * the fragment is registered with the push service, so connection changes can toggle the adapter's
 * select-all state.
 */
package ch.sunrise.sunrisetv.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.BroadcastListener;
import ch.sunrise.sunrisetv.adapters.BroadcastListAdapter;
import ch.sunrise.sunrisetv.adapters.SearchResultAdapter2;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.SetTopBoxPresence;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.thinkanalytics.RecommendationBroadcast;
import ch.sunrise.sunrisetv.model.thinkanalytics.ReplayRecommendationResponse;
import ch.sunrise.sunrisetv.model.xmpp.DeviceState;
import ch.sunrise.sunrisetv.model.xmpp.StoppedState;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.requests.ApiRequestTask;
import ch.sunrise.sunrisetv.requests.RequestHeaders;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.util.TimeUtils;
import ch.sunrise.sunrisetv.service.ServiceAccessor;
import ch.sunrise.sunrisetv.service.XmppService;
import ch.sunrise.sunrisetv.views.agent.AgentView;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ComebackTvResultsFragment extends BaseContentFragment implements BroadcastListAdapter.OnItemActionListener, View.OnClickListener, LanguageSelectionFragment.LanguageSelectionListener, Trackable, XmppService.XmppListener {
    public static final String TAG2 = ComebackTvResultsFragment.class.getSimpleName();

    private String[] genres;
    private RecyclerView resultsList;
    private TextView noResultsView;
    private TextView resultCountView;
    private SearchResultAdapter2 resultsAdapter;
    private BroadcastListener callback;
    /**
     * Channel IDs sent with every request; when the set is empty, loadRecommendations sends
     * nothing and shows the no-channel message instead.
     */
    private Set<String> selectedChannelIds;
    private Set<String> selectedLanguages;
    private Set<String> availableLanguages;
    /**
     * Stays 0 when the time mode matches no case in onCreate, and is passed unchanged as the first
     * argument of getFcpReplayUrl.
     */
    private int maxResults;
    /**
     * Count of items already loaded, used as the next request's offset; a value of 0 marks the
     * current load as a first page.
     */
    private int offset;
    /**
     * True while a request is in flight, which keeps the scroll listener from issuing duplicate
     * page requests.
     */
    private boolean loadingMore;
    private boolean hasMoreResults;
    private ServiceAccessor pushService;

    /**
     * When set, the next successful load replaces the adapter's items instead of appending to
     * them.
     */
    private boolean adapterReplacePending = false;

    /**
     * The argument keys written here must match those read in onCreate.
     */
    public static Fragment newInstance(Context context, AgentView.TimeMode mode, String[] genres) {
        Bundle args = new Bundle();
        args.putSerializable("time_parameter", mode);
        args.putStringArray("genre_parameter", genres);
        return Fragment.instantiate(context, ComebackTvResultsFragment.class.getName(), args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts make the host activity's interfaces a precondition; a mismatch fails at
        // attach time with a descriptive message, not later on first use.
        try {
            callback = (BroadcastListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + BroadcastListener.class.getSimpleName());
        }
        try {
            pushService = (ServiceAccessor) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement " + ServiceAccessor.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AgentView.TimeMode timeMode = (AgentView.TimeMode) getArguments().getSerializable("time_parameter");
        // UNDEFINED falls through to LESS, so both use the "less time" preference.
        switch (timeMode) {
            case UNDEFINED:
            case LESS:
                maxResults = Prefs.requireInstance().getFcpLessTimeMinutes();
                break;
            case MUCH:
                maxResults = Prefs.requireInstance().getFcpMuchTimeMinutes();
                break;
            default:
                break;
        }

        genres = getArguments().getStringArray("genre_parameter");

        List<Channel> channels = ((SunriseTvApplication) getActivity().getApplication()).getChannels();
        // Milliseconds are divided by 1000, so the CatchupHelper calls receive seconds.
        long availableChannelTime = TimeUtils.getCurrentTimeMillis(getActivity()) / 1000;
        // The returned set is held as selected channel IDs and becomes part of the request URL.
        selectedChannelIds = CatchupHelper.collectLanguages(channels, availableChannelTime);
        selectedLanguages = CatchupHelper.getActiveLanguages(channels, availableChannelTime);
        availableLanguages = CatchupHelper.getComeBackLanguages(channels);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Offset is reset so this load is treated as the first page and switches the screen to
        // content.
        offset = 0;
        loadRecommendations();

        SunriseTvApplication app = (SunriseTvApplication) getActivity().getApplication();
        app.getAnalytics().trackScreen(getTrackablePageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        pushService.addListener(this);
    }

    @Override
    public void onPause() {
        pushService.removeListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in createContentView, so it does not keep a reference to the
        // destroyed view.
        resultsList.clearOnScrollListeners();

        super.onDestroyView();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comeback_tv_results, container, false);
        resultCountView = (TextView) view.findViewById(R.id.comeback_tv_result_count_tv);
        noResultsView = (TextView) view.findViewById(R.id.comeback_tv_result_no_results_tv);
        view.findViewById(R.id.comeback_tv_result_language_tv).setOnClickListener(this);

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // load the next page once the list is scrolled past 70 %
                if (!loadingMore && hasMoreResults) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int visibleItemCount = lm.getItemCount();
                    float scrollPos = lm.findLastVisibleItemPosition();
                    // With 20 items the threshold is 14.0, so a last visible position of 14
                    // triggers the next page and 13 does not.
                    if (scrollPos >= visibleItemCount * 0.7F) {
                        loadRecommendations();
                    }
                }


            }
        };
        resultsList = (RecyclerView) view.findViewById(R.id.comeback_tv_result_list_rv);
        // Orientation 1 is vertical, and the listener's cast to LinearLayoutManager depends on
        // this manager.
        resultsList.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        resultsList.addOnScrollListener(scrollListener);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.comeback_tv_result_language_tv) {
            // Copies of the sets are passed, so edits inside the dialog do not touch the
            // fragment's own sets.
            LanguageSelectionFragment dialog = LanguageSelectionFragment.newInstance(
                    getActivity(),
                    new HashSet<String>(selectedChannelIds),
                    new HashSet<String>(selectedLanguages),
                    new HashSet<String>(availableLanguages));
            dialog.setResultListener(this);
            dialog.show(getChildFragmentManager(), LanguageSelectionFragment.class.getName());
        }
    }

    @Override
    public void onLanguagesSelected(Set<String> shownChannels, Set<String> selectedLanguages) {
        CatchupHelper.saveChannelLanguages(shownChannels, selectedLanguages);
        // The selectedLanguages parameter shadows the field; only selectedChannelIds is replaced
        // here.
        selectedChannelIds = shownChannels;
        // Flag the replace before reloading so the reset first page overwrites the old list
        // instead of being appended.
        adapterReplacePending = true;
        reloadContent();
    }

    @Override
    protected void onLoadSuccess(ResponseBase result) {
        // Only a first-page result switches the screen from progress to content; later pages
        // extend the visible list.
        if (offset == 0) {
            showContent();
        }

        // Cleared before processing so the scroll listener may request another page.
        loadingMore = false;

        ReplayRecommendationResponse response = (ReplayRecommendationResponse) result;
        int results = response.getTotalResults();
        resultCountView.setText(getString(R.string.comeback_tv_discover_results, results));

        if (results > 0) {
            List<RecommendationBroadcast> broadcasts = response.getBroadcasts();

            // No adapter means this is the first result ever; otherwise items are replaced after a
            // language change or appended for a further page.
            if (resultsList.getAdapter() == null) {
                Map<String, Boolean> availability = ((SunriseTvApplication) getActivity().getApplication()).getOttAvailability();
                resultsAdapter = new SearchResultAdapter2(getActivity(), availability, broadcasts, false);
                resultsAdapter.setActionListener(this);
                resultsList.setAdapter(resultsAdapter);
            } else if (adapterReplacePending) {
                SearchResultAdapter2 adapter = (SearchResultAdapter2) resultsList.getAdapter();
                adapter.setItems(broadcasts);
                adapterReplacePending = false;
            } else {
                SearchResultAdapter2 adapter = (SearchResultAdapter2) resultsList.getAdapter();
                adapter.addItems(broadcasts);
            }

            // For example, offset 0 with 20 broadcasts of 50 total moves offset to 20 and keeps
            // paging, while offset 40 with 10 broadcasts reaches 50, which is not below 50, so
            // paging stops.
            if (response.getOffset() + broadcasts.size() < response.getTotalResults()) {
                offset += broadcasts.size();
                hasMoreResults = true;
            } else {
                hasMoreResults = false;
            }

            resultsList.setVisibility(View.VISIBLE);
        } else {
            resultsList.setVisibility(View.GONE);

            // With zero results, the message depends on whether any comeback channel is available
            // at the current time in seconds.
            List<Channel> channels = ((SunriseTvApplication) getActivity().getApplication()).getChannels();
            long availableChannelTime = TimeUtils.getCurrentTimeMillis(getActivity()) / 1000;
            int textRes;
            if (CatchupHelper.hasComeBackChannel(channels, availableChannelTime)) {
                textRes = R.string.comeback_tv_discover_noresults;
            } else {
                textRes = R.string.comeback_tv_discover_noresults_nocbtv;
            }
            noResultsView.setVisibility(View.VISIBLE);
            noResultsView.setText(textRes);
        }
    }

    @Override
    protected void hideState(ResponseBase result) {
        // Clearing the flag lets scrolling retry; only a failed first page shows the error, and a
        // failed later page leaves the loaded list in place.
        loadingMore = false;
        if (offset == 0) {
            showBackendError(result);
        }
    }

    @Override
    protected void reloadContent() {
        // Reloads start over from the first page and clear the inherited error flag before
        // requesting.
        hasErrorState = false;
        offset = 0;
        noResultsView.setVisibility(View.GONE);
        loadRecommendations();
    }

    @Override
    public void onItemClick(BroadcastInfo broadcast, boolean scheduledRecording) {
        // Only the IDs are forwarded to the host activity; scheduledRecording is not used.
        callback.onBroadcastSelected(broadcast.getBroadcastId(), broadcast.getChannelId());
    }

    private void loadRecommendations() {
        // Progress is hidden again right away in the empty-channel branch, because no request
        // follows.
        progressListener.showContent();
        if (selectedChannelIds.isEmpty()) {
            resultsList.setVisibility(View.GONE);
            noResultsView.setVisibility(View.VISIBLE);
            noResultsView.setText(R.string.comeback_tv_discover_noresults_nocbtv);
            progressListener.hideContent();
        } else {
            // The URL carries the time value, genres, channel IDs and current offset, so each page
            // differs only by offset.
            String url = Prefs.requireInstance().getFcpReplayUrl(maxResults, Arrays.asList(genres), selectedChannelIds, offset);

            ApiRequestTask request = new ApiRequestTask<ReplayRecommendationResponse>(getActivity(), url, ReplayRecommendationResponse.class, this);
            RequestHeaders headers = new RequestHeaders();
            // Both pairing and auth tokens are attached to every recommendation request.
            headers.withPairingToken();
            headers.withAuthToken();
            request.addHeaders(headers.getHeaders());
            request.execute(new Boolean[0]);

            // Set only when a request was actually started, so the empty-channel branch never
            // blocks paging.
            loadingMore = true;
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // The adapter exists only after the first successful load, so earlier connection changes
        // are ignored.
        if (resultsAdapter != null) {
            resultsAdapter.setSelectAll(connected);
        }
    }

    @Override
    public String getTrackablePageName() {
        return "ComeBack_TV_Agent_Results";
    }

    /**
     * The remaining listener callbacks are deliberately empty; only onConnectionChanged affects
     * this screen.
     */
    @Override
    public void onReady() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onDeviceState(String macAddress, DeviceState deviceState) {
    }

    @Override
    public void onStopped(String macAddress, StoppedState stoppedState) {
    }

    @Override
    public void onDeviceAvailability(String mac, boolean available) {
    }

    @Override
    public void onPresence(List<SetTopBoxPresence> presences) {
    }

    @Override
    public void onStbPower(boolean state) {
    }
}
