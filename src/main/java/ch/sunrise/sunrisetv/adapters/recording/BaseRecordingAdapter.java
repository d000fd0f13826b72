/*
 * Binds one Broadcast row of a recordings list as an adapter delegate, while subclasses pick which
 * broadcasts they take, supply the layout and fill the remaining labels in bindDetails. The
 * constructor reads genres, the channel-logo URL template and the minute label once from Prefs and
 * resources, so an existing adapter does not see later changes to them. Each bind first asks the
 * optional SwipeListener whether the row is in its delete state. If so, only the undo button
 * shows; otherwise the logo, title, genre, catch-up icon and subclass details are filled.
 * recordingType and dimmed are set from outside and take effect on the next bind.
 */
package ch.sunrise.sunrisetv.adapters.recording;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate;
import com.squareup.picasso.Picasso;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.Broadcast;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.Genre;
import ch.sunrise.sunrisetv.model.RecordingType;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.util.TimeUtils;

import java.util.List;

public abstract class BaseRecordingAdapter extends AbsListItemAdapterDelegate<Broadcast, Broadcast, BaseRecordingAdapter.BroadcastViewHolder> {
    final protected String minuteLabel;
    /**
     * URL holding a $CHANNEL_ID placeholder, chosen for the logo pixel size; when empty or null,
     * no logo is loaded.
     */
    private final String logoUrlTemplate;
    private View.OnClickListener clickListener;
    private SwipeListener swipeListener;
    /**
     * When true, every title gets the full-colour selector, whether or not the broadcast was OTT
     * available.
     */
    private boolean dimmed = false;
    /**
     * Null until setRecordingType is called; only SCHEDULED turns on the catch-up icon check
     * during bind.
     */
    private RecordingType recordingType;

    private List<Genre> genres;

    /**
     * When true, the title line prefers the episode title and the genre line shows the broadcast
     * title instead of a genre.
     */
    private boolean showEpisodeTitle;

    public BaseRecordingAdapter(@NonNull Context context, boolean showEpisodeTitle, View.OnClickListener clickListener, @Nullable SwipeListener swipeListener) {
        // Converted to pixels so Prefs can return a logo URL sized for the item layout.
        int channelLogoItem = context.getResources().getDimensionPixelSize(R.dimen.channel_logo_item_size);
        this.genres = Prefs.requireInstance().getGenres();
        this.logoUrlTemplate = Prefs.requireInstance().getChannelLogoUrl(channelLogoItem);
        this.minuteLabel = context.getString(R.string.global_time_minute);
        this.showEpisodeTitle = showEpisodeTitle;
        this.clickListener = clickListener;
        this.swipeListener = swipeListener;
    }

    public boolean isDimmed() {
        return dimmed;
    }

    @Override
    public BroadcastViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResource(), parent, false);
        BroadcastViewHolder holder = new BroadcastViewHolder(view);
        // All rows share one listener; bind stores the row's Broadcast under R.id.tag_broadcast on
        // itemView, which is what tells the rows apart.
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    protected final void onBindViewHolder(Broadcast items, BroadcastViewHolder holder, List<Object> payloads) {
        Context context = holder.itemView.getContext();

        // Fill in the UI

        if (swipeListener != null && swipeListener.canDelete(items)) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.swipe_to_delete_color));

            holder.content.setVisibility(View.GONE);
            holder.logo.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.undoButton.setVisibility(View.VISIBLE);

            // The broadcast moves from the row to the undo button, so while removal is pending a
            // click on the row carries no broadcast.
            holder.undoButton.setTag(R.id.tag_broadcast, items);
            holder.itemView.setTag(R.id.tag_broadcast, null);
            holder.undoButton.setOnClickListener(swipeListener);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.content.setVisibility(View.VISIBLE);
            holder.logo.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.undoButton.setVisibility(View.GONE);

            // Skipped when the template is empty or the channel id is null.
            if (!TextUtils.isEmpty(logoUrlTemplate) && items.getChannelId() != null) {
                Picasso.with(context)
                        .load(logoUrlTemplate.replace("$CHANNEL_ID", items.getChannelId()))
                        .into(holder.logo);
            }

            // With showEpisodeTitle true and episode title "Pilot", the row shows "Pilot"; with a
            // missing or empty episode title it falls back to the broadcast title.
            String episodeTitle = items.getEpisodeInfo() != null ? items.getEpisodeInfo().getTitle() : "";
            String title = showEpisodeTitle && !TextUtils.isEmpty(episodeTitle) ? episodeTitle : items.getTitle();
            holder.title.setText(title);

            // Titles of broadcasts that were OTT available, or of any row while dimmed, use the
            // full selector; others use the 60p variant.
            if (items.isWasOttAvailable() || dimmed) {
                holder.title.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_orange_selected));
            } else {
                holder.title.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_orange_selected_60p));
            }

            if (showEpisodeTitle) {
                holder.genre.setText(items.getTitle());
            } else {
                // A result of -1 means no matching label, and the genre view is hidden rather than
                // left with stale text.
                int genreLabelResId = CatchupHelper.getGenreId(items.getUiGenre(), genres);
                if (genreLabelResId != -1) {
                    holder.genre.setText(context.getString(genreLabelResId));
                    holder.genre.setVisibility(View.VISIBLE);
                } else {
                    holder.genre.setVisibility(View.GONE);
                }
            }

            // INVISIBLE rather than GONE, so the icon's space stays reserved and rows keep the
            // same layout.
            int comebackTvViewVisibility = View.INVISIBLE;
            if (recordingType != null && recordingType == RecordingType.SCHEDULED) {
                Channel channel = ((SunriseTvApplication) context.getApplicationContext()).getChannelById(items.getChannelId());

                // The row counts as playable from the channel, its start and end times, the
                // current time and the subscription's catch-up retention minutes; an unknown
                // channel leaves the icon hidden.
                if (channel != null && CatchupHelper.isPlayable(TimeUtils.getNow(context), channel, items.getStartTime(), items.getEndTime(), Prefs.requireInstance(),
                        SunriseTvApplication.getSubscriptionInfo().getUserCapabilities().getCatchupRetentionTimeMinutes())) {
                    comebackTvViewVisibility = View.VISIBLE;
                }
            }
            holder.comebackTvIcon.setVisibility(comebackTvViewVisibility);

            // Set only in the normal branch, which restores the tag that the delete state cleared.
            holder.itemView.setTag(R.id.tag_broadcast, items);

            bindDetails(items, holder);
        }
    }

    protected abstract int getLayoutResource();

    protected abstract void bindDetails(Broadcast items, BroadcastViewHolder holder);

    public void setRecordingType(RecordingType recordingType) {
        this.recordingType = recordingType;
    }

    public void setDimmed(boolean dimmed) {
        // No refresh is triggered here; rows show the new value only when they are bound again.
        if (this.dimmed != dimmed) {
            this.dimmed = dimmed;
        }
    }

    /**
     * One holder type serves every subclass layout; findViewById returns null for any id a layout
     * lacks, so subclasses touch only the views their layout has.
     */
    static class BroadcastViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView title;
        final TextView firstLabel;
        final TextView secondLabel;
        final TextView thirdLabel;
        final TextView episodeInfo;
        final TextView genre;
            final ProgressBar progressBar;
        final View comebackTvIcon;
        final View content;
        final View undoButton;

        public BroadcastViewHolder(View itemView) {
            super(itemView);

            logo = (ImageView) itemView.findViewById(R.id.recording_item_iv_logo);
            title = (TextView) itemView.findViewById(R.id.recording_item_tv_title);
            firstLabel = (TextView) itemView.findViewById(R.id.recording_item_tv_first);
            secondLabel = (TextView) itemView.findViewById(R.id.recording_item_tv_second);
            thirdLabel = (TextView) itemView.findViewById(R.id.recording_item_tv_third);
            episodeInfo = (TextView) itemView.findViewById(R.id.recording_item_tv_info_episode);
            genre = (TextView) itemView.findViewById(R.id.recording_item_tv_genre);
            progressBar = (ProgressBar) itemView.findViewById(R.id.recording_progressbar);
            comebackTvIcon = itemView.findViewById(R.id.comebacktv_iv);
            content = itemView.findViewById(R.id.recording_content_rl);
            undoButton = itemView.findViewById(R.id.item_btn_undo_btn);
        }
    }
}
