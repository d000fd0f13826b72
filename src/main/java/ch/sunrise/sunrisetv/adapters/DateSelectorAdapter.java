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

import k.b.a.b_2;

public class DateSelectorAdapter extends RecyclerView.Adapter<DateSelectorAdapter.DateViewHolder> {

	private final List<b_2> dates;
	private Context context;
	private b_2 selectedDate;
	private View.OnClickListener clickListener;

	public DateSelectorAdapter(Context context, List<b_2> dates,
		View.OnClickListener clickListener) {
		this.context = context;
		this.dates = dates;
		this.clickListener = clickListener;
		selectedDate = TimeUtils.getDefaultDate(context);
	}

	public void setSelectedDate(b_2 date) {
		selectedDate = date;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return dates.size();
	}

	@Override
	public void onBindViewHolder(DateViewHolder holder, int position) {
		k.b.a.c0.a_2 date = dates.get(position);
		holder.dateText.setText(DateFormats.dayAndDateTwoLineFormat.a(date));
		holder.innerLayout.setTag(date);
		holder.dateText.setActivated(selectedDate.i() == date.i());
		if (date.h() == 6 || date.h() == 7) {
			holder.innerLayout.setBackgroundResource(R.drawable.selector_button_main_background);
		} else {
			holder.innerLayout.setBackgroundResource(R.drawable.selector_button_date_background);
		}
	}

	@Override
	public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		DateViewHolder holder = new DateViewHolder(
			LayoutInflater.from(context).inflate(R.layout.epg_grid_date_item, parent, false));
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
