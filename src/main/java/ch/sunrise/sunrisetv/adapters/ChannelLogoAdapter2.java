/*
 * Supplies channel logo cells for an AdapterView. Each row shows one channel's logo, which Picasso
 * loads from a URL made by putting the channel id into a template that Prefs returns for the width
 * given at construction. When a selection map is passed, a different row layout is inflated, and
 * each logo is drawn fully opaque or dimmed to 0.3 alpha depending on that channel's entry in the
 * map. Rows are recycled through a holder stored in the view's tag under R.id.channel_viewholder.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.prefs.Prefs;

import java.util.List;

public class ChannelLogoAdapter2 extends BaseAdapter {

    /**
     * Caches the logo ImageView so that recycled rows skip the findViewById lookup.
     */
    private class ChannelLogoHolder {
        ImageView logo;

        public ChannelLogoHolder(View view) {
            logo = view.findViewById(R.id.item_channel_logo);
        }
    }

    private final Context context;
    private final List<Channel> channels;
    /**
     * Resolved once in the constructor, so the width passed then applies to every row.
     */
    private final String urlTemplate;
    /**
     * Null gives the plain logo list; a non-null map switches the row layout and turns on dimming,
     * with channel ids as keys.
     */
    private ArrayMap<String, Boolean> channelSelection;

    /**
     * Delegates with a null selection map, which gives the plain layout without dimming.
     */
    public ChannelLogoAdapter2(Context context, List<Channel> channels, int width) {
        this(context, channels, width, null);
    }

    public ChannelLogoAdapter2(Context context, List<Channel> channels, int width, ArrayMap<String, Boolean> channelSelection) {
        this.context = context;
        this.channels = channels;
        this.urlTemplate = Prefs.requireInstance().getChannelLogoUrl(width);
        this.channelSelection = channelSelection;
    }

    @Override
    public int getCount() {
        // A null channel list counts as empty, so the view shows no rows.
        return channels != null ? channels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return channels != null ? channels.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the channel when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelLogoHolder holder;

        if (convertView == null) {
            int layoutRes = channelSelection != null ? R.layout.item_channel_cbtv_settings : R.layout.item_channel;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutRes, parent, false);
            holder = new ChannelLogoHolder(convertView);
            // The holder is stored under a resource-id key, so it does not take the row's default
            // tag slot.
            convertView.setTag(R.id.channel_viewholder, holder);
        } else {
            holder = (ChannelLogoHolder) convertView.getTag(R.id.channel_viewholder);
        }

        final Channel channel = channels.get(position);
        if (channel != null) {
            // Every occurrence of the $CHANNEL_ID placeholder is replaced with the channel id, so
            // one template serves all rows.
            String url = urlTemplate.replace("$CHANNEL_ID", String.valueOf(channel.getChannelId()));
            com.squareup.picasso.Picasso.with(context)
                    .load(Uri.parse(url))
                    .into(holder.logo);
            // Alpha is only set in selection mode: a channel mapped to true shows at full opacity,
            // and one mapped to false shows at 0.3.
            if (channelSelection != null) {
                if (channelSelection.get(channel.getChannelId())) {
                    holder.logo.setAlpha(1f);
                } else {
                    holder.logo.setAlpha(0.3f);
                }
            }
        }

        return convertView;
    }
}
