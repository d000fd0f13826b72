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

import k.b.a.b_2;
import k.b.a.c0.g_2;
import k.b.a.h_2;
import k.b.a.n;

import org.json.JSONException;
import org.json.JSONObject;

import tv.agama.emp.client.EMPClient;
import tv.agama.emp.client.EmpPlaylistType;

public class LivePlayerController extends BasePlayerController {
    private Navigator navigator;
    private ControlsVisibilityListener navigationButtons;
    private BroadcastSource broadcastSource;
    private long liveWindowLength;


    private float downX;
    private float downY;

    public interface Navigator {
        void previous();

        void next();

        boolean isFirst();

        boolean isLast();

    }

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

    private boolean isPastLiveEdge(int progress) {
        b_2 seekTime = startTime.d(videoWidth).g(progress).j(0);
        b_2 liveEdge = TimeUtils.getNow(context).j(0);

        return seekTime.a(liveEdge);
    }

    private int clampToLiveEdge(int progress) {
        b_2 startDateTime = startTime.d(videoWidth);
        g_2 serverTime = Prefs.requireInstance().getServerTime();
        if (startDateTime.a(serverTime)) {
            long millisFromStartToLive = serverTime.a() - startDateTime.a();
            if ((int) millisFromStartToLive > progress) {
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
        boolean shouldResetPrefs = broadcastInfo == null ||
                broadcast != null && broadcastInfo.getBroadcastId() != broadcast.getBroadcastId();

        super.setBroadcast(broadcast, channel2);
        liveWindowLength = new n(startTime, endTime).d() + TimeUnit.SECONDS.toMillis(videoWidth);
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
            handler.removeCallbacksAndMessages(null);
        }
    }

    private long toggleFullscreen() {
        b_2 now = new b_2(TimeUtils.getCurrentTimeMillis(getContext()));
        long progress;
        if (startTime != null) {
            h_2 interval;
            interval = new h_2(startTime.d(videoWidth), now);
            progress = interval.a();
            progress = Math.min(progress, getPlayerView().getMaxProgress());
        } else progress = 0;
        return progress;
    }

    private boolean updateDebugOverlay() {
        b_2 now = new b_2(TimeUtils.getCurrentTimeMillis(getContext()));
        return now.j(0).c(endTime);
    }

    @Override
    protected void openStream(String streamUrl) {
        super.openStream(streamUrl);

        navigationButtons.setFullscreenVisible(!navigator.isLast());
        navigationButtons.setLiveVisible(!navigator.isFirst());
    }

    @Override
    public void onResumed() {
        if (getPlayerView() == null || broadcastInfo == null) {
            return;
        }
        int oldCurrentToggleSafeZoneProgress = getPlayerView().getSecondaryProgress();
        long progress = toggleFullscreen();
        getPlayerView().setSecondaryProgress((int) progress);
        if (!loading) {
            RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (remoteMediaClient != null) {
                if (remoteMediaClient.p()) {
                    try {
                        long streamposition = remoteMediaClient.a();
                        long startTime = remoteMediaClient.e().j().getLong("start_time") * 1000;
                        progress = (startTime + streamposition) - this.startTime.d(videoWidth).a();
                        getPlayerView().setProgress(paused ? getPlayerView().getProgress() : (int) progress);
                        updateProgressLabel((int) progress);
                    } catch (JSONException e) {
                        Log.e("LiveTelviNexController", "seek: failed to put starttime to jsonobject", e);
                    }
                }
            } else {
                long startOffset = progress - oldCurrentToggleSafeZoneProgress;
                if (updateDebugOverlay() && !paused)
                    startOffset += HANDLER_INTERVAL_MS;

                progress = startOffset + getPlayerView().getProgress();
                if (isPastLiveEdge((int) progress)) {
                    progress = getPosition();
                }
                getPlayerView().setProgress(paused ? getPlayerView().getProgress() : (int) progress);
                updateProgressLabel((int) progress);
            }
        }
    }

    @Override
    public void onPrepared() {
        if (getRemoteMediaClient() != null && getRemoteMediaClient().b() != null)
            handler.sendEmptyMessage(1);
        paused = false;
        playing = true;
        getPlayerView().setMaxProgress((int) liveWindowLength);
        long safeZoneProp = toggleFullscreen();
        getPlayerView().setProgress((int) safeZoneProp);
        getPlayerView().setSecondaryProgress((int) safeZoneProp);
        updateProgressLabel((int) safeZoneProp);
    }

    @Override
    public void refreshProgress() {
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
                    if (TextUtils.isEmpty(streamUrl) && !isCastConnected()) {
                        playerCallback.onCompleted2();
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
        int firstCorrectedProgress = clampToLiveEdge(progress);
        seekBar.setProgress(firstCorrectedProgress);
        if (player == null && getRemoteMediaClient() == null || !updateRequestedByUser) {
            if (!updateRequestedByUser && firstCorrectedProgress >= seekBar.getMax()) {
                // switch to the next broadcast once the end is reached
                setBroadcast(broadcastSource.getNextBroadcast(), channel);
                long posInMillisFromBroadcastStart = TimeUnit.MILLISECONDS.toSeconds(startTime.d(videoWidth).a());
                playerCallback.onStreamUrlChanged(Prefs.requireInstance().getStreamTvUrl(broadcastInfo.getChannelId(), posInMillisFromBroadcastStart));
            }
        } else {
            b_2 currentTime = TimeUtils.getNow(context);
            b_2 positonTime = startTime.d(videoWidth).g(firstCorrectedProgress);
            if (positonTime.c(currentTime)) {
                seekBar.setProgress(seekBar.getSecondaryProgress());
                updateProgressLabel(seekBar.getSecondaryProgress());

            } else {
                updateProgressLabel(firstCorrectedProgress);

            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        loading = true;
        setBuffering(true);
        getPlayerView().showControls();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        loading = false;
        setBuffering(false);
        int correctedProgress = seekBar.getSecondaryProgress() <= seekBar.getProgress() ? seekBar.getSecondaryProgress() :
                seekBar.getProgress();
        correctedProgress = Math.min(correctedProgress, (int) player.getMaxPosition());
        correctedProgress = correctedProgress == 0 ? 1 : correctedProgress; // never seek to position 0
        seekTo(correctedProgress);
        getPlayerView().hideControlsDelayed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            float deltaX = downX - event.getX();
            float deltaY = downY - event.getY();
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
        return true;
    }

    @Override
    public boolean pause() {
        if (isCastConnected() && !paused) {
            // Toggle play/pause to chromecast.
            RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (remoteMediaClient != null) {
                if (remoteMediaClient.p()) {
                    remoteMediaClient.r();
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
        String currentTime = context.getString(R.string.videoplayer_status_live);
        if (startTime != null) {
            if (isPastLiveEdge(progress)) {
                b_2 time = startTime.d(videoWidth).g(progress).j(0);
                currentTime = DateFormats.timeWithSecondsFormat.a(time);
            }

            getPlayerView().setTimeLabels(currentTime, getPlayerView().getProgress(), null);
        }
    }

    @Override
    public void seekTo(int progress) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            long rigtNow = System.currentTimeMillis();
            long startTime = this.startTime.d((long) progress).d(videoWidth).a();
            startTime = startTime / 1000;
            rigtNow = rigtNow / 1000;
            if (rigtNow - startTime < Prefs.requireInstance().getDefaultPageLimit()) {
                startTime = startTime - Prefs.requireInstance().getDefaultPageLimit();
            }
            this.contentId = buildSeekUrl(this.contentId, startTime);

            MediaInfo mediaInfo = remoteMediaClient.e();
            MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(this.contentId);
            mediaInfoBuilder.a(2);
            mediaInfoBuilder.a("video/m3u8");
            mediaInfoBuilder.a(mediaInfo.q());

            JSONObject customData = null;
            try {
                customData = mediaInfo.j();
                customData.put("start_time", startTime);
            } catch (JSONException e) {
                Log.e("LiveTelviNexController", "seek: failed to put starttime to jsonobject", e);
            }

            mediaInfoBuilder.a(broadcastInfo.getEndTime() - broadcastInfo.getStartTime());
            mediaInfoBuilder.a(customData);

            MediaInfo mediaInfo2 = mediaInfoBuilder.a();
            remoteMediaClient.a(mediaInfo2, true);
        } else {
            if (player != null) {
                if (progress > 0)
                    // do not set a position larger than live
                    player.setPosition(progress >= liveWindowLength ? liveWindowLength : progress);
            }
        }
    }

    private String buildSeekUrl(String contentId, long startTime) {
        if (contentId == null) {
            return null;
        }

        String startTimeJsonParam = Prefs.requireInstance().getStartTimeParamName();
        int startTimeJsonParamLength = startTimeJsonParam.length();
        int startTimeStartIndex = contentId.indexOf(startTimeJsonParam);
        String startStringFromStartTime = contentId.substring(startTimeStartIndex);
        int startTimeEndIndex = startStringFromStartTime.indexOf("&");

        return contentId.substring(0, (startTimeStartIndex + startTimeJsonParamLength)) + startTime + contentId.substring(startTimeEndIndex + startTimeStartIndex);
    }
}
