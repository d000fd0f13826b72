/*
 * Runs the live TV screen by hosting up to three child fragments: a video player, a broadcast list
 * and, on tablets, a broadcast detail panel. The channel comes in through the fragment arguments.
 * The list fragment is added in onActivityCreated and then calls back into playAsset. playAsset
 * stores the asset, creates the player through startPlayer, adds the detail panel on tablets,
 * updates the details, and then either fetches a stream or shows the broadcast image. setMuted
 * switches between the fullscreen and split layouts through refreshIfIdle. The fields channel,
 * currentAsset, fullscreen, streamLoaded and resumePending are shared across these calls;
 * currentAsset must be set before startPlayer or fetchStream runs, because both read its start
 * time.
 */
package ch.sunrise.sunrisetv.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.DrawerStateListener;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.Channels;
import ch.sunrise.sunrisetv.model.FavoriteChannelsLists;
import ch.sunrise.sunrisetv.model.LiveTvData;
import ch.sunrise.sunrisetv.model.NextPlayingAsset;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.thinkanalytics.Stream;
import ch.sunrise.sunrisetv.playback.PlaybackListener;
import ch.sunrise.sunrisetv.playback.VideoPlayerFragment;
import ch.sunrise.sunrisetv.playback2.LivePlayerController;
import ch.sunrise.sunrisetv.player.view.ChannelSwitchListener;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;

import de.obvovan.lib.backend.response.ResponseBase;

/**
 * Shows the live TV screen: a video player, the broadcast list ({@link LiveTvFragment2}) and optionally
 * the broadcast details ({@link BroadcastDetailFragment}).
 */
public class LiveTvFragment extends BaseContentFragment implements ChannelSwitchListener, PlaybackListener,
        LiveTvFragment2.PlaybackCallbacks, LivePlayerController.Navigator, Trackable, LivePlayerController.BroadcastSource {

    /**
     * View references cached in createContentView; they are null until that runs.
     */
    private ConstraintLayout outsideContainer;
    private FrameLayout playerContainer;
    private View detailContainer;
    private View broadcastListContainer;

    /**
     * Created lazily by startPlayer and cleared in onDestroyView, which lets onResume rebuild it
     * after a pending result.
     */
    private VideoPlayerFragment videoPlayer;
    /**
     * Created in onActivityCreated; previous, next, isFirst and isLast dereference it without a
     * null check, so they assume it already exists.
     */
    private LiveTvFragment2 broadcastListFragment;
    /**
     * Created only on tablets, once, inside playAsset.
     */
    private BroadcastDetailFragment assetDetailFragment;
    /**
     * The hosting activity, cast in onAttach; used to lock or unlock the drawer when the layout
     * switches.
     */
    private DrawerStateListener interactionListener;

    /**
     * Read from the arguments in onCreate, then replaced by the application's channel lookup in
     * fetchStream and at the end of playAsset.
     */
    private Channel channel;
    /**
     * Reset to null in onActivityCreated and set by playAsset; getNextBroadcast, startPlayer and
     * fetchStream dereference it.
     */
    private NextPlayingAsset currentAsset;

    /**
     * Set by refreshIfIdle and reset in onDestroyView; while true, the detail container is kept
     * hidden.
     */
    private boolean fullscreen;
    /**
     * Only ever set to true, in fetchStream; once true, playAsset no longer falls back to
     * handleAssetNotOtt.
     */
    private boolean streamLoaded;
    /**
     * Set when request code 1 returns RESULT_OK, and consumed in onResume.
     */
    private boolean resumePending;

    /**
     * Creates a new {@link LiveTvFragment} for the given channel.
     * @param activity  the context used to instantiate the fragment
     * @param channel  the channel to start with, stored in the fragment arguments
     * @return  the new {@link LiveTvFragment}
     */
    public static Fragment newInstance(Context activity, Channel channel) {
        // The "channel" key must match the one read back in onCreate.
        Bundle args = new Bundle();
        args.putParcelable("channel", channel);
        return Fragment.instantiate(activity, LiveTvFragment.class.getName(), args);
    }

    private boolean isPlayerReady() {
        // Ready means a player exists and its session is valid.
        return videoPlayer != null && videoPlayer.hasValidSession();

    }

    /**
     * Resets the guideline to its default ratio
     */
    private void onCastEnded() {
        // Does nothing on phones or before the view exists, so it is safe to call from
        // onViewCreated.
        if (getView() != null && isTablet) {
            Guideline guideLine = getView().findViewById(R.id.ratioGuideline);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideLine.getLayoutParams();
            // guidePercent is a fraction of the parent, so the guideline sits at 60% on wide
            // screens and 50% otherwise.
            params.guidePercent = DisplayUtils.isWideScreen(getActivity()) ? 0.6f: 0.5f;
            guideLine.setLayoutParams(params);
        }
    }

    /**
     * <p>Fetches the stream data for the desired channel.</p>
     *
     * @param channelId  It tries to fetch the stream url for this channel
     */
    private void fetchStream(String channelId) {
        broadcastListFragment.onStreamRequested();
        channel = ((SunriseTvApplication) getActivity().getApplication()).getChannelById(channelId);
        // The stream starts at the asset start minus the lead-in, e.g. a start of 1000 with a
        // lead-in of 300 requests 700, in whatever units Prefs returns.
        String streamUrl = Prefs.requireInstance().getStreamTvUrl(channelId, currentAsset.getStartTime() - Prefs.requireInstance().getLeadInTimeValue());
        videoPlayer.setBroadcast(currentAsset, false);
        videoPlayer.checkRightsAndPlay(streamUrl);
        // Set after the play request is issued, whether or not playback succeeds.
        streamLoaded = true;
    }

    private void updateSeekPosition() {
        if (isAdded()) {
            FragmentManager frag = getChildFragmentManager();
            // commitAllowingStateLoss lets the swap happen even after state was saved, and
            // executePendingTransactions attaches the player synchronously before startPlayer
            // continues with loadBroadcastImage.
            frag.beginTransaction().replace(R.id.livetv_fl_container, videoPlayer, "TAG_VIDEO_PLAYER_FRAGMENT").commitAllowingStateLoss();
            frag.executePendingTransactions();
        }
    }

    private void refreshIfIdle(boolean muted) {
        // The muted flag is treated as the fullscreen flag: the drawer is locked while fullscreen
        // and unlocked otherwise.
        interactionListener.setDrawerLockMode(muted);
        fullscreen = muted;
        if (fullscreen) {
            outsideContainer.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sunrise_main_schwarz));
            if (detailContainer != null) {
                detailContainer.setVisibility(View.GONE);
            }
            if (isTablet) {
                // On tablets the guideline moves to 1.0 so the player side spans the whole parent,
                // and the stream padding is removed.
                Guideline guideLine = getView().findViewById(R.id.ratioGuideline);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideLine.getLayoutParams();
                params.guidePercent = 1.0f;
                guideLine.setLayoutParams(params);
                getView().findViewById(R.id.livetv_stream_container).setPadding(0, 0, 0, 0);
            } else {
                // On phones the list container is hidden instead, because no guideline split
                // applies.
                broadcastListContainer.setVisibility(View.GONE);
            }
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerContainer.getLayoutParams();
            // A bias of 0.5 centres the player vertically in fullscreen; the normal branch sets 0
            // to pin it to the top.
            params.verticalBias = 0.5f;
            playerContainer.setLayoutParams(params);
        } else {
            outsideContainer.setBackground(null);
            if (detailContainer != null) {
                detailContainer.setVisibility(View.VISIBLE);
            }
            if (isTablet) {
                // Restores the default ratio and the side margins from dimension resources.
                onCastEnded();
                int marginLeft = getResources().getDimensionPixelSize(R.dimen.video_player_margin_left);
                int marginRight = getResources().getDimensionPixelSize(R.dimen.video_player_margin_right);
                getView().findViewById(R.id.livetv_stream_container).setPadding(marginLeft, 0, marginRight, 0);
            } else {
                broadcastListContainer.setVisibility(View.VISIBLE);
            }
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerContainer.getLayoutParams();
            params.verticalBias = 0f;
            playerContainer.setLayoutParams(params);
        }
    }

    @Override
    public void previous() {
        // Navigation is delegated entirely to the list fragment.
        broadcastListFragment.previous();
    }

    @Override
    public BroadcastInfo getNextBroadcast() {
        if (broadcastListFragment != null && channel != null) {
            // Re-selects the current channel in the list (the second argument is false) before the
            // asset is returned.
            broadcastListFragment.selectChannel2(channel.getChannelId(), false);
        }

        if (isTablet) {
            if (assetDetailFragment != null) {
                // Refreshes the tablet detail panel from currentAsset; OTT availability is false
                // when channel is null.
                assetDetailFragment.setBroadcast(currentAsset.getBroadcastId(), currentAsset.getChannelId(), channel != null && channel.isOttAvailable());
            }

            // The panel is shown again only outside fullscreen, so fullscreen hiding is not
            // undone.
            if (!detailContainer.isShown() && !fullscreen) {
                detailContainer.setVisibility(View.VISIBLE);
            }
        }

        // Returns whatever playAsset stored last, or null if nothing has played since
        // onActivityCreated.
        return currentAsset;
    }

    @Override
    public void onEmptyList() {
        showActivityError(R.string.asset_filler_error);
    }

    @Override
    public void next() {
        broadcastListFragment.next();
    }

    @Override
    protected void onLoadSuccess(ResponseBase response) {
    }

    @Override
    protected void hideState(ResponseBase response) {
        // Routes by response type: Stream failures show a message and send the HTTP status to
        // analytics, list and channel data show the backend error, and any other type is ignored.
        if (response instanceof Stream) {
            String errorMessage = getString(R.string.videoplayer_error_stream);
            showActivityMessage(errorMessage);
            ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackFailure(
                    String.valueOf(response.getHttpStatus()), null, errorMessage);
        } else if (response instanceof LiveTvData || response instanceof FavoriteChannelsLists || response instanceof Channels) {
            showBackendError(response);
        }
    }

    @Override
    public void onTitleChanged(String title) {
        ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackFailure((String) null, (String) null, title);
    }

    @Override
    protected void hideToolbarTitle() {
    }

    @Override
    protected void reloadContent() {
        // Shows the content state first, then reloads the list, which calls playAsset again as it
        // loads.
        showContent();
        broadcastListFragment.loadLiveTv();
    }

    @Override
    public void onUrlChanged(String url) {
        // isAdded guards getString, which needs an attached fragment.
        if (isAdded()) {
            showActivityMessage(getString(R.string.videoplayer_error_general));
        }
    }

    /**
     * Switches between the fullscreen and the normal layout and saves or restores the scroll position of the broadcast list.
     *
     * @param muted  true to switch to the fullscreen layout
     */
    @Override
    public void setMuted(boolean muted) {
        // The scroll is saved before fullscreen hides the list and restored on the way back; a
        // null list just skips this step.
        if (broadcastListFragment != null) {
            if (muted) {
                broadcastListFragment.saveScroll();
            } else {
                broadcastListFragment.restoreScroll();
            }
        }

        // The layout switch runs after the scroll handling.
        refreshIfIdle(muted);
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
    }


    @Override
    public boolean isFirst() {
        return broadcastListFragment.isFirst();
    }

    @Override
    public boolean isLast() {
        return broadcastListFragment.isLast();
    }

    @Override
    public void onChannelUp(boolean isIdle) {
        // Forwarded only when a player exists; the player is null until the first playAsset.
        if (videoPlayer != null) {
            videoPlayer.setMuted(isIdle);
        }
    }

    @Override
    public void onChannelDown(boolean isIdle) {
        if (videoPlayer != null) {
            videoPlayer.updateControls(isIdle);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cleared so the first playAsset sees no current asset and sets forceFetch.
        currentAsset = null;

        FragmentManager fragmentManager = getChildFragmentManager();

        // An empty channel id is treated as null, in which case ottAvailable is false too.
        String channelId = channel != null && !TextUtils.isEmpty(channel.getChannelId()) ? channel.getChannelId() : null;
        boolean ottAvailable = channelId != null && channel.isOttAvailable();
        broadcastListFragment = (LiveTvFragment2) LiveTvFragment2.newInstance(getActivity(), channelId, ottAvailable);

        // commit is asynchronous, so the list fragment attaches later, not at this point.
        fragmentManager.beginTransaction()
                .replace(R.id.livetv_broadcast_list_container, broadcastListFragment, LiveTvFragment2.TAG3)
                .commit();

        ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackScreen(getTrackablePageName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK marks a resume; onResume then restarts the player.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            resumePending = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The activity must implement DrawerStateListener; a failed cast is rethrown with a
            // descriptive message.
            interactionListener = (DrawerStateListener) activity;
        } catch (ClassCastException ignored) {
            throw new ClassCastException(activity.toString() + " must implement VideoInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = getArguments().getParcelable("channel");
    }

    @Override
    public void onDestroyView() {
        // Dropping the player here is what lets onResume see a null player and recreate it.
        fullscreen = false;
        videoPlayer = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (videoPlayer != null) {
            // initTasks runs on the player before the fragment pauses.
            videoPlayer.initTasks();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean ottAvailable = channel != null && channel.isOttAvailable();
        // Restarts with autoPlay true only when a resume is pending, the player is gone and an
        // asset is known; the flag is cleared after.
        if (resumePending && videoPlayer == null && currentAsset != null) {
            startPlayer(currentAsset.getChannelId(), ottAvailable, true);
            resumePending = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the default guideline ratio as soon as the view exists.
        onCastEnded();
    }

    @Override
    public String getTrackablePageName() {
        return "LiveTV";
    }

    private void loadBroadcastImage(long broadcastId) {
        // Falls back to 480x270 before layout, e.g. a width of 0 yields 480 while a measured 1280
        // is used as is.
        int virtualWidth = playerContainer.getWidth() > 0 ? playerContainer.getWidth() : 480;
        int virtualHeight = playerContainer.getHeight() > 0 ? playerContainer.getHeight() : 270;
        // The image URL template's $BROADCAST_ID placeholder is replaced, e.g. id 42 gives "42".
        String imageUrl = Prefs.requireInstance().getEpgImageUrl(virtualWidth, virtualHeight).replace("$BROADCAST_ID", Long.toString(broadcastId));
        videoPlayer.showActivityMessage(imageUrl);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and caches the containers; the child fragments are added later.
        View view = inflater.inflate(R.layout.fragment_livetv, container, false);

        playerContainer = (FrameLayout) view.findViewById(R.id.livetv_fl_container);
        outsideContainer = (ConstraintLayout) view.findViewById(R.id.livetv_outside_container);
        detailContainer = view.findViewById(R.id.livetv_detail_container);
        broadcastListContainer = view.findViewById(R.id.livetv_broadcast_list_container);

        return view;
    }

    private void updateAssetDetails(NextPlayingAsset nextPlay, boolean ottAvailable, boolean resetProgress, boolean sameChannel) {
        // A null asset leaves everything unchanged.
        if (nextPlay != null) {
            if (videoPlayer != null) {
                videoPlayer.setBroadcast(nextPlay, resetProgress);
                // If progress is kept, the player is ready and the channel is unchanged, the list
                // observer is re-created on the view's queue after 200 ms.
                if (!resetProgress && isPlayerReady() && getView() != null && sameChannel) {
                    getView().postDelayed(() -> broadcastListFragment.createListsObserver(), 200);
                }
            }

            if (isTablet) {
                // The detail panel is refreshed only if the player is not ready or progress is
                // being reset.
                if (assetDetailFragment != null && (!isPlayerReady() || resetProgress)) {
                    assetDetailFragment.setBroadcast(nextPlay.getBroadcastId(), nextPlay.getChannelId(), ottAvailable);
                }

                if (!detailContainer.isShown() && !fullscreen) {
                    detailContainer.setVisibility(View.VISIBLE);
                }

                // On tablets, a non-OTT channel shows the broadcast image in place of video.
                if (!ottAvailable) {
                    handleAssetNotOtt(nextPlay.getBroadcastId(), null, true);
                }
            }
        }
    }

    @Override
    public void onStreamSelected(Stream streamData, VideoPlayerFragment.PlayerType playerType) {
        // Any selected stream goes through hideState, which for a Stream shows the stream error
        // message and tracks a failure.
        hideState(streamData);
    }

    /**
     * <p>Plays the asset that is received by parameter in the player.</p>
     *
     * @param asset     the asset to play
     * @param ottAvailable  whether the channel of the asset is available over OTT
     */
    @Override
    public void playAsset(NextPlayingAsset asset, boolean ottAvailable, boolean isSelected, boolean isResumed) {
        // Ignored when the fragment is detached or the asset is null.
        if (isAdded() && asset != null) {
            boolean forceFetch = false;

            // forceFetch is false only when the same asset arrives again while the player is not
            // ready.
            if (currentAsset == null || !currentAsset.equals(asset) || isPlayerReady()) {
                forceFetch = true;
            }

            currentAsset = asset;
            String channelId = currentAsset.getChannelId();
            long broadcastId = currentAsset.getBroadcastId();

            if (videoPlayer == null) {
                // The player is created before the detail and layout steps, with autoPlay equal to
                // ottAvailable.
                startPlayer(currentAsset.getChannelId(), ottAvailable, ottAvailable);
            }

            if (isTablet && assetDetailFragment == null) {
                // executePendingTransactions attaches the detail fragment before
                // updateAssetDetails uses it.
                assetDetailFragment = BroadcastDetailFragment.newInstance(broadcastId, channelId, ottAvailable);

                FragmentManager fragmentManager = getChildFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.livetv_detail_container, assetDetailFragment, "TAG_ASSET_DETAIL_FRAGMENT")
                        .commit();
                fragmentManager.executePendingTransactions();
            }

            // Compared against the previous channel, because channel is reassigned only at the end
            // of this method.
            boolean sameChannel = channel != null && asset.getChannelId().equals(channel.getChannelId());
            // isResumed is passed as resetProgress.
            updateAssetDetails(currentAsset, ottAvailable, isResumed, sameChannel);

            if (isTablet) {
                playerContainer.setVisibility(View.VISIBLE);
            }

            if (!playerContainer.isShown()) {
                playerContainer.setVisibility(View.VISIBLE);
                if (broadcastListFragment != null && broadcastListFragment.isResumed()) {
                    broadcastListFragment.scrollToSelected();
                }
            }

            // A fetch happens only when the channel is not OTT, or when the asset is selected,
            // forceFetch is set and the channel changed; e.g. OTT, selected, forced and a new
            // channel reaches fetchStream.
            if (ottAvailable && (!isSelected || !forceFetch || sameChannel)) {
                if (!streamLoaded && forceFetch) {
                    // Without a fetch, the image fallback runs once, until a stream has been
                    // loaded.
                    handleAssetNotOtt(broadcastId, null, true);
                }
            } else {
                fetchStream(channelId);
            }

            // Refreshed from the application so later calls see the asset's channel.
            channel = ((SunriseTvApplication) getActivity().getApplication()).getChannelById(channelId);
        }
    }

    /**
     * Starts the VideoPlayerFragment Fragment
     *
     * @param channelId    Channel that we want to play
     * @param ottAvailable Whether the channel has ott available
     */
    private void startPlayer(String channelId, boolean ottAvailable, boolean autoPlay) {
        // A player is built only when none exists or the existing one is not a LIVE player.
        if (videoPlayer == null || VideoPlayerFragment.PlayerType.LIVE != videoPlayer.playerType()) {
            String streamUrl = Prefs.requireInstance().getStreamTvUrl(channelId, currentAsset.getStartTime() - Prefs.requireInstance().getLeadInTimeValue());
            videoPlayer = (VideoPlayerFragment) VideoPlayerFragment.newInstance(getActivity(), VideoPlayerFragment.PlayerType.LIVE, streamUrl, autoPlay, Prefs.requireInstance().getLeadInTimeValue(), 0, ottAvailable, currentAsset);
            updateSeekPosition();
            // Without autoplay, the broadcast image is shown in the player.
            if (!autoPlay) {
                loadBroadcastImage(currentAsset.getBroadcastId());
            }
        }
    }

    private void handleAssetNotOtt(long broadcastId, String resId, boolean immediate) {
        // Tablets always show the broadcast image; phones decide using immediate, resId and the
        // player's progress value.
        if (isTablet) {
            loadBroadcastImage(broadcastId);
        } else {
            if (immediate) {
                if (!TextUtils.isEmpty(resId)) {
                    showActivityMessage(getString(R.string.videoplayer_error_not_ott) + " (" + resId + ")");
                }
            } else if (videoPlayer != null && videoPlayer.hideActivityProgress() > 0) {
                loadBroadcastImage(broadcastId);
                videoPlayer.setControlsShown(false);
                videoPlayer.showHint(R.string.hint_asset_not_ott, R.drawable.ic_remote_active);
            } else if (!TextUtils.isEmpty(resId)) {
                showActivityMessage(getString(R.string.videoplayer_error_not_ott) + " (" + resId + ")");
            }
        }
    }
}
