/*
 * Shows set-top boxes by name, kept sorted by SetTopBoxNameComparator, which is built with the
 * localized default device name. The constructor sorts the caller's list in place and keeps that
 * same list as the data both it and ArrayAdapter use. replaceItems clears, refills and re-sorts
 * that list and then notifies. getItem returns null for positions past the end instead of
 * throwing.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.SetTopBox;
import ch.sunrise.sunrisetv.prefs.SetTopBoxNameComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class SetTopBoxAdapter extends ArrayAdapter<SetTopBox> {

	/**
	 * Kept so that replaceItems sorts in the same order as the constructor.
	 */
	protected final Comparator<SetTopBox> comparator;
	protected ArrayList<SetTopBox> setTopBoxes;

	public SetTopBoxAdapter(Context context, @NonNull ArrayList<SetTopBox> setTopBoxes) {
		super(context, R.layout.settings_device_list_item, setTopBoxes);

		final Resources resources = context.getResources();
		final String defaultSetTopBoxName = resources
			.getString(R.string.settings_default_device_name);

		this.comparator = new SetTopBoxNameComparator(defaultSetTopBoxName);
		// The sort changes the caller's list object, which is also the list handed to super.
		Collections.sort(setTopBoxes, comparator);
		this.setTopBoxes = setTopBoxes;
	}

	public void replaceItems(Collection<SetTopBox> setTopBoxes) {
		// The list given to ArrayAdapter is changed in place, so the count ArrayAdapter takes from
		// it follows the new contents.
		this.setTopBoxes.clear();
		this.setTopBoxes.addAll(setTopBoxes);
		Collections.sort(this.setTopBoxes, comparator);
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		SetTopBoxViewHolder holder;
		// A holder is built only for a freshly inflated row and is found again later through the
		// view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext())
				.inflate(R.layout.settings_device_list_item, parent, false);
			holder = new SetTopBoxViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SetTopBoxViewHolder) convertView.getTag();
		}

		SetTopBox item = getItem(position);
		holder.nameView.setText(item.getName());

		return convertView;
	}

	@Override
	public SetTopBox getItem(int position) {
		// With three boxes, position 3 returns null; a negative position still reaches get and
		// throws IndexOutOfBoundsException.
		if (position < setTopBoxes.size()) {
			return setTopBoxes.get(position);
		}
		return null;
	}

	private static class SetTopBoxViewHolder {

		@NonNull
		final TextView nameView;

		private SetTopBoxViewHolder(View itemView) {
			final TextView nameView = (TextView) itemView.findViewById(R.id.setting_name_tv);
			final TextView valueView = (TextView) itemView.findViewById(R.id.setting_value_tv);

			this.nameView = nameView;
		}
	}
}
