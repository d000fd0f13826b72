package ch.sunrise.sunrisetv.player.view;

import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;

public interface PlayerController extends View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    interface OnBroadcastChangedListener {
        void onBroadcastChanged();
    }

    /**
     * Lifecycle methods
     */
    void onPause();

    void setSurfaceChangeFinished();

    void onResume();

    void destroy();

    void refresh();

    /**
     * State and playback methods.
     */

    boolean play();

    boolean pause();

    boolean stop();

    boolean isStopped();

    boolean isReady();

    boolean isPlaying();

    void restart();

    boolean setVolume(float volume);

    /**
     * Video setup methods.
     */
    void setSurface(SurfaceHolder surfaceHolder);

    void setSize(int width, int height);

    void setLive(boolean live);

    void setTitle(String title);

    /**
     * Retrieve the player's current position
     */
    long getPosition();

    /**
     * Seek to the given position in the video.
     * @param position The position at which to set the video
     */
    void seek(int position);

    void setOnBroadcastChangedListener(OnBroadcastChangedListener listener);

    void setBroadcast(BroadcastInfo broadcast, Channel channel);

    void setUrl(String token);

    void reset();
}
