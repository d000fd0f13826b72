/*
 * Binds broadcast rows for a RecyclerView list. Because the class is abstract and does not
 * implement onCreateViewHolder, concrete subclasses must create the views; they can also add row
 * content through bindExtra. For each item, bindBroadcast fills in the logo, title, genre, the
 * start or start-to-end time and a progress bar. It then decides whether the channel counts as
 * available, either because selectAll is set or because channelFilters maps its id to true, and
 * colors the text and progress from that and from the filler flag. The item and that availability
 * flag are stored as view tags, and onClick reads them back to call the OnItemActionListener.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.Genre;
import ch.sunrise.sunrisetv.model.enums.Quality;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.util.TimeUtils;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public abstract class BroadcastListAdapter<T extends BroadcastInfo> extends RecyclerView.Adapter<BroadcastListAdapter.BroadcastViewHolder> implements View.OnClickListener {

    /**
     * Maps a channel id to whether that channel is available; it may be null, and then no channel
     * counts as available unless selectAll is set.
     */
    protected final Map<String, Boolean> channelFilters;
    protected List<T> broadcasts;
    protected View.OnClickListener clickListener;
    protected Context context;
    /**
     * Read once in the constructor; it switches the time text between formatTimeRange and
     * formatTime in bindBroadcast.
     */
    protected boolean showEndTime;
    protected OnItemActionListener actionListener;
    /**
     * Logo URL taken from Prefs for the logo size in pixels; bindBroadcast replaces $CHANNEL_ID in
     * it with each row's channel id.
     */
    protected String logoUrlTemplate;
    private List<Genre> genres;
    /**
     * When true, every row with a non-empty channel id is treated as available and channelFilters
     * is not consulted.
     */
    protected boolean selectAll;

    /**
     * Called at the end of bindBroadcast, only for non-null items, after all common views and tags
     * are set, so subclasses can bind views of their own layout.
     */
    protected abstract void bindExtra(BroadcastViewHolder holder, T item, int position);

    /**
     * The logo URL and genre list are read once here and kept in fields rather than read again per
     * row. The int cast truncates the logo dimension to whole pixels, e.g. 48.6 becomes 48.
     */
    public BroadcastListAdapter(Context context, Map<String, Boolean> filters, List<T> broadcasts, boolean selectAll) {
        this.context = context;
        channelFilters = filters;
        this.broadcasts = broadcasts;
        // Tablets show start and end time.
        Resources resources = this.context.getResources();
        showEndTime = resources.getBoolean(R.bool.is_tablet);
        int logoSize = (int) resources.getDimension(R.dimen.broadcast_list_item_logo_size);
        logoUrlTemplate = Prefs.requireInstance().getChannelLogoUrl(logoSize);
        genres = Prefs.requireInstance().getGenres();
        this.selectAll = selectAll;
    }

    @Override
    public void onBindViewHolder(BroadcastViewHolder holder, int position) {
        bindBroadcast(holder, position, getItem(position));
    }

    /**
     * Rebinds every row, because availability, and with it text colors, the progress drawable and
     * the click flag, depends on this value.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views; findViewById yields null for ids the layout lacks, and
     * bindBroadcast checks logoView and qualityIcon for that before use.
     */
    public static class BroadcastViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView titleText;
        TextView genreText;

        ProgressBar progressBar;
        ImageView logoView;

        View infoIcon;
        View comebackIcon;
        View qualityIcon;

        public BroadcastViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.asset_time_tv);
            titleText = (TextView) itemView.findViewById(R.id.asset_title_tv);
            genreText = (TextView) itemView.findViewById(R.id.genre_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressview);
            logoView = (ImageView) itemView.findViewById(R.id.asset_logo_iv);
            infoIcon = itemView.findViewById(R.id.tvguide_info_iv);
            comebackIcon = itemView.findViewById(R.id.comebacktv_iv);
            qualityIcon = itemView.findViewById(R.id.tvguide_quality_tv);
        }
    }

    /**
     * No bounds or null check: position must be inside the list and broadcasts must be set.
     */
    public T getItem(int position) {
        return broadcasts.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any data is set.
        return broadcasts != null ? broadcasts.size() : 0;
    }

    public List<T> getItems() {
        return broadcasts;
    }

    /**
     * Reads back the tags that bindBroadcast put on the row view; clicks are ignored while no
     * action listener is set.
     */
    @Override
    public void onClick(View v) {
        if (actionListener != null) {
            BroadcastInfo broadcastInfo = (BroadcastInfo) v.getTag(R.id.asset_item);
            // Unboxing relies on the view having been bound by bindBroadcast with a non-null item,
            // which sets this tag on every such row.
            boolean channelMapped = (Boolean) v.getTag(R.id.asset_ott_available);
            actionListener.onItemClick(broadcastInfo, channelMapped);
        }
    }

    /**
     * A null item hides the row instead of binding it; otherwise the row is filled and made
     * visible again, which matters because a recycled view may have been hidden earlier.
     */
    protected void bindBroadcast(BroadcastViewHolder holder, int position, T broadcastInfo) {

        if (broadcastInfo != null) {
            // Start and end in milliseconds: index 0 is the start, index 1 the end.
            long[] timeRange = getTimeRange(broadcastInfo);
            long currentTime = TimeUtils.getCurrentTimeMillis(context);
            String channelId = broadcastInfo.getChannelId();
            boolean ottAvailable = false;

            // Picasso loads the logo asynchronously into the view; without a channel id the image
            // is set to transparent, so a recycled row does not keep another channel's logo.
            if (holder.logoView != null) {
                if (channelId != null) {
                    com.squareup.picasso.Picasso.with(context).load(logoUrlTemplate.replace("$CHANNEL_ID", channelId)).into(holder.logoView);
                } else {
                    holder.logoView.setImageResource(android.R.color.transparent);
                }
                holder.logoView.setContentDescription(broadcastInfo.getChannelName());
            }
            holder.titleText.setText(broadcastInfo.getTitle());
            // getGenreId returns -1 when the broadcast's genre has no match in genres; otherwise
            // the value is a string resource id, which is why setText receives an int.
            int genreId = CatchupHelper.getGenreId(broadcastInfo.getUiGenre(), genres);
            if(genreId != -1){
                holder.genreText.setText(genreId);
                holder.genreText.setVisibility(View.VISIBLE);
            }else{
                holder.genreText.setVisibility(View.GONE);
            }

            // Divided back to seconds, the unit toDateTime is called with here.
            DateTime startDate = TimeUtils.toDateTime(timeRange[0] / 1000);
            DateTime endDate = TimeUtils.toDateTime(timeRange[1] / 1000);

            String time = showEndTime ? TimeUtils.formatTimeRange(startDate, endDate) :
                    TimeUtils.formatTime(startDate);
            holder.timeText.setText(time);

            // Progress is counted in milliseconds: for a broadcast from 20:00 to 21:00 viewed at
            // 20:15, max is 3,600,000 and progress is 900,000, a quarter of the bar. Before the
            // start the difference is negative, which ProgressBar clamps to zero; after the end
            // the bar is full.
            int totalTime = (int) (timeRange[1] - timeRange[0]);
            holder.progressBar.setMax(totalTime);
            if (currentTime > timeRange[1]) {
                holder.progressBar.setProgress(totalTime);
            } else {
                int progress = (int) (currentTime - timeRange[0]);
                holder.progressBar.setProgress(progress);
            }
            // Only rows with a channel id are enabled and checked for availability; rows without
            // one are handled in the else branch.
            if (!TextUtils.isEmpty(channelId)) {
                holder.itemView.setEnabled(true);
                if (!selectAll) {
                    // containsKey is tested first so that a missing channel yields false instead
                    // of unboxing a null Boolean.
                    ottAvailable = channelFilters != null &&
                            channelFilters.containsKey(channelId) &&
                            channelFilters.get(channelId);
                } else {
                    ottAvailable = true;
                }
                //Selecting text
                if (broadcastInfo.isFiller()) {
                    // Filler rows use the _30p selector whatever their availability; other rows
                    // use selector_orange_selected when available and the _60p selector when not.
                    // Subclasses can leave the time text untinted through shouldTintText.
                    if (shouldTintText())
                        holder.timeText.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_orange_pressed_30p));
                    holder.titleText.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_orange_pressed_30p));
                } else {
                    if (ottAvailable) {
                        if (shouldTintText())
                            holder.timeText.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_orange_selected));
                        holder.titleText.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_orange_selected));
                    } else {
                        if (shouldTintText())
                            holder.timeText.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_orange_selected_60p));
                        holder.titleText.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_orange_selected_60p));
                    }
                }

                //Selecting progress
                if (broadcastInfo.isFiller()) {
                    holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_drawable_filler));
                } else {
                    // The orange bar is used only while an available broadcast is on air, with
                    // both bounds inclusive; past, future and unavailable broadcasts get the
                    // disabled drawable.
                    if (ottAvailable && currentTime <= timeRange[1] && currentTime >= timeRange[0]) {
                        holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.orange_progress_drawable));
                    } else {
                        holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_drawable_disabled));
                    }
                }

                holder.titleText.requestLayout();

                // The channel comes from the application's lookup by id; when it is null, the
                // quality and comeback icons keep whatever state they had.
                SunriseTvApplication application = ((SunriseTvApplication) context.getApplicationContext());
                Channel channel = application.getChannelById(channelId);

                if (channel != null) {
                    if (holder.qualityIcon != null) {
                        holder.qualityIcon.setVisibility(channel.getQuality() == Quality.HD ? View.VISIBLE : View.GONE);
                        holder.qualityIcon.requestLayout();
                    }

                    // Start and end are passed in seconds together with the subscription's catchup
                    // retention in minutes; filler rows never show the comeback icon.
                    boolean isPlayable = CatchupHelper.isPlayable(TimeUtils.getNow(context), channel, startDate.getMillis() / 1000, endDate.getMillis() / 1000, Prefs.requireInstance(), SunriseTvApplication.getSubscriptionInfo().getUserCapabilities().getCatchupRetentionTimeMinutes());
                    holder.comebackIcon.setVisibility(isPlayable && !broadcastInfo.isFiller() ? View.VISIBLE : View.GONE);
                }
            } else {
                holder.itemView.setEnabled(false);
                holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_drawable_disabled));
                holder.comebackIcon.setVisibility(View.GONE);
            }
            // These tags let the single click listener, this adapter, know which item was clicked
            // and whether its channel was available when bound.
            holder.itemView.setTag(R.id.asset_item, broadcastInfo);
            holder.itemView.setTag(R.id.asset_position, position);
            holder.itemView.setTag(R.id.asset_ott_available, ottAvailable);
            holder.itemView.setOnClickListener(this);

            holder.genreText.requestLayout();
            bindExtra(holder, broadcastInfo, position);
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setBroadcasts(List<T> broadcasts) {
        this.broadcasts = broadcasts;
        notifyDataSetChanged();
    }

    public void setActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * By default the time text is tinted along with the title; a subclass returning false leaves
     * the time text color unchanged.
     */
    protected boolean shouldTintText() {
        return true;
    }

    /**
     * Converts the item's start and end from seconds to milliseconds, e.g. 1,000 becomes
     * 1,000,000; a null item gives {0, 0}.
     */
    protected long[] getTimeRange(BroadcastInfo item) {
        long[] timeRange = new long[2];

        if (item != null) {
            timeRange[0] = item.getStartTime() * 1000;
            timeRange[1] = item.getEndTime() * 1000;
        }

        return timeRange;
    }

    /**
     * Receives the clicked broadcast and whether its channel counted as available when the row was
     * bound.
     */
    public interface OnItemActionListener {

        public void onItemClick(BroadcastInfo item, boolean ottAvailable);
    }
}
