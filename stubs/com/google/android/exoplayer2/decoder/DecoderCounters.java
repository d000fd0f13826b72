// Stand-in for ExoPlayer 2's DecoderCounters (not served): decoder statistics of a renderer.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
    public int decoderInitCount;
    public int decoderReleaseCount;
    public int inputBufferCount;
    public int renderedOutputBufferCount;
    public int skippedOutputBufferCount;
    public int droppedOutputBufferCount;
    public int maxConsecutiveDroppedOutputBufferCount;

    public synchronized void ensureUpdated() {
    }
}
