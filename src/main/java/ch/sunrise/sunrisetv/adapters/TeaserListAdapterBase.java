/*
 * Shared RecyclerView adapter for teaser cards. The constructor reads the image size and the
 * minute label from resources, builds the image URL template for that size, takes the current time
 * and then copies the teaser list. Every row uses the single teaser_item layout and one view type,
 * and each new holder gets the click listener held at that moment. Binding is left to subclasses,
 * which can use the protected fields. setItems replaces the data, refreshes now and redraws all
 * rows.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.activities.BroadcastListener;
import ch.sunrise.sunrisetv.model.TeaserItem;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Base of the horizontal teaser sliders of the home screen: one teaser card (image, title, channel,
 * time, duration, progress) per broadcast. Subclasses bind their kind of teaser item.
 */
public abstract class TeaserListAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * setTeasers assigns items and teasers to the same list, so both names see the same content.
     */
    protected List<TeaserItem> items;
    protected List<TeaserItem> teasers;
    protected BroadcastListener broadcastListener;
    protected OnItemCheckedListener itemClickListener;
    protected String imageUrlTemplate;
    protected String durationUnit;
    protected String minutesLabel;
    /**
     * Taken at construction and again in setItems, so all cards bound between two refreshes share
     * one moment.
     */
    protected DateTime now;
    protected int progressMaxWidth;

    public TeaserListAdapterBase(Context context, List<? extends TeaserItem> teasers, BroadcastListener broadcastListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.broadcastListener = broadcastListener;
        Resources resources = context.getResources();
        int imageWidth = resources.getDimensionPixelSize(R.dimen.teaser_asset_image_width);
        int imageHeight = resources.getDimensionPixelSize(R.dimen.teaser_asset_image_height);
        // The URL template is built once, for the teaser image width and height in pixels.
        this.imageUrlTemplate = Prefs.requireInstance().getEpgImageUrl(imageWidth, imageHeight);
        this.durationUnit = resources.getString(R.string.global_time_minute);
        this.minutesLabel = durationUnit;
        // The progress width limit is the teaser image width in pixels.
        this.progressMaxWidth = imageWidth;
        this.now = TimeUtils.getNow(context);
        setTeasers(teasers);
    }

    private void setTeasers(List<? extends TeaserItem> teasers) {
        // The list is copied, so later changes to the caller's list do not reach the adapter. A
        // null list becomes an empty one, which makes getItemCount return 0 instead of throwing.
        this.items = teasers != null ? new ArrayList<>(teasers) : new ArrayList<>();
        this.teasers = this.items;
    }

    public void setItems(List<? extends TeaserItem> teasers) {
        setTeasers(teasers);
        // now is refreshed together with the data, so new items are bound against the current
        // time.
        now = TimeUtils.getNow(context);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.teaser_item, parent, false);
        TeaserViewHolder holder = new TeaserViewHolder(view);
        // The listener is handed over when the holder is created. Holders built before
        // itemClickListener is reassigned keep the reference they were given.
        holder.setClickListener(itemClickListener);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so any holder can be recycled for any position.
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The views of one teaser card.
     */
    public static class TeaserViewHolder extends ClickableViewHolder {

        final TextView titleText;
        final TextView channelText;
        final TextView timeText;
        final TextView dateText;
        final TextView durationText;
        final ImageView image;
        /**
         * imageView is the same ImageView as image; it is assigned from image below.
         */
        final ImageView imageView;
        final View catchupIcon;
        final View progressView;
        final View badgeView;
        final View labelView;

        public TeaserViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.teaser_item_title_tv);
            channelText = (TextView) itemView.findViewById(R.id.teaser_item_channel_tv);
            timeText = (TextView) itemView.findViewById(R.id.teaser_item_time_tv);
            dateText = (TextView) itemView.findViewById(R.id.teaser_item_date_tv);
            durationText = (TextView) itemView.findViewById(R.id.teaser_item_duration_tv);
            image = (ImageView) itemView.findViewById(R.id.teaser_item_image_iv);
            imageView = image;
            catchupIcon = itemView.findViewById(R.id.teaser_item_cbtv_iv);
            progressView = itemView.findViewById(R.id.teaser_item_progress_v);
            badgeView = itemView.findViewById(R.id.teaser_item_badge_iv);
            labelView = itemView.findViewById(R.id.teaser_item_label_tv);
        }
    }
}
