/*
 * Controls full-screen mode for an activity by toggling the system UI according to the bit flags
 * below and reporting each visibility change to a VisibilityListener. create returns the Honeycomb
 * subclass on API 11 and above and the legacy one otherwise. setup prepares the window or
 * registers for system callbacks before hide2, show2 or restore change the visibility.
 */
package ch.sunrise.sunrisetv.prefs;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public abstract class FullScreenController {

    /**
     * These are bits of flags, combined with |; for example, 6 suppresses both the action bar and
     * the system bar.
     */
    protected static final int FLAG_NATIVE_FULL_SCREEN = 1;

    protected static final int FLAG_SUPPRESS_ACTION_BAR = 2;

    protected static final int FLAG_SUPPRESS_SYSTEM_BAR = 4;

    protected Activity activity;

    /**
     * Never null: it starts as the no-op listener and setListener maps null back to it, so
     * subclasses call it without checking.
     */
    protected VisibilityListener listener = NO_OP_LISTENER;

    private static VisibilityListener NO_OP_LISTENER = new VisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
        }
    };

    public static FullScreenController create(Activity activity, View v, int flags) {
        if (Build.VERSION.SDK_INT >= 11) {
            return new HoneycombFullScreenController(activity, v, flags);
        }
        else {
            return new LegacyFullScreenController(activity, v, flags);
        }
    }

    protected FullScreenController(Activity activity, View v, int flags) {
        this.activity = activity;
        this.v = v;
        this.flags = flags;
    }

    /**
     * Prepares the window or registers the system UI visibility listener.
     */
    public abstract void setup();

    /**
     * Shows the system UI again.
     */
    public abstract void restore();

    /**
     * Resets the system UI to its default visibility.
     */
    public abstract void show2();

    /**
     * Hides the system UI.
     */
    public abstract void hide2();

    public void setListener(VisibilityListener listener) {
        this.listener = listener == null ? NO_OP_LISTENER : listener;
    }

    protected View v;

    protected int flags;

    public interface VisibilityListener {

        public void onVisibilityChanged(boolean visible);

    }

}
