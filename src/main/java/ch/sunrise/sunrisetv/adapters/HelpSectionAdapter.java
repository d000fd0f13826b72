/*
 * Shows each help section's name in a one-line list row; a row is inflated only when no view is
 * handed in for reuse, and its TextView is kept in a holder stored as the view's tag.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.manual.HelpSectionItem;

import java.util.List;

public class HelpSectionAdapter extends ArrayAdapter<HelpSectionItem> {

    public HelpSectionAdapter(Context context, List<HelpSectionItem> sections) {
        super(context, R.layout.settings_list_overview_item, sections);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HelpSectionViewHolder holder;
        // A reused convertView brings its tagged holder with it, so findViewById runs once per
        // created row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.settings_list_overview_item, parent, false);
            holder = new HelpSectionViewHolder((TextView) convertView.findViewById(R.id.setting_name_tv));
            convertView.setTag(holder);
        } else {
            holder = (HelpSectionViewHolder) convertView.getTag();
        }

        // getItem comes from ArrayAdapter; the item at this position must be non-null.
        HelpSectionItem item = getItem(position);
        holder.nameText.setText(item.getHelpName());
        return convertView;
    }

    private class HelpSectionViewHolder {
        final TextView nameText;

        private HelpSectionViewHolder(TextView nameText) {
            this.nameText = nameText;
        }
    }
}
