// Stand-in for ExoPlayer 2's LoadControl (not served). The stand-in player does not buffer media, so the
// interface has no members; DefaultLoadControl is its only implementation.
package com.google.android.exoplayer2;

public interface LoadControl {
}
