/*
 * A variant of ChannelLogoAdapter in which each logo item is half the real screen width and fills
 * the parent's height. The logo URL is requested for the tab bar height instead of the list-item
 * logo size.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.Prefs;

import java.util.List;

public class WideChannelLogoAdapter extends ChannelLogoAdapter {

	private int screenWidth;

	public WideChannelLogoAdapter(Context context, List<String> channelIds) {
		super(context, channelIds);
		// Uses the real display metrics rather than the app window size, so any system bar areas
		// are counted in the width.
		this.screenWidth = DisplayUtils.getRealDisplayMetrics(context).widthPixels;
		int logoHeight = (int) this.context.getResources().getDimension(R.dimen.tab_bar_height);
		// Replaces the template the base constructor already built, so binding uses the tab bar
		// height size.
		this.logoUrlTemplate = Prefs.requireInstance().getChannelLogoUrl(logoHeight);
	}

	@Override
	public ChannelLogoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View logoHolder = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.epg_channel_logo, parent, false);
		ChannelLogoViewHolder logoViewHolder = new ChannelLogoViewHolder(logoHolder);
		// Integer division: a 1080 px wide screen gives 540 px items, and a 1081 px screen also
		// gives 540 px.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth / 2,
			FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		logoViewHolder.itemView.setLayoutParams(params);
		return logoViewHolder;
	}

}
