// Stand-in for MultiView's io.apptik.multiview.layoutmanagers.AbstractSnapperLLM (io.apptik.multiview:layoutmanagers,
// not served): a LinearLayoutManager on which scrolling settles on one item. When the RecyclerView's scrolling
// stops, the item nearest the middle (findCenterView) is smoothly scrolled to the middle with
// smoothScrollToPosition(int) (its scroller kept in smoothScroller); onSettled(position) follows once an item rests
// in the middle.
package io.apptik.multiview.layoutmanagers;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbstractSnapperLLM<T extends AbstractSnapperLLM<T>> extends LinearLayoutManager {

    /** The RecyclerView this layout manager is attached to, or null. */
    protected RecyclerView recyclerView;
    /** The smooth scroller last started to settle on an item, or null. */
    protected RecyclerView.SmoothScroller smoothScroller;

    private final Context context;
    /** The position being settled on, or NO_POSITION. */
    private int snapPosition = RecyclerView.NO_POSITION;

    public AbstractSnapperLLM(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    public AbstractSnapperLLM(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            snapPosition = RecyclerView.NO_POSITION;
        } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
            settle();
        }
    }

    private void settle() {
        View centerView = findCenterView();
        if (centerView == null) {
            return;
        }
        int position = getSettlePosition(getPosition(centerView));
        View target = findViewByPosition(position);
        if (target != null && (distanceToCenter(target) == 0 || position == snapPosition)) {
            // in the middle, or as near as the list's ends allow
            snapPosition = RecyclerView.NO_POSITION;
            onSettled(position);
        } else {
            snapPosition = position;
            smoothScrollToPosition(position);
        }
    }

    /** The position to settle on when scrolling stopped with the given item nearest the middle. */
    protected int getSettlePosition(int centerPosition) {
        return centerPosition;
    }

    /** Called when scrolling has stopped with the item at the given position in the middle. */
    protected void onSettled(int position) {
    }

    /** The child whose middle is nearest the middle of the RecyclerView, or null if there is none. */
    public View findCenterView() {
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(distanceToCenter(child));
            if (distance < nearestDistance) {
                nearest = child;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /** Smoothly scrolls the item at the given position to the middle of the RecyclerView. */
    public void smoothScrollToPosition(int position) {
        if (recyclerView == null || position < 0 || position >= getItemCount()) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return AbstractSnapperLLM.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        smoothScroller = scroller;
        startSmoothScroll(scroller);
    }

    /** Distance of the child's middle from the middle of the RecyclerView's content area (along the orientation). */
    private int distanceToCenter(View child) {
        if (getOrientation() == HORIZONTAL) {
            int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
            int childCenter = getDecoratedLeft(child) + (getDecoratedRight(child) - getDecoratedLeft(child)) / 2;
            return childCenter - center;
        }
        int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int childCenter = getDecoratedTop(child) + (getDecoratedBottom(child) - getDecoratedTop(child)) / 2;
        return childCenter - center;
    }
}
