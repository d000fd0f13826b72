/*
 * Lists favourite channel lists by name in a single-choice list. The adapter keeps its own copy of
 * the lists, so changes to the caller's list appear only after setChannelLists, which also
 * notifies the view. Item ids are the list ids, and getPositionForId maps an id back to its row.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite channel lists to choose from (single choice list).
 */
public class ChannelFilterAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Own copy of the lists; null input in the constructor or in setChannelLists leaves the
     * adapter empty.
     */
    private final List<FavoriteChannelList> channelLists = new ArrayList<>();

    public ChannelFilterAdapter(Context context, List<FavoriteChannelList> channelLists) {
        this.inflater = LayoutInflater.from(context);
        if (channelLists != null) {
            this.channelLists.addAll(channelLists);
        }
    }

    public void setChannelLists(List<FavoriteChannelList> channelLists) {
        this.channelLists.clear();
        if (channelLists != null) {
            this.channelLists.addAll(channelLists);
        }
        notifyDataSetChanged();
    }

    /**
     * @return the position of the list with the given id, or -1.
     */
    public int getPositionForId(long listId) {
        // Linear scan in which the first matching list id wins; returns -1 when no list has the
        // id.
        for (int i = 0; i < channelLists.size(); i++) {
            if (channelLists.get(i).getListID() == listId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return channelLists.size();
    }

    @Override
    public FavoriteChannelList getItem(int position) {
        return channelLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return channelLists.get(position).getListID();
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from the list ids, not from positions, so an id stays with its list when the
        // order changes.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated only when none can be reused; the name is set again on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_channel_filter, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.item_channel_filter_name_tv);
        nameText.setText(getItem(position).getListName());
        return convertView;
    }
}
