/*
 * Feeds a recycler list of channels with checkable rows, headed by one select-all row. Row 0 is
 * always the header (view type 1) and row i shows channel i - 1 (view type 0), so the list has one
 * more row than there are channels. setChannels replaces both the channel list and the set of
 * selected channel IDs; tapping a channel row flips its membership in that set and reports it to
 * the ChannelSelectionListener. Tapping the header only flips its own check mark and reports
 * onSelectAllToggled; the selection set changes only through a later setChannels.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.views.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChannelSettingsAdapter extends RecyclerView.Adapter<ChannelSettingsAdapter.BaseChannelViewHolder>
        implements View.OnClickListener {

    private final List<Channel> channels = new ArrayList<>();
    /**
     * Selected channels by ID; a HashSet, so duplicate IDs passed to setChannels collapse into one
     * entry.
     */
    private final Set<String> selectedChannelIds = new HashSet<>();
    private final ChannelSelectionListener listener;
    /**
     * Logo URL from Prefs for the logo size; each row substitutes its channel ID for the
     * $CHANNEL_ID placeholder.
     */
    private final String logoUrlTemplate;

    public ChannelSettingsAdapter(Context context, ChannelSelectionListener listener) {
        // The int cast truncates the dimension to whole pixels.
        int logoWidth = (int) context.getResources()
                .getDimension(R.dimen.broadcast_list_item_logo_size);
        logoUrlTemplate = Prefs.requireInstance().getChannelLogoUrl(logoWidth);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BaseChannelViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        if (viewType == 0) {
            ChannelViewHolder channelHolder = (ChannelViewHolder)holder;
            // Offset by one because position 0 is the header; with 3 channels, position 1 shows
            // channels.get(0) and position 3 shows channels.get(2).
            Channel selectedChannel = channels.get(position - 1);
            channelHolder.nameView.setText(selectedChannel.getName());
            // Without a channel ID no logo request is made, and a transparent image clears
            // whatever a recycled row showed.
            if (!TextUtils.isEmpty(selectedChannel.getChannelId())) {
                com.squareup.picasso.RequestCreator creator = com.squareup.picasso.Picasso.with(channelHolder.itemView.getContext())
                        .load(logoUrlTemplate.replace("$CHANNEL_ID", selectedChannel.getChannelId()));
                creator.placeholder(android.R.color.transparent);
                creator.into(channelHolder.logoView);
            } else {
                channelHolder.logoView.setImageResource(android.R.color.transparent);
            }
            channelHolder.checkableView.setChecked(selectedChannelIds.contains(selectedChannel.getChannelId()));
            // The tag carries the channel ID to onClick, which uses it to update
            // selectedChannelIds.
            channelHolder.checkableView.setTag(selectedChannel.getChannelId());
        } else {
            SelectAllViewHolder selectAllHolder = (SelectAllViewHolder)holder;
            // The header is disabled with no channels and checked only when the selected count
            // equals the channel count and is above zero; it compares counts, not which IDs are
            // selected.
            selectAllHolder.selectAllView.setEnabled(channels.size() > 0);
            selectAllHolder.selectAllView.setChecked(channels.size() == selectedChannelIds.size() &&
                    selectedChannelIds.size() > 0);
        }
    }

    @Override
    public int getItemCount() {
        return channels.size() + 1;
    }

    public Set<String> getSelectedChannelIds() {
        // Read-only view of the live set, so later toggles and setChannels calls show through it.
        return Collections.unmodifiableSet(selectedChannelIds);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0
                ? 1
                : 0;
    }

    @Override
    public void onClick(View v) {
        // Rows whose tag is null, such as a channel without an ID, and views that are not
        // Checkable are ignored.
        String selectedChannelId = (String)v.getTag();
        if (selectedChannelId != null && v instanceof Checkable) {
            Checkable view = (Checkable)v;
            boolean checked = view.isChecked();
            // The state before the tap decides the change: a checked row is removed and unchecked,
            // an unchecked row is added and checked, and the listener receives the new state.
            if (checked) {
                selectedChannelIds.remove(selectedChannelId);
            } else {
                selectedChannelIds.add(selectedChannelId);
            }
            view.setChecked(!checked);
            listener.onChannelToggled(selectedChannelId, !checked);
        }
    }

    @Override
    public BaseChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return new SelectAllViewHolder(
                    inflater.inflate(R.layout.settings_manage_cbtv_header, parent, false),
                    listener);
        }

        return new ChannelViewHolder(
                inflater.inflate(R.layout.item_channel_cbtv_settings, parent, false),
                this);
    }

    /**
     * Copies both collections into the adapter's own after clearing the old content, then rebinds
     * every row including the header.
     */
    public void setChannels(Collection<Channel> channels, Set<String> selectedChannelIds) {
        this.channels.clear();
        this.selectedChannelIds.clear();
        this.channels.addAll(channels);
        this.selectedChannelIds.addAll(selectedChannelIds);
        notifyDataSetChanged();
    }

    public interface ChannelSelectionListener {
        void onChannelToggled(String channelId, boolean selected);

        void onSelectAllToggled(boolean selected);
    }

    abstract static class BaseChannelViewHolder extends RecyclerView.ViewHolder {
        BaseChannelViewHolder(View v) {
            super(v);
        }
    }

    static class SelectAllViewHolder extends BaseChannelViewHolder {
        private final CheckableLinearLayout selectAllView;

        SelectAllViewHolder(View v, ChannelSelectionListener selectionListener) {
            super(v);
            selectAllView = (CheckableLinearLayout)v
                    .findViewById(R.id.settings_manage_all_selection);
            // Flips the header before calling back, so the listener receives the new checked
            // state.
            selectAllView.setOnClickListener(v1 -> {
                selectAllView.setChecked(!selectAllView.isChecked());
                selectionListener.onSelectAllToggled(selectAllView.isChecked());
            });
        }
    }

    static class ChannelViewHolder extends BaseChannelViewHolder {
        CheckableLinearLayout checkableView;
        ImageView logoView;
        TextView nameView;

        ChannelViewHolder(View v, View.OnClickListener clickListener) {
            super(v);
            checkableView = (CheckableLinearLayout)v.findViewById(R.id.item_channel_cbtv_settings);
            logoView = (ImageView)v.findViewById(R.id.item_channel_cbtv_settings_logo);
            nameView = (TextView)v.findViewById(R.id.item_channel_cbtv_settings_name);
            // The click listener is the adapter itself; it is only attached when the layout holds
            // the checkable view.
            if (checkableView != null) {
                checkableView.setOnClickListener(clickListener);
            }
        }

    }
}
