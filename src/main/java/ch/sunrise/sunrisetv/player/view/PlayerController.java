package ch.sunrise.sunrisetv.player.view;

import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;

/**
 * One object serves as click, touch and seek bar listener. LiveVideoPlayerView binds it to its
 * buttons and seek bar in setController.
 */
public interface PlayerController extends View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    interface OnBroadcastChangedListener {
        void onPlayClicked();
    }

    /**
     * Lifecycle methods
     */
    void syncPosition();

    void setSurfaceChangeFinished();

    void updateProgress();

    void destroy();

    void updateTimeLabels();

    void updateControls();

    /**
     * State and playback methods.
     */

    boolean play();

    boolean pause();

    boolean stop();

    boolean isCastConnected();

    boolean isSeekable();

    boolean isPlaying();

    void restart(String url);

    boolean setVolume(float volume);

    /**
     * Video setup methods.
     */
    void setSurface(SurfaceHolder surfaceHolder);

    void setLeadTimes(int leadInTime, int leadOutTime);

    void setFullscreen(boolean fullscreen);

    void openStream(String url);

    /**
     * Retrieve the player's current position
     */
    long getPosition();

    /**
     * Seek to the given position in the video.
     * @param position The position at which to set the video
     */
    void seekTo(int position);

    void setListener(OnBroadcastChangedListener listener);

    void setBroadcast(BroadcastInfo broadcast, Channel channel);

    void setContentId(String contentId);

    void resetState();
}
