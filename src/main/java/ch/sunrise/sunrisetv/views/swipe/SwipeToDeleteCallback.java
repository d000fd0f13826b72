/*
 * Allows left swipes but no drags on RecyclerView rows and draws the feedback: a coloured
 * background over the uncovered strip and a delete icon that fades in as it is revealed. A
 * finished swipe goes to the SwipeListener by adapter position, and the listener also decides when
 * swiping is active and which rows already await removal.
 */
package ch.sunrise.sunrisetv.views.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.adapters.recording.SwipeListener;

import java.util.List;

public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private SwipeListener adapter;
    private Drawable deleteIcon;
    private Drawable background;
    private int iconPadding;

    private List<Integer> swipeableViewTypes;

    public SwipeToDeleteCallback(Context context, SwipeListener adapter, List<Integer> swipeableViewTypes) {
        super(0, ItemTouchHelper.LEFT);
        background = new ColorDrawable(ContextCompat.getColor(context, R.color.swipe_to_delete_color));
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete_x_mark);
        iconPadding = (int) context.getResources().getDimension(R.dimen.list_item_padding);
        this.adapter = adapter;
        this.swipeableViewTypes = swipeableViewTypes;
    }

    private boolean isPendingDelete(RecyclerView.ViewHolder viewHolder) {
        int swipePos = viewHolder.getAdapterPosition();
        return adapter.isPendingRemoval(swipePos);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        View itemView = viewHolder.itemView;
        // -1 is RecyclerView.NO_POSITION; returning early also skips super, so the row is not
        // moved in this frame.
        if (viewHolder.getAdapterPosition() == -1) {
            return;
        }
        boolean isCanceled = isPendingDelete(viewHolder);
        // dX is negative on a left swipe, so this is the left edge of the uncovered strip.
        int backgroundRight = itemView.getRight() + (int) dX;

        background.setBounds(backgroundRight, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        background.draw(c);

        // Rows pending removal show only the background, without the icon.
        if (!isCanceled) {
            // Calculate position of delete icon
            int iconHeight = itemView.getBottom() - itemView.getTop();
            int intrinsicWidth = deleteIcon.getIntrinsicWidth();
            // The height is also taken from the intrinsic width, so the icon is laid out as a
            // square.
            int intrinsicHeight = deleteIcon.getIntrinsicWidth();
            int iconLeft = itemView.getRight() - iconPadding - intrinsicWidth;
            int iconRight = itemView.getRight() - iconPadding;
            int iconTop = itemView.getTop() + (iconHeight - intrinsicHeight) / 2;
            int iconBottom = iconTop + intrinsicHeight;
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // Fade the icon in as the swipe uncovers it
            int width = iconRight > backgroundRight ? iconRight - backgroundRight : 0;
            // Example: width 48, padding 16 and right 1080 give iconRight 1064; dX -40 gives
            // backgroundRight 1040 and width 24, so 50%, and alpha 128 after rounding 127.5.
            float widthPercentage = width > intrinsicWidth ? 100f : width / (intrinsicWidth / 100f);

            float alphaPercentage = widthPercentage / 100f;

            deleteIcon.setAlpha(Math.round(alphaPercentage * 255f));

            deleteIcon.draw(c);
        }

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Dragging is not supported; the constructor passes no drag directions.
        return false;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        int type = viewHolder.getItemViewType();

        // Returning 0 blocks the swipe; otherwise super returns the LEFT direction given to the
        // constructor.
        if (adapter.isSwipeActive() && swipeableViewTypes.contains(type) && !adapter.isPendingRemoval(position)) {
            return super.getSwipeDirs(recyclerView, viewHolder);
        }
        return 0;
    }
}
