/*
 * Shows a list of channels with the broadcast each is airing, keeps one channel selected, and asks
 * the parent fragment to play it while loading its EPG detail into an options pane on phones. Live
 * data comes from the request task set up in initTasks and is handled in onLoadSuccess, which
 * filters the unfiltered now-playing list through the chosen favorite list into the assets cache
 * the adapter shows. A RefreshHandler created with the view drives two jobs: a redraw tick that
 * starts at the next full minute and then repeats every five seconds, and a one-shot reload whose
 * delay TimeUtils computes from the cached assets. The click, navigation and reload paths all
 * share selectedChannelId, selectedIndex and selectedBroadcastId, so selectedIndex is recomputed
 * from the channel id whenever assets is rebuilt. The activity must implement LoadingListener and
 * ServiceAccessor, and the parent fragment must implement PlaybackCallbacks and ResponseCallback,
 * or onAttach throws.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.DetailActivity;
import ch.sunrise.sunrisetv.activities.LoadingListener;
import ch.sunrise.sunrisetv.adapters.LiveTvAdapter;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.model.LiveTvData;
import ch.sunrise.sunrisetv.model.NextPlayingAsset;
import ch.sunrise.sunrisetv.model.NowPlayingAsset;
import ch.sunrise.sunrisetv.model.SetTopBoxPresence;
import ch.sunrise.sunrisetv.model.xmpp.DeviceState;
import ch.sunrise.sunrisetv.model.xmpp.StoppedState;
import ch.sunrise.sunrisetv.playback2.LivePlayerController;
import ch.sunrise.sunrisetv.prefs.CrashReporter;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.ChannelListBuilder;
import ch.sunrise.sunrisetv.requests.ApiRequestTask;
import ch.sunrise.sunrisetv.util.TimeUtils;
import ch.sunrise.sunrisetv.service.ServiceAccessor;
import ch.sunrise.sunrisetv.service.XmppService;
import ch.sunrise.sunrisetv.recording.download.AssetOptionControlFragment;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;

import callbacks.ResponseCallback;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.response.ResponseBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import retrofit2.Response;

public class LiveTvFragment2 extends BaseFavoriteFragment
        implements LiveTvAdapter.OnAssetCheckedListener, LiveTvAdapter.OnAssetSelectedListener, XmppService.XmppListener, LivePlayerController.Navigator {

    public static final String TAG3 = LiveTvFragment2.class.getSimpleName();

    /**
     * Message codes for RefreshHandler: MSG_SAMPLE_POS is a self-repeating redraw of the list, and
     * MSG_REFRESH_DATA is a single reload of live data.
     */
    private static final int MSG_SAMPLE_POS = 1;
    private static final int MSG_REFRESH_DATA = 2;

    /** Argument: id of the channel to select initially */
    private static final String KEY_SELECTED_CHANNEL_ID = "selected_channel_id";
    /** Argument: whether playback of the selected channel starts immediately */
    private static final String KEY_START_PLAYING = "start_playing";

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Filtered assets in favorite-list order, and the same list instance is passed to the adapter;
     * selectedIndex and adapter positions index into it.
     */
    private final List<NextPlayingAsset> assets = new ArrayList<>();

    private LiveTvAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Unfiltered result of the last non-empty load; null until then, which onLoadSuccess uses to
     * tell the first load apart.
     */
    protected List<NowPlayingAsset> nowPlayingAssets;

    /**
     * Set when a load finishes while the list is scrolling; the scroll listener applies the
     * deferred update once scrolling stops.
     */
    private boolean scrollPending;

    private String selectedChannelId;
    private long selectedBroadcastId;
    /**
     * -1 means no selection; it is derived from selectedChannelId through indexOfChannel.
     */
    private int selectedIndex = -1;

    // data refresh
    private RefreshHandler handler;

    private LoadingListener host;
    private PlaybackCallbacks playbackCallbacks;
    private ResponseCallback<ResponseBase> parentCallbacks;
    private ServiceAccessor serviceConnector;

    // saved scroll position
    private int savedPosition;
    /**
     * savedPosition of -1 means nothing is saved, so restoreScroll does nothing; it starts at 0,
     * so a restore without a prior save scrolls to the top.
     */
    private int savedOffset;
    /**
     * Set once the user has picked an item or a resumed playback started; refreshContent then
     * falls back to the first channel when the selection leaves the list.
     */
    private boolean userNavigated;
    /**
     * Set by onChannelSelected and cleared either by onStreamRequested or by the runnable that
     * onResume posts.
     */
    private boolean playOnResume;

    // asset options
    private View optionsLayout;
    private AssetOptionControlFragment optionsFragment;

    /**
     * Both fields are assigned only by the application component's inject call in onCreate.
     */
    CellularRepository broadcastApi;
    Prefs preferences;

    /**
     * The EPG detail request in flight; it is replaced on each new request and unsubscribed in
     * onDestroyView so a late response cannot reach a destroyed view.
     */
    private Subscription epgSubscription;

    /** Returns the cached asset, or the following one if the cached asset has already ended. */
    private NextPlayingAsset getAssetAt(int index) {
        if (index < 0 || index >= assets.size()) {
            return null;
        }

        NextPlayingAsset asset = assets.get(index);

        // End times are in seconds and are scaled by 1000L (a long, so no int overflow) to compare
        // with milliseconds; an end time of 1000 s is compared as 1,000,000 ms. The cache keeps
        // the ended entry, so every later call repeats this swap and the row refresh.
        if (TimeUtils.getCurrentTimeMillis(getActivity()) > asset.getEndTime() * 1000L && asset instanceof NowPlayingAsset) {
            NowPlayingAsset nowPlayingAsset = (NowPlayingAsset) asset;
            if (nowPlayingAsset.getNextPlayingAsset() != null) {
                asset = nowPlayingAsset.getNextPlayingAsset();

                // adapter will use the new decorated asset for display, but we don't override the cache
                adapter.updateItem(index);
            }
        }

        return asset;
    }

    /**
     * Returns the first row whose channel id matches, or -1 when none does.
     */
    private int indexOfChannel(String id) {
        int result = -1;

        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < assets.size(); i++) {
                if (assets.get(i).getChannelId().equals(id)) {
                    result = i;
                    break;
                }
            }
        } else if (isTablet) {
            // on tablets, select the first item by default
            result = 0;
        }

        return result;
    }

    /**
     * Handles the EPG detail for the selected asset on the main thread, as subscribed in
     * loadEpgFor.
     */
    private Subscriber<Response<EpgDetail>> createEpgObserver() {
        return new Subscriber<Response<EpgDetail>>() {
            @Override
            public void onCompleted() {
                // ignore
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged as non-fatal; the options pane keeps what it showed.
                CrashReporter.logNonFatal(LiveTvFragment2.class.getSimpleName(), e);
            }

            @Override
            public void onNext(Response<EpgDetail> response) {
                NextPlayingAsset asset = getAssetAt(selectedIndex);
                if (response.isSuccessful()) {
                    EpgDetail epg = response.body();
                    // The detail is applied only if the fragment is still added and its channel
                    // matches the asset selected now, so a response for a channel the user has
                    // already left is dropped.
                    if (isAdded() && epg != null && asset != null && asset.getChannelId().equals(epg.getChannelId())) {
                        optionsFragment.setEpgDetail(epg, true);
                    }
                }
            }
        };
    }

    /**
     * Queues at most one reload: it returns at once if one is already pending, which is why
     * refreshContent removes the pending message before calling this.
     */
    private void refreshIfIdle(boolean ifExpired) {
        if (handler.hasMessages(MSG_REFRESH_DATA)) {
            return;
        }

        long delay = TimeUtils.getDelayUntilNextAsset(getActivity(), assets);
        // When ifExpired is false and TimeUtils returns its DEFAULT_DURATION, the reload runs
        // without delay instead.
        if (!ifExpired && delay == TimeUtils.DEFAULT_DURATION) {
            delay = 0L;
        }

        // No reload is queued before any data has loaded; the delay above is computed anyway and
        // discarded.
        if (nowPlayingAssets == null || nowPlayingAssets.isEmpty()) {
            return;
        }
        handler.sendEmptyMessageDelayed(MSG_REFRESH_DATA, delay);
    }

    private void scheduleMinuteTick() {
        // delay until the start of the next full minute:
        long now = System.currentTimeMillis();
        final long minute = TimeUnit.SECONDS.toMillis(60);
        // Worked example: now = 125,000 ms, so now % minute = 5,000 and delay = 125,000 − 5,000 +
        // 60,000 − 125,000 = 55,000 ms, firing at 180,000. Exactly on a minute boundary the delay
        // is a full 60,000 ms.
        long delay = now - (now % minute) + minute - now;

        handler.sendEmptyMessageDelayed(MSG_SAMPLE_POS, delay);
    }

    @Override
    public void onDisconnected() {
        // Select-all is turned off only when the box is no longer paired.
        if (adapter != null && !serviceConnector.getService().isBoxPaired()) {
            adapter.setSelectAll(false);
        }
    }

    /**
     * Adds one GET request for the live EPG data URL, expecting a JSON array and skipping the
     * cache so each reload fetches fresh data; this fragment is passed as its callback.
     */
    @Override
    protected void initTasks() {
        super.initTasks();

        ApiRequestTask<LiveTvData> liveTvTask = new ApiRequestTask<>(getActivity(), preferences.getLiveTvEpgDataUrl(),
                LiveTvData.class, this);

        liveTvTask.setResponseFormat(CellularBackend.ResultFormat.JSON_ARRAY);
        liveTvTask.setMethod(CellularBackend.HttpMethod.GET);
        liveTvTask.setSkipCache(true);

        addTask(liveTvTask);
    }

    /**
     * Rebuilds the shown list for the current favorite list from the cached unfiltered data,
     * without a network call.
     */
    @Override
    protected void refreshContent() {
        host.showContent();
        host.hideContent();

        if (selectedList != null) {
            showContent();

            assets.clear();
            assets.addAll(filterByFavoriteList(nowPlayingAssets, selectedList.getListID()));
            adapter.setAssets(assets);

            boolean selectedAvailable = (!TextUtils.isEmpty(selectedChannelId) &&
                    ChannelListBuilder.buildChannelIds(getActivity(), selectedList.getChannelIDs()).contains(selectedChannelId));
            boolean clearSelection = !TextUtils.isEmpty(selectedChannelId) && userNavigated;
            // The fallback to the first channel applies when the selected channel is not in the
            // list and the device is a tablet or the user has navigated. On a phone without
            // navigation the id is kept, indexOfChannel returns -1 and no row is selected.
            if (!selectedAvailable && (isTablet || clearSelection) && !assets.isEmpty()) {
                this.selectedChannelId = assets.get(0).getChannelId();
            }
            selectedIndex = indexOfChannel(selectedChannelId);
            adapter.setSelectedPosition(selectedIndex);

            scrollToSelected();
            // The pending reload is dropped so that refreshIfIdle, which skips when one is queued,
            // schedules a new one for the new list.
            handler.removeMessages(MSG_REFRESH_DATA);
            refreshIfIdle(false);

            NextPlayingAsset asset = getAssetAt(selectedIndex);
            // Playback is requested only when the broadcast differs from the last one chosen in
            // onAssetSelected.
            if (asset != null && selectedBroadcastId != asset.getBroadcastId()) {
                boolean ott = SunriseTvApplication.isOttAvailable(getActivity(), asset.getChannelId());
                // called on resume: play once the parent's child manager has resumed this fragment
                handler.post(() -> playbackCallbacks.playAsset(asset, ott, ott, false));
            }
        }
        // reload the favorite lists
        else {
            // With no favorite list chosen yet, the lists are loaded first and nothing is shown
            // from the cache.
            reloadFavoriteLists();
        }

        host.showContent();
    }

    @Override
    protected String getTitleText() {
        // An empty title is returned until the fragment is attached and a list is chosen.
        return isAdded() && selectedList != null ?
                getString(R.string.title_livetv_with_list, selectedList.getListName()) : "";
    }

    @Override
    protected void onChannelSelected(String channelId) {
        // Selection is updated and scrolled to now, but playback waits for onResume through
        // playOnResume.
        selectedChannelId = channelId;

        selectChannel2(selectedChannelId, true);
        playOnResume = true;
    }

    @Override
    protected void refreshChannelList() {
        loadLiveTv();
    }

    /**
     * Probes only (loadEpg is false): true when no earlier row has OTT available, since
     * selectAdjacent skips channels without it.
     */
    @Override
    public boolean isFirst() {
        return !selectAdjacent(false, true, selectedIndex, false);
    }

    @Override
    public boolean isLast() {
        // Like isFirst, but it looks for an OTT-enabled row after the selection.
        return !selectAdjacent(true, true, selectedIndex, false);
    }

    public void clearSelection() {
        selectedIndex = -1;
        adapter.setSelectedPosition(selectedIndex);
    }

    public void loadLiveTv() {
        callService(true, LiveTvData.class);
    }

    /**
     * One-shot: after use the saved position is reset to -1 so a second call does nothing.
     */
    public void restoreScroll() {
        if (savedPosition != -1) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(savedPosition, savedOffset);
            savedPosition = -1;
            savedOffset = 0;
        }
    }

    public void saveScroll() {
        // An empty list gives -1, which is saved as 0.
        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        savedPosition = position == -1 ? 0 : position;
        View v = recyclerView.getChildAt(0);
        // Offset of the first visible child below the top padding; it is negative when that child
        // is partly scrolled off, so the restore puts it back at the same pixel position.
        savedOffset = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
    }

    public void scrollToSelected() {
        layoutManager.scrollToPositionWithOffset(selectedIndex, 0);
    }

    /**
     * Called by the parent before it requests the stream of the selected asset: the pending
     * playback of a channel selected while paused is then taken care of.
     */
    public void onStreamRequested() {
        playOnResume = false;
    }

    /**
     * Called by the parent when the broadcast on the playing channel changed: updates the
     * selected entry and the options shown for it.
     */
    public void createListsObserver() {
        // Through showAsset the EPG is reloaded only if the broadcast differs from
        // selectedBroadcastId, as checked in loadEpgFor.
        NextPlayingAsset asset = getAssetAt(selectedIndex);
        if (asset != null) {
            showAsset(asset);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init fragment option control dialog
        if (!isTablet) {
            // Only phones get the options fragment; on tablets optionsFragment stays null and
            // loadEpgFor returns early because of its isTablet check.
            optionsFragment = AssetOptionControlFragment.newInstance(getActivity(), false);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.asset_option_container, optionsFragment)
                    .commit();
        }

        // The adapter is created with the OTT availability map and the box pairing state as they
        // are now; later pairing changes reach it through setSelectAll.
        Map<String, Boolean> ottEnableMap = ((SunriseTvApplication) getActivity().getApplication()).getOttAvailability();
        boolean deviceState = (serviceConnector.getService() != null && serviceConnector.getService().isBoxPaired());
        adapter = new LiveTvAdapter(getActivity(), assets, ottEnableMap, deviceState);
        adapter.setActionListener(this);
        adapter.setClickListener(this);
        adapter.setAssetListener(this);

        recyclerView.setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context activity) {
        // Each required interface is checked here and a failed cast is rethrown with a message
        // naming the missing interface, so a wrong host fails at attach time.
        super.onAttach(activity);
        try {
            host = (LoadingListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + LoadingListener.class.getSimpleName());
        }

        try {
            playbackCallbacks = (PlaybackCallbacks) getParentFragment();
        } catch (ClassCastException | NullPointerException ex) {
            throw new ClassCastException("parent fragment must implement "
                    + PlaybackCallbacks.class.getSimpleName());
        }

        try {
            parentCallbacks = (ResponseCallback<ResponseBase>) getParentFragment();
        } catch (ClassCastException | NullPointerException ex) {
            throw new ClassCastException("parent fragment must implement "
                    + ResponseCallback.class.getSimpleName());
        }

        try {
            serviceConnector = (ServiceAccessor) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException("Activity must implement "
                    + ServiceAccessor.class.getSimpleName());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The info icon opens the detail screen with a shared-element transition; the icon's tag
        // holds the asset of its row.
        if (id == R.id.tvguide_info_iv) {
            host.hideContent();

            // go to detail page
            View assetView = (View) v.getParent();
            NextPlayingAsset nowPlayingAsset = (NextPlayingAsset) v.getTag();
            // The logo is looked up from the row's grandparent, and the title and genre from the
            // icon's parent.
            View logoView = ((View) assetView.getParent()).findViewById(R.id.asset_logo_iv);
            View nameView = assetView.findViewById(R.id.asset_title_tv);
            View genreView = assetView.findViewById(R.id.genre_tv);

            // Create the transition participants that require custom transitions.
            ViewCompat.setTransitionName(nameView, "title");
            ViewCompat.setTransitionName(genreView, "genre");
            ViewCompat.setTransitionName(logoView, "channel_logo");

            Pair<View, String> p0 = Pair.create(logoView, "channel_logo");
            Pair<View, String> p1 = Pair.create(nameView, "title");
            Pair<View, String> p2 = Pair.create(genreView, "genre");
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(getActivity(), p0, p1, p2);

            String channelId = nowPlayingAsset.getChannelId();
            boolean ottEnable = SunriseTvApplication.isOttAvailable(getActivity(), channelId);
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("broadcast_id", nowPlayingAsset.getBroadcastId());
            intent.putExtra("ott_available", ottEnable);
            intent.putExtra("channel_id", channelId);
            intent.putExtra("is_live_tv", true);
            // Started for a result with request code 1; super.onClick runs afterwards for every
            // click, including this one.
            startActivityForResult(intent, 1, options.toBundle());
        }

        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate so that broadcastApi and preferences are set
        // before the base class runs.
        SunriseTvApplication.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);

        // Arguments must be present, as newInstance provides them.
        selectedChannelId = getArguments().getString(KEY_SELECTED_CHANNEL_ID);
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        scrollPending = false;
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // if an update arrived while scrolling, apply it now
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollPending) {
                    // update the asset list and play video
                    adapter.setAssets(assets);
                    NextPlayingAsset asset = getAssetAt(selectedIndex);
                    if (asset != null) {
                        boolean ott = SunriseTvApplication.isOttAvailable(getActivity(), asset.getChannelId());
                        playbackCallbacks.playAsset(asset, ott, ott, false);
                    }
                    scrollPending = false;
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        // The handler belongs to the view, as it holds the RecyclerView, so it is dropped with it
        // and recreated in createContentView.
        handler = null;
        selectedIndex = -1;
        recyclerView.removeOnScrollListener(scrollListener);

        if (epgSubscription != null) {
            epgSubscription.unsubscribe();
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Every pending tick, reload and posted runnable is removed so none runs while paused;
        // onResume schedules them again.
        handler.removeCallbacksAndMessages(null);
        serviceConnector.removeListener(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        serviceConnector.addListener(this);

        // Ticks and reloads are scheduled here only once data exists; the first load schedules
        // them in onLoadSuccess.
        if (!assets.isEmpty()) {
            scheduleMinuteTick();
            refreshIfIdle(false);
        }

        // play the channel that was selected while the fragment was paused, once the resume is over
        handler.post(() -> {
            if (playOnResume) {
                boolean ott = SunriseTvApplication.isOttAvailable(getActivity(), selectedChannelId);

                NextPlayingAsset asset = getAssetAt(selectedIndex);
                playbackCallbacks.playAsset(asset, ott, ott, true);

                playOnResume = false;
                userNavigated = true;
            }
        });

        // show the options of the selected asset
        if (selectedIndex != -1 && adapter != null && selectedIndex < adapter.getItemCount()) {
            showAsset(adapter.getItem(selectedIndex));
        }
    }

    private void showAsset(NextPlayingAsset nowPlayingAsset) {
        // Whether the options pane is opened for the first time depends on canPlay; see
        // loadEpgFor.
        boolean ott = canPlay(nowPlayingAsset);
        loadEpgFor(nowPlayingAsset, ott);
    }

    @Override
    protected void hideState(ResponseBase result) {
        // With nothing loaded yet the result goes to the parent to show; otherwise the stale list
        // stays and another reload is scheduled.
        if (assets.isEmpty()) {
            parentCallbacks.onResult(result);
        } else {
            refreshIfIdle(true);
        }
    }

    @Override
    public void onConnectionChanged(boolean isInvokeByPull2Refresh) {
        if (adapter != null && isInvokeByPull2Refresh) {
            adapter.setSelectAll(true);
        }
    }

    @Override
    protected void onLoadSuccess(ResponseBase response) {
        super.onLoadSuccess(response);

        if (response instanceof LiveTvData) {
            showContent();

            // Both flags are read before any state changes because this method itself sets
            // nowPlayingAssets and may load the lists.
            boolean firstLoad = (nowPlayingAssets == null);
            boolean reloadLists = (favoriteLists == null || favoriteLists.size() == 0);

            LiveTvData data = (LiveTvData) response;
            long listId = (selectedList != null) ? selectedList.getListID() : -1;
            if (firstLoad) {
                // On the first load the list id comes from the stored preference, not from
                // selectedList.
                listId = preferences.getSelectedFavChannelListId();
            }

            List<NowPlayingAsset> newAssets = data.getNowPlayingAssets();
            // A null or empty response leaves the previous cache and list untouched.
            if (newAssets != null && !newAssets.isEmpty()) {
                nowPlayingAssets = newAssets;

                assets.clear();
                assets.addAll(filterByFavoriteList(nowPlayingAssets, listId));

                if (firstLoad) {
                    // check service connection
                    boolean isBoxPaired = (serviceConnector != null) && (serviceConnector.getService() != null)
                            && serviceConnector.getService().isBoxPaired();
                    adapter.setSelectAll(isBoxPaired);

                    selectedIndex = indexOfChannel(selectedChannelId);
                    adapter.setSelectedPosition(selectedIndex);
                    scrollToSelected();
                    // The first load selects from the channel id argument and plays, with the
                    // start-playing argument deciding whether playback actually starts.
                    NextPlayingAsset asset = (selectedIndex != -1) ? getAssetAt(selectedIndex) : null;
                    if (asset != null) {
                        boolean ott = canPlay(asset);

                        playbackCallbacks.playAsset(asset, ott, getArguments().getBoolean(KEY_START_PLAYING), false);
                        loadEpgFor(asset, ott);
                    }
                } else if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    // Updating the adapter mid-scroll is deferred; the scroll listener applies it
                    // and plays once the list is idle.
                    scrollPending = true;
                } else if (adapter != null) {
                    // update the list and play
                    NextPlayingAsset asset = getAssetAt(selectedIndex);
                    adapter.setAssets(assets);
                    if (asset != null) {
                        boolean ott = canPlay(asset);
                        playbackCallbacks.playAsset(asset, ott, ott, false);
                    }
                }
            }

            scheduleMinuteTick();
            // The tick and reload are rescheduled after each load, whether or not the response had
            // assets.
            refreshIfIdle(true);

            // Lists are loaded only when none were present before this response.
            if (reloadLists) {
                loadFavoriteLists();
            }
        }
    }

    /**
     * Playable when the channel has OTT available or a box is paired.
     */
    private boolean canPlay(NextPlayingAsset asset) {
        return (SunriseTvApplication.isOttAvailable(getActivity(), asset.getChannelId())
                || (serviceConnector.getService() != null && serviceConnector.getService().isBoxPaired()));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.fragment_broadcast_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.livetv_recycler);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        // The handler is created on the main thread with the view and holds only weak references.
        handler = new RefreshHandler(recyclerView, this);
        optionsLayout = view.findViewById(R.id.asset_option_layout);

        return view;
    }

    @Override
    public void onAssetChecked(View view, int position, boolean invokeByPull2Refresh) {
        final int oldPos = selectedIndex;
        NextPlayingAsset asset = getAssetAt(position);
        if (asset != null) {
            // Filler rows do not select; they report an empty list to the parent instead.
            if (asset.isFiller()) {
                playbackCallbacks.onEmptyList();
            } else {
                userNavigated = true;
                selectedIndex = position;

                // deselect the previously selected item
                if (oldPos != -1) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(oldPos);
                    // because old position may be not in view
                    if (holder != null) {
                        holder.itemView.setSelected(false);
                    }
                }
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedIndex);
                holder.itemView.setSelected(true);

                selectedChannelId = asset.getChannelId();

                // Here playback depends on box pairing or the pull-to-refresh flag, not on OTT
                // availability as in canPlay.
                final boolean canMorePlay2 = (serviceConnector.getService() != null && serviceConnector.getService().isBoxPaired()) || invokeByPull2Refresh;
                playbackCallbacks.playAsset(asset, canMorePlay2, canMorePlay2, true);
                loadEpgFor(asset, canMorePlay2);

                // selectChannel2 also syncs the adapter's selected position and scrolls to it.
                if (!invokeByPull2Refresh) {
                    selectChannel2(asset.getChannelId(), true);
                }
            }
        }
    }

    /**
     * Phones only, and skipped when the broadcast equals selectedBroadcastId. While the pane is
     * hidden it is opened only for a playable asset; once visible, every new asset updates it.
     */
    private void loadEpgFor(NextPlayingAsset asset, boolean canPlay) {
        if (asset != null && asset.getBroadcastId() != selectedBroadcastId && !isTablet) {
            final boolean isFirstTime = (optionsLayout.getVisibility() != View.VISIBLE);
            if (canPlay || !isFirstTime) {
                optionsLayout.setVisibility(View.VISIBLE);
                optionsFragment.refreshRecordingControls(false);

                // The previous request is cancelled so that only the latest response reaches the
                // observer.
                if (epgSubscription != null) {
                    epgSubscription.unsubscribe();
                }

                epgSubscription = broadcastApi.getEpgDetail(asset.getBroadcastId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(createEpgObserver());
            }
        }
    }

    /**
     * Implemented by the parent fragment, which does the actual tuning and playback.
     */
    public interface PlaybackCallbacks {
        void playAsset(NextPlayingAsset asset, boolean testImage, boolean play, boolean fromUserAction);

        void onEmptyList();
    }

    /**
     * Stores the initial channel id and the start-playing flag as arguments, which onCreate and
     * onLoadSuccess read.
     */
    public static Fragment newInstance(Context context, String channelId, boolean startPlaying) {
        Bundle args = new Bundle();
        args.putString(KEY_SELECTED_CHANNEL_ID, channelId);
        args.putBoolean(KEY_START_PLAYING, startPlaying);

        return instantiate(context, LiveTvFragment2.class.getName(), args);
    }

    /**
     * These service events need no handling here; only disconnect and connection changes affect
     * the list.
     */
    @Override
    public void onStbPower(boolean switchedOn) {

    }

    @Override
    public void onStopped(String sourceId, StoppedState state) {

    }

    @Override
    public void onDeviceState(String sourceId, DeviceState state) {

    }

    /**
     * The index becomes -1 when the channel is not in the current list, which also clears the
     * adapter's selection.
     */
    public void selectChannel2(String channelId, boolean scrollToSelected) {
        this.selectedIndex = indexOfChannel(channelId);
        if (scrollToSelected) {
            scrollToSelected();
        }
        if (adapter != null) {
            adapter.setSelectedPosition(selectedIndex);
        }
    }

    @Override
    public void onDeviceAvailability(String sourceId, boolean present) {
    }

    @Override
    public void onPresence(List<SetTopBoxPresence> neighbours) {
    }

    /** Tunes and requests EPG for a new entry */
    @Override
    public void onAssetSelected(NextPlayingAsset asset) {
        final boolean canMorePlay2 = canPlay(asset);
        final long broadcastId = asset.getBroadcastId();

        // actually call for changing asset only with new asset
        if (broadcastId != selectedBroadcastId) {
            playbackCallbacks.playAsset(asset, canMorePlay2, canMorePlay2, false);
            showAsset(asset);
            // This is the only place selectedBroadcastId changes; showAsset above still compares
            // against the previous id.
            selectedBroadcastId = broadcastId;
        }
    }

    /**
     * The result follows the order of the filtered favorite channel ids, not the response order,
     * and channels missing from the response are dropped. Example: response A, B, C and favorites
     * C, A, D give [C, A]. If a channel id appears twice in the response, the later entry wins. An
     * unknown list id gives an empty list.
     */
    private List<NextPlayingAsset> filterByFavoriteList(List<NowPlayingAsset> assets, long favoriteListId) {
        FavoriteChannelList favoriteList = favoriteLists.get(favoriteListId);
        List<NextPlayingAsset> result = new ArrayList<>();

        Map<String, NextPlayingAsset> nowPlayingAssetMap = new TreeMap<>();
        if (favoriteList != null && assets != null) {
            // index the now playing assets by channel id
            for (NowPlayingAsset nowPlaying : assets) {
                nowPlayingAssetMap.put(nowPlaying.getChannelId(), nowPlaying);
            }

            // build ordered selected channel ids
            Set<String> selectedLangs = preferences.getSelectedLanguageChannelFilter();
            boolean ottChannelsWithoutTv = preferences.isOttChannelFilterSwitchActivated();
            List<String> selectedChannelIds = ChannelListBuilder.filterChannelIds(getActivity(),
                    favoriteList.getChannelIDs(), ottChannelsWithoutTv, selectedLangs);

            // build favorite channel nowPlayingAssets
            for (String channelId : selectedChannelIds) {
                if (nowPlayingAssetMap.containsKey(channelId)) {
                    result.add(nowPlayingAssetMap.get(channelId));
                }
            }
        }

        return result;
    }

    /**
     * Steps one row in the chosen direction; with includeAvailable it skips rows without OTT by
     * recursing from that row, and it returns false past either end. Example: selectedIndex 2
     * going forward, where row 3 has no OTT and row 4 has it, selects row 4. With loadEpg false it
     * only reports whether a target exists.
     */
    private boolean selectAdjacent(boolean forward, boolean includeAvailable, int referenceIndex, boolean loadEpg) {
        int nextIndex = forward ? (referenceIndex + 1) : (referenceIndex - 1);
        final NextPlayingAsset nextAsset = getAssetAt(nextIndex);

        if (nextAsset != null) {
            boolean ottAvailable = SunriseTvApplication.isOttAvailable(getActivity(), nextAsset.getChannelId());
            if (!includeAvailable || ottAvailable) {
                if (loadEpg) {
                    selectedIndex = nextIndex;
                    playbackCallbacks.playAsset(nextAsset, ottAvailable, ottAvailable, true);
                    adapter.setSelectedPosition(selectedIndex);

                    if (!isTablet) {
                        NextPlayingAsset selectedAsset = getAssetAt(selectedIndex);
                        if (selectedAsset != null) {
                            loadEpgFor(selectedAsset, ottAvailable);
                        }
                    }
                }

                return true;
            }

            return selectAdjacent(forward, true, nextIndex, loadEpg);
        }

        return false;
    }

    /**
     * Static, with weak references, so queued messages do not keep the fragment or its view alive;
     * a message arriving after the fragment is collected is ignored.
     */
    private static class RefreshHandler extends Handler {

        final WeakReference<RecyclerView> recyclerRef;
        final WeakReference<LiveTvFragment2> fragmentRef;

        RefreshHandler(RecyclerView recyclerView, LiveTvFragment2 fragment) {
            recyclerRef = new WeakReference<>(recyclerView);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveTvFragment2 fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_REFRESH_DATA:
                    fragment.loadLiveTv();
                    break;
                case MSG_SAMPLE_POS:
                    RecyclerView view = recyclerRef.get();
                    if (view != null) {
                        // only redraw the items while the list is idle
                        if (view.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && view.getAdapter() != null) {
                            view.getAdapter().notifyDataSetChanged();
                        }
                    }

                    // ask the next tick
                    sendEmptyMessageDelayed(MSG_SAMPLE_POS, 5000L);
                    break;
            }
        }
    }

    @Override
    public void previous() {
        // Player navigation moves to the nearest row with OTT available and plays it; nothing
        // happens at the end of the list.
        selectAdjacent(false, true, selectedIndex, true);
    }

    @Override
    public void next() {
        selectAdjacent(true, true, selectedIndex, true);
    }

    @Override
    public void onReady() {
    }

    @Override
    public String getTrackablePageName() {
        return "LiveTV";
    }
}
