package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.apptik.multiview.layoutmanagers.AbstractPagerLLM;

public class SinglePagingLinearLayoutManager extends AbstractPagerLLM<SinglePagingLinearLayoutManager> {
    /**
     * Constructor used when layout manager is set in XML by RecyclerView attribute
     * "layoutManager".
     */
    public SinglePagingLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SinglePagingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Returns the child under the horizontal center of the recycler view, or null if not attached.
     */
    @Override
    public View findCenterView() {
        View centerView = null;
        if (recyclerView != null) {
            // Horizontal center of the scaled view, e.g. x 0, width 1080, scale 1 gives 540; the
            // lookup is made at y 0.
            int centerX = (int)(recyclerView.getX() + recyclerView.getWidth()* recyclerView.getScaleX()/2);
            centerView = recyclerView.findChildViewUnder(centerX, 0);
        }
        return centerView;
    }
}
