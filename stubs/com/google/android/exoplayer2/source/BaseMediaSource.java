// Stand-in for ExoPlayer 2's BaseMediaSource (not served): the shared part of the stand-in media sources. A source
// loads its manifest in prepareSourceInternal() and hands on the timeline, the manifest, the track groups and the
// DRM init data it found (getTrackGroups() / getDrmInitData() are the stand-in's way to tell the player).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

public abstract class BaseMediaSource implements MediaSource {

    private Timeline timeline;
    private Object manifest;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private DrmInitData drmInitData;
    private IOException sourceInfoRefreshError;

    @Override
    public final void prepareSource(ExoPlayer player, boolean isTopLevelSource, Listener listener) {
        sourceInfoRefreshError = null;
        try {
            prepareSourceInternal(player, isTopLevelSource);
        } catch (IOException e) {
            sourceInfoRefreshError = e;
            return;
        }
        if (listener != null) {
            listener.onSourceInfoRefreshed(timeline, manifest);
        }
    }

    protected abstract void prepareSourceInternal(ExoPlayer player, boolean isTopLevelSource) throws IOException;

    protected final void refreshSourceInfo(Timeline timeline, Object manifest, TrackGroupArray trackGroups,
                                           DrmInitData drmInitData) {
        this.timeline = timeline;
        this.manifest = manifest;
        this.trackGroups = trackGroups == null ? TrackGroupArray.EMPTY : trackGroups;
        this.drmInitData = drmInitData;
    }

    @Override
    public final void maybeThrowSourceInfoRefreshError() throws IOException {
        if (sourceInfoRefreshError != null) {
            throw sourceInfoRefreshError;
        }
    }

    @Override
    public void releaseSource() {
        timeline = null;
        manifest = null;
        trackGroups = TrackGroupArray.EMPTY;
        drmInitData = null;
    }

    public final Timeline getTimeline() {
        return timeline;
    }

    public final TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    public final DrmInitData getDrmInitData() {
        return drmInitData;
    }

    /** Reads the whole resource at the URI through a data source of the factory. */
    protected static byte[] load(DataSource.Factory dataSourceFactory, Uri uri) throws IOException {
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSourceFactory.createDataSource(),
                new DataSpec(uri, DataSpec.FLAG_ALLOW_GZIP));
        try {
            return Util.toByteArray(inputStream);
        } finally {
            Util.closeQuietly(inputStream);
        }
    }

    /** Tells an adaptive source's listener that its manifest could not be loaded. */
    protected static void notifyManifestLoadError(Handler eventHandler, final AdaptiveMediaSourceEventListener listener,
                                                  Uri uri, final IOException error, final long loadStartMs) {
        if (eventHandler == null || listener == null) {
            return;
        }
        final DataSpec dataSpec = new DataSpec(uri);
        final long now = SystemClock.elapsedRealtime();
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadError(dataSpec, C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_UNKNOWN, null,
                        C.SELECTION_REASON_UNKNOWN, null, C.TIME_UNSET, C.TIME_UNSET, now, now - loadStartMs, 0,
                        error, false);
            }
        });
    }

    /** A timeline for a VOD stream of known (or unknown: C.TIME_UNSET) duration, or a live window. */
    protected static Timeline timeline(long durationMs, boolean live) {
        if (live) {
            long windowUs = C.msToUs(durationMs);
            // Starts 30 s behind the live edge: a 120 s window starts at 90 s, and a window under
            // 30 s starts at 0.
            long defaultUs = windowUs == C.TIME_UNSET ? 0 : Math.max(0, windowUs - 30 * 1000000L);
            return new SinglePeriodTimeline(C.TIME_UNSET, windowUs, 0, defaultUs, windowUs != C.TIME_UNSET, true);
        }
        // C.msToUs keeps C.TIME_UNSET, so an unknown duration stays unknown and the stream is not
        // seekable.
        return new SinglePeriodTimeline(C.msToUs(durationMs), durationMs != C.TIME_UNSET);
    }
}
