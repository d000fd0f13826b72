/*
 * Shows the user's recordings in three tabs (recorded, scheduled, archived), loading them page by
 * page from the backend and deleting rows that are swiped away. selectTab and onSortTypeSelected
 * reset state and call loadRecordings, which either follows the last response's next link or
 * requests the first page for the current tab and sort. onLoadSuccess then fills the adapter,
 * calling replaceBroadcasts on a first load or after a sort change and addBroadcasts otherwise. A
 * scroll listener asks for the next page near the end of the list, and a Handler refreshes the
 * adapter every ten seconds while the fragment is resumed. The XMPP callbacks tell the adapter
 * whether a set-top box is paired, and results from the detail screens are applied to the adapter
 * without a reload.
 */
package ch.sunrise.sunrisetv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.BaseSunriseActivity;
import ch.sunrise.sunrisetv.activities.BroadcastListener;
import ch.sunrise.sunrisetv.activities.DetailActivity;
import ch.sunrise.sunrisetv.activities.LiveTvNavigator;
import ch.sunrise.sunrisetv.activities.PvrSortListener;
import ch.sunrise.sunrisetv.activities.RecordingGroupDetailActivity;
import ch.sunrise.sunrisetv.adapters.RecordingRemovalAdapter;
import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;
import ch.sunrise.sunrisetv.model.Broadcast;
import ch.sunrise.sunrisetv.model.PvrDeleteAsset;
import ch.sunrise.sunrisetv.model.PvrResponse;
import ch.sunrise.sunrisetv.model.RecordingDeleteResponse;
import ch.sunrise.sunrisetv.model.RecordingType;
import ch.sunrise.sunrisetv.model.SetTopBoxPresence;
import ch.sunrise.sunrisetv.model.enums.PvrSortType;
import ch.sunrise.sunrisetv.model.header.QuotaHeaderModel;
import ch.sunrise.sunrisetv.model.interfaces.RecordingRemover;
import ch.sunrise.sunrisetv.model.manual.Navigation;
import ch.sunrise.sunrisetv.model.xmpp.DeviceState;
import ch.sunrise.sunrisetv.model.xmpp.StoppedState;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.requests.AuthorizedRequestTask;
import ch.sunrise.sunrisetv.service.ServiceAccessor;
import ch.sunrise.sunrisetv.service.XmppService;
import ch.sunrise.sunrisetv.views.swipe.SwipeBackgroundDecoration;
import ch.sunrise.sunrisetv.views.swipe.SwipeToDeleteCallback;

import de.obvovan.lib.backend.response.ResponseBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

import retrofit2.Response;

import rx.schedulers.Schedulers;

/**
 * This is the main fragment to show recorded, scheduled and archived recordings.
 *
 */
public class RecordingsFragment extends BaseContentFragment
        implements View.OnClickListener, XmppService.XmppListener, PvrSortListener, RecordingRemover {

    private LiveTvNavigator navigationListener2;
    private PvrResponse pvrResponse;
    /**
     * Holds the size of the last received page when that page had a next link, and 0 otherwise.
     * loadRecordings zeroes it before each request, so the scroll listener, which needs it above
     * 0, asks for at most one further page per response.
     */
    private int loadedCount;
    // Current sorting state.
    private PvrSortType sortType;
    /**
     * The selected tab, read from the arguments in onCreate and changed in onClick. It chooses the
     * request URL and the empty-state texts, and it is passed to the adapter as context.
     */
    private RecordingType recordingType;
    // We keep the last tracked screen to avoid tracking the same screen view repeatedly.
    private RecordingType trackedType;
    // flag to decide if a reload is triggered by a sort change.
    private boolean sortChanged = false;
    // true for the first request in every category.
    private boolean firstPage = true;
    private CompositeSubscription subscriptions = new CompositeSubscription();  // for the remove request
    /**
     * Each message 1 posts the next one 10 seconds later, so once onResume starts it the loop runs
     * until onPause removes all its messages. The adapter is held only weakly; a cleared reference
     * or an empty adapter just skips that tick.
     */
    private static class AdapterRefreshHandler extends Handler {
        final WeakReference<RecordingRemovalAdapter> adapterRef;

        AdapterRefreshHandler(RecordingRemovalAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // refresh the list every 10s
                RecordingRemovalAdapter adapter = adapterRef.get();
                if (adapter != null && adapter.getItemCount() > 0) {
                    adapter.refresh();
                }
                sendEmptyMessageDelayed(1, 1000 * 10);
            }
        }
    }

    // Controls (buttons)
    private View recordedButton;
    private View scheduledButton;
    private View archivedButton;
    private View optionsButton;         // sort option dialog
    private TextView sortingView;       // sort label

    // the list
    private RecyclerView recyclerView;
    private RecordingRemovalAdapter adapter;

    // status of having no recordings
    private View emptyView;
    private TextView emptyTitleView;
    private TextView emptyTextView;
    private TextView emptyButton;

    private ServiceAccessor xmppServiceProvider;

    /**
     * Created together with the adapter in createContentView; onPause and onResume dereference it
     * without a null check.
     */
    private AdapterRefreshHandler refreshHandler;

    public static Fragment newInstance() {
        // A null type makes create fall back to RECORDED.
        return create(null);
    }

    @Inject
    NetStreamIdentityBrokerRepository netStreamRepository;

    @Inject
    Prefs pvrRepository;



    @Override
    protected void initTasks() {
        super.initTasks();
        // Adds a request task typed to PvrResponse, with this fragment passed in, after the tasks
        // the base class registers.
        addTask(new AuthorizedRequestTask<>(getActivity(), null, PvrResponse.class, this));
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Passes true as the first argument, like onReady does; onLoadSuccess passes false.
        adapter.updateSelection(true, connected);
    }

    @Override
    public boolean isRemovingPossible() {
        // False only while a load is running and no response is held. That is the case while the
        // first page of a freshly selected tab loads, because selectTab clears pvrResponse.
        return !isLoading || pvrResponse != null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Triggers the first load: selectTab marks the tab button, tracks the screen, clears
        // pvrResponse and requests the first page for the type read in onCreate.
        selectTab(recordingType);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results that carry data are handled. Request code 1021 comes from
        // openBroadcastDetail and 1031 from openGroupDetail.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1021:
                    long broadcastId = data.getLongExtra("broadcast_id", 0L);
                    boolean deleted = data.getBooleanExtra("deleted", false);
                    if (deleted && broadcastId != 0L) {
                        // it's just not in the list anymore
                        adapter.removeByBroadcastId(broadcastId);
                    }
                    break;

                case 1031:
                    long planId = data.getLongExtra("group_id", 0L);
                    int deletedItems = data.getIntExtra("items_deleted", 0);
                    // A group result passes the number of deleted episodes for its plan id to the
                    // adapter; a zero id or a zero count is ignored.
                    if (planId != 0L && deletedItems != 0) {
                        adapter.reduceEpisodeCount(planId, deletedItems);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both LiveTvNavigator and ServiceAccessor, otherwise
        // attaching fails with a ClassCastException.
        try {
            navigationListener2 = (LiveTvNavigator)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + LiveTvNavigator.class.getSimpleName() + " and " + BroadcastListener.class.getSimpleName());
        }

        // request communication data from the parent
        try {
            xmppServiceProvider = (ServiceAccessor)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + ServiceAccessor.class.getSimpleName());
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab button sets the type and firstPage before selectTab, so that loadRecordings
        // clears the adapter for the new tab. Any other view with a broadcast tag opens a detail
        // screen: the group screen when the broadcast type is "group", the single-broadcast screen
        // otherwise.
        switch (v.getId()) {
            case R.id.recordings_recorded_btn:
                recordingType = RecordingType.RECORDED;
                firstPage = true;
                selectTab(recordingType);
                break;

            case R.id.recordings_scheduled_btn:
                recordingType = RecordingType.SCHEDULED;
                firstPage = true;
                selectTab(recordingType);
                break;

            case R.id.recordings_archived_btn:
                recordingType = RecordingType.ARCHIVED;
                firstPage = true;
                selectTab(recordingType);
                break;

            case R.id.recordings_options_btn:
                // Disable button to prevent double-clicks.
                optionsButton.setClickable(false);
                RecordingsSortDialogFragment sortDialog = RecordingsSortDialogFragment.newInstance();
                // The dialog reports back through onSortTypeSelected and onDismiss, and onDismiss
                // makes the options button clickable again.
                sortDialog.setListener(this);
                sortDialog.show(getFragmentManager(), RecordingsSortDialogFragment.class.getSimpleName());
                break;

            case R.id.recordings_empty_btn:
                // open the TV guide
                navigationListener2.navigateTo(Navigation.NAVIGATION_ITEM_TVGUIDE, true);
                break;

            default:
                Object bcTag = v.getTag(R.id.tag_broadcast);
                if (bcTag != null) {
                    Broadcast broadcast = (Broadcast)bcTag;
                    if ("group".equals(broadcast.getType())) {
                        openGroupDetail(broadcast.getPlanId(), recordingType, broadcast.getTitle());
                    } else {
                                    openBroadcastDetail(broadcast.getBroadcastId(), broadcast.getChannelId(), broadcast.isWasOttAvailable());
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inject dependencies
        SunriseTvApplication.getAppComponent().inject(this);
        // read fragment arguments
        Bundle args = getArguments();
        // The sort type comes from Prefs, where onSortTypeSelected stores it, so the choice
        // outlives this fragment. The tab type comes from the arguments set by create.
        sortType = pvrRepository.getPvrSortType();
        recordingType = (RecordingType)args.getSerializable("RecordingsFragment.EXTRA_SELECTED_RECORDING_TYPE");
    }

    @Override
    public void onDestroyView() {
        // Only the reference is dropped here; onPause has already removed the handler's pending
        // messages.
        refreshHandler = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss() {
        optionsButton.setClickable(true);
    }

    @Override
    public void onPause() {
        // Stops the ten-second refresh loop, and stops listening to the XMPP service if one is
        // available.
        refreshHandler.removeCallbacksAndMessages(null);

        if (xmppServiceProvider.getService() != null) {
            xmppServiceProvider.getService().removeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the refresh loop, whose first tick comes 10 seconds after resuming.
        refreshHandler.sendEmptyMessageDelayed(1, 1000 * 10);

        if (xmppServiceProvider.getService() != null) {
            xmppServiceProvider.getService().addListener(this);
        }
    }

    @Override
    public void onStop() {
        // Clear pending removals in the adapter.
        adapter.clearPending();
        // cancel pending delete requests
        subscriptions.clear();

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Apply swipe-to-delete functionality to the list.
        SwipeToDeleteCallback callback = new SwipeToDeleteCallback(getActivity(), adapter,
                Collections.singletonList(0));
        // Relies on recyclerView and adapter having been assigned in createContentView. The swipe
        // callback and the item decoration both work on that same list.
        new android.support.v7.widget.helper.ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new SwipeBackgroundDecoration(getActivity()));
    }

    @Override
    public void sendRemoveRequest(Broadcast broadcast) {
        // Builds the delete URL from the recording id and hands the Rx call to
        // handleDeleteResponse, which subscribes to it. showContent runs right after subscribing,
        // and hideContent runs later when the result arrives.
        String url = pvrRepository.getPvrRecordingsBroadcastUrl(broadcast.getRecordingId());
        handleDeleteResponse(netStreamRepository.deletePvrRecording(url), broadcast);  
        progressListener.showContent();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Special handling in phone mode:
        // we want to achieve a 'drill-down' effect here too.
        if (!isTablet) {
            // On phones, detail screens open with the push_left animations; on tablets the default
            // transition is used. openGroupDetail and openBroadcastDetail both go through this
            // override.
            ActivityOptionsCompat opts = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                    R.anim.push_left_in, R.anim.push_left_out);
            startActivityForResult(intent, requestCode, opts.toBundle());
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    //--------------------------------------------------------------------------------------------------
    // XmppService.XmppListener methods
    //--------------------------------------------------------------------------------------------------

    @Override
    public void onReady() {
        // Once the service is ready, the adapter learns whether a box is paired. The service is
        // dereferenced here without a null check.
        adapter.updateSelection(true, xmppServiceProvider.getService().isBoxPaired());
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onDeviceState(String deviceId, DeviceState state) {
    }

    @Override
    public void onStopped(String deviceId, StoppedState state) {
    }

    @Override
    public void onDeviceAvailability(String statusGuid, boolean available) {
    }

    @Override
    public void onPresence(List<SetTopBoxPresence> boxStates) {
    }

    @Override
    public void onStbPower(boolean on) {
    }

    //--------------------------------------------------------------------------------------------------
    // BaseContentFragment abstract / protected  methods
    //--------------------------------------------------------------------------------------------------

    @Override
    protected void hideState(ResponseBase response) {
        showBackendError(response);
        // Clearing the flag after an error means a later successful response goes to addBroadcasts
        // instead of replacing the list, unless pvrResponse is still null.
        sortChanged = false;
    }

    @Override
    protected void onLoadSuccess(ResponseBase response) {
        // Read before pvrResponse is overwritten. It is true right after selectTab cleared the
        // field, and it decides below between replacing and adding broadcasts.
        boolean firstTimeLoad = pvrResponse == null;
        pvrResponse = (PvrResponse)response;

        // pvrResponse has already been replaced by this response, even on this error path.
        if (!response.isRequestSuccess() || pvrResponse.getQuota() == null) {
            showBackendError(response);
            return;
        }

        // We're not linking to the request paging protocol here - REST link can be read from the "next" entry.
        if (TextUtils.isEmpty(pvrResponse.getNext())) {
            loadedCount = 0;
        } else {
            loadedCount = pvrResponse.getBroadcasts().size();
        }
        adapter.clear();
        // The empty state appears only when the page has no broadcasts and the adapter, checked
        // after clear, holds no items.
        if ((pvrResponse.getBroadcasts() == null || pvrResponse.getBroadcasts().size() == 0)
                && adapter.getItemCount() == 0) {
            showEmptyState();
            return;
        }
        // PVR has content...
        if (adapter.getItemCount() == 0) {
            // ... and is in empty mode
            showRecordings();
        }

        // Show information about what's used and what's left
        adapter.addHeader(new QuotaHeaderModel(2, pvrResponse.getQuota()));

        // Give the adapter updated info on recording type ('context data')
        adapter.setRecordingType(recordingType);
        // Pass on current playback connection state
        boolean boxIsPaired = (xmppServiceProvider.getService() != null && xmppServiceProvider.getService().isBoxPaired());
        adapter.updateSelection(false, boxIsPaired);

        // The copy is filtered while the original list is iterated, so removing entries does not
        // disturb the loop.
        ArrayList<Broadcast> broadcasts = new ArrayList<>(pvrResponse.getBroadcasts());
        // filter out recordings that were not available over OTT, unless the box is paired.
        if (!boxIsPaired && hasValidSession()) {
            for (Broadcast b : pvrResponse.getBroadcasts()) {
                if (!b.isWasOttAvailable())
                    broadcasts.remove(b);
            }
        }
        // The list is replaced on the first page of a tab or after a sort change, and the flag is
        // then cleared; later pages go to addBroadcasts.
        if (firstTimeLoad || sortChanged) {
            adapter.replaceBroadcasts(broadcasts);
            sortChanged = false;
        } else {
            adapter.addBroadcasts(broadcasts);
        }
        adapter.refresh();
    }

    //--------------------------------------------------------------------------------------------------
    // fragment life cycle and creation methods and methods for other components
    //--------------------------------------------------------------------------------------------------

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recordings, container, false);

        recordedButton = view.findViewById(R.id.recordings_recorded_btn);
        recordedButton.setOnClickListener(this);
        scheduledButton = view.findViewById(R.id.recordings_scheduled_btn);
        scheduledButton.setOnClickListener(this);
        View archivedDivider = view.findViewById(R.id.recordings_archived_divider);
        archivedButton = view.findViewById(R.id.recordings_archived_btn);
        archivedButton.setOnClickListener(this);

        // list area
        recyclerView = (RecyclerView) view.findViewById(R.id.recordings_result_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Children without an adapter position (negative) or beyond the item count get no
                // offsets. Only rows of view type 2 get list_item_padding on both sides.
                int adapterPos = parent.getChildAdapterPosition(view);
                if (adapterPos < 0) {
                    return;
                }
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapterPos >= adapter.getItemCount()) {
                    return;
                }
                if (2 == adapter.getItemViewType(adapterPos)) {
                    // Provide some left and right padding for items of view type 2
                    int padding = getResources().getDimensionPixelSize(R.dimen.list_item_padding);
                    outRect.left = outRect.right = padding;
                }
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
        // The list stays hidden until a response with content calls showRecordings.
        recyclerView.setVisibility(View.GONE);

        // sort options
        optionsButton = view.findViewById(R.id.recordings_options_btn);
        optionsButton.setOnClickListener(this);
        sortingView = (TextView)view.findViewById(R.id.recordings_sorting);
        updateSortLabel();

        adapter = new RecordingRemovalAdapter(getActivity(), false, this, this);
        recyclerView.setAdapter(adapter);

        // The "nothing here" view.
        emptyView = view.findViewById(R.id.recordings_empty_all_ll);
        emptyView.setVisibility(View.GONE);
        emptyTitleView = (TextView)view.findViewById(R.id.recordings_empty_title_ft);
        emptyTextView = (TextView)view.findViewById(R.id.recordings_empty_text_ft);
        emptyButton = (TextView)view.findViewById(R.id.recordings_empty_btn);
        emptyButton.setOnClickListener(this);

        // On tablets, apply side margins to the container of the empty view.
        if (isTablet) {
            View infoContainer = view.findViewById(R.id.recordings_empty_info_ll);
            int marginW = DisplayUtils.getSidePaddingPx(getActivity());
            DisplayUtils.setMargins(infoContainer, marginW, -1, marginW, -1);
        }

        // handle archived recordings visibility
        if (SunriseTvApplication.getSubscriptionInfo().getUserCapabilities().getNprvArchiveLimit() <= 0) {
            // let's make this dependent on the return of the archiving capability
            archivedDivider.setVisibility(View.GONE);
            archivedButton.setVisibility(View.GONE);
        } else {
            archivedDivider.setVisibility(View.VISIBLE);
            archivedButton.setVisibility(View.VISIBLE);
        }

        // The handler is created here with the adapter, but the refresh loop only starts in
        // onResume.
        refreshHandler = new AdapterRefreshHandler(adapter);

        return view;
    }

    /**
     * Track a screen view. If the same category is selected multiple times in a row,
     * only the first one is tracked.
     *
     * @param recordingType The selected recording type (new, archived, scheduled?)
     */
    private void trackScreen(RecordingType recordingType) {
        // trackedType survives tab switches. Recorded, then scheduled, then recorded again tracks
        // all three views, while re-tapping the current tab tracks nothing.
        if (trackedType == recordingType) {
            // No need to track.
            return;
        }
        trackedType = recordingType;

        SunriseTvApplication app = (SunriseTvApplication)getActivity().getApplication();
        AnalyticsTracker trackingInstance = app.getAnalytics();

        switch (recordingType) {
            case RECORDED:
                trackingInstance.trackScreen("Recordings_New");
                break;

            case SCHEDULED:
                trackingInstance.trackScreen("Recordings_Scheduled");
                break;

            case ARCHIVED:
                trackingInstance.trackScreen("Recordings_Archived");
                break;
        }
    }

    /**
     * Creates the fragment with the given initial recording type.
     *
     * @param type The selected view mode
     * @return A fragment preset to the correct initial selection
     */
    public static Fragment create(RecordingType type) {
        Fragment fragment = new RecordingsFragment();

        Bundle args = new Bundle();
        // Falling back to RECORDED guarantees that onCreate finds a type under this key.
        args.putSerializable("RecordingsFragment.EXTRA_SELECTED_RECORDING_TYPE", null != type ? type : RecordingType.RECORDED);
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // visibleItemCount is the last visible position minus the first, one less than the
            // rows shown. For example, first 30, last 36 and total 40 give a count of 6, and since
            // 36 > 40 - 6 a load starts. Because loadRecordings zeroes loadedCount, later scroll
            // events don't repeat the request before the next response arrives.
            super.onScrolled(recyclerView, dx, dy);
            // there is no lambda way to create/access this :/
            LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            int firstVisibleItem, visibleItemCount, totalItemCount;
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            visibleItemCount = layoutManager.findLastVisibleItemPosition() - firstVisibleItem;
            totalItemCount = recyclerView.getAdapter().getItemCount();
            if (loadedCount > 0 && visibleItemCount > 0 && visibleItemCount < totalItemCount &&
                    firstVisibleItem + visibleItemCount > totalItemCount - visibleItemCount) {
                loadRecordings();
            }
        }
    };

    /**
     * Zeroes loadedCount first, so the scroll listener cannot fire again while this request runs.
     * With a held response and no pending sort change it follows the next link, and does nothing
     * if there is none. Otherwise (a new tab through selectTab, or a sort change) it requests the
     * first page for the current type and sort.
     */
    private void loadRecordings() {
        loadedCount = 0;

        if (pvrResponse != null && !sortChanged) {
            // start next page if we have a watch list and there is a next link present.
            String next = pvrResponse.getNext();
            if (!TextUtils.isEmpty(next)) {
                callServiceForPath(true, PvrResponse.class, next);
            }
        } else {
            // new recording type selected..
            if (firstPage) {
                adapter.replaceBroadcasts((List<Broadcast>)null);
            }
            // Cleared after use, so a later first-page request in the same tab doesn't empty the
            // adapter. Tab clicks and sort changes set it again.
            firstPage = false;
            // ...or sorting changed
            adapter.refresh();
            callServiceForPath(true, PvrResponse.class, pvrRepository.getPvrUrl(recordingType, sortType, true));
        }
    }

    /**
     * Only the archived tab hides the empty button; on the other tabs that button opens the TV
     * guide through onClick.
     */
    private void showEmptyState() {
        // Case of no recordings. Let's show something useful instead of a blank list.

        // Hide the list...
        recyclerView.setVisibility(View.GONE);
        // ... and show the 'nothing here' view.
        emptyView.setVisibility(View.VISIBLE);

        // ..and modify its content based on current tab.
        switch (recordingType) {
            case RECORDED:
                emptyTitleView.setText(getString(R.string.recording_empty_title_recorded));
                emptyTextView.setText(getString(R.string.recording_empty_text_recorded));
                emptyButton.setVisibility(View.VISIBLE);
                break;

            case SCHEDULED:
                emptyTitleView.setText(getString(R.string.recording_empty_title_scheduled));
                emptyTextView.setText(getString(R.string.recording_empty_text_scheduled));
                emptyButton.setVisibility(View.VISIBLE);
                break;

            case ARCHIVED:
                emptyTitleView.setText(getString(R.string.recording_empty_title_archived));
                emptyTextView.setText(getString(R.string.recording_empty_text_archived));
                emptyButton.setVisibility(View.GONE);
                break;
        }
    }

    private void showRecordings() {
        // Show the list...
        recyclerView.setVisibility(View.VISIBLE);
        // ... and hide the the 'nothing here' view.
        emptyView.setVisibility(View.GONE);
    }

    private void updateSortLabel() {
        // Update the label of the sort button.
        if (sortType == PvrSortType.DEFAULT)
            sortingView.setText(R.string.recording_options_sorted_by_date);
        else
            sortingView.setText(R.string.recording_options_sorted_by_title);
    }

    private void selectTab(RecordingType type) {
        recordedButton.setSelected(type == RecordingType.RECORDED);
        scheduledButton.setSelected(type == RecordingType.SCHEDULED);
        archivedButton.setSelected(type == RecordingType.ARCHIVED);
        trackScreen(type);

        // reset the response so the first page of the new selection is requested
        pvrResponse = null;
        loadRecordings();
    }

    /**
     * The series id is sent as the plan id extra and the type as its enum name. The 1031 result
     * returns the group id and the deleted count to onActivityResult.
     */
    private void openGroupDetail(long seriesId, RecordingType recordingType, String title) {
        Intent detailIntent = new Intent(getActivity(), RecordingGroupDetailActivity.class);
        detailIntent.putExtra("RecordingGroupDetailActivity.plan_id", seriesId);
        detailIntent.putExtra("RecordingGroupDetailActivity.broadcast_title", title);
        detailIntent.putExtra("RecordingGroupDetailActivity.recording_Type", recordingType.name());
        startActivityForResult(detailIntent, 1031);
    }

    /**
     * The 1021 result returns broadcast_id and a deleted flag to onActivityResult.
     */
    private void openBroadcastDetail(long broadcastId, String channelId, boolean ottAvailable) {
        Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
        detailIntent.putExtra("broadcast_id", broadcastId);
        detailIntent.putExtra("ott_available", ottAvailable);
        detailIntent.putExtra("channel_id", channelId);
        startActivityForResult(detailIntent, 1021);
    }

    //--------------------------------------------------------------------------------------------------
    // Sorting and delete response handling
    //--------------------------------------------------------------------------------------------------

    @Override
    public void onSortTypeSelected(PvrSortType type) {
        // Only ALPHABETICAL and DEFAULT are written to Prefs, while the in-memory sort type below
        // is set for any value.
        switch (type) {
            case ALPHABETICAL:
                    pvrRepository.setPvrSortType(type);
                break;

            case DEFAULT:
                    pvrRepository.setPvrSortType(type);
                break;
        }
        sortType = type;
        // Setting sortChanged makes loadRecordings request the first page with the new sort, and
        // makes onLoadSuccess replace the list instead of adding to it.
        sortChanged = true;
        updateSortLabel();
        firstPage = true;
        loadRecordings();
    }

    private void handleDeleteResponse(rx.Observable<Response<PvrDeleteAsset>> call, Broadcast broadcast) {
        // Each HTTP response, or any upstream error through onErrorReturn, becomes a
        // RecordingDeleteResponse carrying the broadcast. A failed request therefore ends in
        // onNext with a null response instead of reaching onError. The request runs on the IO
        // scheduler and the result arrives on the main thread, and keeping the subscription lets
        // onStop cancel it.
        subscriptions.add(call
                .map(r -> new RecordingDeleteResponse(broadcast, r))
                .onErrorReturn(e -> new RecordingDeleteResponse(broadcast, null))
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RecordingDeleteResponse>() {
                    @Override
                    public void onNext(RecordingDeleteResponse deleteResponse) {
                        Response<PvrDeleteAsset> response = deleteResponse.getResponse();
                        Broadcast broadcast = deleteResponse.getDeletedBroadcast();
                        // Request is async. onNext can occur after the view is gone, so it's guarded by getView().
                        if (getView() != null) {
                            // The row is removed only for a successful HTTP response whose body
                            // reports the asset as deleted. In every other case cancelRemoval is
                            // called and an error naming the title is shown.
                            PvrDeleteAsset deletedAsset = response == null || !response.isSuccessful() ? null : response.body();
                            if (deletedAsset != null && deletedAsset.isDeleted()) {
                                adapter.removeBroadcast(broadcast);
                                // displaying reaction info is not necessary, it just disappears from the list

                            } else {
                                // Something went wrong. Show a short message.
                                adapter.cancelRemoval(broadcast);
                                (((BaseSunriseActivity) getActivity())).showErrorText(getString(R.string.swipe_delete_error, broadcast.getTitle()));
                            }
                        }
                        // Runs whether or not the view still exists, matching the showContent call
                        // in sendRemoveRequest.
                        progressListener.hideContent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are ignored here.
                    }

                    @Override
                    public void onCompleted() {
                        // Fire and forget.
                    }
                }));
    }

}
