/*
 * Lists language strings, each shown as formatted by TvContentHelper.formatLanguageName, and
 * recycles row views through a LanguageViewHolder stored in each row's tag.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.prefs.TvContentHelper;

import java.util.List;

public class LanguageAdapter2 extends ArrayAdapter<String> {


  public LanguageAdapter2(final Context context, List<String> languages) {
    // The same layout is given to ArrayAdapter here and inflated by getView for new rows.
    super(context, R.layout.comeback_tv_language_list_item, languages);
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    final String currentLanguage = getItem(position);
    LanguageViewHolder holder;

    if (convertView == null) {
      convertView =  LayoutInflater.from(getContext()).inflate(R.layout.comeback_tv_language_list_item, parent, false);
      holder = new LanguageViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      // A reused row keeps its old text only until the setText below overwrites it.
      holder = (LanguageViewHolder) convertView.getTag();
    }

    // The list keeps the raw language value; only the displayed text is formatted.
    String languageString = TvContentHelper.formatLanguageName(currentLanguage);

    holder.titleText.setText(languageString);

    return convertView;
  }

  public class LanguageViewHolder {
    private TextView titleText;

    LanguageViewHolder(View convertView) {
      titleText = (TextView)convertView.findViewById(R.id.language);
    }
  }

}
