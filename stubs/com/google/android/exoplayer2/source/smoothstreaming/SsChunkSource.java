// Stand-in for ExoPlayer 2's SsChunkSource (not served). The stand-in player loads no media chunks, so only the
// factory type remains.
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {

    /**
     * Has no createChunkSource, unlike ExoPlayer's factory.
     */
    interface Factory {
    }
}
