/*
 * Shows a home tab whose slider header holds a grid of channel logos above a list that uses
 * teaserAdapter. createContentView builds the header: optional feature hints, a header row with a
 * link, and the grid, which starts with placeholder channels. When the base class's load succeeds
 * it swaps the error container for the grid. showChannels filters each channel set and installs it
 * with a new adapter. Taps on grid cells are mapped past the header rows to a channel and passed
 * to navigationListener.
 */
package ch.sunrise.sunrisetv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.adapters.ChannelLogoAdapter2;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.Channels;
import ch.sunrise.sunrisetv.model.FavoriteChannelsLists;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.ChannelListBuilder;
import ch.sunrise.sunrisetv.views.DoubleSliderListView;
import ch.sunrise.sunrisetv.views.HeaderGridView;
import ch.sunrise.sunrisetv.views.SliderHeader;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment extends HomeFragment {

	private HeaderGridView channelGrid;

	private ChannelLogoAdapter2 channelListAdapter;
	private SliderHeader sliderHeader;
	private DoubleSliderListView channelListView;

	public static Fragment newInstance() {
		return new ChannelListFragment();
	}

	@Override
	public void removeEmptyFeatureHints() {
		super.removeEmptyFeatureHints();

		if (featureHints.size() == 0) {
			channelGrid.removeHeaderView(featureHintView);
			channelListView.setAdditionalHeaderHeight(0);
		}
	}

	@Override
	protected void hideState(ResponseBase state) {
		// Only channel and favorite-list responses hide the grid; the base class handles every
		// state afterwards.
		if (state instanceof Channels || state instanceof FavoriteChannelsLists) {
			channelGrid.setVisibility(View.GONE);
		}

		super.hideState(state);
	}

	@Override
	protected void onLoadSuccess(ResponseBase responseBase) {
		// The error container and the grid swap visibility only for a successful Channels
		// response.
		if (responseBase.isRequestSuccess() && responseBase instanceof Channels) {
			listContainer.setVisibility(View.GONE);
			channelGrid.setVisibility(View.VISIBLE);
		}

		super.onLoadSuccess(responseBase);
	}

	@Override
	protected void resetContentViews() {
		channelGrid.setVisibility(View.GONE);
	}

	@Override
	public boolean shouldShowHeader() {
		// Returns true only when it has just collapsed an open slider header; a closed or missing
		// header gives false.
		if (sliderHeader != null && SliderHeader.State.OPEN == sliderHeader.getState()) {
			sliderHeader.collapse();
			return true;
		}

		return false;
	}

	@Override
	protected View createContentView(final LayoutInflater inflater,
	                                 final ViewGroup container,
	                                 final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_home, container, false);

		channelListView = (DoubleSliderListView) view.findViewById(R.id.content_listview);

		// header item
		View headerItem = LayoutInflater.from(getActivity()).inflate(R.layout.default_list_header, channelGrid, false);

		View teleImageView = headerItem.findViewById(R.id.list_header_link_tv);
		teleImageView.setVisibility(View.VISIBLE);
		teleImageView.setOnClickListener(this);

		sliderHeader = (SliderHeader) inflater.inflate(R.layout.header_home_list, channelListView, false);


		// These views live inside sliderHeader, so they have to be looked up before any header
		// views are added to channelGrid below.
		listContainer = (ViewGroup) sliderHeader.findViewById(R.id.home_channellist_errorview);
		channelGrid = (HeaderGridView) sliderHeader.findViewById(R.id.home_gridview_channellist);

		// feature hint item
		if (!featureHints.isEmpty()) {
			inflateFeatureHints(inflater, container);
			// Waits for a layout pass that gives the pager a non-zero height, passes that height
			// to the list view as extra header space, and then removes itself so it runs once.
			featureHintPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int pagerHeight = featureHintPager.getHeight();
					if (pagerHeight > 0) {
						channelListView.setAdditionalHeaderHeight(pagerHeight);
						featureHintPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});

			// The hint header is added before headerItem, so it sits above the link row in the
			// grid.
			channelGrid.addHeaderView(featureHintView);
		}

		channelGrid.addHeaderView(headerItem);
		// Placeholder channels fill the grid until real channels arrive through showChannels.
		showChannels(createPlaceholderChannels());

		channelGrid.setOnItemClickListener((parent, v, position, id) -> {
			// Taps on the first four positions are ignored, and each header counts as four grid
			// positions. With two headers, position 9 maps to adapter item 9 - 8 = 1; position 5
			// gives -3 and is ignored.
			int headerAdjust = position < 4 ? -1 : position - channelGrid.getHeaderViewCount() * 4;
			if (headerAdjust > -1) {
				Channel channel = (Channel) channelListAdapter.getItem(headerAdjust);
				navigationListener.openChannel(channel);
			}
		});

		channelListView.setSliderHeader(sliderHeader);
		channelListView.setAdapter(teaserAdapter);

		sliderHeader.setStateListener(state -> {
			// Each time the slider header closes, the grid jumps back to its first item.
			if (state == SliderHeader.State.CLOSED) {
				channelGrid.setSelection(0);
			}
		});

		return view;
	}

	@Override
	protected void showChannels(ArrayList<Channel> channels) {
		// Channels are filtered by session validity and by the language filter from Prefs before
		// being shown.
		List<Channel> filteredChannels =  ChannelListBuilder.filterChannels(
			getActivity(),
			channels,
			hasValidSession(),
			Prefs.requireInstance().getSelectedLanguageChannelFilter()
		);

		// Each call replaces the grid's adapter. The logo size is the dimension resource rounded
		// to whole pixels.
		channelListAdapter =
			new ChannelLogoAdapter2(getActivity(), filteredChannels, Math
				.round(getResources().getDimension(R.dimen.channel_logo_item_size)));

		channelGrid.setAdapter(channelListAdapter);
		channelGrid.setVisibility(View.VISIBLE);
	}
}
