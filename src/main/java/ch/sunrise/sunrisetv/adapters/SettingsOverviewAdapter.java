/*
 * Lists the settings entries, each with its name and an optional value. Rows of type APPVERSION
 * are reported as disabled. The value line is hidden when it is empty, and on tablets it is also
 * hidden for the LANGUAGE row. The tablet flag is read once from resources in the constructor.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.manual.SettingsItem;

import java.util.List;

public class SettingsOverviewAdapter extends ArrayAdapter<SettingsItem> {

	private final boolean tablet;


	public SettingsOverviewAdapter(Context context, List<SettingsItem> settingsItems) {
		super(context, R.layout.settings_list_overview_item, settingsItems);

		// Read from a boolean resource, so it follows the configuration qualifiers the resource is
		// defined for.
		tablet = context.getResources().getBoolean(R.bool.is_tablet);
	}

	@Override
	public boolean isEnabled(int position) {
		SettingsItem item = getItem(position);
		// Returning false makes the ListView treat the app version row as not clickable or
		// selectable.
		if (item.getSettingType() == SettingsItem.SettingType.APPVERSION) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingsOverviewViewHolder holder;
		// The two TextViews are looked up once per inflated row and kept in a holder stored as the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext())
				.inflate(R.layout.settings_list_overview_item, parent, false);

			TextView settingNameTv = (TextView) convertView.findViewById(R.id.setting_name_tv);
			TextView settingValueTv = (TextView) convertView.findViewById(R.id.setting_value_tv);
			holder = new SettingsOverviewViewHolder(settingNameTv, settingValueTv);
			convertView.setTag(holder);
		} else {
			holder = (SettingsOverviewViewHolder) convertView.getTag();
		}

		SettingsItem item = getItem(position);
		holder.nameView.setText(item.getSettingName());

		String value = item.getSettingValue();
		// For example, a LANGUAGE row with a value is hidden on a tablet but shown on a phone.
		// Visibility is set again in both branches because rows are recycled.
		if (TextUtils.isEmpty(value)
			|| (tablet && SettingsItem.SettingType.LANGUAGE == item.getSettingType())) {
			holder.valueView.setVisibility(View.GONE);
		} else {
			holder.valueView.setText(value);
			holder.valueView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class SettingsOverviewViewHolder {

		@NonNull
		final TextView nameView;
		@NonNull
		final TextView valueView;

		private SettingsOverviewViewHolder(@NonNull TextView nameView,
			@NonNull TextView valueView) {
			this.nameView = nameView;
			this.valueView = valueView;
		}
	}
}
