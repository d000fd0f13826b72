/*
 * Adapts RecyclerView drag gestures to the app's listeners: ItemTouchHelper calls this callback,
 * which allows dragging in four directions on grids and two elsewhere. Accepted moves go to an
 * OnItemMoveListener, and holders implementing ItemTouchViewHolder are told when they are picked
 * up and released.
 */
package ch.sunrise.sunrisetv.adapters.touch;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final OnItemMoveListener moveListener;

    public ItemTouchCallback(OnItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// 0 is the idle state
		if (actionState != 0 && viewHolder instanceof ItemTouchViewHolder) {
			ItemTouchViewHolder itemTouchViewHolder = (ItemTouchViewHolder) viewHolder;
			itemTouchViewHolder.onItemSelected();
		}

		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public boolean isLongPressDragEnabled() {
        // With long-press drag off, a drag starts only through an explicit startDrag call on the
        // ItemTouchHelper.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        int swipeFlags;
        // Grid items can move sideways into neighbouring columns, so they get horizontal drag
        // directions that list items do not.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // up | down | left | right
            dragFlags = 15;
            swipeFlags = 0;
        } else {
            // up | down
            dragFlags = 3;
            // start | end
            swipeFlags = 48;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Refusing moves between different view types keeps an item from being dropped among items
        // of another kind.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        moveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // The move is reported as done whatever onItemMove returns.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Not used
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Called when the interaction ends; onItemClear pairs with the onItemSelected call made
        // when the drag began.
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

}
