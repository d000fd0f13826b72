// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (not served): estimates the bandwidth from the bytes and the
// time of the transfers it is told about (all transfers so far).
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {

    private int streamCount;
    private long transferStartMs;
    private long bytesInTransfer;
    private long totalBytes;
    private long totalElapsedMs;
    private long bitrateEstimate = NO_ESTIMATE;

    public DefaultBandwidthMeter() {
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        if (streamCount == 0) {
            transferStartMs = SystemClock.elapsedRealtime();
        }
        streamCount++;
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytes) {
        bytesInTransfer += bytes;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        if (streamCount == 0) {
            return;
        }
        streamCount--;
        if (streamCount > 0) {
            return;
        }
        long elapsedMs = SystemClock.elapsedRealtime() - transferStartMs;
        totalBytes += bytesInTransfer;
        totalElapsedMs += elapsedMs;
        bytesInTransfer = 0;
        if (totalElapsedMs > 0) {
            // This estimate averages all finished transfers together (1,000,000 bytes over 2,000
            // ms gives 4,000,000 bit/s), while ExoPlayer's meter takes a weighted sliding median
            // of recent samples.
            bitrateEstimate = totalBytes * 8000 / totalElapsedMs;
        }
    }
}
