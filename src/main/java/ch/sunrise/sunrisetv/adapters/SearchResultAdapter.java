/*
 * Binds search-result rows on top of BroadcastListAdapter, adding series details and a time label.
 * bindExtra first hides the season/episode label, the episode title and their divider, then shows
 * each only when the result's series info supplies it, and limits the title to one line when any
 * of them is visible. The time line then depends on whether the broadcast is on air, has already
 * started, or is still to come.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.util.TimeUtils;
import ch.sunrise.sunrisetv.model.search.SearchResult;
import ch.sunrise.sunrisetv.prefs.DateFormats;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Adapter for search results list.
 */

public class SearchResultAdapter extends BroadcastListAdapter<SearchResult> {

    public SearchResultAdapter(Context context, List<SearchResult> elements,
                               Map<String, Boolean> cbtvChannelsAvailability, boolean adultFilter) {
        super(context, cbtvChannelsAvailability,
                elements, adultFilter);
    }

    @Override
    protected void bindExtra(BroadcastViewHolder holder, SearchResult element,
                             int position) {

        // Multiplying by 1000L treats the stored times as seconds and yields long milliseconds for
        // the comparisons below.
        long startTime = element.getStartTime() * 1000L;
        SearchResultViewHolder d = (SearchResultViewHolder)holder;
        // Reset first because holders are recycled; otherwise a row could keep the series labels
        // of an earlier result.
        d.episodeTitleView.setVisibility(View.GONE);
        d.seasonEpisodeView.setVisibility(View.GONE);
        d.seriesDivider.setVisibility(View.GONE);

        if (element.getSeriesInfo() != null) {
            d.seriesLayout.setVisibility(View.VISIBLE);
            int season = element.getSeriesInfo().getSeason();
            int episode = element.getSeriesInfo().getEpisode();
            // Zero means absent. Season 3 episode 7 gives "S03 E07", season 0 episode 12 gives
            // "E12"; the fixed locale keeps the format independent of the device language.
            boolean displaySeason = season != 0;
            boolean displayEpisode = episode != 0;
            if (displaySeason || displayEpisode) {
                d.seasonEpisodeView.setVisibility(View.VISIBLE);
                if (displaySeason && displayEpisode) {
                    d.seasonEpisodeView.setText(
                            String.format(Locale.US,  "S%02d E%02d",
                            season, episode));
                } else if (displaySeason) {
                    d.seasonEpisodeView.setText(
                            String.format(Locale.US, "S%02d", season));
                } else {
                    d.seasonEpisodeView.setText(
                            String.format(Locale.US, "E%02d", episode));
                }
            }

            if (element.getSeriesInfo().getEpisodeTitle() != null) {
                d.episodeTitleView.setText(element.getSeriesInfo().getEpisodeTitle());
                d.episodeTitleView.setVisibility(View.VISIBLE);
                // The divider separates label and episode title, so it appears only when both are
                // shown.
                if (displaySeason || displayEpisode) {
                    d.seriesDivider.setVisibility(View.VISIBLE);
                }
                d.episodeTitleView.requestLayout();
            }
        }

        boolean seriesOrEpisode = (d.seasonEpisodeView.getVisibility() == View.VISIBLE) ||
                (d.episodeTitleView.getVisibility() == View.VISIBLE);
        // One title line when a season/episode label or episode title is visible, two otherwise.
        d.titleText.setMaxLines(seriesOrEpisode ? 1 : 2);

        // isOnAir is checked first, so the next branch, a start before now, covers broadcasts that
        // have already ended and shows their date and duration rather than a time of day.
        if (TimeUtils.isOnAir(context, startTime, element.getEndTime() * 1000L)) {
            d.timeText.setText(context.getString(R.string.now));
            d.durationDivider.setVisibility(View.GONE);
            d.durationView.setVisibility(View.GONE);
        } else if (startTime < TimeUtils.getCurrentTimeMillis(context)) {
            d.timeText.setText(DateFormats.dayMonthFormat.print(
                    new DateTime(startTime,
                    TimeUtils.TIME_ZONE)));
            // A duration of 45 is shown as "45 " followed by the minute label.
            d.durationView.setText(String.valueOf(element.getDuration())
                    .concat(" ").concat(context.getResources()
                    .getString(R.string.global_time_minute)));
            d.durationDivider.setVisibility(View.VISIBLE);
            d.durationView.setVisibility(View.VISIBLE);
        } else {
            // Future broadcasts show only their start time, with no duration.
            d.timeText.setText(TimeUtils.formatTime(new DateTime(startTime,
                    TimeUtils.TIME_ZONE)));
            d.durationDivider.setVisibility(View.GONE);
            d.durationView.setVisibility(View.GONE);
        }
    }

    @Override
    public BroadcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_result, parent, false);
        return new SearchResultViewHolder(v);
    }


    @Override
    protected boolean shouldTintText() {
        return false;
    }

    /**
     * Adds the views bindExtra toggles to the base broadcast holder; their IDs must exist in
     * item_search_result.
     */
    public static class SearchResultViewHolder extends BroadcastListAdapter.BroadcastViewHolder {

        LinearLayout seriesLayout;
        TextView episodeTitleView;
        TextView seasonEpisodeView;
        View seriesDivider;
        TextView durationView;
        View durationDivider;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            seriesLayout = (LinearLayout) itemView.findViewById(R.id.search_series_ll);
            episodeTitleView = (TextView) itemView.findViewById(R.id.search_episode_title);
            seasonEpisodeView = (TextView) itemView.findViewById(R.id.search_season_episode);
            seriesDivider = itemView.findViewById(R.id.search_series_v_divider);
            durationView = (TextView) itemView.findViewById(R.id.asset_duration_tv);
            durationDivider = itemView.findViewById(R.id.duration_v_divider);
        }
    }
}
