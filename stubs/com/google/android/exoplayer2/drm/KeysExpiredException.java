// Stand-in for ExoPlayer 2's KeysExpiredException (not served): the licence of a session has expired.
package com.google.android.exoplayer2.drm;

public final class KeysExpiredException extends Exception {
}
