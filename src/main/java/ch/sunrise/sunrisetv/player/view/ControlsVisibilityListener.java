/*
 * In LiveVideoPlayerView, these methods only swap the next and previous button icons.
 */
package ch.sunrise.sunrisetv.player.view;

public interface ControlsVisibilityListener {

    void setFullscreenVisible(boolean visible);
    void setLiveVisible(boolean visible);
}
