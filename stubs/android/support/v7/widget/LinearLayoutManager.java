// Stand-in for the Android support library's v7 LinearLayoutManager (not served): lays a RecyclerView's items
// in a vertical or horizontal line (GridLayoutManager: in lines of spans), from the first item on, as far as the
// visible area and one more screen need; keeps a scroll offset, scrolls by offsetting the children and adding
// the next items, scrolls to a position (with an offset), and finds the first/last (completely) visible items.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class LinearLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;
    public static final int INVALID_OFFSET = Integer.MIN_VALUE;

    int mOrientation = VERTICAL;
    private boolean mReverseLayout;

    /** Lines of items: {start in content, size, spans used, first position}. */
    private final ArrayList<int[]> mLines = new ArrayList<>();
    /** How many items (from position 0) are placed in mLines. */
    private int mPlacedCount;
    /** The content coordinate (along the orientation) at the start of the visible area. */
    private int mScrollOffset;
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;
    private int mPendingScrollOffset = INVALID_OFFSET;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        setOrientation(orientation);
        setReverseLayout(reverseLayout);
    }

    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Properties properties = getProperties(context, attrs, defStyleAttr, defStyleRes);
        // Only the orientation is taken from the attributes; the real constructor also applies
        // reverseLayout and stackFromEnd from them.
        setOrientation(properties.orientation);
    }

    // ---- settings -----------------------------------------------------------------------------

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        if (orientation != mOrientation) {
            mOrientation = orientation;
            requestLayout();
        }
    }

    private void setReverseLayout(boolean reverseLayout) {
        if (reverseLayout != mReverseLayout) {
            mReverseLayout = reverseLayout;
            requestLayout();
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    // ---- spans (GridLayoutManager) ------------------------------------------------------------

    int layoutSpanCount() {
        return 1;
    }

    int layoutSpanSize(int position) {
        return 1;
    }

    // ---- geometry along the orientation ---------------------------------------------------------

    private int startAfterPadding() {
        return mOrientation == VERTICAL ? getPaddingTop() : getPaddingLeft();
    }

    private int endAfterPadding() {
        return mOrientation == VERTICAL ? getHeight() - getPaddingBottom() : getWidth() - getPaddingRight();
    }

    private int viewportSize() {
        return Math.max(0, endAfterPadding() - startAfterPadding());
    }

    private boolean viewportUnbounded() {
        return (mOrientation == VERTICAL ? getHeightMode() : getWidthMode()) == View.MeasureSpec.UNSPECIFIED;
    }

    private int crossSize() {
        return mOrientation == VERTICAL ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    // ---- layout -------------------------------------------------------------------------------

    @Override
    void resetScroll() {
        mScrollOffset = 0;
        mLines.clear();
        mPlacedCount = 0;
    }

    @Override
    int contentExtent() {
        if (mLines.isEmpty()) {
            return 0;
        }
        int[] last = mLines.get(mLines.size() - 1);
        return last[0] + last[1];
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int itemCount = state.getItemCount();
        mLines.clear();
        mPlacedCount = 0;
        if (itemCount == 0) {
            mScrollOffset = 0;
            return;
        }
        // the items that have views already, measured again
        final int existing = Math.min(mRecyclerView.holderCount(), itemCount);
        for (int i = 0; i < existing; i++) {
            placeNext(recycler);
        }
        final int viewport = viewportSize();
        if (mPendingScrollPosition != RecyclerView.NO_POSITION) {
            // A pending position that is out of range is clamped to the nearest item here, whereas
            // the real manager drops such a pending scroll and lays out as if none was requested.
            final int target = Math.max(0, Math.min(mPendingScrollPosition, itemCount - 1));
            while (mPlacedCount <= target) {
                placeNext(recycler);
            }
            final int[] line = lineOf(target);
            if (mPendingScrollOffset != INVALID_OFFSET) {
                mScrollOffset = line[0] - mPendingScrollOffset;
            } else if (line[0] < mScrollOffset) {
                mScrollOffset = line[0];
            } else if (line[0] + line[1] > mScrollOffset + viewport) {
                mScrollOffset = line[0] + line[1] - viewport;
            }
            if (!state.isMeasuring()) {
                mPendingScrollPosition = RecyclerView.NO_POSITION;
                mPendingScrollOffset = INVALID_OFFSET;
            }
        }
        // Every item from position 0 up to about two screens past the visible start is placed and
        // kept as a child; the real manager lays out only from an anchor near the visible area,
        // plus any extra layout space, and recycles views outside it.
        fill(recycler, itemCount, Math.max(0, mScrollOffset));
        clampScrollOffset(itemCount);
        for (int i = 0; i < mPlacedCount; i++) {
            positionChild(getChildForPosition(i));
        }
        // the holders far beyond the visible area are dropped again
        final int keepUntil = mScrollOffset + 3 * Math.max(viewport, 1);
        if (!viewportUnbounded() && mPlacedCount < mRecyclerView.holderCount()) {
            mRecyclerView.removeHoldersFrom(mPlacedCount);
        }
        trimBeyond(keepUntil);
    }

    private void trimBeyond(int contentPos) {
        if (viewportUnbounded() || mLines.size() < 2) {
            return;
        }
        int lineIndex = mLines.size() - 1;
        while (lineIndex > 0 && mLines.get(lineIndex)[0] > contentPos) {
            lineIndex--;
        }
        if (lineIndex < mLines.size() - 1) {
            int firstDropped = mLines.get(lineIndex + 1)[3];
            while (mLines.size() > lineIndex + 1) {
                mLines.remove(mLines.size() - 1);
            }
            mPlacedCount = firstDropped;
            mRecyclerView.removeHoldersFrom(firstDropped);
        }
    }

    private View getChildForPosition(int position) {
        return mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Places items until the content reaches the given start of the visible area plus two screens. */
    private void fill(RecyclerView.Recycler recycler, int itemCount, int visibleStart) {
        final boolean unbounded = viewportUnbounded();
        final long until = (long) visibleStart + 2L * viewportSize();
        while (mPlacedCount < itemCount) {
            // past the wanted extent only to complete the current line of spans
            if (!unbounded && contentExtent() >= until && !lineHasRoom(mPlacedCount)) {
                break;
            }
            placeNext(recycler);
        }
    }

    private boolean lineHasRoom(int position) {
        if (mLines.isEmpty()) {
            return false;
        }
        int[] line = mLines.get(mLines.size() - 1);
        return line[2] + Math.min(layoutSpanSize(position), layoutSpanCount()) <= layoutSpanCount();
    }

    /** Measures the next item and puts it in the current line (or a new one). */
    private void placeNext(RecyclerView.Recycler recycler) {
        final int position = mPlacedCount;
        final View child = recycler.getViewForPosition(position);
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        final int spanCount = layoutSpanCount();
        final int spanSize = Math.max(1, Math.min(layoutSpanSize(position), spanCount));
        int[] line = mLines.isEmpty() ? null : mLines.get(mLines.size() - 1);
        if (line == null || line[2] + spanSize > spanCount) {
            final int start = line == null ? 0 : line[0] + line[1];
            line = new int[] {start, 0, 0, position};
            mLines.add(line);
        }
        lp.mLine = mLines.size() - 1;
        lp.mSpanIndex = line[2];
        lp.mSpanSize = spanSize;
        line[2] += spanSize;
        measureItem(child, lp, spanCount, spanSize);
        final Rect insets = lp.mDecorInsets;
        final int size = mOrientation == VERTICAL
                ? child.getMeasuredHeight() + insets.top + insets.bottom + lp.topMargin + lp.bottomMargin
                : child.getMeasuredWidth() + insets.left + insets.right + lp.leftMargin + lp.rightMargin;
        line[1] = Math.max(line[1], size);
        mPlacedCount++;
    }

    private void measureItem(View child, RecyclerView.LayoutParams lp, int spanCount, int spanSize) {
        final Rect insets = mRecyclerView.getItemDecorInsetsForChild(child);
        final int cross = crossSize();
        final int crossMode = mOrientation == VERTICAL ? getWidthMode() : getHeightMode();
        // Span sizes are cross * spanSize / spanCount, rounded down, so the spans can leave a few
        // pixels unused; the real GridLayoutManager spreads that remainder over its span borders.
        final int spanCross = spanCount == 1 ? cross : cross * spanSize / spanCount;
        final int spanMode = spanCount == 1 ? crossMode
                : (crossMode == View.MeasureSpec.UNSPECIFIED ? View.MeasureSpec.UNSPECIFIED
                : View.MeasureSpec.EXACTLY);
        int widthSpec;
        int heightSpec;
        if (mOrientation == VERTICAL) {
            widthSpec = getChildMeasureSpec(spanCross, spanMode,
                    insets.left + insets.right + lp.leftMargin + lp.rightMargin, lp.width, false);
            heightSpec = getChildMeasureSpec(getHeight(), getHeightMode(), getPaddingTop() + getPaddingBottom()
                    + insets.top + insets.bottom + lp.topMargin + lp.bottomMargin, lp.height, true);
        } else {
            widthSpec = getChildMeasureSpec(getWidth(), getWidthMode(), getPaddingLeft() + getPaddingRight()
                    + insets.left + insets.right + lp.leftMargin + lp.rightMargin, lp.width, true);
            heightSpec = getChildMeasureSpec(spanCross, spanMode,
                    insets.top + insets.bottom + lp.topMargin + lp.bottomMargin, lp.height, false);
        }
        child.measure(widthSpec, heightSpec);
    }

    private int[] lineOf(int position) {
        View child = getChildForPosition(position);
        return mLines.get(((RecyclerView.LayoutParams) child.getLayoutParams()).mLine);
    }

    /** Where a line starts on screen, along the orientation. */
    private int lineScreenStart(int[] line) {
        // Layout direction is not taken into account; the real manager also reverses a horizontal
        // list when the view's layout direction is right-to-left.
        if (mReverseLayout) {
            return endAfterPadding() - (line[0] + line[1] - mScrollOffset);
        }
        return startAfterPadding() + line[0] - mScrollOffset;
    }

    private void positionChild(View child) {
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        final int[] line = mLines.get(lp.mLine);
        final Rect insets = lp.mDecorInsets;
        final int spanCount = layoutSpanCount();
        final int crossOffset = spanCount == 1 ? 0 : crossSize() * lp.mSpanIndex / spanCount;
        final int mainStart = lineScreenStart(line);
        int left;
        int top;
        if (mOrientation == VERTICAL) {
            left = getPaddingLeft() + crossOffset + insets.left + lp.leftMargin;
            top = mainStart + insets.top + lp.topMargin;
        } else {
            left = mainStart + insets.left + lp.leftMargin;
            top = getPaddingTop() + crossOffset + insets.top + lp.topMargin;
        }
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    private void clampScrollOffset(int itemCount) {
        if (mPlacedCount >= itemCount) {
            mScrollOffset = Math.min(mScrollOffset, Math.max(0, contentExtent() - viewportSize()));
        }
        mScrollOffset = Math.max(0, mScrollOffset);
    }

    // ---- scrolling ----------------------------------------------------------------------------

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (mOrientation == VERTICAL) {
            return 0;
        }
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (mOrientation == HORIZONTAL) {
            return 0;
        }
        return scrollBy(dy, recycler, state);
    }

    int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || delta == 0 || mLines.isEmpty()) {
            return 0;
        }
        final int itemCount = getItemCount();
        final int contentDelta = mReverseLayout ? -delta : delta;
        int target = mScrollOffset + contentDelta;
        final int placedBefore = mPlacedCount;
        // Scrolling here only adds items and offsets the existing children, so views that leave
        // the screen stay attached; the real manager recycles them as they scroll out.
        fill(recycler, itemCount, Math.max(0, target));
        target = Math.max(0, target);
        if (mPlacedCount >= itemCount) {
            target = Math.min(target, Math.max(0, contentExtent() - viewportSize()));
        }
        final int consumedContent = target - mScrollOffset;
        final int consumed = mReverseLayout ? -consumedContent : consumedContent;
        if (consumed != 0) {
            for (int i = 0; i < placedBefore; i++) {
                View child = getChildForPosition(i);
                if (mOrientation == VERTICAL) {
                    child.offsetTopAndBottom(-consumed);
                } else {
                    child.offsetLeftAndRight(-consumed);
                }
            }
        }
        mScrollOffset = target;
        for (int i = placedBefore; i < mPlacedCount; i++) {
            positionChild(getChildForPosition(i));
        }
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        mPendingScrollOffset = INVALID_OFFSET;
        requestLayout();
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        mPendingScrollPosition = position;
        mPendingScrollOffset = offset;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        // The direction is judged against the first visible item; the real manager compares with
        // the position of its first child view, which can lie outside the visible area.
        final int first = findFirstVisibleItemPosition();
        final int reference = first != RecyclerView.NO_POSITION ? first : 0;
        final boolean before = targetPosition < reference;
        final int direction = before != mReverseLayout ? -1 : 1;
        return mOrientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    // ---- visible items ------------------------------------------------------------------------

    private int decoratedStart(View child) {
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return mOrientation == VERTICAL ? getDecoratedTop(child) - lp.topMargin
                : getDecoratedLeft(child) - lp.leftMargin;
    }

    private int decoratedEnd(View child) {
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return mOrientation == VERTICAL ? getDecoratedBottom(child) + lp.bottomMargin
                : getDecoratedRight(child) + lp.rightMargin;
    }

    private int findVisible(boolean first, boolean completely) {
        if (mRecyclerView == null) {
            return RecyclerView.NO_POSITION;
        }
        final int start = startAfterPadding();
        final int end = endAfterPadding();
        int found = RecyclerView.NO_POSITION;
        for (int i = 0; i < mPlacedCount && i < mRecyclerView.holderCount(); i++) {
            View child = getChildForPosition(i);
            final int childStart = decoratedStart(child);
            final int childEnd = decoratedEnd(child);
            final boolean visible = completely ? childStart >= start && childEnd <= end
                    : childStart < end && childEnd > start;
            if (visible) {
                if (first) {
                    return i;
                }
                found = i;
            }
        }
        return found;
    }

    public int findFirstVisibleItemPosition() {
        return findVisible(true, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return findVisible(true, true);
    }

    public int findLastVisibleItemPosition() {
        return findVisible(false, false);
    }

    @Override
    int firstVisiblePosition() {
        return findFirstVisibleItemPosition();
    }

    @Override
    int lastVisiblePosition() {
        return findLastVisibleItemPosition();
    }

    @Override
    public View findViewByPosition(int position) {
        if (position < 0 || position >= mPlacedCount) {
            return null;
        }
        return super.findViewByPosition(position);
    }

    // ---- scroll bars --------------------------------------------------------------------------

    private int estimatedRange() {
        final int itemCount = getItemCount();
        if (mPlacedCount == 0) {
            return 0;
        }
        if (mPlacedCount >= itemCount) {
            return contentExtent();
        }
        return (int) ((long) contentExtent() * itemCount / mPlacedCount);
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? mScrollOffset : 0;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mOrientation == VERTICAL ? mScrollOffset : 0;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? Math.min(viewportSize(), estimatedRange()) : 0;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return mOrientation == VERTICAL ? Math.min(viewportSize(), estimatedRange()) : 0;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? estimatedRange() : 0;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mOrientation == VERTICAL ? estimatedRange() : 0;
    }
}
