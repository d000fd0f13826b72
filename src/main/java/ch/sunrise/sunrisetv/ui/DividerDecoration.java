/*
 * Draws a drawable divider under every visible RecyclerView item, plus one above the first visible
 * item, inset by a fixed amount on both sides. getItemOffsets reserves the divider's intrinsic
 * height below each item, and onDraw paints into that space.
 */
package ch.sunrise.sunrisetv.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    private final int inset;

    public DividerDecoration(Context context, @DrawableRes int resId) {
        this(context, resId, 0);
    }

    public DividerDecoration(Context context, @DrawableRes int resId, int inset) {
        divider = ContextCompat.getDrawable(context, resId);
        this.inset = inset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is reserved only below the item, so the extra top line in onDraw overlaps the
        // first child's own area.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Example: padding of 16 on each side, an inset of 8 and a width of 400 give left 24 and
        // right 376.
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starts past the bottom margin, inside the offset reserved by getItemOffsets.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
            //Draw top line
            if (i == 0) {
                top = child.getTop() + params.topMargin;
                bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
