/*
 * Builds a home screen whose scrolling list shows teasers below a header block that holds a
 * horizontal channel strip. createContentView inflates the outer list and sets up the strip, which
 * starts out with placeholder channels. It then puts any feature hints and a header with a visible
 * link into the header container, and the whole channel block becomes the list's header view.
 * showChannels filters the channels it is given and installs a new adapter on every call. The
 * toolbar is made transparent in onActivityCreated and gets its status bar color back in
 * onDestroyView.
 */
package ch.sunrise.sunrisetv.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.adapters.ChannelItemDecoration;
import ch.sunrise.sunrisetv.adapters.ChannelListAdapter;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.prefs.ChannelListBuilder;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.views.OneDirectionListView;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment2 extends HomeFragment {

    /**
     * Assigned in createContentView; showChannels and resetContentViews dereference it, so they
     * must not run before the content view exists.
     */
    private RecyclerView channelList;
    /**
     * Assigned in createContentView; removeEmptyFeatureHints relies on it.
     */
    private LinearLayout headerContainer;
    private ChannelListAdapter.OnChannelClickListener clickListener;

    public static Fragment newInstance() {
        return new ChannelListFragment2();
    }

    @Override
    public void removeEmptyFeatureHints() {
        super.removeEmptyFeatureHints();
        // Only once the superclass has left no hints is the hint view detached; the header with
        // the link stays.
        if (featureHints.size() == 0) {
            headerContainer.removeView(featureHintView);
        }
    }

    @Override
    protected void resetContentViews() {
        // Hides only the strip; the next showChannels call makes it visible again.
        channelList.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned once per fragment instance, so every adapter built in showChannels gets the
        // same listener.
        clickListener = channel -> navigationListener.openChannel(channel);
    }

    @Override
    public void onDestroyView() {
        // Restores the toolbar color before the superclass tears down the view, undoing the
        // transparency set in onActivityCreated.
        getActivity().findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.sunrise_statusbar_20p));
        super.onDestroyView();
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView listView = (OneDirectionListView) inflater.inflate(R.layout.fragment_home, container, false);

        // Inflated without a parent because it is only attached later as a list header view, which
        // is why InflateParams is suppressed.
        final LinearLayout channelLayout = (LinearLayout) inflater.inflate(R.layout.home_channellist, null, false);
        channelList = (RecyclerView) channelLayout.findViewById(R.id.home_recyclerview_channellist);
        channelList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        channelList.setLayoutManager(layoutManager);
        channelList.addItemDecoration(new ChannelItemDecoration(0, 0, getResources().getDimensionPixelSize(R.dimen.channel_item_padding_dialog), 0));

        final View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.default_list_header, channelLayout, false);
        final View linkView = headerView.findViewById(R.id.list_header_link_tv);
        linkView.setVisibility(View.VISIBLE);
        linkView.setOnClickListener(this);
        listContainer = (ViewGroup) channelLayout.findViewById(R.id.home_channellist_errorview);
        // Fills the strip with placeholders at once; each later showChannels call swaps in a fresh
        // adapter.
        showChannels(createPlaceholderChannels());

        headerContainer = (LinearLayout) channelLayout.findViewById(R.id.home_channellist_header);
        // The hint view is added before headerView, so it comes first in headerContainer.
        if (featureHints.size() > 0) {
            inflateFeatureHints(inflater, container);
            headerContainer.addView(featureHintView);
        }
        headerContainer.addView(headerView);

        headerContainer.setVisibility(View.VISIBLE);

        // The header is added before setAdapter, since older ListView versions reject
        // addHeaderView after an adapter is set.
        listView.addHeaderView(channelLayout);
        listView.setAdapter(teaserAdapter);

        return listView;
    }

    @Override
    protected void showChannels(final ArrayList<Channel> channels) {
        // Filtering depends on whether the session is valid and on the language filter held in
        // Prefs.
        final List<Channel> channelsList = ChannelListBuilder.filterChannels(getActivity(),
                                                                    channels, hasValidSession(),
                                                                    Prefs.requireInstance().getSelectedLanguageChannelFilter());
        // The logo size is converted from a dimension to whole pixels, for example 56.6 becomes
        // 57.
        final ChannelListAdapter adapter = new ChannelListAdapter(getActivity(), channelsList,
                                                                  clickListener,
                                                                  Math.round(
                                                                          getResources().getDimension(
                                                                                  R.dimen.channel_logo_item_size)));
        channelList.setAdapter(adapter);
        channelList.setVisibility(View.VISIBLE);
    }

	@Override
	public boolean shouldShowHeader() {
		// Returns false because this fragment builds its own header inside the list.
		return false;
	}
}
