/*
 * Detects a finger-down touch on the right-hand compound drawable of an EditText and hands it to
 * the subclass's onDrawableTouched. The constructor captures the drawable once, and onTouch tests
 * each touch against a box at the view's right edge that is widened by a 10-pixel margin.
 */
package ch.sunrise.sunrisetv.prefs;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public abstract class DrawableTouchListener implements View.OnTouchListener {

    Drawable drawable;

    public DrawableTouchListener(final EditText editText) {
        final Drawable[] drawables = editText.getCompoundDrawables();
        if (drawables.length == 4) {
            // Index 2 is the right drawable in the left, top, right, bottom order; it stays null
            // when none is set, and onTouch then never reports a hit.
            drawable = drawables[2];
        }
    }

    public abstract boolean onDrawableTouched(final MotionEvent event);

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {

            final int x = (int) event.getX();
            final int y = (int) event.getY();
            final Rect bounds = drawable.getBounds();

            final int TOUCHED_MARGIN = 10;
            // With view width 500, drawable width 40 and right padding 12, x must lie from 450 to
            // 498. Vertically, only touches in the padding beyond the margin miss. A miss returns
            // false, so the touch is not consumed.
            final boolean touchedClose = x >= (v.getWidth() - bounds.width() - TOUCHED_MARGIN) &&
                    x <= (v.getWidth() - v.getPaddingRight() + TOUCHED_MARGIN) &&
                    y >= v.getPaddingTop() - TOUCHED_MARGIN && y <= v.getHeight() - v.getPaddingBottom() + TOUCHED_MARGIN;

            if (touchedClose) {
                return onDrawableTouched(event);
            }
        }
        return false;
    }
}
