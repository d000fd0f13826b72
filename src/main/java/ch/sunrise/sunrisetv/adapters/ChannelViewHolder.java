/*
 * Holds the logo ImageView of a channel tile and inherits click forwarding from
 * ClickableViewHolder, which ChannelListAdapter wires to its listener.
 */
package ch.sunrise.sunrisetv.adapters;

import android.view.View;
import android.widget.ImageView;

import ch.sunrise.sunrisetv.R;

public class ChannelViewHolder extends ClickableViewHolder {

  ImageView logo;

  public ChannelViewHolder(View itemView) {
    super(itemView);
    this.logo = (ImageView) itemView.findViewById(R.id.item_channel_logo);
  }

}
