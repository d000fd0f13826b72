/*
 * Works like DividerItemDecoration but reserves no divider space after the last adapter item, so
 * the list ends without a trailing gap; drawing is inherited unchanged.
 */
package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

public class LastItemDividerDecoration extends DividerItemDecoration {

    public LastItemDividerDecoration(Context context, int orientation, int drawableRes) {
        super(context, orientation, drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayout.VERTICAL) {
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            // For example, with 3 items, positions 0 and 1 get a bottom offset of the divider's
            // intrinsic height and position 2 gets 0.
            outRect.bottom = (parent.getChildAdapterPosition(view) != (parent.getAdapter().getItemCount() - 1)) ?
                    divider.getIntrinsicHeight() : 0;
        } else {
            outRect.top = 0;
            outRect.left = 0;
            outRect.bottom = 0;
            outRect.right = (parent.getChildAdapterPosition(view) != (parent.getAdapter().getItemCount() - 1)) ?
                    divider.getIntrinsicWidth() : 0;
        }
    }
}
