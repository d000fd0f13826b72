/*
 * Pages through channels and creates an EPG fragment for each channel name, using the DateTime
 * held in callback. It keeps its own map from position to fragment, which getItem fills and
 * destroyItem clears, so getFragment only reaches pages that currently exist.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.fragments.EpgChannelFragment;

import java.util.List;

import org.joda.time.DateTime;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<String> titles;
    private DateTime callback;
    /**
     * Holds a fragment only between getItem and destroyItem; getFragment returns null for any
     * other position.
     */
    private final SparseArray<EpgChannelFragment> fragments = new SparseArray<>();

    public ChannelPagerAdapter(FragmentManager fm, Context ctx, List<String> channels, DateTime callback) {
        super(fm);
        this.context = ctx;
        this.titles = channels;
        this.callback = callback;
    }

    /**
     * Fragments created after this call receive the new time; notifyDataSetChanged lets the pager
     * refresh.
     */
    public void setSelectedTime(DateTime callback) {
        this.callback = callback;
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when titles is null or the channel is not in it, matching indexOf.
     */
    public int positionOf(String channel) {
        return titles != null ? titles.indexOf(channel) : -1;
    }

    public EpgChannelFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        String channel = titles.get(position);
        Fragment fragment = EpgChannelFragment.newInstance(context, channel, callback);
        // Recorded so that callers can reach the live page through getFragment.
        fragments.put(position, (EpgChannelFragment) fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    /**
     * Does not notify, so call notifyDataSetChanged afterwards for the count and the pages to
     * follow the new list.
     */
    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

}
