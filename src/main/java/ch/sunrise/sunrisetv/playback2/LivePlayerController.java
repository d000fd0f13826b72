/*
 * Drives a live channel's seek bar, play button, channel switching and seeking, either on the
 * local player or on a remote cast session. The bar's zero point is videoWidth seconds before
 * startTime, and liveWindowLength is its full range. Secondary progress marks the live edge (now),
 * and primary progress marks the played position. Each updateProgress call moves both forward. A
 * drag goes through onProgressChanged, which clamps it to the live edge, and ends in seekTo, which
 * either reloads the cast media with a rewritten start time or sets the local player position.
 * When the bar reaches its end without user input, the next broadcast from BroadcastSource is
 * loaded.
 */
package ch.sunrise.sunrisetv.playback2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.playback.PlaybackListener;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.player.view.ControlsVisibilityListener;
import ch.sunrise.sunrisetv.player.view.PlayerView;
import ch.sunrise.sunrisetv.prefs.DateFormats;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.util.TimeUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

import org.json.JSONException;
import org.json.JSONObject;

import tv.agama.emp.client.EMPClient;
import tv.agama.emp.client.EmpPlaylistType;

public class LivePlayerController extends BasePlayerController {
    private Navigator navigator;
    private ControlsVisibilityListener navigationButtons;
    private BroadcastSource broadcastSource;
    /**
     * Range of the seek bar in ms: the broadcast interval plus videoWidth seconds. It is
     * recomputed in setBroadcast, used as the bar maximum and used as the upper bound for local
     * seeks.
     */
    private long liveWindowLength;


    /**
     * Pointer position captured at ACTION_DOWN and kept until ACTION_UP, where it gives the swipe
     * distance.
     */
    private float downX;
    private float downY;

    /**
     * Channel stepping; isFirst and isLast gate previous and next for buttons and swipes, and set
     * the navigation buttons' visibility.
     */
    public interface Navigator {
        void previous();

        void next();

        boolean isFirst();

        boolean isLast();

    }

    /**
     * Supplies the broadcast to load when the bar reaches its maximum without user input.
     */
    public interface BroadcastSource {
        BroadcastInfo getNextBroadcast();
    }

    public LivePlayerController(SurfaceView surfaceView, PlaybackListener listener, PlayerView playerView,
                                boolean initWithSafeTouchZone,
                                PlayerCallback playerCallback,
                                Context context,
                                Navigator navigator, BroadcastSource broadcastSource, ControlsVisibilityListener controlsVisibilityListener, EMPClient client) {
        super(surfaceView, listener, playerView, context, playerCallback, client);

        this.broadcastSource = broadcastSource;
        if (!initWithSafeTouchZone) {
            playerView.setControlsEnabled(false);
        } else {
            playerView.setControlsEnabled(true);
        }
        playerView.setPlaybackStatus(PlayerView.PlaybackStatus.STOPPED);
        this.navigator = navigator;
        this.navigationButtons = controlsVisibilityListener;
    }

    /**
     * Turns progress into a clock time (bar origin plus progress, seconds truncated) and is true
     * when that time is strictly before now, i.e. behind live. Example: startTime 20:00:00,
     * videoWidth 60, progress 90_000 gives 19:59:30, which is true at 20:05.
     */
    private boolean isPastLiveEdge(int progress) {
        DateTime seekTime = startTime.minusSeconds(videoWidth).plusMillis(progress).withMillisOfSecond(0);
        DateTime liveEdge = TimeUtils.getNow(context).withMillisOfSecond(0);

        return seekTime.isBefore(liveEdge);
    }

    /**
     * Caps progress at the millis between the bar origin and the server time from Prefs; if the
     * origin is not before server time, progress is returned unchanged. Example: origin 19:59:00,
     * server 20:10:00 gives a cap of 660_000, so 700_000 becomes 660_000.
     */
    private int clampToLiveEdge(int progress) {
        DateTime startDateTime = startTime.minusSeconds(videoWidth);
        BaseDateTime serverTime = Prefs.requireInstance().getServerTime();
        if (startDateTime.isBefore(serverTime)) {
            long millisFromStartToLive = serverTime.getMillis() - startDateTime.getMillis();
            if (progress > (int) millisFromStartToLive) {
                return (int) millisFromStartToLive;
            }
        }
        return progress;
    }

    @Override
    protected EmpPlaylistType getPlaylistType() {
        return EmpPlaylistType.LIVE;
    }

    @Override
    public void setBroadcast(BroadcastInfo broadcast, Channel channel2) {
        // Computed before super.setBroadcast against the broadcastInfo held on entry. It is true
        // when none was set or the ids differ; a null new broadcast with an existing one gives
        // false.
        boolean shouldResetPrefs = broadcastInfo == null ||
                broadcast != null && broadcastInfo.getBroadcastId() != broadcast.getBroadcastId();

        super.setBroadcast(broadcast, channel2);
        // Example: 20:00 to 21:00 with videoWidth 60 gives 3_600_000 + 60_000 = 3_660_000.
        liveWindowLength = new Interval(startTime, endTime).toDurationMillis() + TimeUnit.SECONDS.toMillis(videoWidth);
        // Seekable here means the broadcast has ended, playback is paused, or the position is
        // behind live; the local player is then stopped and the paused flag cleared.
        if (isSeekable()) {
            if (player != null) {
                player.stop();
            }
            paused = false;
        }

        // The following fields need to be reset only when the broadcast changes.
        if (shouldResetPrefs) {
            getPlayerView().setProgress(0);
            getPlayerView().setSecondaryProgress(0);
            // A null token removes every pending callback and message on the handler, so no queued
            // work from the old broadcast runs.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns the live-edge progress: millis from the bar origin to now, capped at the bar
     * maximum, or 0 without a startTime. Example: origin 19:59:00, now 20:30:00 gives 1_860_000
     * unless the maximum is smaller.
     */
    private long toggleFullscreen() {
        DateTime now = new DateTime(TimeUtils.getCurrentTimeMillis(getContext()));
        long progress;
        if (startTime != null) {
            Duration interval;
            interval = new Duration(startTime.minusSeconds(videoWidth), now);
            progress = interval.getMillis();
            progress = Math.min(progress, getPlayerView().getMaxProgress());
        } else progress = 0;
        return progress;
    }

    /**
     * True once the current time, truncated to whole seconds, is after endTime, i.e. the broadcast
     * is over.
     */
    private boolean updateDebugOverlay() {
        DateTime now = new DateTime(TimeUtils.getCurrentTimeMillis(getContext()));
        return now.withMillisOfSecond(0).isAfter(endTime);
    }

    @Override
    public void openStream(String streamUrl) {
        super.openStream(streamUrl);

        // Refreshed after every stream opens, so each button is hidden when the navigator cannot
        // move in its direction.
        navigationButtons.setFullscreenVisible(!navigator.isLast());
        navigationButtons.setLiveVisible(!navigator.isFirst());
    }

    @Override
    public void updateProgress() {
        if (getPlayerView() == null || broadcastInfo == null) {
            return;
        }
        // The previous live edge is read before it is overwritten, so the local branch can move
        // the played position by the same amount the edge moved.
        int oldCurrentToggleSafeZoneProgress = getPlayerView().getSecondaryProgress();
        long progress = toggleFullscreen();
        getPlayerView().setSecondaryProgress((int) progress);
        if (!loading) {
            RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (remoteMediaClient != null) {
                if (remoteMediaClient.isPlaying()) {
                    try {
                        long streamposition = remoteMediaClient.getApproximateStreamPosition();
                        // start_time in the cast custom data is in seconds (seekTo writes it that
                        // way), so it is scaled to ms; the local variable shadows the field, hence
                        // this.startTime below.
                        long startTime = remoteMediaClient.getMediaInfo().getCustomData().getLong("start_time") * 1000;
                        progress = (startTime + streamposition) - this.startTime.minusSeconds(videoWidth).getMillis();
                        // While paused the bar keeps its value, but the label is still refreshed.
                        getPlayerView().setProgress(paused ? getPlayerView().getProgress() : (int) progress);
                        updateProgressLabel((int) progress);
                    } catch (JSONException e) {
                        Log.e("LiveTelviNexController", "seek: failed to put starttime to jsonobject", e);
                    }
                }
            } else {
                // Example: secondary moves 100_000 to 101_000, so a progress of 50_000 becomes
                // 51_000. After the broadcast has ended and while not paused, HANDLER_INTERVAL_MS
                // is added on top.
                long startOffset = progress - oldCurrentToggleSafeZoneProgress;
                if (updateDebugOverlay() && !paused)
                    startOffset += HANDLER_INTERVAL_MS;

                progress = startOffset + getPlayerView().getProgress();
                // A position behind live is replaced by the base class's getPosition instead of
                // the extrapolated value.
                if (isPastLiveEdge((int) progress)) {
                    progress = getPosition();
                }
                getPlayerView().setProgress(paused ? getPlayerView().getProgress() : (int) progress);
                updateProgressLabel((int) progress);
            }
        }
    }

    @Override
    public void updateControls() {
        // Message 1 goes to the handler only when a cast session reports media status.
        if (getRemoteMediaClient() != null && getRemoteMediaClient().getMediaStatus() != null)
            handler.sendEmptyMessage(1);
        // Resets to playing and puts both bars at the live edge, so the label shows live.
        paused = false;
        playing = true;
        getPlayerView().setMaxProgress((int) liveWindowLength);
        long safeZoneProp = toggleFullscreen();
        getPlayerView().setProgress((int) safeZoneProp);
        getPlayerView().setSecondaryProgress((int) safeZoneProp);
        updateProgressLabel((int) safeZoneProp);
    }

    @Override
    public void updateTimeLabels() {
    }

    @Override
    public void resetState() {
    }

    @Override
    public void syncPosition() {
        getPlayerView().resetControls();
        getPlayerView().setControlsEnabled(true);
    }

    @Override
    protected StreamType getStreamType() {
        return StreamType.CHANNEL;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_overlay_play_btn:
                if (!playing) {
                    // With no stream URL and no cast session, the completion callback runs instead
                    // of play; the listener is notified either way.
                    if (TextUtils.isEmpty(streamUrl) && !isCastConnected()) {
                        playerCallback.onCompleted();
                    } else {
                        play();
                    }
                    if (listener != null) {
                        listener.onPlayClicked();
                    }
                } else {
                    pause();
                }
                break;
            case R.id.video_player_previous_asset_ib:
                if (navigator != null && !navigator.isFirst()) {
                    getPlayerView().prepareChannelSwitch();
                    navigator.previous();
                }
                break;
            case R.id.video_player_next_asset_ib:
                if (navigator != null && !navigator.isLast()) {
                    getPlayerView().prepareChannelSwitch();
                    navigator.next();
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean updateRequestedByUser) {
        if (startTime == null) {
            return;
        }
        // The clamped value is written back to the bar, so a drag cannot pass the server-time live
        // edge.
        int firstCorrectedProgress = clampToLiveEdge(progress);
        seekBar.setProgress(firstCorrectedProgress);
        // && binds tighter than ||, so this branch runs for any non-user change, or when neither a
        // local player nor a cast client exists.
        if (player == null && getRemoteMediaClient() == null || !updateRequestedByUser) {
            // Only a non-user update reaching the maximum switches broadcasts; setBroadcast
            // replaces startTime before the new origin is computed.
            if (!updateRequestedByUser && firstCorrectedProgress >= seekBar.getMax()) {
                // switch to the next broadcast once the end is reached
                setBroadcast(broadcastSource.getNextBroadcast(), channel);
                // Despite the name, this is the new bar origin in epoch seconds, which is passed
                // with the channel id to build the new stream URL.
                long posInMillisFromBroadcastStart = TimeUnit.MILLISECONDS.toSeconds(startTime.minusSeconds(videoWidth).getMillis());
                playerCallback.onStreamUrlChanged(Prefs.requireInstance().getStreamTvUrl(broadcastInfo.getChannelId(), posInMillisFromBroadcastStart));
            }
        } else {
            DateTime currentTime = TimeUtils.getNow(context);
            DateTime positonTime = startTime.minusSeconds(videoWidth).plusMillis(firstCorrectedProgress);
            // A dragged position later than now snaps back to the secondary progress, the live
            // edge.
            if (positonTime.isAfter(currentTime)) {
                seekBar.setProgress(seekBar.getSecondaryProgress());
                updateProgressLabel(seekBar.getSecondaryProgress());

            } else {
                updateProgressLabel(firstCorrectedProgress);

            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // loading makes updateProgress leave the primary bar alone during the drag.
        loading = true;
        setBuffering(true);
        getPlayerView().showControls(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        loading = false;
        setBuffering(false);
        // Seeks to the smaller of the live edge and the dragged position, then caps that at the
        // player's maximum position; 0 becomes 1.
        int correctedProgress = seekBar.getSecondaryProgress() <= seekBar.getProgress() ? seekBar.getSecondaryProgress() :
                seekBar.getProgress();
        if (player != null) {
            correctedProgress = Math.min(correctedProgress, (int) player.getMaxPosition());
        }
        correctedProgress = correctedProgress == 0 ? 1 : correctedProgress; // never seek to position 0
        seekTo(correctedProgress);
        getPlayerView().scheduleHideControls();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            float deltaX = downX - event.getX();
            float deltaY = downY - event.getY();
            // Only the vertical displacement is checked: under 250 px the gesture counts as
            // horizontal, and more than 120 px leftward means next while more than 120 px
            // rightward means previous.
            boolean swipeVerticalWithoutSignificantHorizontalComponent = Math.abs(deltaY) < 250.0F;
            if (swipeVerticalWithoutSignificantHorizontalComponent && getPlayerView().isSwipeEnabled()) {
                if (deltaX > 120.0F) {
                    if (navigator != null && !navigator.isLast()) {
                        getPlayerView().prepareChannelSwitch();
                        navigator.next();
                    }
                    // Right to Left swipe action
                } else if (event.getX() - downX > 120.0F) {
                    if (navigator != null && !navigator.isFirst()) {
                        getPlayerView().prepareChannelSwitch();
                        navigator.previous();
                    }
                    // Left to Right swipe action
                } else {
                    return super.onTouch(v, event);
                }
            } else {
                return super.onTouch(v, event);
            }
        }
        // ACTION_DOWN, a handled swipe and every other action are reported as consumed.
        return true;
    }

    @Override
    public boolean pause() {
        // The cast branch marks the controller paused even when the remote was not playing; the
        // local branch needs canBePaused. It returns false when nothing was paused, e.g. when
        // already paused.
        if (isCastConnected() && !paused) {
            // Toggle play/pause to chromecast.
            RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (remoteMediaClient != null) {
                if (remoteMediaClient.isPlaying()) {
                    remoteMediaClient.pause();
                }
            }
            paused = true;
            playing = false;
            getPlayerView().setPlaybackStatus(PlayerView.PlaybackStatus.PAUSED);
            return true;
        } else if (player != null && !paused && player.canBePaused()) {
            player.pause();
            paused = true;
            playing = false;
            getPlayerView().setPlaybackStatus(PlayerView.PlaybackStatus.PAUSED);
            return true;
        }
        return false;
    }


    @Override
    public boolean stop() {
        getPlayerView().resetControls();
        return super.stop();
    }

    @Override
    public boolean isSeekable() {
        // live seeking
        return (broadcastInfo != null
                && (updateDebugOverlay() || paused || getPlayerView().getProgress() < getPlayerView().getSecondaryProgress()));
    }

    private void updateProgressLabel(int progress) {
        // The label defaults to the live string and becomes a formatted clock time only when the
        // given progress is behind live; the bar value passed on is the view's current progress,
        // not the argument.
        String currentTime = context.getString(R.string.videoplayer_status_live);
        if (startTime != null) {
            if (isPastLiveEdge(progress)) {
                DateTime time = startTime.minusSeconds(videoWidth).plusMillis(progress).withMillisOfSecond(0);
                currentTime = DateFormats.timeWithSecondsFormat.print(time);
            }

            getPlayerView().updateProgress(currentTime, getPlayerView().getProgress(), null);
        }
    }

    @Override
    public void seekTo(int progress) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            // Works in epoch seconds. A target closer to the device clock than getDefaultPageLimit
            // seconds is moved back by that limit; e.g. with a limit of 30, a target 10 s before
            // now becomes 40 s before now.
            long rigtNow = System.currentTimeMillis();
            long startTime = this.startTime.plus((long) progress).minusSeconds(videoWidth).getMillis();
            startTime = startTime / 1000;
            rigtNow = rigtNow / 1000;
            if (rigtNow - startTime < Prefs.requireInstance().getDefaultPageLimit()) {
                startTime = startTime - Prefs.requireInstance().getDefaultPageLimit();
            }
            // The rewritten contentId becomes the new media, reloaded with autoplay on; start_time
            // is stored in the custom data so updateProgress can recompute the position.
            this.contentId = buildSeekUrl(this.contentId, startTime);

            MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
            MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(this.contentId);
            mediaInfoBuilder.setStreamType(2);
            mediaInfoBuilder.setContentType("video/m3u8");
            mediaInfoBuilder.setMetadata(mediaInfo.getMetadata());

            JSONObject customData = null;
            try {
                customData = mediaInfo.getCustomData();
                customData.put("start_time", startTime);
            } catch (JSONException e) {
                Log.e("LiveTelviNexController", "seek: failed to put starttime to jsonobject", e);
            }

            mediaInfoBuilder.setStreamDuration(broadcastInfo.getEndTime() - broadcastInfo.getStartTime());
            mediaInfoBuilder.setCustomData(customData);

            MediaInfo mediaInfo2 = mediaInfoBuilder.build();
            remoteMediaClient.load(mediaInfo2, true);
        } else {
            // Non-positive progress is ignored, and anything at or beyond liveWindowLength is set
            // to liveWindowLength.
            if (player != null) {
                if (progress > 0)
                    // do not set a position larger than live
                    player.setPosition(progress >= liveWindowLength ? liveWindowLength : progress);
            }
        }
    }

    /**
     * Replaces the value after the start-time parameter name up to the next '&' or the end.
     * Example: name "st=" in "a?st=100&x=1" with 200 gives "a?st=200&x=1"; a null contentId gives
     * null.
     */
    private String buildSeekUrl(String contentId, long startTime) {
        if (contentId == null) {
            return null;
        }

        String startTimeJsonParam = Prefs.requireInstance().getStartTimeParamName();
        int startTimeJsonParamLength = startTimeJsonParam.length();
        int startTimeStartIndex = contentId.indexOf(startTimeJsonParam);
        String startStringFromStartTime = contentId.substring(startTimeStartIndex);
        int startTimeEndIndex = startStringFromStartTime.indexOf("&");
        if (startTimeEndIndex < 0) {
            startTimeEndIndex = startStringFromStartTime.length();
        }

        return contentId.substring(0, (startTimeStartIndex + startTimeJsonParamLength)) + startTime + contentId.substring(startTimeEndIndex + startTimeStartIndex);
    }
}
