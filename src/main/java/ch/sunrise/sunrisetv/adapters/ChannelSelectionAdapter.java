/*
 * Shows a vertical list of channels that the user toggles in and out of a set of selected channel
 * ids. Each row binds a logo that Picasso loads from a Prefs URL template, the channel name, an
 * icon shown when isOttAvailable is true, and a plus icon whose selected state mirrors membership
 * in the set. Tapping a row flips its id in the set, updates the plus icon directly and reports
 * the change to an optional listener. Subclasses can override markSelected and markUnselected to
 * change how the state is shown.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.adapters.touch.ItemTouchViewHolder;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.prefs.Prefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class ChannelSelectionAdapter extends RecyclerView.Adapter<ChannelSelectionAdapter.ChannelHolder> {

    /**
     * Row holder: onItemSelected tints the row background, and onItemClear makes it transparent
     * again.
     */
    public static class ChannelHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        ImageView plusIcon;
        ImageView logoView;
        TextView nameView;
        ImageView cbtvIcon;
        ImageView dragHandle;

        public ChannelHolder(View itemView) {
            super(itemView);
            plusIcon = itemView.findViewById(R.id.item_channel_plus_icon);
            logoView = itemView.findViewById(R.id.item_channel_channel_logo);
            nameView = itemView.findViewById(R.id.item_channel_channel_name);
            cbtvIcon = itemView.findViewById(R.id.item_channel_cbtv_icon);
            dragHandle = itemView.findViewById(R.id.item_channel_drag_handle);
        }

        @Override
        public void onItemClear() {
            this.itemView.setBackgroundColor(ContextCompat.getColor(this.itemView.getContext(), android.R.color.transparent));
        }

        @Override
        public void onItemSelected() {
            this.itemView.setBackgroundColor(ContextCompat.getColor(this.itemView.getContext(), R.color.sunrise_weinrot_20));
        }
    }

    public interface ChannelSelectionListener {

        void onItemSelected(View v, int pos);
        void onItemDeselected(View v, int pos);
    }

    /**
     * Holds the ids of the chosen channels. Because it is a set, adding an id that is already
     * present fails, and onItemClicked uses this to toggle.
     */
    protected final HashSet<String> selectedIds = new HashSet<>();
    protected final ArrayList<Channel> channels;

    private ChannelSelectionListener listener;
    private final String logoUrlTemplate;

    public ChannelSelectionAdapter(Context context, Collection<String> selected, Collection<Channel> channels) {
        if (selected != null) {
            this.selectedIds.addAll(selected);
        }
        // Both inputs are copied, so later changes to the caller's collections do not reach the
        // adapter.
        this.channels = new ArrayList<>();
        if (channels != null) {
            this.channels.addAll(channels);
        }
        // The logo URL template is fixed once, sized to the list item logo dimension converted to
        // whole pixels.
        final int logoSize = (int)context.getResources().getDimension(R.dimen.broadcast_list_item_logo_size);
        this.logoUrlTemplate = Prefs.requireInstance().getChannelLogoUrl(logoSize);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Returns the live list, not a copy, so edits change what the adapter shows; getSelectedIds
     * below works the same way.
     */
    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public HashSet<String> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        Channel channel = channels.get(position);
        String channelId = channel.getChannelId();
        // A channel with an empty or null id gets a transparent image, so a recycled row does not
        // keep an earlier logo.
        if (!TextUtils.isEmpty(channelId)) {
            String url = logoUrlTemplate.replace("$CHANNEL_ID", channelId);
            com.squareup.picasso.Picasso.with(holder.itemView.getContext())
                    .load(url)
                    .into(holder.logoView);
        } else {
            holder.logoView.setImageResource(android.R.color.transparent);
        }
        holder.nameView.setText(channel.getName());
        holder.cbtvIcon.setVisibility(channel.isOttAvailable() ? View.VISIBLE : View.INVISIBLE);
        // The drag handle is always hidden in this adapter.
        holder.dragHandle.setVisibility(View.INVISIBLE);
        holder.itemView.findViewById(R.id.item_channel_plus_icon)
                .setSelected(selectedIds.contains(channelId));
    }

    @Override
    public ChannelSelectionAdapter.ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel_vertical, parent, false);
        ChannelHolder holder = new ChannelHolder(view);
        // The holder is passed rather than the bind-time position, so the position is looked up
        // when the click happens.
        holder.itemView.setOnClickListener(v -> onItemClicked(v, holder));
        return holder;
    }

    protected void markUnselected(View view) {
        view.findViewById(R.id.item_channel_plus_icon).setSelected(false);
    }

    /**
     * Replaces the set contents without notifying, so bound rows keep their old plus state until
     * they are rebound.
     */
    public void setSelectedIds(Collection<String> selectedIds) {
        this.selectedIds.clear();
        this.selectedIds.addAll(selectedIds);
    }

    void onItemClicked(View view, ChannelHolder holder) {
        // RecyclerView reports NO_POSITION when the item is no longer in the adapter or a layout
        // is pending, and such clicks are ignored.
        int pos = holder.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION) {
            String channelId = channels.get(pos).getChannelId();
            // add returns false when the id is already present, so a single call both tests and
            // selects. Example: with the set {a}, tapping a removes it and deselects, while
            // tapping b adds it and selects.
            if (!this.selectedIds.add(channelId)) {
                this.selectedIds.remove(channelId);
                markUnselected(view);
                if (listener != null) {
                    listener.onItemDeselected(view, holder.getAdapterPosition());
                }
            } else {
                markSelected(view);
                if (listener != null) {
                    listener.onItemSelected(view, holder.getAdapterPosition());
                }
            }
        }
    }

    protected void markSelected(View view) {
        view.findViewById(R.id.item_channel_plus_icon).setSelected(true);
    }

    public void setSelectionListener(ChannelSelectionListener l) {
        this.listener = l;
    }

    /**
     * Null entries are removed from the passed collection itself, so the caller's collection
     * changes too; the adapter is not notified.
     */
    public void setChannels(Collection<Channel> channels) {
        this.channels.clear();
        if (channels != null) {
            channels.removeAll(Collections.singleton(null));
            this.channels.addAll(channels);
        }
    }

}
