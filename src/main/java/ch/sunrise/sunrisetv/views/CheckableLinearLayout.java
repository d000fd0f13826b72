/*
 * Linear layout counterpart of the checkable frame layout: a boolean flag maps to the activated
 * and checked drawable states, and children are cut off from touches.
 */
package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable
{
    private static final int[] checkedStateSet = {android.R.attr.state_activated, android.R.attr.state_checked};

    private boolean checked;

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    public CheckableLinearLayout(Context context)
    {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Claiming every touch here keeps child views from handling taps, so the row acts as one
        // checkable unit.
        return true;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // The extra space of 2 matches the two entries in checkedStateSet that may be merged in
        // below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);

        if (checked)
        {
            mergeDrawableStates(drawableState, checkedStateSet);
        }

        return drawableState;
    }

    @Override
    public void setChecked(boolean value)
    {
        if (checked != value)
        {
            checked = value;
            // invalidate plus refreshDrawableState makes the new state visible; refreshing calls
            // back into onCreateDrawableState.
            invalidate();
            refreshDrawableState();
        }
    }

    @Override
    public void toggle()
    {
        // Goes through setChecked so the change check and redraw apply to toggling too.
        setChecked(!checked);
    }
}
