/*
 * Frame layout whose child touch handling is gated by one flag set through setTouchEnabled.
 */
package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Intercepts all touches unless touch is enabled.
 */
public class DisableTouchFrameLayout extends FrameLayout
{
    /**
     * Starts false, so children get no touch events until setTouchEnabled(true) is called.
     */
    private boolean touchEnabled = false;

    public DisableTouchFrameLayout(Context context) {
        super(context);
    }

    public DisableTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableTouchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true claims the gesture for this layout; false lets events reach the children.
        return !touchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }
}
