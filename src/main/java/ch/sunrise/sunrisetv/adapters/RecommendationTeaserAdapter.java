/*
 * Fills a teaser row with recommendations. RecommendationInfo entries get their own view type and
 * layout; every other item is treated as a Recommendation and bound into a TeaserViewHolder
 * created by the base class. Binding picks what to show from the recommendation's content source:
 * EPG catch-up items get time, channel, catch-up icon and progress bar, error items are blanked to
 * a placeholder, and other sources show duration and channel. Binding switches an item lacking a
 * start or end time to the error source, which also stops later taps on it from reaching the
 * BroadcastListener.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.BroadcastListener;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.RecommendationInfo;
import ch.sunrise.sunrisetv.model.TeaserItem;
import ch.sunrise.sunrisetv.model.thinkanalytics.Recommendation;
import ch.sunrise.sunrisetv.prefs.DateFormats;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.util.TimeUtils;

import java.util.List;

import org.joda.time.DateTime;

public class RecommendationTeaserAdapter extends TeaserListAdapterBase {

  public RecommendationTeaserAdapter(Context context, List<? extends TeaserItem> broadcasts, BroadcastListener listener) {
    super(context, broadcasts, listener);
    // Taps on info items and on error recommendations are dropped; any other tap passes the
    // broadcast id and content item group id to the listener.
    itemClickListener = (view1, position, checked) -> {
      TeaserItem item = items.get(position);
      if (broadcastListener != null && !(item instanceof RecommendationInfo)) {
        Recommendation recommendation = (Recommendation) item;

        if(!Recommendation.ContentSourceId.ERROR.equals(((Recommendation) item).getContentSourceId())) {
          broadcastListener.onBroadcastSelected(recommendation.getBroadcastId(), recommendation.getContentItemGroupId());
        }
      }
    };
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // View type 1, set by getItemViewType for RecommendationInfo items, gets a plain
    // ClickableViewHolder, so taps on it still reach the click listener while onBindViewHolder
    // leaves it untouched.
    if (viewType == 1) {
      View itemView = inflater.inflate(R.layout.teaser_info_recommendations, parent, false);
      ClickableViewHolder holder = new ClickableViewHolder(itemView);
      holder.setClickListener(itemClickListener);
      return holder;
    } else {
      return super.onCreateViewHolder(parent, viewType);
    }
  }

  @Override
  public int getItemViewType(int position) {

    if (items.get(position) instanceof RecommendationInfo) {
      return 1;
    } else {
      return super.getItemViewType(position);
    }

  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    TeaserItem item = items.get(position);

    // Only teaser holders are bound; the info holder shows its layout as inflated.
    if (holder instanceof TeaserViewHolder) {

      TeaserViewHolder teaserViewHolder = (TeaserViewHolder) holder;
      Recommendation recommendation = (Recommendation) item;

      DateTime startDate = recommendation.getStart();
      DateTime endDate = recommendation.getEnd();

      if (Recommendation.ContentSourceId.ERROR != recommendation.getContentSourceId()) {
        teaserViewHolder.titleText.setText(recommendation.getTitle());
        teaserViewHolder.channelText.setVisibility(View.VISIBLE);
        String broadcastImageUrl = imageUrlTemplate.replace("$BROADCAST_ID", String.valueOf(recommendation.getBroadcastId()));
        com.squareup.picasso.RequestCreator requestCreator = com.squareup.picasso.Picasso.with(context)
                .load(Uri.parse(broadcastImageUrl));

        requestCreator.placeholder(R.drawable.ic_teaser_placeholder);
        requestCreator.error(R.drawable.ic_teaser_placeholder);

        requestCreator.into(teaserViewHolder.image);

        // Setting ERROR changes the model, so the switch below blanks this row at once, and later
        // binds and taps treat the item as an error.
        if (startDate == null || endDate == null) {
          recommendation.setContentSourceId(Recommendation.ContentSourceId.ERROR);
        }
      }

      int isRecordable;
      switch (recommendation.getContentSourceId()) {
        // Both dates are set here, since the block above switches any item missing one of them to
        // ERROR.
        case EPG_CBTV:
          if (startDate != null) {

            if (endDate != null) {
              Channel channel = ((SunriseTvApplication) context.getApplicationContext())
                      .getChannelById(recommendation.getContentItemGroupId());

              // When the application knows no channel for this id, the catch-up icon is left as it
              // was.
              if (channel != null) {
                // Catch-up availability comes from the current time, the channel, the broadcast
                // times, Prefs and the subscription's catch-up retention in minutes.
                boolean isCatchupable = CatchupHelper.isPlayable(TimeUtils.getNow(context), channel,
                        recommendation.getStartTime(), recommendation.getEndTime(), Prefs.requireInstance(),
                        SunriseTvApplication.getSubscriptionInfo().getUserCapabilities().getCatchupRetentionTimeMinutes());

                isRecordable = isCatchupable ? View.VISIBLE : View.INVISIBLE;
                teaserViewHolder.catchupIcon.setVisibility(isRecordable);
              }
            }

            // Compared with the inherited now value; a started broadcast shows its duration in
            // minutes instead of its start time.
            if (startDate.isBefore(now)) {
              teaserViewHolder.timeText.setText(String.valueOf(recommendation.getDuration()).concat(" ").concat(minutesLabel));
              teaserViewHolder.channelText.setText(recommendation.getContentItemGroupName());

              if (endDate != null) {
                if (endDate.isAfter(now)) {
                  teaserViewHolder.progressView.setVisibility(View.VISIBLE);
                  // Progress is the elapsed fraction of the broadcast: start 20:00, end 21:00 and
                  // now 20:15 give 0.25, so a progressMaxWidth of 200 yields a bar 50 wide.
                  float progress = (float) (now.getMillis() - startDate.getMillis()) / (float) (endDate.getMillis() - startDate.getMillis());
                  teaserViewHolder.progressView.getLayoutParams().width = Math.round(progressMaxWidth * progress);
                } else {
                  teaserViewHolder.progressView.setVisibility(View.INVISIBLE);
                }
              }
            } else {
              // An upcoming broadcast hides the progress bar and shows its start time.
              teaserViewHolder.progressView.setVisibility(View.INVISIBLE);
              teaserViewHolder.timeText.setText(startDate.toString(DateFormats.getDurationFormatter()));
              teaserViewHolder.channelText.setText(recommendation.getContentItemGroupName());
            }
          }
          break;

        // Every field of an error row is reset, since a recycled view may still show another
        // recommendation.
        case ERROR:
          teaserViewHolder.catchupIcon.setVisibility(View.INVISIBLE);
          teaserViewHolder.progressView.setVisibility(View.INVISIBLE);
          teaserViewHolder.image.setImageResource(R.drawable.ic_teaser_placeholder);
          teaserViewHolder.titleText.setText("");
          teaserViewHolder.timeText.setText("");
          teaserViewHolder.channelText.setText("");
          teaserViewHolder.channelText.setVisibility(View.INVISIBLE);
          break;

        // Other content sources show only duration and channel; channelText was made visible in
        // the non-error block above.
        default:
          teaserViewHolder.catchupIcon.setVisibility(View.INVISIBLE);
          teaserViewHolder.progressView.setVisibility(View.INVISIBLE);
          teaserViewHolder.timeText.setText(String.valueOf(recommendation.getDuration()).concat(" ").concat(minutesLabel));
          teaserViewHolder.channelText.setText(recommendation.getContentItemGroupName());

          break;
      }
    }
  }
}
