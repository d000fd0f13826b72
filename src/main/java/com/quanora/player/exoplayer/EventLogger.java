/*
 * Each callback writes one android Log line under TAG: errors and audio underruns at error level,
 * everything else at debug level. Most lines carry the seconds since construction, taken from
 * getSessionTimeString. onTracksChanged reads the current mapped track info from the track
 * selector given to the constructor. It prints a tree of renderers, track groups and tracks, and
 * marks with [X] the track that each renderer's selection has chosen. Beyond the selector and the
 * start time it keeps no state.
 */
package com.quanora.player.exoplayer;

import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.Locale;

/**
 * Logs the events of the player, of its renderers, of its media sources and of its DRM session manager.
 */
public class EventLogger implements ExoPlayer.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, DefaultDrmSessionManager.EventListener {

    /**
     * The tag on every log line written here.
     */
    private static final String TAG = "EventLogger";

    private final MappingTrackSelector trackSelector;
    /**
     * elapsedRealtime at construction, the zero point of every session time logged.
     */
    private final long startTimeMs;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        // elapsedRealtime is monotonic and keeps counting in deep sleep, so session times do not
        // jump when the wall clock changes.
        startTimeMs = SystemClock.elapsedRealtime();
    }

    // ExoPlayer.EventListener

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Example: ready and playing 2.5 s after construction logs "state [2.50, true, R]".
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", " + getStateString(state) + "]");
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // A null timeline is skipped with no log line.
        if (timeline == null) {
            return;
        }
        Log.d(TAG, "timelineChanged [periodCount=" + timeline.getPeriodCount()
                + ", windowCount=" + timeline.getWindowCount() + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Error level, with the exception's stack trace attached.
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
        // Uses the selector's mapping rather than the ignored TrackGroupArray parameter, so tracks
        // are listed per renderer.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            // With no mapping yet, this logs an empty list and stops.
            Log.d(TAG, "Tracks []");
            return;
        }
        Log.d(TAG, "Tracks [");
        // mappedTrackInfo.length is the number of renderers.
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            // Renderers past the end of trackSelections get a null selection, so all their tracks
            // print as [ ].
            TrackSelection trackSelection = rendererIndex < trackSelections.length
                    ? trackSelections.get(rendererIndex) : null;
            // Renderers with no track groups are left out of the tree.
            if (rendererTrackGroups.length > 0) {
                Log.d(TAG, "  Renderer:" + rendererIndex + " [");
                for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                    TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                    Log.d(TAG, "    Group:" + groupIndex + " [");
                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                        String status = getTrackStatusString(trackSelection, trackGroup, trackIndex);
                        // Each track line is indented under its group and starts with its [X] or [
                        // ] mark.
                        Log.d(TAG, "      " + status + " Track:" + trackIndex + ", "
                                + getFormatString(trackGroup.getFormat(trackIndex)));
                    }
                    Log.d(TAG, "    ]");
                }
                Log.d(TAG, "  ]");
            }
        }
        Log.d(TAG, "]");
    }

    // MetadataRenderer.Output

    @Override
    public void onMetadata(Metadata metadata) {
        // Only the number of entries is logged, not the entries themselves.
        Log.d(TAG, "onMetadata [" + metadata.length() + " entries]");
    }

    // AudioRendererEventListener

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
        Log.d(TAG, "audioEnabled [" + getSessionTimeString() + "]");
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        Log.d(TAG, "audioSessionId [" + audioSessionId + "]");
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                                          long initializationDurationMs) {
        Log.d(TAG, "audioDecoderInitialized [" + getSessionTimeString() + ", " + decoderName + "]");
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        Log.d(TAG, "audioFormatChanged [" + getSessionTimeString() + ", " + getFormatString(format) + "]");
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Error level; the arguments are printed in the order buffer size, buffer duration in ms,
        // and ms since the last feed.
        Log.e(TAG, "audioTrackUnderrun [" + bufferSize + ", " + bufferSizeMs + ", "
                + elapsedSinceLastFeedMs + "]");
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
        Log.d(TAG, "audioDisabled [" + getSessionTimeString() + "]");
    }

    // VideoRendererEventListener

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        Log.d(TAG, "videoEnabled [" + getSessionTimeString() + "]");
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                                          long initializationDurationMs) {
        Log.d(TAG, "videoDecoderInitialized [" + getSessionTimeString() + ", " + decoderName + "]");
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Log.d(TAG, "videoFormatChanged [" + getSessionTimeString() + ", " + getFormatString(format) + "]");
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        Log.d(TAG, "videoDisabled [" + getSessionTimeString() + "]");
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        // Only the count is logged; the elapsed argument is dropped.
        Log.d(TAG, "droppedFrames [" + getSessionTimeString() + ", " + count + "]");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // Rotation and pixel aspect ratio are not logged.
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        // The Surface appears through its toString.
        Log.d(TAG, "renderedFirstFrame [" + surface + "]");
    }

    // DefaultDrmSessionManager.EventListener

    @Override
    public void onDrmSessionManagerError(Exception e) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", drmSessionManagerError]", e);
    }

    @Override
    public void onDrmKeysRestored() {
        Log.d(TAG, "drmKeysRestored [" + getSessionTimeString() + "]");
    }

    @Override
    public void onDrmKeysRemoved() {
        Log.d(TAG, "drmKeysRemoved [" + getSessionTimeString() + "]");
    }

    @Override
    public void onDrmKeysLoaded() {
        Log.d(TAG, "drmKeysLoaded [" + getSessionTimeString() + "]");
    }

    // ExtractorMediaSource.EventListener

    @Override
    public void onLoadError(IOException error) {
        // Uses the same text as the adaptive overload below, so the two kinds of load error are
        // told apart only by the attached stack trace.
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", loadError]", error);
    }

    // AdaptiveMediaSourceEventListener

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
                            long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded,
                            IOException error, boolean wasCanceled) {
        // The request details and wasCanceled are not logged, only the time and the exception.
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", loadError]", error);
    }

    private String getSessionTimeString() {
        // Milliseconds since construction, formatted as seconds.
        return getTimeString(SystemClock.elapsedRealtime() - startTimeMs);
    }

    private static String getTimeString(long timeMs) {
        // Example: 1234 ms gives 1.234 s, printed as "1.23". Locale.US keeps a dot as the decimal
        // mark whatever the device locale.
        return String.format(Locale.US, "%.2f", timeMs / 1000f);
    }

    private static String getStateString(int state) {
        // One-letter codes keep state lines short, and an unknown state prints "?".
        switch (state) {
            case ExoPlayer.STATE_BUFFERING:
                return "B";
            case ExoPlayer.STATE_ENDED:
                return "E";
            case ExoPlayer.STATE_IDLE:
                return "I";
            case ExoPlayer.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }

    private static String getFormatString(Format format) {
        // A null format prints as "null" instead of throwing.
        if (format == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("id=").append(format.id).append(", mimeType=").append(format.sampleMimeType);
        // Format.NO_VALUE marks an unknown field, so an unknown bitrate is left out.
        if (format.bitrate != Format.NO_VALUE) {
            builder.append(", bitrate=").append(format.bitrate);
        }
        // Resolution appears only when both width and height are known. Example: bitrate 800000 at
        // 1280x720 appends ", bitrate=800000, res=1280x720".
        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
            builder.append(", res=").append(format.width).append("x").append(format.height);
        }
        // Language is omitted when null.
        if (format.language != null) {
            builder.append(", language=").append(format.language);
        }
        return builder.toString();
    }

    private static String getTrackStatusString(TrackSelection selection, TrackGroup group, int trackIndex) {
        // Compares the group by identity and maps the selection's selected index back to a track
        // index in the group. Only that one track gets [X], even when an adaptive selection spans
        // several tracks. Example: a selection over tracks {0, 2} with selected index 1 marks
        // track 2.
        boolean enabled = selection != null && selection.getTrackGroup() == group
                && selection.getIndexInTrackGroup(selection.getSelectedIndex()) == trackIndex;
        return enabled ? "[X]" : "[ ]";
    }
}
