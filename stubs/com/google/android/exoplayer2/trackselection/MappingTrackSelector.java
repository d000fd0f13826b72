// Stand-in for ExoPlayer 2's MappingTrackSelector (not served): maps each track group to the first renderer of
// its track type and keeps that mapping as the current MappedTrackInfo.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.List;

public abstract class MappingTrackSelector extends TrackSelector {

    public static final class MappedTrackInfo {

        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        public static final int RENDERER_SUPPORT_EXCEEDS_CAPABILITIES_TRACKS = 2;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        /** The number of renderers. */
        public final int length;
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] trackGroups;
        private final TrackGroupArray unassociatedTrackGroups;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] trackGroups, TrackGroupArray unassociatedTrackGroups) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.trackGroups = trackGroups;
            this.unassociatedTrackGroups = unassociatedTrackGroups;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        public int getRendererSupport(int rendererIndex) {
            // Any renderer that has groups reports playable tracks here, whereas the library
            // derives this from the renderers' format support, so the unsupported and
            // exceeds-capabilities levels never occur in this stub.
            return trackGroups[rendererIndex].length == 0 ? RENDERER_SUPPORT_NO_TRACKS : RENDERER_SUPPORT_PLAYABLE_TRACKS;
        }

        /** The best support of the renderers of the track type. */
        public int getTrackTypeRendererSupport(int trackType) {
            int best = RENDERER_SUPPORT_NO_TRACKS;
            for (int i = 0; i < length; i++) {
                if (rendererTrackTypes[i] == trackType) {
                    best = Math.max(best, getRendererSupport(i));
                }
            }
            return best;
        }

        public TrackGroupArray getUnassociatedTrackGroups() {
            return unassociatedTrackGroups;
        }
    }

    private MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    @Override
    public final TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray trackGroups) {
        List<List<TrackGroup>> perRenderer = new ArrayList<>();
        for (int i = 0; i < rendererTrackTypes.length; i++) {
            perRenderer.add(new ArrayList<TrackGroup>());
        }
        List<TrackGroup> unassociated = new ArrayList<>();
        for (int g = 0; g < trackGroups.length; g++) {
            TrackGroup group = trackGroups.get(g);
            // A group goes to the first renderer whose type matches its first format's MIME type,
            // or its width when the type is unknown; the library gives it to the renderer that
            // reports the best format support.
            int type = trackType(group.getFormat(0));
            int renderer = -1;
            for (int i = 0; i < rendererTrackTypes.length; i++) {
                if (rendererTrackTypes[i] == type) {
                    renderer = i;
                    break;
                }
            }
            if (renderer < 0) {
                unassociated.add(group);
            } else {
                perRenderer.get(renderer).add(group);
            }
        }
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[rendererTrackTypes.length];
        for (int i = 0; i < rendererTrackTypes.length; i++) {
            rendererTrackGroups[i] = new TrackGroupArray(perRenderer.get(i).toArray(new TrackGroup[0]));
        }
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackTypes, rendererTrackGroups,
                new TrackGroupArray(unassociated.toArray(new TrackGroup[0])));
        // No renderer disabling or selection overrides are applied, unlike the library's
        // MappingTrackSelector.
        return new TrackSelectionArray(selectTracks(rendererTrackTypes, rendererTrackGroups));
    }

    /** One selection (or null) per renderer, from the groups mapped to it. */
    protected abstract TrackSelection[] selectTracks(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroupArrays);

    static int trackType(Format format) {
        int type = MimeTypes.getTrackType(format.sampleMimeType);
        if (type == C.TRACK_TYPE_UNKNOWN) {
            type = MimeTypes.getTrackType(format.containerMimeType);
        }
        if (type == C.TRACK_TYPE_UNKNOWN && format.width > 0) {
            type = C.TRACK_TYPE_VIDEO;
        }
        return type;
    }
}
