/*
 * Renders a strip of selectable dates, each shown in the two-line day-and-date format. One shared
 * click listener is attached to every item's inner layout, and the DateTime is stored as that
 * view's tag so the listener can tell which date was tapped. The selection starts at
 * TimeUtils.getNow and changes through setSelectedDate, which rebinds every item so only the
 * matching day is shown as activated. Weekend days get a different background.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.prefs.DateFormats;
import ch.sunrise.sunrisetv.util.TimeUtils;

import java.util.List;

import org.joda.time.DateTime;

public class DateSelectorAdapter extends RecyclerView.Adapter<DateSelectorAdapter.DateViewHolder> {

	private final List<DateTime> dates;
	private Context context;
	private DateTime selectedDate;
	private View.OnClickListener clickListener;

	public DateSelectorAdapter(Context context, List<DateTime> dates,
		View.OnClickListener clickListener) {
		this.context = context;
		this.dates = dates;
		this.clickListener = clickListener;
		// Until setSelectedDate is called, the item for the current day is the one shown as
		// selected.
		selectedDate = TimeUtils.getNow(context);
	}

	public void setSelectedDate(DateTime date) {
		selectedDate = date;
		// A full rebind is needed because both the old and the new selected item must change their
		// activated state.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return dates.size();
	}

	@Override
	public void onBindViewHolder(DateViewHolder holder, int position) {
		org.joda.time.base.AbstractDateTime date = dates.get(position);
		holder.dateText.setText(DateFormats.dayAndDateTwoLineFormat.print(date));
		// The tag goes on innerLayout, the same view that receives clickListener in
		// onCreateViewHolder. The click handler therefore gets the date from the view it is
		// passed.
		holder.innerLayout.setTag(date);
		// Only the day of year is compared, so 5 March in two different years would both count as
		// selected.
		holder.dateText.setActivated(selectedDate.getDayOfYear() == date.getDayOfYear());
		// Joda-Time numbers days ISO-style: 6 is Saturday and 7 is Sunday, so only weekend days
		// get the main button background.
		if (date.getDayOfWeek() == 6 || date.getDayOfWeek() == 7) {
			holder.innerLayout.setBackgroundResource(R.drawable.selector_button_main_background);
		} else {
			holder.innerLayout.setBackgroundResource(R.drawable.selector_button_date_background);
		}
	}

	@Override
	public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		DateViewHolder holder = new DateViewHolder(
			LayoutInflater.from(context).inflate(R.layout.epg_grid_date_item, parent, false));
		// The listener is attached once per holder rather than on each bind, because the per-item
		// data travels through the tag set in onBindViewHolder.
		holder.innerLayout.setOnClickListener(clickListener);
		return holder;
	}

	public class DateViewHolder extends RecyclerView.ViewHolder {

		private TextView dateText;
		private View innerLayout;

		public DateViewHolder(View itemView) {
			super(itemView);
			dateText = (TextView) itemView.findViewById(R.id.date_text);
			innerLayout = itemView.findViewById(R.id.date_inner_layout);
		}
	}
}
