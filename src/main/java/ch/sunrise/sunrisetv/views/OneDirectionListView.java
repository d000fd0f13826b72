/*
 * A ListView that, while oneDirectionEnabled is true, only intercepts touch gestures that move
 * more vertically than horizontally, leaving sideways swipes to its children. Each intercepted
 * event is fed to a GestureDetector whose scroll callback records the direction in scrollAllowed.
 * Interception then also requires the ListView's own decision.
 */
package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class OneDirectionListView extends ListView {

    /**
     * Keeps the last judged direction. It starts true and changes only on scroll callbacks, so a
     * down event sees the value left by the previous gesture.
     */
    private boolean scrollAllowed = true;
    private GestureDetector gestureDetector;
    protected boolean oneDirectionEnabled = true;

    class DirectionGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // For example, distanceX 10 and distanceY 4 count as a horizontal move, so
            // interception is refused.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                //direction up or direction down
                scrollAllowed=true;
                return true;
            } else {
                //direction right or direction left
                scrollAllowed=false;
                return false;
            }
        }

    }

    public OneDirectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector(context);
    }

    public OneDirectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    public OneDirectionListView(Context context) {
        super(context);
        initGestureDetector(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (oneDirectionEnabled) {
            gestureDetector.onTouchEvent(ev);
            return scrollAllowed && super.onInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    private void initGestureDetector(Context context) {
        gestureDetector = new GestureDetector(context, new DirectionGestureListener());
    }


}
