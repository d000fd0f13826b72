/*
 * Lists the user's favorite channel lists, followed by one extra "add new" row. getItemViewType
 * marks that last position as type 1, and onBindViewHolder turns it into an icon row with fixed
 * text. Every other row shows a list name and an arrow. Clicks go to the listener as
 * onListSelected or onAddNewClicked. The adapter keeps its own copy of the lists, and neither
 * setListItems nor setNewItemEnabled notifies, so the caller has to trigger a refresh itself.
 */
package ch.sunrise.sunrisetv.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;

import java.util.ArrayList;
import java.util.List;

public class FavoriteChannelListsSettingsAdapter
	extends RecyclerView.Adapter<FavoriteChannelListsSettingsAdapter.FavoriteChannelListViewHolder> {

	/**
	 * The adapter's own copy, so later changes to the caller's list do not reach the adapter until
	 * setListItems is called again.
	 */
	private final ArrayList<FavoriteChannelList> channelLists = new ArrayList<>();
	private FavoriteChannelListSettingsListener listener;
	/**
	 * Defaults to false, so the "add new" row is disabled until setNewItemEnabled(true) is called
	 * and the row is rebound.
	 */
	private boolean newItemEnabled;

	public FavoriteChannelListsSettingsAdapter(
		FavoriteChannelListSettingsListener listener) {
		this.listener = listener;
	}

	@Override
	public FavoriteChannelListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.item_favorite_channel_list_settings, parent, false);
		return new FavoriteChannelListViewHolder(view);
	}

	@Override
	public void onBindViewHolder(FavoriteChannelListViewHolder holder, int position) {

		if (getItemViewType(position) != 1) {
			holder.icon.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
			holder.title.setText(channelLists.get(position).getListName());
			holder.itemView.setOnClickListener(view -> {
				if (listener != null) {
					// The position is read when the click happens, not captured at bind time, so
					// the list that now sits in that row is reported even after items have
					// shifted.
					listener.onListSelected(
						channelLists.get(holder.getAdapterPosition()));
				}
			});

		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.title.setText(R.string.favorites_add_new);
			holder.arrow.setVisibility(View.GONE);
			holder.itemView.setOnClickListener(view -> {
				if (listener != null) {
					listener.onAddNewClicked();
				}
			});
			// The enabled state is applied only while binding, so a change made through
			// setNewItemEnabled shows up only on the next bind.
			holder.itemView.setEnabled(newItemEnabled);
		}
	}

	public void setNewItemEnabled(boolean enabled) {
		newItemEnabled = enabled;
	}

	@Override
	public int getItemViewType(int position) {
		// With three lists, positions 0 to 2 are list rows and position 3 is the add row of type
		// 1. All other positions get the default type from super, which is 0.
		if (position == channelLists.size()) {
			return 1;
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		// With no lists the count is 1, so only the "add new" row appears.
		return channelLists.size() + 1; // +1 because of the "Add new" item
	}

	/**
	 * There is no notifyDataSetChanged here, so the caller must notify for the new items to be
	 * shown.
	 */
	public void setListItems(List<FavoriteChannelList> favoriteLists) {
		channelLists.clear();
		channelLists.addAll(favoriteLists);
	}

	static class FavoriteChannelListViewHolder extends RecyclerView.ViewHolder {

		ImageView icon;
		TextView title;
		ImageView arrow;

		public FavoriteChannelListViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.item_fav_channel_lists_settings_icon);
			title = (TextView) itemView.findViewById(R.id.item_fav_channel_list_settings_title);
			arrow = (ImageView) itemView.findViewById(R.id.item_fav_channel_list_settings_arrow);
		}
	}

	public interface FavoriteChannelListSettingsListener {

		void onAddNewClicked();

		void onListSelected(FavoriteChannelList list);
	}
}
