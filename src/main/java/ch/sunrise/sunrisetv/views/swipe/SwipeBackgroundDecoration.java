/*
 * While the RecyclerView item animator runs, fills the gap that opens between items moving up and
 * items moving down with the swipe-to-delete colour, painted beneath the items.
 */
package ch.sunrise.sunrisetv.views.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ch.sunrise.sunrisetv.R;

public class SwipeBackgroundDecoration extends RecyclerView.ItemDecoration {

    private Drawable background;

    public SwipeBackgroundDecoration(Context context) {
        background = new ColorDrawable(ContextCompat.getColor(context, R.color.swipe_to_delete_color));
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getItemAnimator().isRunning()) {
            int left = 0;
            int right = parent.getWidth();
            int top = 0;
            int bottom = 0;

            View previousView = null;
            View nextView = null;

            // Find the last view shifted up and the first view shifted down while animating
            for (int i = 0; i < parent.getLayoutManager().getChildCount(); i++) {

                View view = parent.getLayoutManager().getChildAt(i);

                // previousView keeps being overwritten, so it ends as the last child shifted up,
                // while nextView stays the first child shifted down.
                if (view.getTranslationY() < 0) {
                    previousView = view;
                } else if (view.getTranslationY() > 0 && nextView == null) {
                    nextView = view;
                }
            }

            if (previousView != null && nextView != null) {
                // When both are shifted, the fill runs from previousView's moved bottom to
                // nextView's moved top.
                top = previousView.getBottom() + (int) previousView.getTranslationY();
                bottom = nextView.getTop() + (int) nextView.getTranslationY();
            } else if (previousView != null) {
                // When only items above have moved: for example, bottom 300 with translationY -100
                // fills from 200 to 300.
                top = previousView.getBottom() + (int) previousView.getTranslationY();
                bottom = previousView.getBottom();
            } else if (nextView != null) {
                // When only items below have moved, the fill runs from nextView's resting top to
                // its shifted top; with neither, the bounds stay 0 and nothing shows.
                top = nextView.getTop();
                bottom = nextView.getTop() + (int) nextView.getTranslationY();
            }

            background.setBounds(left, top, right, bottom);
            background.draw(canvas);
        }
        super.onDraw(canvas, parent, state);
    }
}
