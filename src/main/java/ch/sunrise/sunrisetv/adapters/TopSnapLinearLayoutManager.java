/*
 * Linear layout manager whose smooth scrolling brings the target item to the top of the list
 * instead of stopping as soon as it becomes visible. Each smoothScrollToPosition call builds a
 * fresh TopSnapScroller, which asks this manager for the scroll direction and snaps to the start
 * vertically.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class TopSnapLinearLayoutManager extends LinearLayoutManager {

    public TopSnapLinearLayoutManager(Context context) {
        super(context);
    }

    public TopSnapLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller topSnapSmoothScroller =
                new TopSnapScroller(recyclerView.getContext());
        topSnapSmoothScroller.setTargetPosition(position);
        startSmoothScroll(topSnapSmoothScroller);
    }

    private class TopSnapScroller extends LinearSmoothScroller {

        public TopSnapScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the enclosing manager, which knows the orientation and the direction
            // toward the target.
            return TopSnapLinearLayoutManager.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Only vertical snapping is changed; horizontal lists keep the default preference.
            return SNAP_TO_START;
        }
    }
}
