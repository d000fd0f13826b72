/*
 * Callback contract for reporting the selected stream and player type, and title or URL changes,
 * and for requesting fullscreen or mute.
 */
package ch.sunrise.sunrisetv.playback;

import ch.sunrise.sunrisetv.model.thinkanalytics.Stream;

public interface PlaybackListener {

    void onStreamSelected(Stream stream, VideoPlayerFragment.PlayerType playerType);

    void onTitleChanged(String title);

    void setFullscreen(boolean fullscreen);

    void setMuted(boolean muted);

    void onUrlChanged(String url);
}
