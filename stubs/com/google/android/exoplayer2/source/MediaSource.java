// Stand-in for ExoPlayer 2's MediaSource (not served). Stand-in contract: prepareSource() loads the source's
// manifest on the calling thread (the stand-in player calls it from its loading thread) and then tells the
// listener; a failure is thrown by maybeThrowSourceInfoRefreshError().
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

public interface MediaSource {

    interface Listener {
        void onSourceInfoRefreshed(Timeline timeline, Object manifest);
    }

    void prepareSource(ExoPlayer player, boolean isTopLevelSource, Listener listener);

    void maybeThrowSourceInfoRefreshError() throws IOException;

    void releaseSource();
}
