// Stand-in for ExoPlayer 2's SimpleExoPlayer (not served): a player without decoding. prepare() goes to
// STATE_BUFFERING and loads the media source (its manifest) on a background thread, acquires the DRM session
// when the media carries DRM init data, then reports the timeline, the selected tracks and STATE_READY; a load
// or DRM failure is reported as onPlayerError and STATE_IDLE. A clock runs while ready and playWhenReady; each
// window ends at its duration (the next window follows, the last one gives STATE_ENDED). All listener calls are
// posted on the looper of the thread that made the player (the main looper if it has none).
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    private static final int[] RENDERER_TYPES = {
            C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA};

    private final Context context;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final Handler eventHandler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Timeline.Window window = new Timeline.Window();

    private VideoRendererEventListener videoDebugListener;
    private AudioRendererEventListener audioDebugListener;
    private MetadataRenderer.Output metadataOutput;
    private Surface surface;
    private float volume = 1f;

    private int generation;
    private boolean released;
    private MediaSource mediaSource;
    private DrmSession<FrameworkMediaCrypto> drmSession;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean loading;
    private Timeline timeline = Timeline.EMPTY;
    private Object manifest;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private TrackSelectionArray trackSelections = new TrackSelectionArray(new TrackSelection[RENDERER_TYPES.length]);
    private DecoderCounters videoCounters;
    private DecoderCounters audioCounters;

    private int windowIndex;
    private long basePositionMs;
    private long clockStartMs = -1;

    private final Runnable endOfWindowCheck = new Runnable() {
        @Override
        public void run() {
            onEndOfWindowCheck();
        }
    };

    /**
     * In this stub extensionRendererMode and allowedVideoJoiningTimeMs are ignored and loadControl
     * is only stored; SimpleExoPlayer builds extension renderers according to the mode, passes the
     * joining time to its video renderer and asks the load control how much media to buffer.
     */
    protected SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl,
                              DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                              int extensionRendererMode, long allowedVideoJoiningTimeMs) {
        this.context = context;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        this.drmSessionManager = drmSessionManager;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.eventHandler = new Handler(looper);
    }

    // ExoPlayer

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetTimeline) {
        if (released) {
            return;
        }
        if (resetPosition) {
            windowIndex = 0;
            basePositionMs = C.TIME_UNSET;
        }
        if (resetTimeline) {
            timeline = Timeline.EMPTY;
            manifest = null;
            trackGroups = TrackGroupArray.EMPTY;
            trackSelections = new TrackSelectionArray(new TrackSelection[RENDERER_TYPES.length]);
        }
        stopClock();
        releaseSourceAndDrm();
        this.mediaSource = mediaSource;
        final int session = ++generation;
        setPlaybackState(STATE_BUFFERING);
        setLoading(true);
        final Looper playbackLooper = eventHandler.getLooper();
        // In this stub each prepare call starts a new daemon thread to prepare the source, rather
        // than using ExoPlayer's internal playback thread.
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                final Timeline[] loadedTimeline = {null};
                final Object[] loadedManifest = {null};
                ExoPlaybackException error = null;
                DrmSession<FrameworkMediaCrypto> session2 = null;
                try {
                    mediaSource.prepareSource(SimpleExoPlayer.this, true, new MediaSource.Listener() {
                        @Override
                        public void onSourceInfoRefreshed(Timeline timeline, Object manifest) {
                            loadedTimeline[0] = timeline;
                            loadedManifest[0] = manifest;
                        }
                    });
                    mediaSource.maybeThrowSourceInfoRefreshError();
                    DrmInitData drmInitData = mediaSource instanceof BaseMediaSource
                            ? ((BaseMediaSource) mediaSource).getDrmInitData() : null;
                    if (drmInitData != null && drmSessionManager != null) {
                        session2 = drmSessionManager.acquireSession(playbackLooper, drmInitData);
                        if (session2.getState() == DrmSession.STATE_ERROR) {
                            error = ExoPlaybackException.createForRenderer(session2.getError(), 0);
                        }
                    }
                } catch (IOException e) {
                    error = ExoPlaybackException.createForSource(e);
                } catch (RuntimeException e) {
                    error = ExoPlaybackException.createForUnexpected(e);
                }
                final ExoPlaybackException failure = error;
                final DrmSession<FrameworkMediaCrypto> acquired = session2;
                final TrackGroupArray groups = mediaSource instanceof BaseMediaSource
                        ? ((BaseMediaSource) mediaSource).getTrackGroups() : TrackGroupArray.EMPTY;
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (session != generation || released) {
                            if (acquired != null) {
                                drmSessionManager.releaseSession(acquired);
                            }
                            return;
                        }
                        drmSession = acquired;
                        if (failure != null) {
                            onPlaybackError(failure);
                        } else {
                            onSourcePrepared(loadedTimeline[0], loadedManifest[0], groups);
                        }
                    }
                });
            }
        }, "SimpleExoPlayer:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void onSourcePrepared(final Timeline newTimeline, final Object newManifest, TrackGroupArray groups) {
        timeline = newTimeline == null ? Timeline.EMPTY : newTimeline;
        manifest = newManifest;
        trackGroups = groups;
        trackSelections = trackSelector == null
                ? new TrackSelectionArray(new TrackSelection[RENDERER_TYPES.length])
                : trackSelector.selectTracks(RENDERER_TYPES, groups);
        if (!timeline.isEmpty()) {
            if (windowIndex >= timeline.getWindowCount()) {
                windowIndex = 0;
                basePositionMs = C.TIME_UNSET;
            }
            if (basePositionMs == C.TIME_UNSET) {
                basePositionMs = Math.max(0, timeline.getWindow(windowIndex, window).getDefaultPositionMs());
            }
        }
        final Timeline reportedTimeline = timeline;
        final TrackGroupArray reportedGroups = trackGroups;
        final TrackSelectionArray reportedSelections = trackSelections;
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onTimelineChanged(reportedTimeline, newManifest);
                }
                for (EventListener listener : listeners) {
                    listener.onTracksChanged(reportedGroups, reportedSelections);
                }
            }
        });
        enableRenderers();
        setLoading(false);
        setPlaybackState(STATE_READY);
        updateClock();
    }

    private void enableRenderers() {
        final Format videoFormat = selectedFormat(C.TRACK_TYPE_VIDEO);
        final Format audioFormat = selectedFormat(C.TRACK_TYPE_AUDIO);
        videoCounters = new DecoderCounters();
        audioCounters = new DecoderCounters();
        final DecoderCounters video = videoCounters;
        final DecoderCounters audio = audioCounters;
        post(new Runnable() {
            @Override
            public void run() {
                VideoRendererEventListener videoListener = videoDebugListener;
                if (videoListener != null) {
                    videoListener.onVideoEnabled(video);
                    if (videoFormat != null) {
                        videoListener.onVideoInputFormatChanged(videoFormat);
                        if (videoFormat.width > 0 && videoFormat.height > 0) {
                            // The size, with rotation 0 and pixel ratio 1, comes straight from the
                            // selected Format in this stub, and the first frame is reported at
                            // once although nothing is rendered; ExoPlayer reports these as its
                            // video renderer decodes and renders output.
                            videoListener.onVideoSizeChanged(videoFormat.width, videoFormat.height, 0, 1f);
                        }
                    }
                    videoListener.onRenderedFirstFrame(surface);
                }
                AudioRendererEventListener audioListener = audioDebugListener;
                if (audioListener != null) {
                    audioListener.onAudioEnabled(audio);
                    if (audioFormat != null) {
                        audioListener.onAudioInputFormatChanged(audioFormat);
                    }
                }
            }
        });
    }

    private void disableRenderers() {
        final DecoderCounters video = videoCounters;
        final DecoderCounters audio = audioCounters;
        videoCounters = null;
        audioCounters = null;
        if (video == null) {
            return;
        }
        final VideoRendererEventListener videoListener = videoDebugListener;
        final AudioRendererEventListener audioListener = audioDebugListener;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (videoListener != null) {
                    videoListener.onVideoDisabled(video);
                }
                if (audioListener != null) {
                    audioListener.onAudioDisabled(audio);
                }
            }
        });
    }

    private Format selectedFormat(int trackType) {
        for (int i = 0; i < RENDERER_TYPES.length && i < trackSelections.length; i++) {
            if (RENDERER_TYPES[i] == trackType && trackSelections.get(i) != null) {
                return trackSelections.get(i).getSelectedFormat();
            }
        }
        return null;
    }

    private void onPlaybackError(final ExoPlaybackException error) {
        stopClock();
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
        setLoading(false);
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void setPlayWhenReady(final boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        stopClock();
        this.playWhenReady = playWhenReady;
        updateClock();
        final int state = playbackState;
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void seekToDefaultPosition() {
        seekToDefaultPosition(getCurrentWindowIndex());
    }

    @Override
    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, C.TIME_UNSET);
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (!timeline.isEmpty() && (windowIndex < 0 || windowIndex >= timeline.getWindowCount())) {
            throw new IndexOutOfBoundsException("window " + windowIndex);
        }
        stopClock();
        this.windowIndex = windowIndex;
        if (positionMs == C.TIME_UNSET) {
            positionMs = timeline.isEmpty() ? C.TIME_UNSET
                    : Math.max(0, timeline.getWindow(windowIndex, window).getDefaultPositionMs());
        }
        basePositionMs = positionMs;
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            long durationMs = getDuration();
            if (playbackState == STATE_ENDED && (durationMs == C.TIME_UNSET || basePositionMs < durationMs)) {
                setPlaybackState(STATE_READY);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onPositionDiscontinuity();
                    }
                }
            });
        }
        updateClock();
    }

    @Override
    public void stop() {
        stopClock();
        generation++;
        releaseSourceAndDrm();
        setLoading(false);
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        stopClock();
        generation++;
        releaseSourceAndDrm();
        released = true;
        playbackState = STATE_IDLE;
        eventHandler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private void releaseSourceAndDrm() {
        disableRenderers();
        if (drmSession != null) {
            drmSessionManager.releaseSession(drmSession);
            drmSession = null;
        }
        if (mediaSource != null) {
            mediaSource.releaseSource();
            mediaSource = null;
        }
    }

    @Override
    public int getRendererCount() {
        // Always four in this stub, whatever the extension mode; SimpleExoPlayer counts the
        // renderers it built, extension renderers included.
        return RENDERER_TYPES.length;
    }

    @Override
    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    @Override
    public TrackGroupArray getCurrentTrackGroups() {
        return trackGroups;
    }

    @Override
    public TrackSelectionArray getCurrentTrackSelections() {
        return trackSelections;
    }

    @Override
    public Object getCurrentManifest() {
        return manifest;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public int getCurrentPeriodIndex() {
        return timeline.isEmpty() ? 0 : timeline.getWindow(windowIndex, window).firstPeriodIndex;
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getDuration() {
        if (timeline.isEmpty()) {
            return C.TIME_UNSET;
        }
        return timeline.getWindow(windowIndex, window).getDurationMs();
    }

    @Override
    public long getCurrentPosition() {
        if (basePositionMs == C.TIME_UNSET) {
            return 0;
        }
        long position = basePositionMs;
        if (clockStartMs >= 0) {
            position += SystemClock.elapsedRealtime() - clockStartMs;
        }
        long durationMs = getDuration();
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    @Override
    public long getBufferedPosition() {
        // Once ready, this stub reports the whole window as buffered; ExoPlayer reports how far
        // media has actually been loaded.
        long durationMs = getDuration();
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            return durationMs == C.TIME_UNSET ? getCurrentPosition() : durationMs;
        }
        return getCurrentPosition();
    }

    @Override
    public int getBufferedPercentage() {
        long durationMs = getDuration();
        if (durationMs == C.TIME_UNSET || durationMs == 0) {
            return 0;
        }
        return (int) Math.min(100, getBufferedPosition() * 100 / durationMs);
    }

    @Override
    public boolean isCurrentWindowDynamic() {
        return !timeline.isEmpty() && timeline.getWindow(windowIndex, window).isDynamic;
    }

    @Override
    public boolean isCurrentWindowSeekable() {
        return !timeline.isEmpty() && timeline.getWindow(windowIndex, window).isSeekable;
    }

    // SimpleExoPlayer

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    public void setMetadataOutput(MetadataRenderer.Output output) {
        // In this stub the output is stored but never called; ExoPlayer's metadata renderer passes
        // decoded metadata to it.
        metadataOutput = output;
    }

    public void setVideoSurface(Surface surface) {
        // In this stub the surface is only kept to be passed to onRenderedFirstFrame and nothing
        // is drawn on it, whereas SimpleExoPlayer hands it to its video renderers.
        this.surface = surface;
    }

    public void clearVideoSurface() {
        this.surface = null;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        SurfaceHolder holder = surfaceView == null ? null : surfaceView.getHolder();
        this.surface = holder == null ? null : holder.getSurface();
    }

    public void setVolume(float volume) {
        // In this stub the volume is only stored and returned, since no audio is played;
        // SimpleExoPlayer applies it to its audio renderers.
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    // Clock and state.

    private boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private void stopClock() {
        if (clockStartMs >= 0) {
            basePositionMs = getCurrentPosition();
            clockStartMs = -1;
        }
        eventHandler.removeCallbacks(endOfWindowCheck);
    }

    private void updateClock() {
        eventHandler.removeCallbacks(endOfWindowCheck);
        if (!isPlaying()) {
            return;
        }
        if (basePositionMs == C.TIME_UNSET) {
            basePositionMs = 0;
        }
        if (clockStartMs < 0) {
            clockStartMs = SystemClock.elapsedRealtime();
        }
        long durationMs = getDuration();
        if (durationMs != C.TIME_UNSET && !isCurrentWindowDynamic()) {
            eventHandler.postDelayed(endOfWindowCheck, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void onEndOfWindowCheck() {
        if (!isPlaying()) {
            return;
        }
        long durationMs = getDuration();
        if (durationMs == C.TIME_UNSET) {
            return;
        }
        long positionMs = basePositionMs + (SystemClock.elapsedRealtime() - clockStartMs);
        if (positionMs < durationMs) {
            eventHandler.postDelayed(endOfWindowCheck, durationMs - positionMs);
            return;
        }
        if (windowIndex + 1 < timeline.getWindowCount()) {
            windowIndex++;
            basePositionMs = 0;
            clockStartMs = SystemClock.elapsedRealtime();
            post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onPositionDiscontinuity();
                    }
                }
            });
            updateClock();
            return;
        }
        clockStartMs = -1;
        basePositionMs = durationMs;
        setPlaybackState(STATE_ENDED);
    }

    private void setPlaybackState(final int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        final boolean whenReady = playWhenReady;
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(whenReady, state);
                }
            }
        });
    }

    private void setLoading(final boolean isLoading) {
        if (loading == isLoading) {
            return;
        }
        loading = isLoading;
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onLoadingChanged(isLoading);
                }
            }
        });
    }

    private void post(final Runnable event) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    event.run();
                }
            }
        });
    }
}
