/*
 * A LinearLayout header whose height follows vertical drags and then animates to a closed height
 * (minHeight) or an open height (maxHeight). The owner feeds touches through handleTouch, which
 * moves the state through PENDING and DRAGGING. On release, settle() picks a target from the last
 * settled state and the thresholds, and startAnimation changes the height through Handler messages
 * until OPEN or CLOSED is reached. setMaxHeight must be called before opening, since maxHeight and
 * both thresholds stay 0 until then. Every setState call is reported to the optional listener.
 */
package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import ch.sunrise.sunrisetv.R;

import de.obvovan.lib.log.Logger;

/**
 * A header that can be dragged or animated between a closed and an open height.
 */
public class SliderHeader extends LinearLayout  {

    /**
     * PENDING means a touch began but has not yet moved past the slop, DRAGGING means the height
     * follows the finger, and ANIMATING blocks new animations until the target is reached.
     */
    public enum State {OPEN, CLOSED, ANIMATING, DRAGGING, PENDING}

    private long animationStartTime;
    private final Interpolator openInterpolator = new OvershootInterpolator(0.7f);
    private final Interpolator closeInterpolator = new OvershootInterpolator(1.2f);
    private State state = State.CLOSED;
    /**
     * previousState is what a release from PENDING returns to; lastSettledState, only ever OPEN or
     * CLOSED, decides which threshold settle() uses.
     */
    private State previousState = State.CLOSED;
    private State lastSettledState = State.CLOSED;
    private int minHeight;
    private int maxHeight;
    private int openThreshold;
    private int closeThreshold;
    private float touchDownY;
    private float lastTouchY;
    private float touchSlop;
    private int animationStartHeight;
    private int animationEndHeight;
    private float animationDuration;
    private int handleMinHeight;
    private int bottomOffset;
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the view;
     * its messages carry 1 for open and 2 for close.
     */
    private Handler animationHandler = new Handler(new AnimationCallback());
    private long lastLayoutRequestTime;
    private int layoutRequestBurstCount;
    private int additionalMinHeight;
    private StateListener stateListener;

    public static interface StateListener {
        public void onStateChanged(State newState);
    }


    public SliderHeader(Context context) {
        super(context);
        initDimensions(context);
    }

    public SliderHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public SliderHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions(context);
    }

    /**
     * On API 18 and above, drops layout requests that arrive in quick bursts (less than 60 ms apart,
     * more than 5 in a row) while the header is closed, open or pending.
     */
    @Override
    public void requestLayout() {
        // Throttling is skipped while dragging or animating. The timestamp is stored before the
        // span is taken, so the span is the gap since the previous request. In a run of requests
        // under 60 ms apart, the first after a pause resets the count to 0, the next six raise it
        // to 6 and pass, and any further one is dropped. Dropped requests still renew the
        // timestamp, so only a 60 ms gap lets requests through again.
        if (Build.VERSION.SDK_INT >= 18 && (state == State.CLOSED || state == State.OPEN || state == State.PENDING)) {
            long lastLayoutRequestTimeCopy = lastLayoutRequestTime;
            lastLayoutRequestTime = System.currentTimeMillis();
            long layoutRequestTimeSpan = System.currentTimeMillis() - lastLayoutRequestTimeCopy;
            if (layoutRequestTimeSpan < 60) {
                if (layoutRequestBurstCount > 5) {
                    return;
                } else {
                    layoutRequestBurstCount++;
                }
            } else {
                layoutRequestBurstCount = 0;
            }
        }
        super.requestLayout();
    }


    public void setAdditionalMinHeight(int additionalMinHeight) {
        this.additionalMinHeight = additionalMinHeight;
        // Recomputed from the resource each time, so a new value replaces the previous extra
        // height instead of adding to it.
        this.minHeight = this.getResources().getDimensionPixelSize(R.dimen.homelist_header_min_height) + this.additionalMinHeight;
    }

    public State getState() {
        return state;
    }

    public void setHeight(int height) {
        // Needs layout params, which the view has once it is inside a parent.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);

    }

    void setMaxHeight(int screenHeight) {
        // For example, a 1000-pixel screen with a 50-pixel handle and a 30-pixel offset gives
        // maxHeight 920, closeThreshold 300 and openThreshold 700.
        maxHeight = screenHeight - handleMinHeight - bottomOffset;
        closeThreshold = (int) (0.3f * screenHeight);
        openThreshold = (int) (0.7f * screenHeight);
    }

    public void setState(State newState) {
        if (state != newState) {
            if (Logger.isVerboseEnabled()) Logger.verbose("NewsflashCenter state change from " + state + " to " + newState);
            if (State.OPEN == newState || State.CLOSED == newState) {
                lastSettledState = newState;
            }
            previousState = state;
            state = newState;
        }
        // Listeners are notified even when the state does not change.
        if (stateListener != null) {
            stateListener.onStateChanged(newState);
        }
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void collapse() {
        // Always starts from maxHeight whatever the current height is, using the close code and a
        // 700 ms run; it does nothing while an animation is running.
        startAnimation(2, maxHeight, minHeight, 1f);
    }

    private void initDimensions(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        Resources resources = getResources();
        minHeight = resources.getDimensionPixelSize(R.dimen.homelist_header_min_height);
        bottomOffset = resources.getDimensionPixelOffset(R.dimen.homelist_bottom_offset);
        handleMinHeight = resources.getDimensionPixelSize(R.dimen.homelist_handle_min_height);
    }

    private void adjustHeight(int delta) {
        // keep the height at least a quarter of the minimum height
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // No upper bound applies here, so dragging can push the height past maxHeight until
        // settle() animates it back.
        layoutParams.height += delta;
        layoutParams.height = Math.max(layoutParams.height, minHeight / 4);
        setLayoutParams(layoutParams);
    }

    public void handleTouch(MotionEvent e) {
        // Touches are handled only while the header sits at the top of its parent.
        if (getTop() != 0) {
            return;
        }
        float y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press below the header's bottom edge arms a drag. It goes straight to
                // DRAGGING if the header is already taller than openThreshold, and to PENDING
                // otherwise. Other presses just record the start position.
                if (y > this.getBottom()) {
                    if (getLayoutParams().height > openThreshold) {
                        setState(State.DRAGGING);
                    } else {
                        setState(State.PENDING);
                    }
                }
                touchDownY = y;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = y-lastTouchY;
                float scrollY = Math.abs(y-touchDownY);
                // previousState here is the state before PENDING. A closed header starts dragging
                // only on a downward move, an open one in either direction, and in both cases only
                // after the finger has moved more than the touch slop from the press.
                if (State.PENDING == state && (State.CLOSED == previousState && delta > 0 || State.OPEN == previousState) && scrollY > touchSlop) {
                    setState(State.DRAGGING);
                }
                if (State.DRAGGING == state) {
                    // Rounds half away from zero, so a move of 2.3 adds 2 pixels and a move of
                    // -2.7 removes 3.
                    if (delta > 0f) {
                        adjustHeight((int) (delta+.5f));
                    } else if (delta < 0f) {
                        adjustHeight((int) (delta-.5f));
                    }
                }
                // delta is measured from the last event, so the height follows the finger step by
                // step, while scrollY is measured from the press.
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (State.DRAGGING == state) {
                    settle();
                } else if (State.PENDING == state) {
                    // A press that never became a drag restores the earlier state without
                    // animating.
                    setState(previousState);
                }
                break;
        }
    }

    private void settle() {
        final int height = getLayoutParams().height;
        // From closed, a release below 30% of the screen falls back closed in 210 ms, and anything
        // taller opens in 350 ms. From open, a height above 70% stays open and anything shorter
        // closes. With a 1000-pixel screen, a closed header released at 250 pixels closes again
        // and one released at 400 opens.
        if (State.CLOSED == lastSettledState) {
            if (height < closeThreshold) {
                startAnimation(2, height, minHeight, 0.3f);
            } else {
                startAnimation(1, height, maxHeight, 0.5f);
            }
        } else if (State.OPEN == lastSettledState) {
            if (height > openThreshold) {
                startAnimation(1, height, maxHeight, 0.3f);
            } else {
                startAnimation(2, height, minHeight, 0.5f);
            }
        }
    }

    private void startAnimation(int stateConstant, int startHeight, int endHeight, float animationDuration) {
        // A new request while an animation runs is ignored, so settle() or collapse() cannot
        // restart it midway.
        if (State.ANIMATING == state) {
            return;
        }
        setState(State.ANIMATING);
        animationStartTime = System.currentTimeMillis();
        animationStartHeight = startHeight;
        animationEndHeight = endHeight;
        this.animationDuration = animationDuration;
        animationHandler.sendEmptyMessage(stateConstant);
    }

    private class AnimationCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            // progress of the animation, based on 700 ms scaled by the duration factor
            float timeSpan = Math.min((System.currentTimeMillis() - animationStartTime) / (animationDuration * 700f), 1f);
            float interpolation;
            // For a duration factor of 0.5 the run lasts 350 ms, so 175 ms after the start
            // timeSpan is 0.5.
            if (message.what == 1) {
                interpolation = openInterpolator.getInterpolation(timeSpan);
            } else {
                interpolation = closeInterpolator.getInterpolation(timeSpan);
            }
            // Overshoot interpolators return values above 1 partway through, so the height briefly
            // passes the target before coming back. At timeSpan 1 they return exactly 1, so the
            // last frame lands on the end height.
            int heightDiff = (int) ((animationEndHeight - animationStartHeight) * interpolation);
            setHeight(animationStartHeight + heightDiff);
            if (timeSpan < 1) {
                // Each frame reposts the same code about 14 ms later until the duration has
                // passed.
                animationHandler.sendEmptyMessageDelayed(message.what, 14);
            } else {
                // Ending in OPEN or CLOSED also updates lastSettledState, which settle() reads on
                // the next release.
                if (message.what == 1) {
                    setState(State.OPEN);
                } else if (message.what == 2) {
                    setState(State.CLOSED);
                }
            }
            return true;
        }
    }

}
