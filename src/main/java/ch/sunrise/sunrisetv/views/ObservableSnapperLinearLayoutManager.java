/*
 * Snapping linear layout manager that reports the clamped target of each accepted smooth scroll to
 * a PositionListener. A request is ignored while a smooth scroll is still running, and a target
 * equal to the current scroller's is not reported again.
 */
package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import io.apptik.multiview.layoutmanagers.SnapperLinearLayoutManager;

public class ObservableSnapperLinearLayoutManager extends SnapperLinearLayoutManager
{

    private PositionListener positionListener;

    public interface PositionListener
    {
        void onPositionChanged(int position);
    }

    public ObservableSnapperLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ObservableSnapperLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    public void setPositionListener(PositionListener positionListener)
    {
        this.positionListener = positionListener;
    }

    @Override
    public void smoothScrollToPosition(int position)
    {
        // Clamped only for the listener; super still receives the raw position. With 10 items, 12
        // gives 9 and -3 gives 0.
        int newPosition = clampPosition(position, getItemCount());

        // Skip while the current scroller is still busy
        RecyclerView.SmoothScroller state = smoothScroller;
        // Both the inherited scroller field and isSmoothScrolling must show idle, otherwise the
        // request is dropped entirely.
        if ((state == null || !state.isRunning()) && !isSmoothScrolling())
        {
            if (positionListener != null)
            {
                // Only broadcast the change once
                if (smoothScroller == null || smoothScroller.getTargetPosition() != newPosition)
                {
                    positionListener.onPositionChanged(newPosition);
                }
            }

            super.smoothScrollToPosition(position);
        }
    }

    private int clampPosition(int pos, int itemCount)
    {
        if (pos < 0)
        {
            return 0;
        }
        else if (pos >= itemCount)
        {
            // With zero items, any position of 0 or more yields -1, while a negative one yields 0.
            return itemCount - 1;
        }

        return pos;
    }
}
