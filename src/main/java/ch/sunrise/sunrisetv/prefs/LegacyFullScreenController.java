/*
 * Controls full screen through window flags alone. Because no system callback is registered,
 * restore, show2 and hide2 each notify the listener themselves right after changing the window.
 * Only the action-bar bit affects FLAG_FULLSCREEN, and the native bit skips the layout setup.
 */
package ch.sunrise.sunrisetv.prefs;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Handles changing the user interface in the case where the Honeycomb
 * APIs aren't available.
 */
public class LegacyFullScreenController extends FullScreenController {

    protected LegacyFullScreenController(Activity activity, View v, int flags) {
        super(activity, v, flags);
    }

    @Override
    public void setup() {
        // Without the native bit, the window is laid out across the whole screen and allowed to
        // extend beyond its limits.
        if ((flags & FLAG_NATIVE_FULL_SCREEN) == 0) {
            activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void restore() {
        if ((flags & FLAG_SUPPRESS_ACTION_BAR) != 0) {
            activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        listener.onVisibilityChanged(true);
    }

    @Override
    public void show2() {
        // Makes no window change and only reports the UI as visible.
        listener.onVisibilityChanged(true);
    }

    @Override
    public void hide2() {
        if ((flags & FLAG_SUPPRESS_ACTION_BAR) != 0) {
            activity.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        listener.onVisibilityChanged(false);
    }

}
