/*
 * Supplies the labels of the EPG time axis. The item count comes from TimeUtils.TIME_SLOT_COUNT,
 * and each position's text is TimeUtils.getSlotTime for that slot, formatted by
 * TimeUtils.formatTime. The adapter holds no data of its own.
 */
package ch.sunrise.sunrisetv.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.util.TimeUtils;

public class EpgTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View timeView = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.epg_time_item, parent, false);
		return new EpgTimeViewHolder(timeView);
	}

	@Override
	public int getItemCount() {
		return TimeUtils.TIME_SLOT_COUNT;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast requires the root view of epg_time_item to be a TextView; any other root type
		// throws ClassCastException here.
		String timeText = TimeUtils.formatTime(TimeUtils.getSlotTime(position));
		((TextView) holder.itemView).setText(timeText);
	}


	public static class EpgTimeViewHolder extends RecyclerView.ViewHolder {

		public EpgTimeViewHolder(View itemView) {
			super(itemView);
		}
	}
}
