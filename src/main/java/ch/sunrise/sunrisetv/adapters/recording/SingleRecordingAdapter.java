/*
 * Shows broadcasts whose type is null or "single" with the item layout. It fills the date, time or
 * "now" label with progress, the duration in minutes and an SxxEyy episode tag. A divider before
 * the genre appears only when the episode tag is visible.
 */
package ch.sunrise.sunrisetv.adapters.recording;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.Broadcast;
import ch.sunrise.sunrisetv.prefs.DateFormats;
import ch.sunrise.sunrisetv.util.TimeUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

public class SingleRecordingAdapter extends BaseRecordingAdapter {

    public SingleRecordingAdapter(Context context, boolean showEpisodeTitle, View.OnClickListener clickListener, @Nullable SwipeListener swipeListener) {
        super(context, showEpisodeTitle, clickListener, swipeListener);
    }

    @Override
    protected boolean isForViewType(Broadcast items, List<Broadcast> items2, int position) {
        return items.getType() == null || "single".equals(items.getType());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.item_recording;
    }

    @Override
    protected void bindDetails(Broadcast items, BroadcastViewHolder holder) {
        Context context = holder.itemView.getContext();

        // Set the time + duration label
        BaseDateTime startTime =  new DateTime((long) items.getStartTime() * 1000L);
        long timeNow = TimeUtils.getCurrentTimeMillis(context);
        long endTime = (long) items.getEndTime() * 1000L;

        holder.firstLabel.setText(DateFormats.dayMonthYearFormat.print(startTime));
        // Both bounds are strict, so a broadcast exactly at its start or end time counts as not
        // running.
        if (timeNow > startTime.getMillis() && timeNow < endTime) {
            // This event is currently running
            holder.secondLabel.setText(context.getString(R.string.now));
            // The max is the duration in milliseconds cast to int; a one-hour show gives
            // 3,600,000, and progress is the time elapsed since start on the same scale.
            holder.progressBar.setMax((int) (endTime - startTime.getMillis()));
            holder.progressBar.setProgress((int) (timeNow - startTime.getMillis()));
        } else {
            // Not running: the start time fills the time-indicator format and the bar shows zero
            // progress.
            holder.secondLabel.setText(String.format(context.getString(R.string.global_time_indicator), DateFormats.timeFormat.print(startTime)));
            holder.progressBar.setProgress(0);
        }
        holder.thirdLabel.setText(String.valueOf(items.getDuration()).concat(" ").concat(minuteLabel));

        long seasonNumber = 0;
        long episodeNumber = 0;
        if (items.getEpisodeInfo() != null) {
            seasonNumber = items.getEpisodeInfo().getSeasonNo();
            episodeNumber = items.getEpisodeInfo().getEpisodeNo();
        }

        // Both numbers must be non-zero: season 2 episode 5 gives "S02 E05", while season 0 or
        // missing episode info hides the tag.
        if (seasonNumber != 0 && episodeNumber != 0) {
            holder.episodeInfo.setText(String.format("S%02d E%02d", seasonNumber, episodeNumber));
            holder.episodeInfo.setVisibility(View.VISIBLE);
        } else {
            holder.episodeInfo.setVisibility(View.GONE);
        }

        // separator line
        if (holder.episodeInfo.getVisibility() == View.VISIBLE) {
            Drawable separator = ContextCompat.getDrawable(context, R.drawable.divider_line_vertical);
            holder.genre.setCompoundDrawablesWithIntrinsicBounds(separator, null, null, null);
        } else {
            holder.genre.setCompoundDrawables(null, null, null, null);
        }
    }
}
