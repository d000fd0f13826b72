// Stand-in for the Android support library's v4 MotionEventCompat (not served): the MotionEvent's own calls.
package android.support.v4.view;

import android.view.MotionEvent;

public final class MotionEventCompat {

    private MotionEventCompat() {
    }

    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
