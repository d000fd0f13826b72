// Stand-in for ExoPlayer 2's DashMediaSource (not served): loads and parses the MPD; the timeline has its
// duration (a live window for type="dynamic"), one track group per adaptation set of the first period, and the
// DRM init data of the first video (else audio) representation.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads and parses the MPD once, synchronously on the calling thread, and ignores the chunk source
 * factory; ExoPlayer's DashMediaSource loads the manifest asynchronously, reloads it for dynamic
 * streams and fetches media chunks through chunk sources from that factory.
 */
public final class DashMediaSource extends BaseMediaSource {

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final DashChunkSource.Factory chunkSourceFactory;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                           DashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                           AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.chunkSourceFactory = chunkSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    public Uri getManifestUri() {
        return manifestUri;
    }

    @Override
    protected void prepareSourceInternal(ExoPlayer player, boolean isTopLevelSource) throws IOException {
        long loadStartMs = SystemClock.elapsedRealtime();
        DashManifest manifest;
        try {
            byte[] data = load(manifestDataSourceFactory, manifestUri);
            manifest = new DashManifestParser().parse(manifestUri, new ByteArrayInputStream(data));
        } catch (IOException e) {
            notifyManifestLoadError(eventHandler, eventListener, manifestUri, e, loadStartMs);
            throw e;
        }
        List<TrackGroup> groups = new ArrayList<>();
        DrmInitData drmInitData = null;
        if (manifest.getPeriodCount() > 0) {
            Period period = manifest.getPeriod(0);
            for (AdaptationSet set : period.adaptationSets) {
                if (set.representations.isEmpty()) {
                    continue;
                }
                Format[] formats = new Format[set.representations.size()];
                for (int i = 0; i < formats.length; i++) {
                    formats[i] = set.representations.get(i).format;
                }
                groups.add(new TrackGroup(formats));
            }
            int index = period.getAdaptationSetIndex(C.TRACK_TYPE_VIDEO);
            if (index == C.INDEX_UNSET) {
                index = period.getAdaptationSetIndex(C.TRACK_TYPE_AUDIO);
            }
            if (index != C.INDEX_UNSET && !period.adaptationSets.get(index).representations.isEmpty()) {
                drmInitData = period.adaptationSets.get(index).representations.get(0).format.drmInitData;
            }
        }
        long durationMs = manifest.dynamic ? manifest.timeShiftBufferDepth : manifest.duration;
        refreshSourceInfo(timeline(durationMs, manifest.dynamic), manifest,
                new TrackGroupArray(groups.toArray(new TrackGroup[0])), drmInitData);
    }
}
