// Stand-in for ExoPlayer 2's DefaultLoadControl (not served): keeps the buffer durations it would use.
package com.google.android.exoplayer2;

/**
 * Makes no buffering decisions, unlike ExoPlayer's.
 */
public final class DefaultLoadControl implements LoadControl {

    public static final int DEFAULT_MIN_BUFFER_MS = 15000;
    public static final int DEFAULT_MAX_BUFFER_MS = 30000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;

    private final long minBufferMs;
    private final long maxBufferMs;

    public DefaultLoadControl() {
        this.minBufferMs = DEFAULT_MIN_BUFFER_MS;
        this.maxBufferMs = DEFAULT_MAX_BUFFER_MS;
    }

    public long getMinBufferMs() {
        return minBufferMs;
    }

    public long getMaxBufferMs() {
        return maxBufferMs;
    }
}
