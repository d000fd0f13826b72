/*
 * Shows RecommendationBroadcast search results in the BroadcastListAdapter layout and adds a
 * duration field to each row. The base adapter calls bindExtra for each row. It shows "now" for a
 * broadcast that is on air and hides the duration; otherwise it shows the start date and the
 * duration in minutes. getTimeRange gives the base class a broadcast's start and end times.
 * setItems replaces the result list and addItems appends a page of results to it.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.thinkanalytics.RecommendationBroadcast;
import ch.sunrise.sunrisetv.prefs.DateFormats;
import ch.sunrise.sunrisetv.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SearchResultAdapter2 extends BroadcastListAdapter<RecommendationBroadcast> {

  public SearchResultAdapter2(Context context, Map<String, Boolean> channelIds, List<RecommendationBroadcast> broadcasts, boolean ignoreChannelSettings) {
    super(context, channelIds, broadcasts, ignoreChannelSettings);
  }

  @Override
  protected void bindExtra(BroadcastViewHolder broadcastHolder, RecommendationBroadcast broadcast, int position) {
    long startTime = broadcast.getStartTime();
    long endTime = broadcast.getEndTime();

    SearchResultViewHolder holder = (SearchResultViewHolder) broadcastHolder;

    // Search result titles may wrap to two lines.
    holder.titleText.setMaxLines(2);

    // TimeUtils decides from the context and the start and end times whether the broadcast is on
    // air.
    if (TimeUtils.isOnAir(this.context, startTime, endTime)) {
      holder.timeText.setText(this.context.getString(R.string.now));
      holder.durationDivider.setVisibility(View.GONE);
      holder.durationText.setVisibility(View.GONE);
    } else {
      // The start is printed as day and month in TimeUtils.TIME_ZONE, and the duration as the
      // minute count, a space and the minute label.
      holder.timeText.setText(DateFormats.dayMonthFormat.print(new org.joda.time.DateTime(startTime, TimeUtils.TIME_ZONE)));
      holder.durationText.setText(String.valueOf(broadcast.getDuration()).concat(" ").concat(context.getResources().getString(R.string.global_time_minute)));
      holder.durationDivider.setVisibility(View.VISIBLE);
      holder.durationText.setVisibility(View.VISIBLE);
    }

  }

  @Override
  protected long[] getTimeRange(BroadcastInfo broadcast) {
    // A null broadcast yields {0, 0}.
    long[] broadcastTime = new long[2];
    if (broadcast != null) {
      broadcastTime[0] = broadcast.getStartTime();
      broadcastTime[1] = broadcast.getEndTime();
    }
    return broadcastTime;
  }

  public void setItems(List<RecommendationBroadcast> broadcasts) {
    setBroadcasts(broadcasts);
  }

  public void addItems(Collection<RecommendationBroadcast> broadcasts) {
    int pos;
    // The first add after construction with a null list creates the list.
    if (this.broadcasts == null) {
      this.broadcasts = new ArrayList<>();
    }
    // The insert position is the item count before the add: with 10 rows shown and 5 added, rows
    // 10 to 14 are reported as inserted.
    pos = this.getItemCount();
    this.broadcasts.addAll(broadcasts);
    notifyItemRangeInserted(pos, broadcasts.size());
  }

  @Override
  public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
    return new SearchResultViewHolder(view);
  }

  /**
   * Returns false, so search rows get no tint from the base adapter.
   */
  @Override
  protected boolean shouldTintText() {
    return false;
  }

  /**
   * Adds the duration text and its divider, which bindExtra hides while a broadcast is on air.
   */
  public static class SearchResultViewHolder extends BroadcastListAdapter.BroadcastViewHolder {
    TextView durationText;
    View durationDivider;

    public SearchResultViewHolder(View broadcastView) {
      super(broadcastView);
      this.durationText = (TextView) broadcastView.findViewById(R.id.asset_duration_tv);
      this.durationDivider = broadcastView.findViewById(R.id.duration_v_divider);
    }
  }

}
