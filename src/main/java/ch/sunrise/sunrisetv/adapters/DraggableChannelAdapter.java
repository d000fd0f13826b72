/*
 * Adds drag-to-reorder to the channel selection list. Each bound row shows its drag handle, and a
 * touch-down on the handle asks the DragStartListener to start dragging that holder. Clicks on the
 * whole row are removed and only the plus icon triggers the item click. Each reported move swaps
 * entries in the shared channels list and tells the RecyclerView about the move.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

import ch.sunrise.sunrisetv.adapters.touch.DragStartListener;
import ch.sunrise.sunrisetv.adapters.touch.OnItemMoveListener;
import ch.sunrise.sunrisetv.model.Channel;

import java.util.Collections;
import java.util.List;

public class DraggableChannelAdapter extends ChannelSelectionAdapter
	implements OnItemMoveListener {

	private final DragStartListener listener;

	public DraggableChannelAdapter(Context context,
		List<Channel> channels, DragStartListener listener) {
		super(context, null, channels);
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(ChannelHolder holder, int position) {
		super.onBindViewHolder(holder, position);

		// The base binding's row click is cleared so that tapping the row does not compete with
		// dragging; only the plus icon selects the item.
		holder.itemView.setOnClickListener(null);
		holder.plusIcon.setOnClickListener((view) -> onItemClicked(view, holder));

		holder.dragHandle.setVisibility(View.VISIBLE);
		holder.dragHandle.setOnTouchListener((view, event) -> {
			// start dragging as soon as the handle is touched
			if (MotionEventCompat.getActionMasked(event)
				== MotionEvent.ACTION_DOWN) {
				listener.startDrag(holder);
			}

			// Returning false leaves the touch event unconsumed, so any other handling of the same
			// event still runs.
			return false;
		});
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Swaps the two entries in the list the base adapter reads. For example, a move from 2 to
		// 3 exchanges the channels at those indices, and notifyItemMoved lets RecyclerView animate
		// the change instead of rebinding everything.
		Collections.swap(channels, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);
		return true;
	}
}
