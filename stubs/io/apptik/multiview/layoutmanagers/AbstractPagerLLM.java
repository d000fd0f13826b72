// Stand-in for MultiView's io.apptik.multiview.layoutmanagers.AbstractPagerLLM (not served): a snapping
// LinearLayoutManager that pages: scrolling settles on the item in the middle (after a drag, at most one page away
// from the page the drag started on), and the PageListener hears of each newly selected page.
package io.apptik.multiview.layoutmanagers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbstractPagerLLM<T extends AbstractPagerLLM<T>> extends AbstractSnapperLLM<T> {

    public interface PageListener {
        void onPageSelected(int position);
    }

    private PageListener pageListener;
    private int currentPage;
    private int dragStartPage = RecyclerView.NO_POSITION;

    public AbstractPagerLLM(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public AbstractPagerLLM(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressWarnings("unchecked")
    public T setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
        return (T) this;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            View centerView = findCenterView();
            dragStartPage = centerView != null ? getPosition(centerView) : RecyclerView.NO_POSITION;
        }
        super.onScrollStateChanged(state);
    }

    @Override
    protected int getSettlePosition(int centerPosition) {
        if (dragStartPage == RecyclerView.NO_POSITION) {
            return centerPosition;
        }
        return Math.max(dragStartPage - 1, Math.min(dragStartPage + 1, centerPosition));
    }

    @Override
    protected void onSettled(int position) {
        dragStartPage = RecyclerView.NO_POSITION;
        if (position != currentPage) {
            currentPage = position;
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }
    }
}
