package ch.sunrise.sunrisetv.adapters.touch;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ItemTouchCallback extends android.support.v7.widget.v1.a_2.f_2 {

    private final OnItemMoveListener moveListener;

    public ItemTouchCallback(OnItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

	@Override
	public void a(RecyclerView.c0 viewHolder, int actionState) {
		// 0 is the idle state
		if (actionState != 0 && viewHolder instanceof ItemTouchViewHolder) {
			ItemTouchViewHolder itemTouchViewHolder = (ItemTouchViewHolder) viewHolder;
			itemTouchViewHolder.onItemSelected();
		}

		super.a(viewHolder, actionState);
	}

	@Override
	public boolean c() {
        return false;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.c0 viewHolder) {
        int dragFlags;
        int swipeFlags;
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
        return d(dragFlags, swipeFlags);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.c0 viewHolder, RecyclerView.c0 target) {
        if (viewHolder.t() != target.t()) {
            return false;
        }

        moveListener.onItemMove(viewHolder.r(), target.r());
        return true;
    }

    @Override
    public void b(RecyclerView.c0 viewHolder, int direction) {
        // Not used
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.c0 viewHolder) {
        super.a(recyclerView, viewHolder);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

}
