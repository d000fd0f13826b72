/*
 * Frame layout implementing Checkable whose checked flag is exposed as both the activated and
 * checked drawable states, so state-list drawables can show the selection. setChecked and toggle
 * change the flag and then refresh the drawable state, which runs onCreateDrawableState to rebuild
 * it.
 */
package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable
{
    private static final int[] checkedStateSet = {android.R.attr.state_activated, android.R.attr.state_checked};

    private boolean checked;

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    public CheckableFrameLayout(Context context)
    {
        super(context);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Every touch is intercepted, so children never receive touch events and the layout
        // consumes them itself.
        return true;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // Two extra slots are requested because checkedStateSet holds two states, and
        // mergeDrawableStates needs room for both when checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);

        if (checked)
        {
            mergeDrawableStates(drawableState, checkedStateSet);
        }

        return drawableState;
    }

    @Override
    public void setChecked(boolean newChecked)
    {
        // Setting the same value returns early, so repeated calls trigger no redraw or state
        // rebuild.
        if (checked != newChecked)
        {
            checked = newChecked;
            invalidate();
            refreshDrawableState();
        }
    }

    @Override
    public void toggle()
    {
        setChecked(!checked);
    }
}
