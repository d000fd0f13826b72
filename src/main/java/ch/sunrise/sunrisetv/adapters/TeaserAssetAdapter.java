/*
 * Fills a grid of recommended broadcasts, each cell showing an image, title, genre, duration and
 * channel, a progress bar while the broadcast runs and an icon when CatchupHelper deems it
 * playable. Image size, URL template, minute label and genre list are read once in the constructor
 * and reused for every cell. getView reuses recycled cells through a TeaserViewHolder kept as a
 * keyed tag and sets every field in both branches of each check, so no value from an earlier item
 * stays visible.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.util.TimeUtils;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.Genre;
import ch.sunrise.sunrisetv.model.thinkanalytics.RecommendationBroadcast;
import ch.sunrise.sunrisetv.prefs.Prefs;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

/**
 * Adapter for recommended broadcast teasers.
 */
public class TeaserAssetAdapter extends ArrayAdapter<RecommendationBroadcast> {

    private final LayoutInflater inflater;
    private final String minuteLabel;
    private final int imageWidth;
    /**
     * Image URL with the teaser width and height filled in; the $BROADCAST_ID placeholder is
     * replaced per item.
     */
    private String imageUrlTemplate;
    private List<Genre> genres;

    public TeaserAssetAdapter(Context context, int resource) {
        super(context, resource);
        Resources resources = getContext().getResources();
        imageWidth = resources.getDimensionPixelSize(R.dimen.teaser_asset_image_width);
        imageUrlTemplate = Prefs.requireInstance().getEpgImageUrl(imageWidth,
                resources.getDimensionPixelSize(R.dimen.teaser_asset_image_height));
        minuteLabel = resources.getString(R.string.global_time_minute);
        inflater = LayoutInflater.from(context);
        genres = Prefs.requireInstance().getGenres();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeaserViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.teaser_asset_grid, parent, false);
            holder = new TeaserViewHolder(convertView);
            // Stored under a view ID key; the recycled-cell branch reads it back with the same
            // key.
            convertView.setTag(R.id.agent_grid_viewholder, holder);
        } else {
            holder = (TeaserViewHolder)convertView.getTag(R.id.agent_grid_viewholder);
        }

        RecommendationBroadcast item = getItem(position);
        holder.titleView.setText(item.getTitle());
        // A genre resource of 0 or less means no match, and the line is cleared so a recycled cell
        // drops its old genre.
        int genreRes = CatchupHelper.getGenreId(item.getUiGenre(), genres);
        if (genreRes > 0) {
            holder.firstLineView.setText(genreRes);
        } else {
            holder.firstLineView.setText("");
        }
        holder.secondLineView.setVisibility(View.VISIBLE);
        // A duration of 90 shows as "90 " plus the minute label.
        String duration = item.getDuration() + " " + minuteLabel;
        holder.secondLineView.setText(duration);
        holder.thirdLineView.setText(item.getChannelName());

        String imageUrl = imageUrlTemplate
                .replace("$BROADCAST_ID", String.valueOf(item.getBroadcastId()));
        com.squareup.picasso.RequestCreator creator = com.squareup.picasso.Picasso.with(getContext())
                .load(Uri.parse(imageUrl));
        creator.placeholder(R.drawable.ic_teaser_placeholder);
        // The placeholder doubles as the error image, so a failed load leaves the placeholder
        // showing.
        creator.error(R.drawable.ic_teaser_placeholder);
        creator.into(holder.imageView);

        // display progress bar in case the broadcast is already running
        DateTime start = new DateTime(item.getStartTime());
        // Start and end go to DateTime as epoch milliseconds; isPlayable below receives them
        // divided by 1000, as seconds.
        DateTime end = new DateTime(item.getEndTime());
        BaseDateTime currentTime = TimeUtils.getNow(getContext());
        if (start.isBefore(currentTime) && end.isAfter(currentTime)) {
            holder.progressView.setVisibility(View.VISIBLE);
            // The float cast applies before dividing, and the strict before/after check keeps the
            // fraction between 0 and 1. Example: a broadcast from 20:00 to 21:00 at 20:15 gives
            // 0.25, so a 400 px cell gets a 100 px bar.
            float progress = (float)(currentTime.getMillis() - start.getMillis()) /
                    (end.getMillis() - start.getMillis());
            // fall back to the image width while the view has not been laid out yet
            int cellWidth = convertView.getWidth() != 0
                    ? convertView.getWidth()
                    : imageWidth;
            holder.progressView.getLayoutParams().width = Math.round(cellWidth * progress);
        } else {
            holder.progressView.setVisibility(View.GONE);
        }

        // show cbtv icon in case the broadcast is playable
        SunriseTvApplication application = (SunriseTvApplication)getContext()
                .getApplicationContext();
        // The channel comes from the application object by ID and is passed to isPlayable as
        // returned.
        Channel channel = application.getChannelById(item.getChannelId());
        // Times go in as seconds, together with the current time and the user's catch-up retention
        // minutes from the subscription info.
        if (CatchupHelper.isPlayable(TimeUtils.getNow(getContext()),
                channel,
                item.getStartTime() / 1000,
                item.getEndTime() / 1000,
                Prefs.requireInstance(),
                    SunriseTvApplication.getSubscriptionInfo().getUserCapabilities()
                            .getCatchupRetentionTimeMinutes())) {
            holder.cbtvIconView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so cells with and without the
            // icon lay out alike.
            holder.cbtvIconView.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so an ID names a slot, not a broadcast, across data changes.
        return position;
    }

    public static class TeaserViewHolder {
        final ImageView imageView;
        final View progressView;
        final TextView titleView;
        final TextView firstLineView;
        final TextView secondLineView;
        final TextView thirdLineView;
        final ImageView cbtvIconView;

        public TeaserViewHolder(View view) {
            imageView = (ImageView)view.findViewById(R.id.teaser_asset_iv_image);
            progressView = view.findViewById(R.id.teaser_asset_vi_progress);
            titleView = (TextView)view.findViewById(R.id.teaser_asset_tv_title);
            firstLineView = (TextView)view.findViewById(R.id.teaser_asset_tv_first);
            secondLineView = (TextView)view.findViewById(R.id.teaser_asset_tv_second);
            thirdLineView = (TextView)view.findViewById(R.id.teaser_asset_tv_third);
            cbtvIconView = (ImageView)view.findViewById(R.id.teaser_asset_iv_cbtv);
        }
    }
}
