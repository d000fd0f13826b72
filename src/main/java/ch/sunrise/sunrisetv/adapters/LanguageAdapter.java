/*
 * Lists languages in checked text rows and checks the one whose language code equals the selected
 * language code in Prefs. Rows are recycled through a holder kept in the view's tag.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.manual.Language;
import ch.sunrise.sunrisetv.prefs.Prefs;

import java.util.List;

public class LanguageAdapter extends ArrayAdapter<Language> {

    private class LanguageHolder {

        final AppCompatCheckedTextView checkedText;

        private LanguageHolder(AppCompatCheckedTextView checkedText) {
            this.checkedText = checkedText;
        }
    }

    public LanguageAdapter(Context context, List<Language> languages) {
        // The layout id is handed to ArrayAdapter, while getView inflates the same layout itself.
        super(context, R.layout.languages_list_item, languages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.languages_list_item, parent, false);
            holder = new LanguageHolder((AppCompatCheckedTextView)convertView.findViewById(R.id.tv_language));
            convertView.setTag(holder);
        } else {
            holder = (LanguageHolder) convertView.getTag();
        }

        final CheckedTextView ctext = holder.checkedText;
        final Language lang = this.getItem(position);
        // Prefs is read for every row, so a changed selection shows once the list redraws; the
        // Prefs value is the receiver of equals.
        final boolean isSelected = Prefs.requireInstance().getSelectedLanguageCode().equals(lang.getLanguageCode());
        ctext.setText(lang.getDisplayName());
        if (isSelected) {
            ctext.setChecked(true);
        } else {
            ctext.setChecked(false);
        }
        return convertView;
    }

}
