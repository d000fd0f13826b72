package com.quanora.player.exoplayer;

import android.app.Activity;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

/**
 * Helper of the player's track selection: holds the track selector of the player, the factory of its adaptive
 * selections and the activity the selection is made in.
 */
public class TrackSelectionHelper {

    private final MappingTrackSelector selector;
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private final Activity activity;

    /**
     * @param selector                      the track selector of the player
     * @param adaptiveTrackSelectionFactory a factory of adaptive track selections
     * @param activity                      the activity of the player
     */
    public TrackSelectionHelper(MappingTrackSelector selector, TrackSelection.Factory adaptiveTrackSelectionFactory,
                                Activity activity) {
        // The references are kept as given, without null checks. The activity stays reachable for
        // as long as this helper is.
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
        this.activity = activity;
    }
}
