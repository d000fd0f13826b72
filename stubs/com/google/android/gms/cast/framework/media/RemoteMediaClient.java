// Stand-in for the Cast framework's com.google.android.gms.cast.framework.media.RemoteMediaClient (+ Listener)
// (not served): the Cast device's media player, with no receiver behind it. It keeps what it is told (the loaded
// MediaInfo, play/pause, seek position) and keeps a clock for the stream position while playing; a buffered
// stream with a duration finishes (idle, IDLE_REASON_FINISHED) at its end. Each request calls
// onSendingRemoteMediaRequest at once; the device's answer reaches the listeners posted on the main looper, as
// status updates arrive in the Cast framework.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Keeps the loaded media, the player state and a clock-driven stream position in memory and
 * answers each request itself, whereas the library's client sends every request to a Cast receiver
 * and learns the outcome from that device's status messages.
 */
public class RemoteMediaClient {
    public static final int RESUME_STATE_UNCHANGED = 0;
    public static final int RESUME_STATE_PLAY = 1;
    public static final int RESUME_STATE_PAUSE = 2;

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final Runnable finishStream = this::finishStream;

    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    /** Stream position at clockAnchor (elapsed realtime, ms). */
    private long position;
    private long clockAnchor;

    /** Made by the CastSession stand-in. */
    public RemoteMediaClient() {
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void load(MediaInfo mediaInfo, boolean autoplay) {
        load(mediaInfo, autoplay, 0);
    }

    /**
     * Returns nothing here, where the library's load, play, pause and seek each return a
     * PendingResult for the request; nor is there a check that the call comes from the main
     * thread, which the library requires.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        sendingRequest();
        this.mediaInfo = mediaInfo;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        setPosition(Math.max(0, playPosition));
        setPlayerState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        handler.post(() -> {
            notifyListeners(Listener::onMetadataUpdated);
            notifyListeners(Listener::onQueueStatusUpdated);
            notifyListeners(Listener::onStatusUpdated);
        });
    }

    public void play() {
        sendingRequest();
        if (mediaInfo != null && playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            setPosition(getApproximateStreamPosition());
            setPlayerState(MediaStatus.PLAYER_STATE_PLAYING);
        }
        postStatusUpdated();
    }

    public void pause() {
        sendingRequest();
        if (mediaInfo != null && playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            setPosition(getApproximateStreamPosition());
            setPlayerState(MediaStatus.PLAYER_STATE_PAUSED);
        }
        postStatusUpdated();
    }

    public void seek(long position) {
        seek(position, RESUME_STATE_UNCHANGED);
    }

    public void seek(long position, int resumeState) {
        sendingRequest();
        if (mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE) {
            long duration = mediaInfo.getStreamDuration();
            long target = Math.max(0, position);
            if (duration > 0 && mediaInfo.getStreamType() != MediaInfo.STREAM_TYPE_LIVE) {
                target = Math.min(target, duration);
            }
            setPosition(target);
            if (resumeState == RESUME_STATE_PLAY) {
                setPlayerState(MediaStatus.PLAYER_STATE_PLAYING);
            } else if (resumeState == RESUME_STATE_PAUSE) {
                setPlayerState(MediaStatus.PLAYER_STATE_PAUSED);
            } else {
                setPlayerState(playerState);
            }
        }
        postStatusUpdated();
    }

    /** The stream position in ms, advanced by the clock while playing. */
    public long getApproximateStreamPosition() {
        if (mediaInfo == null) {
            return 0;
        }
        long current = position;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            current += SystemClock.elapsedRealtime() - clockAnchor;
        }
        long duration = mediaInfo.getStreamDuration();
        if (duration > 0 && mediaInfo.getStreamType() != MediaInfo.STREAM_TYPE_LIVE) {
            current = Math.min(current, duration);
        }
        return current;
    }

    public long getStreamDuration() {
        return mediaInfo != null ? mediaInfo.getStreamDuration() : 0;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** What the device reports for the loaded media, or null before anything was loaded. */
    public MediaStatus getMediaStatus() {
        if (mediaInfo == null) {
            return null;
        }
        return new MediaStatus(mediaInfo, playerState, idleReason, getApproximateStreamPosition());
    }

    public int getPlayerState() {
        return playerState;
    }

    public boolean isPlaying() {
        return mediaInfo != null && playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isPaused() {
        return mediaInfo != null && playerState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    private void setPosition(long position) {
        this.position = position;
        clockAnchor = SystemClock.elapsedRealtime();
    }

    private void setPlayerState(int state) {
        playerState = state;
        handler.removeCallbacks(finishStream);
        if (state == MediaStatus.PLAYER_STATE_PLAYING && mediaInfo.getStreamType() != MediaInfo.STREAM_TYPE_LIVE) {
            long duration = mediaInfo.getStreamDuration();
            if (duration > 0) {
                handler.postDelayed(finishStream, Math.max(0, duration - position));
            }
        }
    }

    private void finishStream() {
        if (mediaInfo == null || playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return;
        }
        setPosition(mediaInfo.getStreamDuration());
        idleReason = MediaStatus.IDLE_REASON_FINISHED;
        setPlayerState(MediaStatus.PLAYER_STATE_IDLE);
        notifyListeners(Listener::onStatusUpdated);
    }

    private void sendingRequest() {
        notifyListeners(Listener::onSendingRemoteMediaRequest);
    }

    private void postStatusUpdated() {
        handler.post(() -> notifyListeners(Listener::onStatusUpdated));
    }

    /** Calls each listener registered now that is still registered when its turn comes. */
    private void notifyListeners(Consumer<Listener> call) {
        for (Listener listener : new ArrayList<>(listeners)) {
            if (listeners.contains(listener)) {
                call.accept(listener);
            }
        }
    }
}
