/*
 * Contract between a PlayerController and the on-screen player. The controller pushes progress,
 * playback status, loading, error, thumbnail and title state into the view. It also asks the view
 * about control visibility, fullscreen, swipe support and pending playback, and has the view
 * schedule or cancel automatic hiding of its controls.
 */
package ch.sunrise.sunrisetv.player.view;

import android.view.View;

public interface PlayerView {

    /**
     * Statuses the controller reports through setPlaybackStatus.
     */
    enum PlaybackStatus {
        IDLE,
        READY,
        PLAYING,
        PAUSED,
        STOPPED
    }

    int getMaxProgress();

    void setMaxProgress(int max);

    int getProgress();

    void setProgress(int progress);

    int getSecondaryProgress();

    void setSecondaryProgress(int progress);

    /**
     * LiveVideoPlayerView ignores remainingText.
     */
    void updateProgress(String durationText, int progress, String remainingText);

    boolean isControlsVisible();

    boolean isFullscreen();
    void setFullscreen(boolean fullscreen);

    void setController(PlayerController controller);

    void showLoading();
    void hideLoading();
    void setLoading(boolean loading);

    void showFullscreenButton();
    void hideFullscreenButton();

    void showErrorWithIcon(int messageRes, int iconRes);
    void hideError();

    void setVideoTitle(String title);

    void setThumbnail(String url);
    void setThumbnailVisible(boolean visible);

    View getDebugOverlay();

    void scheduleHideControls();
    void cancelHideControls();

    /**
     * LiveVideoPlayerView treats this flag as auto-hide when showing and as animate when hiding.
     */
    void showControls(boolean animate);
    void hideControls(boolean animate);

    View getView();

    void setPlaybackStatus(PlaybackStatus status);
    void setBackgroundVisible(boolean backgroundVisible);

    void setOnTouchListener(View.OnTouchListener listener);

    void setControlsEnabled(boolean enabled);

    void setPlayButtonActive(boolean active);

    void resetControls();

    void prepareChannelSwitch();

    boolean isSwipeEnabled();

    /**
     * True while the loading indicator is visible in LiveVideoPlayerView.
     */
    boolean isPlaybackPending();

}
