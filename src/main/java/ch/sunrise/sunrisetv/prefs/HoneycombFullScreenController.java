/*
 * Hides and shows the system UI through setSystemUiVisibility flags that the constructor
 * precomputes from the controller flags. hide2 applies hideFlags. The callback registered in setup
 * treats any reported bit of visibilityMask as hidden, notifies the listener and, below API 16,
 * toggles the action bar and the window FLAG_FULLSCREEN itself.
 */
package ch.sunrise.sunrisetv.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Handles changing the system UI visibility for Honeycomb and higher.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HoneycombFullScreenController extends LegacyFullScreenController {

    private View.OnSystemUiVisibilityChangeListener uiVisibilityListener = new View.OnSystemUiVisibilityChangeListener() {
        public void onSystemUiVisibilityChange(int visibility) {
            // A set masked bit means the UI is now hidden. A cleared bit means it became visible,
            // so showFlags are reapplied to keep the layout flags in place.
            if ((visibility & visibilityMask) != 0) {
                if (Build.VERSION.SDK_INT < 16) {
                    activity.getActionBar().hide();
                    activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                listener.onVisibilityChanged(false);
                uiVisible = false;
            }
            else {
                v.setSystemUiVisibility(showFlags);
                if (Build.VERSION.SDK_INT < 16) {
                    activity.getActionBar().show();
                    activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                listener.onVisibilityChanged(true);
                uiVisible = true;
            }
        }
    };

    private int showFlags = View.SYSTEM_UI_FLAG_VISIBLE;

    private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    private int visibilityMask = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    private int resetFlags = View.SYSTEM_UI_FLAG_VISIBLE;

    private boolean uiVisible;

    protected HoneycombFullScreenController(Activity activity, View v, int flags) {
        super(activity, v, flags);
        // Example: flags 2 gives showFlags VISIBLE|LAYOUT_FULLSCREEN|LAYOUT_HIDE_NAVIGATION.
        // hideFlags then holds LOW_PROFILE plus LAYOUT_FULLSCREEN, FULLSCREEN,
        // LAYOUT_HIDE_NAVIGATION and HIDE_NAVIGATION. visibilityMask becomes
        // LOW_PROFILE|HIDE_NAVIGATION.
        if ((flags & FLAG_SUPPRESS_ACTION_BAR) != 0) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // This branch is also taken for the action-bar bit, so suppressing the action bar hides
        // the navigation too. Flags 1 or 0 leave only low-profile dimming.
        if ((flags & (FLAG_SUPPRESS_ACTION_BAR | FLAG_SUPPRESS_SYSTEM_BAR)) != 0) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            visibilityMask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void setup() {
        // Replaces the legacy window-flag setup; without this call the listener is never notified.
        v.setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
    }

    @Override
    public void restore() {
        v.setSystemUiVisibility(showFlags);
    }

    @Override
    public void show2() {
        // The callback is detached first, so the reset does not pass through it and reapply
        // showFlags.
        v.setOnSystemUiVisibilityChangeListener(null);
        v.setSystemUiVisibility(resetFlags);
    }

    @Override
    public void hide2() {
        v.setSystemUiVisibility(hideFlags);
    }

}
