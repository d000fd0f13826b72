// Stand-in for ExoPlayer 2's BehindLiveWindowException (not served): the playback position fell behind the live window.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {

    public BehindLiveWindowException() {
        super();
    }
}
