/*
 * Lists set-top boxes by name with a status line, and treats a box as enabled only while it
 * reports itself online. Row views are recycled through a holder stored in each row's tag. An
 * offline box gets the offline label appended to its status and a disabled row view, and the
 * overridden isEnabled lets the list treat that row as not selectable.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.SetTopBox;

import java.util.ArrayList;

public class SetTopBoxAdapter2 extends SetTopBoxAdapter {


  public SetTopBoxAdapter2(Context context, ArrayList<SetTopBox> list) {
    super(context, list);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    SetTopBoxViewHolder holder;

    if (convertView == null) {
      convertView =  LayoutInflater.from(getContext()).inflate(R.layout.remote_overlay_box_item, parent, false);
      holder = new SetTopBoxViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (SetTopBoxViewHolder) convertView.getTag();
    }

    SetTopBox vendorDevice = getItem(position);

    holder.nameText.setText(vendorDevice.getName());
    // Every box starts from the default-device-name string; for an offline box it is followed by "
    // - " and the offline string.
    String status = getContext().getString(R.string.settings_default_device_name);

    if (!isEnabled(position)) {
      status += " - " + getContext().getString(R.string.global_offline);
    }

    holder.statusText.setText(status);

    // The row view's enabled state follows isEnabled, so an offline box is drawn as disabled.
    convertView.setEnabled(isEnabled(position));

    return convertView;
  }

  @Override
  public boolean isEnabled(int position) {
    SetTopBox vendorDevice = getItem(position);
    return vendorDevice.isOnline();
  }


  private static class SetTopBoxViewHolder {

    final TextView statusText;
    final TextView nameText;

    private SetTopBoxViewHolder(final View convertView) {
      statusText = (TextView)convertView.findViewById(R.id.box_item_title_tv);
      nameText = (TextView)convertView.findViewById(R.id.box_item_name_tv);
    }

  }

}
