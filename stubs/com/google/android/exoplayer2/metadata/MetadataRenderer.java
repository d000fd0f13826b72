// Stand-in for ExoPlayer 2's MetadataRenderer (not served). The stand-in player has no renderers; only the
// Output interface (the receiver of timed metadata) remains.
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {

    public interface Output {
        void onMetadata(Metadata metadata);
    }

    private MetadataRenderer() {
    }
}
