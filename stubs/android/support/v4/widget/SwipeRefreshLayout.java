// Stand-in for the Android support library's v4 SwipeRefreshLayout (not served): a ViewGroup around one
// scrollable child; pulling down while the child is scrolled to its top shows a progress circle that follows the
// finger, and letting go past the trigger distance starts refreshing and calls the OnRefreshListener.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRefreshLayout extends ViewGroup {

    private static final int CIRCLE_DIAMETER = 40; // dp
    private static final int DEFAULT_CIRCLE_TARGET = 64; // dp
    private static final float DRAG_RATE = .5f;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View mTarget;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private final int mTouchSlop;
    private final float mTotalDragDistance;
    private final float mCircleDiameter;
    private float mInitialDownY;
    private float mInitialMotionY;
    private boolean mIsBeingDragged;
    private float mPull;
    private int mBackgroundColor = Color.WHITE;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private final int mSpinnerOffsetEnd;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        final float density = getResources().getDisplayMetrics().density;
        mCircleDiameter = CIRCLE_DIAMETER * density;
        mSpinnerOffsetEnd = (int) (DEFAULT_CIRCLE_TARGET * density);
        mTotalDragDistance = mSpinnerOffsetEnd;
        setWillNotDraw(false);
        setChildrenDrawingOrderEnabled(true);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.enabled});
            setEnabled(a.getBoolean(0, true));
            a.recycle();
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * This stub only stores the flag and redraws, so the circle appears or vanishes at once; the
     * library animates it in and out.
     */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing != refreshing) {
            mRefreshing = refreshing;
            if (!refreshing) {
                mPull = 0;
            }
            invalidate();
        }
    }

    public void setProgressBackgroundColorSchemeColor(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    private void ensureTarget() {
        if (mTarget == null && getChildCount() > 0) {
            mTarget = getChildAt(0);
        }
    }

    private boolean canChildScrollUp() {
        return mTarget != null && mTarget.canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        if (mTarget == null) {
            return;
        }
        mTarget.measure(MeasureSpec.makeMeasureSpec(
                Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()),
                        MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ensureTarget();
        if (mTarget == null) {
            return;
        }
        final int childLeft = getPaddingLeft();
        final int childTop = getPaddingTop();
        mTarget.layout(childLeft, childTop, childLeft + mTarget.getMeasuredWidth(),
                childTop + mTarget.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        if (!isEnabled() || canChildScrollUp() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                // This stub reads the first pointer's y and ignores pointer ids, while the library
                // tracks the active pointer across multi-touch.
                mInitialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragging(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    private void startDragging(float y) {
        final float yDiff = y - mInitialDownY;
        if (yDiff > mTouchSlop && !mIsBeingDragged) {
            mInitialMotionY = mInitialDownY + mTouchSlop;
            mIsBeingDragged = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || canChildScrollUp() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mInitialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                startDragging(ev.getY());
                if (mIsBeingDragged) {
                    final float overscrollTop = (ev.getY() - mInitialMotionY) * DRAG_RATE;
                    if (overscrollTop > 0) {
                        mPull = overscrollTop;
                        invalidate();
                    } else {
                        return false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mIsBeingDragged) {
                    final float overscrollTop = (ev.getY() - mInitialMotionY) * DRAG_RATE;
                    mIsBeingDragged = false;
                    if (overscrollTop > mTotalDragDistance) {
                        mRefreshing = true;
                        mPull = mSpinnerOffsetEnd;
                        invalidate();
                        // This stub calls onRefresh at once on release; the library calls it only
                        // after the spinner has animated to its resting place.
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        mPull = 0;
                        invalidate();
                    }
                }
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mPull = 0;
                invalidate();
                return false;
            default:
                break;
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mPull <= 0 && !mRefreshing) {
            return;
        }
        // the progress circle, over the content
        final float offset = mRefreshing ? mSpinnerOffsetEnd : Math.min(mPull, mSpinnerOffsetEnd * 1.5f);
        final float cx = getWidth() / 2f;
        final float cy = offset - mCircleDiameter / 2f;
        final float radius = mCircleDiameter / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBackgroundColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius / 5f);
        mPaint.setColor(Color.BLACK);
        final float inset = radius * 0.45f;
        mArc.set(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset);
        // While refreshing, this stub draws a still 270° arc, unlike the library's progress
        // drawable, which spins.
        final float sweep = mRefreshing ? 270f : Math.min(270f, 270f * mPull / mTotalDragDistance);
        canvas.drawArc(mArc, -90f, sweep, false, mPaint);
    }
}
