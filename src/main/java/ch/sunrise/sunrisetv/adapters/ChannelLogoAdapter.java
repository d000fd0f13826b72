/*
 * Shows one channel logo per channel id in a RecyclerView. The constructor asks Prefs once for a
 * logo URL template sized to the list-item logo dimension, and each bind puts the row's id into
 * that template and lets Picasso load the result into the row's ImageView. The id list is the
 * object passed to the constructor, and setChannelIds refills that same list in place.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.prefs.Prefs;

import java.util.List;

public class ChannelLogoAdapter extends RecyclerView.Adapter<ChannelLogoAdapter.ChannelLogoViewHolder> {

	/**
	 * Protected so a subclass can replace the template after this constructor has set it, as
	 * WideChannelLogoAdapter does.
	 */
	protected String logoUrlTemplate;
	protected Context context;
	private List<String> channelIds;

	public ChannelLogoAdapter(Context context, List<String> channelIds) {
		this.context = context;
		this.channelIds = channelIds;
		int logoSize = (int) this.context.getResources()
			.getDimension(R.dimen.broadcast_list_item_logo_size);
		this.logoUrlTemplate = Prefs.requireInstance().getChannelLogoUrl(logoSize);
	}

	@Override
	public ChannelLogoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View logoHolder = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.epg_channel_logo, parent, false);
		return new ChannelLogoViewHolder(logoHolder);
	}

	@Override
	public void onBindViewHolder(ChannelLogoViewHolder holder, int position) {
		String id = channelIds.get(position);
		// String.replace swaps every occurrence of the placeholder for the id, so the template
		// must hold the literal "$CHANNEL_ID" text or every row gets the same URL.
		String imgUrl = logoUrlTemplate.replace("$CHANNEL_ID", id);
		com.squareup.picasso.Picasso.with(context).load(imgUrl).into(holder.logo);
	}

	@Override
	public int getItemCount() {
		return channelIds.size();
	}

	public void setChannelIds(List<String> channelIds) {
		// The list is cleared and refilled rather than swapped for a new one, so the list object
		// handed to the constructor ends up holding the new ids.
		this.channelIds.clear();
		this.channelIds.addAll(channelIds);
		notifyDataSetChanged();
	}

	public static class ChannelLogoViewHolder extends RecyclerView.ViewHolder {

		ImageView logo;


		public ChannelLogoViewHolder(View itemView) {
			super(itemView);
			logo = (ImageView) itemView.findViewById(R.id.epg_channel_logo_iv);
		}
	}
}
