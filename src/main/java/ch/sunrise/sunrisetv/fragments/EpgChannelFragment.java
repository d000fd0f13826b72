/*
 * Lists one channel's programme guide for one day in a RecyclerView, fetched with Retrofit from
 * the injected repository. Arguments give the channel id and date; onActivityCreated starts the
 * load, and onResponse fills the adapter and scrolls to the broadcast at the selected time. When
 * scrolling stops, the start time of the top item goes to the parent fragment, and setSelectedDate
 * either just scrolls or reloads when the guide day changes. The host activity must act as both
 * LoadingListener and BroadcastListener, and the parent fragment must be a TimeChangeListener,
 * otherwise onAttach throws.
 */
package ch.sunrise.sunrisetv.fragments;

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
import ch.sunrise.sunrisetv.activities.LoadingListener;
import ch.sunrise.sunrisetv.adapters.BroadcastListAdapter;
import ch.sunrise.sunrisetv.adapters.EpgAdapter;
import ch.sunrise.sunrisetv.adapters.ScrollRefreshHandler;
import ch.sunrise.sunrisetv.adapters.TopSnapLinearLayoutManager;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.model.EPGChannelData;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset;
import ch.sunrise.sunrisetv.prefs.ErrorResolver;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presents the EPG for a selected channel
 */
public class EpgChannelFragment extends Fragment implements Callback<EPGChannelData>, BroadcastListAdapter.OnItemActionListener, View.OnClickListener {

    /**
     * Bundle keys read back in onActivityCreated.
     */
    private static final String KEY_CHANNEL_ID = "ch.sunrise.sunrisetv.EXTRA_CHANNEL_ID";
    private static final String KEY_DATE = "ch.sunrise.sunrisetv.EXTRA_SELECTED_DATE";

    /**
     * Filled by the application component in onCreate, before any load starts.
     */
    @Inject
    CellularRepository apiService;

    private View statusArea;
    private TextView statusText;
    private TimeChangeListener timeListener;

    protected LoadingListener statusListener;
    private BroadcastListener hostActivity;

    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView recyclerView;
    private EpgAdapter adapter;

    /**
     * Created with the view and nulled in onDestroyView; onPause and onResume check it for null.
     */
    private ScrollRefreshHandler scrollHelper;
    /**
     * Stops onResume from posting a second delayed refresh while one is still pending.
     */
    private boolean scrollScheduled;

    private String channelId;
    private DateTime selectedDate;

    /**
     * Receives times in milliseconds.
     */
    public interface TimeChangeListener {
        void onTimeChanged(long selectedTime);
    }

    /**
     * The date is stored as a Serializable; a missing date falls back to now when the arguments
     * are read.
     */
    public static Fragment newInstance(Context context, String channelId, DateTime selectedDate) {
        Bundle args = new Bundle();
        args.putString(KEY_CHANNEL_ID, channelId);
        args.putSerializable(KEY_DATE, selectedDate);
        return Fragment.instantiate(context, EpgChannelFragment.class.getName(), args);
    }

    /**
     * The host's loading view and this fragment's error area are both reset before the request, so
     * a retry after an error shows the list again; the result arrives in onResponse or onFailure.
     */
    private void loadEpg() {
        statusListener.showContent();
        showContent();
        apiService.fetchEpgChannelDate(channelId, selectedDate).enqueue(this);
    }

    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        statusArea.setVisibility(View.GONE);
    }

    /**
     * ErrorResolver maps the failed response to a message resource.
     */
    private void showError(Response<EPGChannelData> response) {
        final int errorMessageRes = ErrorResolver.getErrorMessageRes(response, getContext());
        showStatus(errorMessageRes);
    }

    /**
     * The list and the status area are mutually exclusive, and the status area holds the reload
     * button.
     */
    private void showStatus(int messageRes) {
        recyclerView.setVisibility(View.GONE);
        statusArea.setVisibility(View.VISIBLE);
        statusText.setText(messageRes);
    }

    /**
     * Runs after onViewCreated, so the views used by loadEpg already exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        selectedDate = (DateTime) args.getSerializable(KEY_DATE);

        if (selectedDate == null) {
            selectedDate = new DateTime();
        }

        // A missing channel id becomes an empty string rather than null.
        channelId = args.getString(KEY_CHANNEL_ID, "");
        loadEpg();
    }

    /**
     * Each cast throws with a message naming the interface the host or parent fails to implement.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            timeListener = (TimeChangeListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().getClass().getSimpleName() + " must implement " + TimeChangeListener.class.getSimpleName());
        }

        try {
            hostActivity = (BroadcastListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement " + BroadcastListener.class.getSimpleName());
        }

        try {
            statusListener = (LoadingListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement " + LoadingListener.class.getSimpleName());
        }
    }

    /**
     * The only click target is the reload button in the status area, so a click retries the fetch.
     */
    @Override
    public void onClick(View v) {
        loadEpg();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SunriseTvApplication.getAppComponent().inject(this);

        // Built here, before onViewCreated, so the same instance can be added, removed and
        // re-added later.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reports only once scrolling has settled, not for every intermediate position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstCompletelyVisibleItemPosition = llm.findFirstCompletelyVisibleItemPosition();

                    // When no item is fully visible, for example one taller than the list, the
                    // first partly visible item is used instead.
                    if (firstCompletelyVisibleItemPosition == RecyclerView.NO_POSITION) {
                        firstCompletelyVisibleItemPosition = llm.findFirstVisibleItemPosition();
                    }

                    if (firstCompletelyVisibleItemPosition != RecyclerView.NO_POSITION) {
                        EpgChannelAsset asset = adapter.getItems().get(firstCompletelyVisibleItemPosition);
                        // Start times are in seconds and are converted to milliseconds: a start
                        // time of 1,500,000,000 is reported as 1,500,000,000,000.
                        timeListener.onTimeChanged(1000L * asset.getStartTime());
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_epg_channel, container, false);
    }

    /**
     * Removes every scroll listener, including the temporary one from scrollToCurrentTime, so none
     * outlives the view.
     */
    @Override
    public void onDestroyView() {
        recyclerView.clearOnScrollListeners();
        scrollHelper = null;
        super.onDestroyView();
    }

    /**
     * Network or parse failure shows a general error, while server error responses go through
     * showError.
     */
    @Override
    public void onFailure(Call<EPGChannelData> call, Throwable t) {
        statusListener.hideContent();
        showStatus(R.string.meta_general_error);
    }

    /**
     * Drops any pending refresh message so none fires while paused; onResume then posts a new one.
     */
    @Override
    public void onPause() {
        if (scrollHelper != null) {
            scrollHelper.removeCallbacksAndMessages(null);
            scrollScheduled = false;
        }

        super.onPause();
    }

    /**
     * Both outcomes hide the host's loading indicator before updating this fragment.
     */
    @Override
    public void onResponse(Call<EPGChannelData> call, Response<EPGChannelData> response) {
        statusListener.hideContent();
        if (response.isSuccessful()) {
            ArrayList<EpgChannelAsset> props = response.body().getChannelData();
            adapter.setItems(props);
            // Scrolling happens only after the items are set, because the index is looked up in
            // the new data.
            scrollToCurrentTime(props);
        } else {
            showError(response);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (scrollHelper != null && !scrollScheduled) {
            // Message 1 is delayed by the handler's own refresh interval.
            scrollHelper.sendEmptyMessageDelayed(1, ScrollRefreshHandler.refreshIntervalMs);
        }
    }

    @Override
    public void onStop() {
        // Sets the host back to loading, so the next start begins in that state.
        statusListener.setLoading(true);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.epg_channel_status_reload_btn).setOnClickListener(this);

        statusArea = view.findViewById(R.id.epg_channel_status_area_ll);
        statusText = (TextView) view.findViewById(R.id.epg_channel_status_message_tv);
        Map<String, Boolean> ottAvailability = ((SunriseTvApplication) getActivity().getApplication()).getOttAvailability();

        // Items are set later through setItems once the fetch returns; the adapter starts with an
        // empty list.
        recyclerView = (RecyclerView) view.findViewById(R.id.epg_channel_rv);
        recyclerView.setLayoutManager(new TopSnapLinearLayoutManager(getContext()));

        adapter = new EpgAdapter(getContext(), new ArrayList<>(), ottAvailability);
        adapter.setOnItemActionListener(this);
        recyclerView.setAdapter(adapter);

        // The refresh handler is bound to this RecyclerView and is recreated with each new view.
        scrollHelper = new ScrollRefreshHandler(recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * The broadcast index comes from the selected date's milliseconds, and how the list moves
     * depends on whether the fragment is visible to the user.
     */
    private void scrollToCurrentTime(List<EpgChannelAsset> data) {
        int index = CatchupHelper.findBroadcastIndex(selectedDate.getMillis(), data);

        // While the smooth scroll runs, the time listener is detached so passing positions are not
        // reported back to the parent.
        if (getUserVisibleHint()) {
            // re-attach the scroll listener only after the smooth scroll has settled
            recyclerView.removeOnScrollListener(scrollListener);
            // One-shot listener: at the first idle state it removes itself and restores the normal
            // listener, which then reports the final position.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        recyclerView.removeOnScrollListener(this);
                        recyclerView.addOnScrollListener(scrollListener);
                    }
                }
            });
            // Off-screen fragments instead jump straight to the index, putting that item at the
            // top with no animation.
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, index);
        } else {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
        }
    }

    /**
     * The checked flag is passed to the host as the new reminder state for that broadcast.
     */
    @Override
    public void onItemClick(BroadcastInfo broadcastInfo, boolean checked) {
        hostActivity.onBroadcastReminderChanged(broadcastInfo.getBroadcastId(), broadcastInfo.getChannelId(), checked);
    }

    /**
     * Days are compared with the EPG start hour from Prefs as the day boundary rather than
     * midnight.
     */
    public void setSelectedDate(DateTime newDate) {
        int hour = Prefs.requireInstance().getEpgStartHour();
        // Compared against the old date, so this must run before selectedDate is replaced.
        boolean sameDay = TimeUtils.isSameEpgDay(newDate, selectedDate, hour);
        selectedDate = newDate;

        // The adapter's own item list, so clearing it below empties the adapter too.
        List<EpgChannelAsset> data = adapter.getItems();
        if (sameDay) {
            scrollToCurrentTime(data);
        } else {
            // The size is taken before clear, because after it the removal notice would cover zero
            // items.
            int dataSize = data.size();
            data.clear();
            adapter.notifyItemRangeRemoved(0, dataSize);
            loadEpg();
        }
    }
}
