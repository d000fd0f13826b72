/*
 * Shows the names of an array of ChoiceItems in a list widget, reusing row views through a holder
 * kept in each row's tag.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.manual.ChoiceItem;

public class ChoiceAdapter extends ArrayAdapter<ChoiceItem> {

  private final LayoutInflater inflater;

  public ChoiceAdapter(Context context, int textViewResourceId, ChoiceItem[] items) {
    super(context, textViewResourceId, items);
    // The inflater is taken from the context once and reused for every new row.
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ChoiceItem item = getItem(position);
    ChoiceViewHolder holder;

    // A row is inflated only when the list offers no recycled view, and its holder is stored as
    // the tag so later calls find the TextView without another lookup.
    if (convertView == null) {
      convertView = this.inflater.inflate(R.layout.item_choice_customise, parent, false);

      TextView channelName = (TextView) convertView.findViewById(R.id.item_choice_name);
      channelName.setText(item.getName());

      holder = new ChoiceViewHolder();
      holder.nameText = channelName;
      convertView.setTag(holder);
    } else {
      // A recycled row still shows the item it last displayed, so its text must be set again here.
      holder = (ChoiceViewHolder)convertView.getTag();
      holder.nameText.setText(item.getName());
    }

    // Records which position this row shows now, for recycled and new rows alike.
    holder.position = position;

    return convertView;
  }

  protected class ChoiceViewHolder {
    public TextView nameText;
    public int position;
  }

}
