// Stand-in for ExoPlayer 2's ExtractorsFactory (not served). The stand-in player does not extract media, so the
// interface has no members.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
