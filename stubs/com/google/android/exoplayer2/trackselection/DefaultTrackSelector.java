// Stand-in for ExoPlayer 2's DefaultTrackSelector (not served): video adaptive over the tracks within the size
// limits (or the best fixed track), audio in the preferred language (else the default or first group), text in
// the preferred language (else a forced or default track, else none).
package com.google.android.exoplayer2.trackselection;

import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

public class DefaultTrackSelector extends MappingTrackSelector {

    public static final class Parameters {
        public final String preferredAudioLanguage;
        public final String preferredTextLanguage;
        public final boolean allowMixedMimeAdaptiveness;
        public final boolean allowNonSeamlessAdaptiveness;
        public final int maxVideoWidth;
        public final int maxVideoHeight;
        public final boolean exceedVideoConstraintsIfNecessary;
        public final boolean exceedRendererCapabilitiesIfNecessary;
        public final int viewportWidth;
        public final int viewportHeight;
        public final boolean orientationMayChange;

        public Parameters() {
            this(null, null, false, true, Integer.MAX_VALUE, Integer.MAX_VALUE, true, true, Integer.MAX_VALUE,
                    Integer.MAX_VALUE, true);
        }

        public Parameters(String preferredAudioLanguage, String preferredTextLanguage,
                          boolean allowMixedMimeAdaptiveness, boolean allowNonSeamlessAdaptiveness,
                          int maxVideoWidth, int maxVideoHeight, boolean exceedVideoConstraintsIfNecessary,
                          boolean exceedRendererCapabilitiesIfNecessary, int viewportWidth, int viewportHeight,
                          boolean orientationMayChange) {
            this.preferredAudioLanguage = preferredAudioLanguage;
            this.preferredTextLanguage = preferredTextLanguage;
            this.allowMixedMimeAdaptiveness = allowMixedMimeAdaptiveness;
            this.allowNonSeamlessAdaptiveness = allowNonSeamlessAdaptiveness;
            this.maxVideoWidth = maxVideoWidth;
            this.maxVideoHeight = maxVideoHeight;
            this.exceedVideoConstraintsIfNecessary = exceedVideoConstraintsIfNecessary;
            this.exceedRendererCapabilitiesIfNecessary = exceedRendererCapabilitiesIfNecessary;
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
            this.orientationMayChange = orientationMayChange;
        }
    }

    private final TrackSelection.Factory adaptiveVideoTrackSelectionFactory;
    private volatile Parameters params = new Parameters();

    public DefaultTrackSelector() {
        this(null);
    }

    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
        this.adaptiveVideoTrackSelectionFactory = adaptiveVideoTrackSelectionFactory;
    }

    public void setParameters(Parameters params) {
        // The stub only swaps the reference, while the library also invalidates the current
        // selection so that the player selects again when the parameters differ.
        if (params == null) {
            throw new NullPointerException();
        }
        this.params = params;
    }

    public Parameters getParameters() {
        return params;
    }

    @Override
    protected TrackSelection[] selectTracks(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroupArrays) {
        // Renderer capabilities play no part here, and the only parameters read are the preferred
        // languages, the maximum video size and exceedVideoConstraintsIfNecessary; the library
        // also honours the viewport, mixed-MIME, non-seamless and renderer-capability settings.
        TrackSelection[] selections = new TrackSelection[rendererTrackTypes.length];
        for (int i = 0; i < rendererTrackTypes.length; i++) {
            TrackGroupArray groups = rendererTrackGroupArrays[i];
            if (groups.length == 0) {
                continue;
            }
            switch (rendererTrackTypes[i]) {
                case C.TRACK_TYPE_VIDEO:
                    selections[i] = selectVideoTrack(groups);
                    break;
                case C.TRACK_TYPE_AUDIO:
                    selections[i] = selectAudioTrack(groups);
                    break;
                case C.TRACK_TYPE_TEXT:
                    selections[i] = selectTextTrack(groups);
                    break;
                default:
                    break;
            }
        }
        return selections;
    }

    private TrackSelection selectVideoTrack(TrackGroupArray groups) {
        Parameters p = params;
        // Only the first video group is considered, whereas the library looks at every group.
        TrackGroup group = groups.get(0);
        List<Integer> within = new ArrayList<>();
        for (int t = 0; t < group.length; t++) {
            Format format = group.getFormat(t);
            if ((format.width <= 0 || format.width <= p.maxVideoWidth)
                    && (format.height <= 0 || format.height <= p.maxVideoHeight)) {
                within.add(t);
            }
        }
        if (within.isEmpty()) {
            if (!p.exceedVideoConstraintsIfNecessary) {
                return null;
            }
            for (int t = 0; t < group.length; t++) {
                within.add(t);
            }
        }
        int[] tracks = new int[within.size()];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = within.get(i);
        }
        if (tracks.length > 1 && adaptiveVideoTrackSelectionFactory != null) {
            return adaptiveVideoTrackSelectionFactory.createTrackSelection(group, tracks);
        }
        return new FixedTrackSelection(group, highestBitrate(group, tracks));
    }

    private TrackSelection selectAudioTrack(TrackGroupArray groups) {
        TrackGroup chosen = null;
        for (int g = 0; g < groups.length && chosen == null; g++) {
            // Language and the default flag are judged from each group's first format only, and
            // then the highest-bitrate track of that group is taken; the library scores every
            // track in every group.
            if (formatHasLanguage(groups.get(g).getFormat(0), params.preferredAudioLanguage)) {
                chosen = groups.get(g);
            }
        }
        for (int g = 0; g < groups.length && chosen == null; g++) {
            if ((groups.get(g).getFormat(0).selectionFlags & Format.SELECTION_FLAG_DEFAULT) != 0) {
                chosen = groups.get(g);
            }
        }
        if (chosen == null) {
            chosen = groups.get(0);
        }
        int[] all = new int[chosen.length];
        for (int t = 0; t < all.length; t++) {
            all[t] = t;
        }
        return new FixedTrackSelection(chosen, highestBitrate(chosen, all));
    }

    private TrackSelection selectTextTrack(TrackGroupArray groups) {
        TrackGroup fallback = null;
        int fallbackTrack = 0;
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            for (int t = 0; t < group.length; t++) {
                Format format = group.getFormat(t);
                if (formatHasLanguage(format, params.preferredTextLanguage)) {
                    return new FixedTrackSelection(group, t);
                }
                if (fallback == null && (format.selectionFlags
                        & (Format.SELECTION_FLAG_FORCED | Format.SELECTION_FLAG_DEFAULT)) != 0) {
                    fallback = group;
                    fallbackTrack = t;
                }
            }
        }
        return fallback == null ? null : new FixedTrackSelection(fallback, fallbackTrack);
    }

    private static int highestBitrate(TrackGroup group, int[] tracks) {
        int best = tracks[0];
        for (int track : tracks) {
            if (group.getFormat(track).bitrate > group.getFormat(best).bitrate) {
                best = track;
            }
        }
        return best;
    }

    protected static boolean formatHasLanguage(Format format, String language) {
        if (TextUtils.isEmpty(language) || format.language == null) {
            return false;
        }
        return normalize(language).equals(normalize(format.language));
    }

    private static String normalize(String language) {
        String code = language.trim().toLowerCase(Locale.US);
        int dash = code.indexOf('-');
        if (dash > 0) {
            code = code.substring(0, dash);
        }
        try {
            return new Locale(code).getISO3Language();
        } catch (MissingResourceException e) {
            return code;
        }
    }
}
