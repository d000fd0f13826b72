/*
 * Extends the base teaser adapter with a separate info row for BroadcastFallBack items, view type
 * 2, and a binding for Broadcast teasers that fills in title, date, duration and a Picasso-loaded
 * image. Clicks on any non-fallback item pass its broadcast and channel ids to the
 * BroadcastListener.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.activities.BroadcastListener;
import ch.sunrise.sunrisetv.model.Broadcast;
import ch.sunrise.sunrisetv.model.BroadcastFallBack;
import ch.sunrise.sunrisetv.model.TeaserItem;
import ch.sunrise.sunrisetv.prefs.DateFormats;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;

public class TeaserListAdapter extends TeaserListAdapterBase {

    public TeaserListAdapter(Context context, List<? extends TeaserItem> teasers, BroadcastListener broadcastListener) {
        super(context, teasers, broadcastListener);
        // The lambda reads teasers and broadcastListener at click time, not at construction; every
        // teaser that is not a fallback is cast to Broadcast.
        itemClickListener = (v, pos, pressed) -> {
            TeaserItem ti = this.teasers.get(pos);
            BroadcastListener listener = this.broadcastListener;
            if (listener != null && !(ti instanceof BroadcastFallBack)) {
                Broadcast b = (Broadcast) ti;
                listener.onBroadcastSelected(b.getBroadcastId(), b.getChannelId());
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Info row used for fallback broadcasts
        if (viewType == 2) {

            // The info row also gets the item click listener, which does nothing for fallback
            // items.
            View infoView = inflater.inflate(R.layout.teaser_info_broadcasts, parent, false);
            ClickableViewHolder svh = new ClickableViewHolder(infoView);
            svh.setClickListener(itemClickListener);

            return svh;
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {

        // 2 is the type onCreateViewHolder maps to the info layout; all other items keep the base
        // class's types.
        if (teasers.get(position) instanceof BroadcastFallBack) {
            return 2;
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TeaserItem teaser = teasers.get(position);
        // Only a TeaserViewHolder holding a Broadcast is bound here; other combinations are left
        // as created.
        if (holder instanceof TeaserViewHolder && teaser instanceof Broadcast) {

            TeaserViewHolder vh = (TeaserViewHolder) holder;
            Broadcast broadcast = (Broadcast) teaser;
            // The start time is in seconds and is converted to milliseconds for DateTime.
            AbstractInstant startTime = new DateTime(broadcast.getStartTime() * 1000);
            vh.badgeView.setVisibility(View.INVISIBLE);
            vh.labelView.setVisibility(View.INVISIBLE);

            vh.titleText.setText(broadcast.getTitle());
            vh.dateText.setText(startTime.toString(DateFormats.dayMonthFormat));

            vh.durationText.setVisibility(View.VISIBLE);
            // Duration, a space and durationUnit, e.g. 45 becomes "45 " followed by the unit.
            vh.durationText.setText(String.valueOf(broadcast.getDuration()).concat(" ").concat(durationUnit));

            // The image URL is built from the template by putting the broadcast id in place of
            // $BROADCAST_ID.
            String imageUrl = imageUrlTemplate.replace("$BROADCAST_ID", String.valueOf(broadcast.getBroadcastId()));
            Uri imageUri = Uri.parse(imageUrl);


            com.squareup.picasso.RequestCreator requestCreator = com.squareup.picasso.Picasso.with(context).load(imageUri);
                    // The placeholder drawable shows both while the image loads and when loading
                    // fails.
                    requestCreator.placeholder(R.drawable.ic_teaser_placeholder);
                    requestCreator.error(R.drawable.ic_teaser_placeholder);

            requestCreator.into(vh.imageView);
        }
    }
}
