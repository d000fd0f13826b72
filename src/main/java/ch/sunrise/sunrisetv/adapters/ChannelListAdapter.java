/*
 * Shows channels as logo tiles in a RecyclerView and reports which channel the user taps. The logo
 * URL template is read from Prefs once, in the constructor, for the requested logo height. Each
 * bind puts the channel's id into that template and has Picasso load the image into the holder's
 * ImageView. One shared click listener is given to every holder; it maps the clicked adapter
 * position back to the Channel in the list the caller passed in.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.prefs.Prefs;

import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

  /**
   * Callback that receives the Channel behind a tapped tile.
   */
  public interface OnChannelClickListener {
    void onChannelClick(Channel channel);
  }

  private final Context context;
  private final List<Channel> channels;
  private final String urlTemplate;
  private final OnChannelClickListener listener;
  private final OnItemCheckedListener itemClickListener;

  public ChannelListAdapter(Context context, List<Channel> channels, OnChannelClickListener listener, int logoHeight) {
    this.context = context;
    this.channels = channels;
    // Fixed at construction, so this adapter instance never sees a later change of the logo URL
    // preference or height.
    this.urlTemplate = Prefs.requireInstance().getChannelLogoUrl(logoHeight);
    this.listener = listener;
    // The checked flag is ignored, so a short press and a long press on a tile report the same
    // channel.
    this.itemClickListener = (view, position, checked) -> {
      Channel channel = this.channels.get(position);
      this.listener.onChannelClick(channel);
    };
  }

  @Override
  public int getItemCount() {
    return this.channels.size();
  }

  @Override
  public void onBindViewHolder(ChannelViewHolder holder, int position) {
    Channel channel = channels.get(position);
    // Null entries in the list are skipped and get no logo, description or click listener.
    if (channel != null) {
      holder.logo.setContentDescription(channel.getName());
      // Every "$CHANNEL_ID" in the template becomes the channel id, so for id 42 a template ending
      // in "$CHANNEL_ID.png" ends in "42.png".
      Uri uri = Uri.parse(this.urlTemplate.replace("$CHANNEL_ID", String.valueOf(channel.getChannelId())));

      com.squareup.picasso.Picasso.with(context)
              .load(uri)
              .into(holder.logo);

      // Set on each bind, so every holder, recycled or new, carries the same listener.
      holder.setClickListener(itemClickListener);

    }
  }

  @Override
  public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_tablet, parent, false);
    return new ChannelViewHolder(view);
  }

}
