package ch.sunrise.sunrisetv.adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds spacing to the left of every item and to the right of the last one
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = 0;
        outRect.left = spacing;
        // Only the last item also gets right spacing, so n items get n+1 gaps.
        outRect.right = parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() -1 ? spacing : 0;
        outRect.bottom = 0;
    }
}
