// Stand-in for ExoPlayer 2's ConcatenatingMediaSource (not served): plays its sources one after the other; the
// timeline has one window per source, the tracks and DRM data are those of the first source.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

/**
 * Prepares the children one after another on the calling thread and throws the first child error
 * at once; ExoPlayer's ConcatenatingMediaSource prepares them asynchronously and reports the
 * combined timeline only after every child has reported.
 */
public final class ConcatenatingMediaSource extends BaseMediaSource {

    private final MediaSource[] mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    protected void prepareSourceInternal(ExoPlayer player, boolean isTopLevelSource) throws IOException {
        final Timeline[] timelines = new Timeline[mediaSources.length];
        final Object[] manifests = new Object[mediaSources.length];
        for (int i = 0; i < mediaSources.length; i++) {
            final int index = i;
            mediaSources[i].prepareSource(player, false, new Listener() {
                @Override
                public void onSourceInfoRefreshed(Timeline timeline, Object manifest) {
                    timelines[index] = timeline;
                    manifests[index] = manifest;
                }
            });
            mediaSources[i].maybeThrowSourceInfoRefreshError();
        }
        BaseMediaSource first = mediaSources.length > 0 && mediaSources[0] instanceof BaseMediaSource
                ? (BaseMediaSource) mediaSources[0] : null;
        // The tracks and DRM data come from the first child only, and only when it is a
        // BaseMediaSource.
        refreshSourceInfo(new ConcatenatedTimeline(timelines), manifests,
                first == null ? TrackGroupArray.EMPTY : first.getTrackGroups(),
                first == null ? null : first.getDrmInitData());
    }

    @Override
    public void releaseSource() {
        super.releaseSource();
        for (MediaSource mediaSource : mediaSources) {
            mediaSource.releaseSource();
        }
    }

    private static final class ConcatenatedTimeline extends Timeline {
        private final Timeline[] timelines;
        private final int[] firstWindow;
        private final int[] firstPeriod;
        private final int windowCount;
        private final int periodCount;

        ConcatenatedTimeline(Timeline[] timelines) {
            this.timelines = timelines;
            firstWindow = new int[timelines.length];
            firstPeriod = new int[timelines.length];
            int windows = 0;
            int periods = 0;
            for (int i = 0; i < timelines.length; i++) {
                firstWindow[i] = windows;
                firstPeriod[i] = periods;
                windows += timelines[i].getWindowCount();
                periods += timelines[i].getPeriodCount();
            }
            windowCount = windows;
            periodCount = periods;
        }

        @Override
        public int getWindowCount() {
            return windowCount;
        }

        @Override
        public Window getWindow(int windowIndex, Window window, boolean setIds) {
            int source = sourceOf(firstWindow, windowIndex);
            timelines[source].getWindow(windowIndex - firstWindow[source], window, setIds);
            window.firstPeriodIndex += firstPeriod[source];
            window.lastPeriodIndex += firstPeriod[source];
            return window;
        }

        @Override
        public int getPeriodCount() {
            return periodCount;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period, boolean setIds) {
            int source = sourceOf(firstPeriod, periodIndex);
            timelines[source].getPeriod(periodIndex - firstPeriod[source], period, setIds);
            period.windowIndex += firstWindow[source];
            return period;
        }

        private static int sourceOf(int[] firsts, int index) {
            int source = 0;
            for (int i = 0; i < firsts.length; i++) {
                if (firsts[i] <= index) {
                    source = i;
                }
            }
            return source;
        }
    }
}
