/*
 * Drives an on-demand recording's play button, seek bar, time labels and seeking, either on the
 * local player or on a cast session. Positions are ms. videoWidth seconds before the content and
 * videoHeight seconds after it are part of the range and are excluded from the labels. Only a
 * play-button click sets playRequested, and play refuses to run without it. Pausing locally saves
 * the position that syncPosition later restores.
 */
package ch.sunrise.sunrisetv.playback2;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.playback.PlaybackListener;
import ch.sunrise.sunrisetv.playback.PlayerUtils;
import ch.sunrise.sunrisetv.player.view.PlayerView;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import callbacks.ResponseCallback;
import de.obvovan.lib.backend.response.ResponseBase;
import tv.agama.emp.client.EMPClient;
import tv.agama.emp.client.EmpPlaylistType;

public class VodPlayerController extends BasePlayerController implements ResponseCallback<ResponseBase> {

    /**
     * Set by the play-button click; play returns false while it is false.
     */
    private boolean playRequested;
    /**
     * Local position saved on pause. A value of 0 means none, and syncPosition then starts at the
     * videoWidth offset.
     */
    private long lastPosition;

    public VodPlayerController(SurfaceView surfaceView, PlaybackListener listener, PlayerView playerView,
                               Context context, PlayerCallback playerCallback, EMPClient client) {
        super(surfaceView, listener, playerView, context, playerCallback, client);
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    protected EmpPlaylistType getPlaylistType() {
        return EmpPlaylistType.VOD;
    }

    @Override
    protected StreamType getStreamType() {
        return StreamType.NPVR;
    }

    /**
     * Returns to the start offset of videoWidth * 1000 ms with controls disabled. The flags are
     * forced to paused afterwards even if pause returned false.
     */
    @Override
    public void resetState() {
        getPlayerView().setPlaybackStatus(PlayerView.PlaybackStatus.STOPPED);
        getPlayerView().setControlsEnabled(false);
        if (isCastConnected()) {
            getPlayerView().setProgress(videoWidth * 1000);
            // Broadcast times are combined with the second-based offsets and scaled by 1000.
            // Example: a span of 3600 with videoWidth 60 and videoHeight 300 gives 3_960_000.
            getPlayerView().setMaxProgress((int)(broadcastInfo.getEndTime() - broadcastInfo.getStartTime() + videoWidth + videoHeight) * 1000);
        } else {
            player.setPosition(videoWidth * 1000);
        }
        pause();
        playing = false;
        paused = true;
    }

    @Override
    public void updateControls() {
        if (getRemoteMediaClient() != null) {
            getPlayerView().setMaxProgress((int) (broadcastInfo.getEndTime() - broadcastInfo.getStartTime() + videoWidth + videoHeight) * 1000);
            // Message 1 is queued after HANDLER_INTERVAL_MS; pause removes it.
            handler.sendEmptyMessageDelayed(1, HANDLER_INTERVAL_MS);
        } else {
            getPlayerView().setMaxProgress((int) player.getDuration());
        }
    }

    @Override
    public void syncPosition() {
        if (isCastConnected()) {
            getPlayerView().setControlsEnabled(false);
        } else {
            if (player != null) {
                if (lastPosition == 0L) {
                    player.setPosition(videoWidth * 1000);
                } else {
                    player.setPosition(lastPosition);
                }
                getPlayerView().setControlsEnabled(true);
            }
        }
    }

    @Override
    public void updateProgress() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_overlay_play_btn) {
            // An activated button toggles between play and pause. A non-activated one runs the
            // completion callback. The listener hears only play requests, and super.onClick always
            // runs.
            if (v.isActivated()) {
                if (playing) {
                    playRequested = false;
                    pause();
                } else {
                    playRequested = true;
                    play();
                }
            } else {
                playRequested = true;
                playerCallback.onCompleted();
            }
            if (listener != null && playRequested) {
                listener.onPlayClicked();
            }
        }
        super.onClick(v);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Labels follow the bar only during a drag, when loading is set, so they preview the
        // target.
        if (player != null && loading || getRemoteMediaClient() != null && loading) {
            updateTimeLabels(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        loading = true;
        setBuffering(true);
        getPlayerView().showControls(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        loading = false;
        setBuffering(false);
        seekTo(seekBar.getProgress());
        getPlayerView().scheduleHideControls();

    }

    @Override
    public boolean pause() {
        if (isCastConnected() && !paused) {
            RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (remoteMediaClient != null) {
                if (remoteMediaClient.isPlaying()) {
                    getRemoteMediaClient().pause();
                }
            }
            paused = true;
            playing = false;
            getPlayerView().setPlaybackStatus(PlayerView.PlaybackStatus.PAUSED);
            handler.removeMessages(1);
            return true;
        } else if (player != null && !paused && player.canBePaused()) {
            // Saved before pausing so syncPosition can resume here.
            lastPosition = player.getPosition();
            player.pause();
            paused = true;
            playing = false;
            getPlayerView().setPlaybackStatus(PlayerView.PlaybackStatus.PAUSED);
            handler.removeMessages(1);
            return true;
        }
        return false;
    }

    @Override
    public boolean play() {
        if (!playRequested) {
            return false;
        }
        // On failure the player is rebuilt with the current streamUrl.
        boolean v = super.play();
        if (v) {
            getPlayerView().showControls(false);
            getPlayerView().setPlayButtonActive(true);
        } else {
            restart(streamUrl);
        }
        return v;
    }

    @Override
    public void restart(String streamUrl) {
        // The field is set first, then the player is destroyed, initialised again and opened;
        // openStream needs the new player.
        this.streamUrl = streamUrl;
        destroy();
        initPlayer2();
        openStream(streamUrl);
    }

    @Override
    public void seekTo(int time) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        // A cast client without media status falls through to the local player, which skips
        // targets past its duration.
        if (remoteMediaClient != null && remoteMediaClient.getMediaStatus() != null) {
            // handle the seek on the chromecast side
            remoteMediaClient.seek(time);
        } else {
            // do not seek if the next position exceeds the length of the video
            if (player != null && time <= player.getDuration()) {
                player.setPosition(time);
            }
        }
    }

    /**
     * Example: position 90_000 with videoWidth 60 shows 30 s elapsed; a duration of 3960 s with
     * videoHeight 300 shows 3960 - 90 - 300 = 3570 s remaining.
     */
    private void updateTimeLabels(int position) {
        int maxVideoDuration = 0;
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.getMediaInfo() != null) {
            maxVideoDuration = (int) remoteMediaClient.getMediaInfo().getStreamDuration() / 1000;
        } else {
            maxVideoDuration = (int) (player.getDuration() / 1000);
        }
        int vs = position / 1000;
        getPlayerView().updateProgress(PlayerUtils.formatTime(vs - videoWidth, false), position, PlayerUtils.formatTime(maxVideoDuration - vs - videoHeight, true));
    }

    @Override
    public void updateTimeLabels() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        // Skipped while dragging, so the labels keep showing the drag target.
        if (remoteMediaClient != null && remoteMediaClient.getMediaStatus() != null && !loading) {
            int currentPosition = (int) remoteMediaClient.getApproximateStreamPosition();
            updateTimeLabels(currentPosition);
        } else if (player != null && !loading) {
            int currentPosition = (int) player.getPosition();
            updateTimeLabels(currentPosition);
        }
    }

    @Override
    public void onResult(ResponseBase responseBase) {
        // Do nothing
    }
}
