package ch.sunrise.sunrisetv.playback;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import ch.sunrise.sunrisetv.player.view.PlayerView;
import ch.sunrise.sunrisetv.prefs.RotationHelper;

/**
 * Keeps a fullscreen player in landscape: while the player is fullscreen and the device is
 * held sideways, the activity is locked to (sensor) landscape, unless auto-rotation is off.
 */
public class RotationLock {

    private final Activity activity;
    private final PlayerView playerView;
    private final OrientationEventListener orientationListener;

    public RotationLock(Activity activity, PlayerView playerView) {
        this.activity = activity;
        this.playerView = playerView;
        // Callbacks arrive only between enable and disable; callers must call disable to stop
        // them.
        this.orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // An unknown angle, as reported when the device lies flat, and disabled system
                // auto-rotation both leave the orientation unchanged.
                if (orientation == ORIENTATION_UNKNOWN || RotationHelper.isAutoRotateDisabled(RotationLock.this.activity)) {
                    return;
                }
                if (RotationLock.this.playerView.isFullscreen() && RotationHelper.isSidewaysAngle(orientation)) {
                    // Sensor landscape still lets the user turn between the two landscape sides.
                    RotationLock.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        };
    }

    /**
     * @return whether the device reports its orientation.
     */
    public boolean isAvailable() {
        // Without an orientation sensor the listener never reports, so enabling the lock has no
        // effect.
        return orientationListener.canDetectOrientation();
    }

    public void enable() {
        orientationListener.enable();
    }

    public void disable() {
        orientationListener.disable();
    }
}
