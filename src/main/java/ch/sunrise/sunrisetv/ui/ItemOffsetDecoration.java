/*
 * Adds a fixed spacing after each RecyclerView item: to its right when orientation is 0 and below
 * it when it is 1.
 */
package ch.sunrise.sunrisetv.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    // 0 = horizontal, 1 = vertical
    private int orientation = 1;

    public ItemOffsetDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // orientation stays 1 within this class, so every item gets its spacing below.
        switch (orientation) {
            case 0:
                outRect.set(0, 0, spacing, 0);
                break;
            case 1:
                outRect.set(0, 0, 0, spacing);
                break;
        }
    }
}
