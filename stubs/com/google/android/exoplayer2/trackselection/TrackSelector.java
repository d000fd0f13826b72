// Stand-in for ExoPlayer 2's TrackSelector (not served). Stand-in contract: the player describes its renderers by
// their track types (C.TRACK_TYPE_*) instead of RendererCapabilities.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {

    /** Selects the tracks for the renderers; one entry (or null) per renderer. */
    public abstract TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray trackGroups);
}
