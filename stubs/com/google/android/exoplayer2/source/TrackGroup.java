// Stand-in for ExoPlayer 2's TrackGroup (not served): tracks of the same content in different formats.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

public final class TrackGroup {

    public final int length;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        // An empty group throws IllegalArgumentException here; ExoPlayer's TrackGroup throws
        // IllegalStateException.
        if (formats.length == 0) {
            throw new IllegalArgumentException("empty track group");
        }
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    public int indexOf(Format format) {
        for (int i = 0; i < formats.length; i++) {
            if (format == formats[i]) {
                return i;
            }
        }
        return C.INDEX_UNSET;
    }
}
