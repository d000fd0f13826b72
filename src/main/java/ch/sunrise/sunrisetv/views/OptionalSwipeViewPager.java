package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A {@link android.support.v4.view.ViewPager} which has an optional swipe
 * function and a slower scroll speed.
 */
public class OptionalSwipeViewPager extends ViewPager {

    /**
     * An {@link android.widget.Scroller} implementation which allows to define a durationFactor.
     */
    public class SlowScroller extends Scroller {

        /**
         * 1.0 leaves durations unchanged; the pager sets 4.0.
         */
        private double durationFactor = 1.0;

        public SlowScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Set the factor to modify the duration of the next: {@code startScroll} call.
         * @param factor The factor by which the duration will change
         */
        public void setDurationFactor(double factor) {
            durationFactor = factor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Scales every startScroll call, e.g. 250 ms becomes 1000 ms at a factor of 4.0.
            super.startScroll(startX, startY, dx, dy, (int)(duration * durationFactor));
        }
    }

    private boolean swipeEnabled = true;
    private SlowScroller slowScroller;

    /**
     * Calling this constructor from a Layout XML should result in an optionally deactivatable
     * ViewPager.
     */
    public OptionalSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    public OptionalSwipeViewPager(Context context) {
        super(context);
        replaceScroller();
    }

    /**
     * Replaces the pager's scroller via reflection to slow down page changes.
     */
    private void replaceScroller() {
        try {
            // Relies on private field names of the support ViewPager; if they are missing,
            // reflection throws and the default scroller stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);

            // Reuses the pager's own interpolator so only the speed changes, not the easing curve.
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            slowScroller = new SlowScroller(
                    getContext(),
                    (Interpolator)interpolator.get(null));
            slowScroller.setDurationFactor(4.0);
            scroller.set(this, slowScroller);
        } catch (Exception e) {
            // keep the default scroller if reflection fails
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the pager neither intercepts nor consumes touches; programmatic page
        // changes still work.
        return swipeEnabled && super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }

    /**
     * Set if user scrolling (swiping) should be actived, or not.
     */
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

}
