// Stand-in for NPAW's Youbora plugin for ExoPlayer 2 (not served): sends nothing; it records the options, the
// player it monitors, the bandwidth meter and its pause / resume / stop calls, and tells its window-changed
// listener when the monitored player moves to another window of its timeline.
package com.npaw.youbora.plugins.exoplayer2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the options, the monitored player, the bandwidth meter and the pause, resume and stop
 * calls, and sends nothing, whereas the Youbora plugin reports the monitored ExoPlayer's playback
 * to the Youbora analytics service.
 */
public class PluginExoplayer2 {

    public interface ExoplayerWindowChangedListener {
        void onExoplayerWindowChanged(PluginExoplayer2 plugin, int windowIndex);
    }

    private final Map<String, Object> options = new HashMap<>();
    private ExoplayerWindowChangedListener windowChangedListener;
    private ExoPlayer player;
    private BandwidthMeter bandwidthMeter;
    private boolean monitoring;
    private boolean paused;
    private int pauseCount;
    private int resumeCount;
    private int stopCount;
    private int lastWindowIndex = -1;

    private final ExoPlayer.EventListener playerListener = new ExoPlayer.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            checkWindow();
        }

        @Override
        public void onPositionDiscontinuity() {
            checkWindow();
        }
    };

    public PluginExoplayer2(Map<String, Object> options) {
        setOptions(options);
    }

    public void setOptions(Map<String, Object> options) {
        if (options != null) {
            this.options.putAll(options);
        }
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setExoplayerWindowChangedListener(ExoplayerWindowChangedListener listener) {
        this.windowChangedListener = listener;
    }

    public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    public BandwidthMeter getBandwidthMeter() {
        return bandwidthMeter;
    }

    public void startMonitoring(ExoPlayer player) {
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        monitoring = player != null;
        paused = false;
        lastWindowIndex = -1;
        if (player != null) {
            player.addListener(playerListener);
        }
    }

    public void pauseMonitoring() {
        pauseCount++;
        paused = true;
    }

    public void resumeMonitoring() {
        resumeCount++;
        paused = false;
    }

    public void stopMonitoring() {
        stopCount++;
        if (player != null) {
            player.removeListener(playerListener);
        }
        player = null;
        monitoring = false;
        paused = false;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    public boolean isPaused() {
        return paused;
    }

    public int getPauseCount() {
        return pauseCount;
    }

    public int getResumeCount() {
        return resumeCount;
    }

    public int getStopCount() {
        return stopCount;
    }

    private void checkWindow() {
        if (player == null) {
            return;
        }
        int windowIndex = player.getCurrentWindowIndex();
        if (windowIndex != lastWindowIndex) {
            lastWindowIndex = windowIndex;
            if (windowChangedListener != null) {
                windowChangedListener.onExoplayerWindowChanged(this, windowIndex);
            }
        }
    }
}
