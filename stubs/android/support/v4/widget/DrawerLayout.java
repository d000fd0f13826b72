// Stand-in for the Android support library's v4 DrawerLayout (not served): a ViewGroup with a content child and
// drawer children (layout_gravity start/end/left/right) that slide in over the content (animated, or at once),
// dim the content with the scrim colour, close on a tap on the content or on Back, and tell DrawerListeners.
package android.support.v4.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawerLayout extends ViewGroup {

    public static final int STATE_IDLE = 0;
    /**
     * This stub never sets STATE_DRAGGING, because it has no edge swipe or drag, while the
     * library's DrawerLayout reports that state as a finger drags a drawer.
     */
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    private static final int DEFAULT_SCRIM_COLOR = 0x99000000;
    private static final int MIN_DRAWER_MARGIN = 64; // dp
    private static final int SETTLE_DURATION = 250;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public abstract static class SimpleDrawerListener implements DrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;
        float onScreen;
        boolean isOpened;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout_gravity});
            this.gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int gravity) {
            this(width, height);
            this.gravity = gravity;
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            this.gravity = source.gravity;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }

    private final Paint mScrimPaint = new Paint();
    private int mScrimColor = DEFAULT_SCRIM_COLOR;
    private final int mMinDrawerMargin;
    private DrawerListener mListener;
    private final List<DrawerListener> mListeners = new ArrayList<>();
    private int mDrawerState = STATE_IDLE;
    private final Map<View, ValueAnimator> mRunning = new HashMap<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMinDrawerMargin = (int) (MIN_DRAWER_MARGIN * getResources().getDisplayMetrics().density + 0.5f);
        setFocusableInTouchMode(true);
        setMotionEventSplittingEnabled(false);
    }

    // ---- listeners ----------------------------------------------------------------------------

    @Deprecated
    public void setDrawerListener(DrawerListener listener) {
        if (mListener != null) {
            removeDrawerListener(mListener);
        }
        if (listener != null) {
            addDrawerListener(listener);
        }
        mListener = listener;
    }

    /**
     * addDrawerListener and removeDrawerListener are private here but public in the library, so in
     * this stub callers can register only through the deprecated setDrawerListener.
     */
    private void addDrawerListener(DrawerListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    private void removeDrawerListener(DrawerListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public void setScrimColor(int color) {
        mScrimColor = color;
        invalidate();
    }

    // ---- drawers ------------------------------------------------------------------------------

    int getDrawerViewAbsoluteGravity(View drawerView) {
        final int gravity = ((LayoutParams) drawerView.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
    }

    boolean checkDrawerViewAbsoluteGravity(View drawerView, int checkFor) {
        final int absGravity = getDrawerViewAbsoluteGravity(drawerView);
        return (absGravity & checkFor) == checkFor;
    }

    boolean isContentView(View child) {
        return ((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
    }

    boolean isDrawerView(View child) {
        final int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        final int absGravity = Gravity.getAbsoluteGravity(gravity, child.getLayoutDirection());
        return (absGravity & Gravity.LEFT) != 0 || (absGravity & Gravity.RIGHT) != 0;
    }

    View findDrawerWithGravity(int gravity) {
        final int absHorizGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int childAbsGravity = getDrawerViewAbsoluteGravity(child);
            if ((childAbsGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == absHorizGravity) {
                return child;
            }
        }
        return null;
    }

    private static String gravityToString(int gravity) {
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return "LEFT";
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return "RIGHT";
        }
        return Integer.toHexString(gravity);
    }

    public void openDrawer(int gravity) {
        openDrawer(gravity, true);
    }

    public void openDrawer(int gravity, boolean animate) {
        final View drawerView = findDrawerWithGravity(gravity);
        if (drawerView == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravityToString(gravity));
        }
        openDrawer(drawerView, animate);
    }

    public void openDrawer(View drawerView) {
        openDrawer(drawerView, true);
    }

    public void openDrawer(View drawerView, boolean animate) {
        if (!isDrawerView(drawerView)) {
            throw new IllegalArgumentException("View " + drawerView + " is not a sliding drawer");
        }
        moveDrawer(drawerView, 1f, animate);
    }

    public void closeDrawer(int gravity) {
        closeDrawer(gravity, true);
    }

    public void closeDrawer(int gravity, boolean animate) {
        final View drawerView = findDrawerWithGravity(gravity);
        if (drawerView == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravityToString(gravity));
        }
        closeDrawer(drawerView, animate);
    }

    public void closeDrawer(View drawerView) {
        closeDrawer(drawerView, true);
    }

    public void closeDrawer(View drawerView, boolean animate) {
        if (!isDrawerView(drawerView)) {
            throw new IllegalArgumentException("View " + drawerView + " is not a sliding drawer");
        }
        moveDrawer(drawerView, 0f, animate);
    }

    /**
     * closeDrawers is private in this stub, but public in the library.
     */
    private void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (isDrawerView(child)) {
                closeDrawer(child);
            }
        }
    }

    public boolean isDrawerOpen(View drawer) {
        if (!isDrawerView(drawer)) {
            throw new IllegalArgumentException("View " + drawer + " is not a drawer");
        }
        return ((LayoutParams) drawer.getLayoutParams()).isOpened;
    }

    public boolean isDrawerOpen(int drawerGravity) {
        final View drawerView = findDrawerWithGravity(drawerGravity);
        return drawerView != null && isDrawerOpen(drawerView);
    }

    public boolean isDrawerVisible(View drawer) {
        if (!isDrawerView(drawer)) {
            throw new IllegalArgumentException("View " + drawer + " is not a drawer");
        }
        return ((LayoutParams) drawer.getLayoutParams()).onScreen > 0;
    }

    public boolean isDrawerVisible(int drawerGravity) {
        final View drawerView = findDrawerWithGravity(drawerGravity);
        return drawerView != null && isDrawerVisible(drawerView);
    }

    private boolean hasVisibleDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (isDrawerView(child) && isDrawerVisible(child)) {
                return true;
            }
        }
        return false;
    }

    /** Slides a drawer to the given share of its width on screen (1 = open, 0 = closed). */
    private void moveDrawer(final View drawerView, final float target, boolean animate) {
        final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
        final ValueAnimator running = mRunning.remove(drawerView);
        if (running != null) {
            running.cancel();
        }
        if (!animate || !isLaidOut()) {
            setDrawerViewOffset(drawerView, target);
            finishMove(drawerView, target);
            return;
        }
        if (lp.onScreen == target) {
            finishMove(drawerView, target);
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(lp.onScreen, target);
        animator.setDuration((long) (SETTLE_DURATION * Math.abs(target - lp.onScreen)));
        animator.addUpdateListener(a -> setDrawerViewOffset(drawerView, (Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRunning.remove(drawerView);
                if (!mCancelled) {
                    setDrawerViewOffset(drawerView, target);
                    finishMove(drawerView, target);
                }
            }
        });
        mRunning.put(drawerView, animator);
        updateDrawerState(STATE_SETTLING);
        animator.start();
    }

    private void finishMove(View drawerView, float target) {
        final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
        if (target == 1f && !lp.isOpened) {
            lp.isOpened = true;
            dispatchOnDrawerOpened(drawerView);
        } else if (target == 0f && lp.isOpened) {
            lp.isOpened = false;
            dispatchOnDrawerClosed(drawerView);
        }
        if (mRunning.isEmpty()) {
            updateDrawerState(STATE_IDLE);
        }
    }

    void setDrawerViewOffset(View drawerView, float slideOffset) {
        final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
        if (slideOffset == lp.onScreen) {
            return;
        }
        lp.onScreen = slideOffset;
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onDrawerSlide(drawerView, slideOffset);
        }
        placeDrawer(drawerView);
        invalidate();
    }

    private void updateDrawerState(int state) {
        if (state != mDrawerState) {
            mDrawerState = state;
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                mListeners.get(i).onDrawerStateChanged(state);
            }
        }
    }

    private void dispatchOnDrawerOpened(View drawerView) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onDrawerOpened(drawerView);
        }
        drawerView.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    private void dispatchOnDrawerClosed(View drawerView) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onDrawerClosed(drawerView);
        }
    }

    // ---- layout -------------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The library throws IllegalArgumentException unless both specs are EXACTLY (outside edit
        // mode), but this stub takes their sizes in any mode.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // The library skips every GONE child when measuring and laying out; this stub still
            // measures and places a drawer set to GONE, and placeDrawer then switches it to
            // VISIBLE or INVISIBLE.
            if (child.getVisibility() == GONE && !isDrawerView(child)) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (isContentView(child)) {
                final int contentWidthSpec = MeasureSpec.makeMeasureSpec(
                        Math.max(0, widthSize - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY);
                final int contentHeightSpec = MeasureSpec.makeMeasureSpec(
                        Math.max(0, heightSize - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY);
                child.measure(contentWidthSpec, contentHeightSpec);
            } else {
                final int drawerWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                        mMinDrawerMargin + lp.leftMargin + lp.rightMargin, lp.width);
                final int drawerHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                        lp.topMargin + lp.bottomMargin, lp.height);
                child.measure(drawerWidthSpec, drawerHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE && !isDrawerView(child)) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (isContentView(child)) {
                child.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + child.getMeasuredWidth(),
                        lp.topMargin + child.getMeasuredHeight());
            } else {
                placeDrawer(child);
            }
        }
    }

    private void placeDrawer(View child) {
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        final int width = getWidth();
        final int childWidth = child.getMeasuredWidth();
        final int childHeight = child.getMeasuredHeight();
        int childLeft;
        if (checkDrawerViewAbsoluteGravity(child, Gravity.LEFT)) {
            childLeft = -childWidth + (int) (childWidth * lp.onScreen);
        } else {
            childLeft = width - (int) (childWidth * lp.onScreen);
        }
        final int vgrav = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int childTop;
        switch (vgrav) {
            case Gravity.BOTTOM:
                childTop = getHeight() - lp.bottomMargin - childHeight;
                break;
            case Gravity.CENTER_VERTICAL:
                childTop = (getHeight() - childHeight) / 2;
                break;
            default:
                childTop = lp.topMargin;
                break;
        }
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        final int newVisibility = lp.onScreen > 0 ? VISIBLE : INVISIBLE;
        if (child.getVisibility() != newVisibility) {
            child.setVisibility(newVisibility);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final boolean result = super.drawChild(canvas, child, drawingTime);
        if (isContentView(child)) {
            float scrimOpacity = 0;
            for (int i = 0; i < getChildCount(); i++) {
                final View v = getChildAt(i);
                if (isDrawerView(v)) {
                    scrimOpacity = Math.max(scrimOpacity, ((LayoutParams) v.getLayoutParams()).onScreen);
                }
            }
            if (scrimOpacity > 0) {
                final int baseAlpha = (mScrimColor & 0xff000000) >>> 24;
                final int imag = (int) (baseAlpha * scrimOpacity);
                mScrimPaint.setColor(imag << 24 | (mScrimColor & 0xffffff));
                canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), mScrimPaint);
            }
        }
        return result;
    }

    // ---- touch and keys -----------------------------------------------------------------------

    private View findOpenDrawerUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (isDrawerView(child) && isDrawerVisible(child) && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // while a drawer shows, a touch on the content closes it
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && hasVisibleDrawer()
                && findOpenDrawerUnder(ev.getX(), ev.getY()) == null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return hasVisibleDrawer();
            case MotionEvent.ACTION_UP:
                // Here any ACTION_UP outside a visible drawer closes the drawers, even after a
                // long move; the library closes them only on a tap on the content within touch
                // slop.
                if (findOpenDrawerUnder(ev.getX(), ev.getY()) == null) {
                    for (int i = 0; i < getChildCount(); i++) {
                        final View child = getChildAt(i);
                        if (isDrawerView(child) && isDrawerVisible(child)) {
                            closeDrawer(child);
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && hasVisibleDrawer()) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (isDrawerView(child) && isDrawerVisible(child)) {
                    closeDrawers();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    // ---- layout params ------------------------------------------------------------------------

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams ? new LayoutParams((LayoutParams) p)
                : p instanceof ViewGroup.MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p)
                : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
}
