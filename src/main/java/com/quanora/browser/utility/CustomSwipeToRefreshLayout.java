/*
 * Swipe-to-refresh layout that stops claiming a gesture once it moves sideways, leaving horizontal
 * drags to its children.
 */
package com.quanora.browser.utility;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeToRefreshLayout extends SwipeRefreshLayout {
    private int touchSlop;
    private float downX;

    public CustomSwipeToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform touch slop, in pixels, is the drag distance treated as deliberate movement.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 24 px, a move 30 px left or right of the down point returns false
                // so the child keeps the gesture; smaller moves defer to the parent's pull logic.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
