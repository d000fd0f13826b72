/*
 * Binds the cells of an EPG grid row, each as wide as TvContentHelper.durationToWidth makes its
 * broadcast. onBindViewHolder chooses one of three cell kinds. An EpgDetailsContainer becomes a
 * description cell with a magnifying glass. A first cell without a start time, or a last cell
 * without an end time, stays blank but keeps its width. Any other asset shows its start time,
 * badges and title, and when it is on air it is activated and a refresh is posted on the static
 * handler for its end time. onDetachedFromRecyclerView removes those posted refreshes; the click
 * listener is set once per holder and reads the asset that each bind tags onto itemLayout.
 */
package ch.sunrise.sunrisetv.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.EpgDetailsContainer;
import ch.sunrise.sunrisetv.model.Genre;
import ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.TvContentHelper;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.util.TimeUtils;

import java.util.List;

import org.joda.time.base.BaseDateTime;

public class EpgGridAdapter extends RecyclerView.Adapter<EpgGridAdapter.EpgGridViewHolder> {
    protected Resources resources;
    private List<EpgChannelAsset> assets;
    private View.OnClickListener clickListener;
    private Context context;
    private List<Genre> genres;
    /**
     * Applies to every regular cell alike and is replaced together with the list by updateAssets.
     */
    private boolean showQualityBadge;
    /**
     * Static, so a single Handler, bound to the looper of the thread that first loads this class,
     * is shared by every instance of this adapter.
     */
    private static Handler handler = new Handler();

    public EpgGridAdapter(Context context, List<EpgChannelAsset> assets, boolean showQualityBadge, View.OnClickListener clickListener) {
        this.resources = context.getResources();
        this.assets = assets;
        this.showQualityBadge = showQualityBadge;
        this.clickListener = clickListener;
        this.context = context;
        genres = Prefs.requireInstance().getGenres();
    }

    @Override
    public void onBindViewHolder(EpgGridViewHolder epgItemViewHolder, @SuppressLint("RecyclerView") final int position) {
        // Catchup playability uses the asset's start and end in seconds and the subscription's
        // retention in minutes; only the regular-cell branch shows it.
        EpgChannelAsset asset = assets.get(position);
        int width = getAssetWidth(asset);
        String channelId = asset.getChannelId();
        SunriseTvApplication application = ((SunriseTvApplication) context.getApplicationContext());
        Channel channel = application.getChannelById(channelId);
        boolean isPlayable = CatchupHelper.isPlayable(TimeUtils.getNow(context), channel, asset.getStartTime(), asset.getEndTime(), Prefs.requireInstance(), SunriseTvApplication.getSubscriptionInfo().getUserCapabilities().getCatchupRetentionTimeMinutes());
        // The width goes straight into the existing layout params, so the cell spans its
        // broadcast's duration.
        epgItemViewHolder.itemView.getLayoutParams().width = width;
        // Resets the glass and the time text that the detail branch changes, because one holder
        // can be reused for any of the three cell kinds.
        epgItemViewHolder.magnifyingGlass.setVisibility(View.INVISIBLE);
        epgItemViewHolder.timeText.setVisibility(View.VISIBLE);

        if (asset instanceof EpgDetailsContainer) { //Detail views
            epgItemViewHolder.itemView.setActivated(false);
            epgItemViewHolder.itemLayout.setEnabled(true);
            epgItemViewHolder.magnifyingGlass.setVisibility(View.VISIBLE);
            epgItemViewHolder.qualityView.setVisibility(View.GONE);
            epgItemViewHolder.cbtvView.setVisibility(View.GONE);
            epgItemViewHolder.timeText.setVisibility(View.INVISIBLE);
            epgItemViewHolder.itemLayout.setVisibility(View.VISIBLE);
            bindDescription(epgItemViewHolder, asset);
        } else if ((position == 0 && asset.getStartTime() == 0)
                || (position == getItemCount() - 1 && asset.getEndTime() == 0)) {
            epgItemViewHolder.itemLayout.setVisibility(View.INVISIBLE);
        } else {
            epgItemViewHolder.timeText.setText(TimeUtils.formatClockTime(asset.getStartTime() * 1000));
            epgItemViewHolder.qualityView.setVisibility(showQualityBadge ? View.VISIBLE : View.GONE);
            epgItemViewHolder.cbtvView.setVisibility(isPlayable ? View.VISIBLE : View.GONE);
            epgItemViewHolder.itemLayout.setVisibility(View.VISIBLE);

            BaseDateTime now = TimeUtils.getNow(context);

            // On air when now lies between start and end in seconds, bounds inclusive; e.g. start
            // 72,000, end 75,600 and now 73,800 counts as on air.
            if (asset.getStartTime() <= now.getMillis() / 1000 && asset.getEndTime() >= now.getMillis() / 1000) {
                epgItemViewHolder.itemView.setActivated(true);
                // Only the on-air cell gets left padding on title and subtitle; the else branch
                // sets it back to zero for recycled holders.
                epgItemViewHolder.subtitleText.setPadding(resources.getDimensionPixelOffset(R.dimen.epg_grid_item_padding_left_right), 0, 0, 0);
                epgItemViewHolder.titleText.setPadding(resources.getDimensionPixelOffset(R.dimen.epg_grid_item_padding_left_right), 0, 0, 0);

                // Refresh the item once the running broadcast has ended
                handler.postDelayed(() -> {
                    if(position < getItemCount()-1)
                        notifyItemRangeChanged(position, position + 1);
                    else
                        notifyItemChanged(position);
                }, asset.getEndTime() * 1000 - now.getMillis());

                bindDescription(epgItemViewHolder, asset);
            } else {
                epgItemViewHolder.itemView.setActivated(false);
                epgItemViewHolder.titleText.setPadding(0,0,0,0);
                epgItemViewHolder.subtitleText.setPadding(0,0,0,0);
                bindDescription(epgItemViewHolder, asset);
            }

            // Filler cells stay visible, but their clickable layout is disabled.
            epgItemViewHolder.itemLayout.setEnabled(!asset.isFiller());
        }

        // The title becomes "Title - Episode" when an episode title is present.
        if (!TextUtils.isEmpty(asset.getEpisodeTitle())) {
            epgItemViewHolder.titleText.setText(asset.getTitle().concat(" - ").concat(asset.getEpisodeTitle()));
        } else {
            epgItemViewHolder.titleText.setText(asset.getTitle());
        }

        // The click listener set in onCreateViewHolder gets the asset from this tag.
        epgItemViewHolder.itemLayout.setTag(asset);
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    @Override
    public EpgGridViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.tv_guide_grid_item, viewGroup, false);
        EpgGridViewHolder viewHolder = new EpgGridViewHolder(itemLayoutView);
        // Set once per holder instead of on every bind; the tag tells the listener which asset was
        // clicked.
        viewHolder.itemLayout.setOnClickListener(clickListener);
        return viewHolder;
    }

    /**
     * Replaces the list and the badge flag, then rebinds every cell.
     */
    public void updateAssets(List<EpgChannelAsset> updatedAssets, boolean showQualityBadge) {
        this.assets = updatedAssets;
        this.showQualityBadge = showQualityBadge;
        notifyDataSetChanged();
    }

    public static class EpgGridViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView titleText;
        TextView subtitleText;
        View    qualityView;
        View    cbtvView;
        View    itemLayout;
        View    magnifyingGlass;

        public EpgGridViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.time_text);
            titleText = itemView.findViewById(R.id.tvguide_title);
            subtitleText = itemView.findViewById(R.id.subtitle);
            qualityView = itemView.findViewById(R.id.quality_tv);
            cbtvView = itemView.findViewById(R.id.cbtv_iv);
            itemLayout = itemView.findViewById(R.id.item_layout);
            itemView.findViewById(R.id.title_layout);
            magnifyingGlass = itemView.findViewById(R.id.magnifying_glass);
        }
    }

    /**
     * Protected, so a subclass can override how cells are sized.
     */
    protected int getAssetWidth(EpgChannelAsset asset) {
        return TvContentHelper.durationToWidth(asset, resources);
    }

    /**
     * Joins the genre name, country and production year with ", " and skips empty parts, then
     * drops a trailing separator: a genre of Drama with country CH and no year gives "Drama, CH,
     * ", trimmed to "Drama, CH". With none of them present the subtitle is empty.
     */
    private void bindDescription(EpgGridViewHolder epgItemViewHolder, EpgChannelAsset asset){
        int genreId = CatchupHelper.getGenreId(asset.getUiGenre(), genres);
        String description = "";
        description += genreId != -1 ? context.getString(genreId) + ", ": "";
        description += !TextUtils.isEmpty(asset.getCountry()) ? asset.getCountry() + ", " : "";
        description += !TextUtils.isEmpty(asset.getProductionYear()) ? asset.getProductionYear() : "";
        description = description.endsWith(", ") ? description.substring(0, description.length() - 2) : description;

        epgItemViewHolder.subtitleText.setText(description);
        epgItemViewHolder.subtitleText.requestLayout();
    }

    // Drops all pending refreshes
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Since the handler is static and the token is null, this drops refreshes posted by every
        // adapter instance, not only this one.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
