/*
 * Builds the tablet guide as one vertical list of channels. A channel with broadcasts in epgCache
 * gets a horizontal row of EpgGridAdapter cells. Any other channel gets a state row that shows
 * loading, or a reload button once setChannelState marked it failed. Every row is bound at the
 * shared scrollOffset and listens with the same scroll listener, and addScrollOffset keeps that
 * offset current.
 */
package ch.sunrise.sunrisetv.adapters;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.fragments.TvGuideFragment;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.enums.Quality;
import ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset;
import ch.sunrise.sunrisetv.prefs.TvContentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of the tablet TV guide: one horizontally scrolling row of broadcasts per channel, all rows kept at
 * the same horizontal scroll offset. A channel whose guide is not loaded (yet) shows a loading row, or a row
 * with a reload button when loading failed.
 */
public class EpgRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * TYPE_ROW is used when the cache holds a non-empty list for the channel, and TYPE_STATE
     * otherwise.
     */
    private static final int TYPE_ROW = 0;
    private static final int TYPE_STATE = 1;

    private final List<String> channelIds = new ArrayList<>();
    private final Activity activity;
    /**
     * The caller's map, not a copy; clear() also empties it for the caller.
     */
    private final HashMap<String, List<EpgChannelAsset>> epgCache;
    private final RecyclerView.OnScrollListener scrollListener;
    private final TvGuideFragment clickListener;
    /**
     * Channels whose loading failed; for these the state row shows the reload button instead of
     * the loading view.
     */
    private final Set<String> failedChannels = new HashSet<>();
    /**
     * Shared horizontal offset in pixels, never below zero.
     */
    private int scrollOffset;

    public EpgRowAdapter(List<String> channelIds, Activity activity, HashMap<String, List<EpgChannelAsset>> epgCache,
                         RecyclerView.OnScrollListener scrollListener, TvGuideFragment clickListener) {
        if (channelIds != null) {
            this.channelIds.addAll(channelIds);
        }
        this.activity = activity;
        this.epgCache = epgCache;
        this.scrollListener = scrollListener;
        this.clickListener = clickListener;
    }

    /**
     * Adds the horizontal distance the rows were scrolled by, so rows bound later start at the same offset.
     */
    public void addScrollOffset(int dx) {
        // Clamped at zero. Example: an offset of 100 and dx of -150 gives 0, not -50.
        scrollOffset = Math.max(0, scrollOffset + dx);
    }

    /**
     * Marks the guide of a channel as failed (or loaded) and refreshes its row.
     */
    public void setChannelState(String channelId, boolean failed) {
        if (failed) {
            failedChannels.add(channelId);
        } else {
            failedChannels.remove(channelId);
        }
        // Only the first row with this channel id is refreshed; an unknown channel changes only
        // the failed set. Rebinding also re-reads the view type, so a row whose assets have
        // arrived in the cache turns into a broadcast row.
        int index = channelIds.indexOf(channelId);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Drops all loaded guides, e.g. when another day is selected.
     */
    public void clear() {
        // With the cache empty, every channel falls back to the state row until its guide is
        // loaded again.
        epgCache.clear();
        failedChannels.clear();
        scrollOffset = 0;
        notifyDataSetChanged();
    }

    public void setChannelIds(List<String> channelIds) {
        this.channelIds.clear();
        if (channelIds != null) {
            this.channelIds.addAll(channelIds);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return channelIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is worked out again on each bind, so the same position can switch between a
        // state row and a broadcast row.
        List<EpgChannelAsset> assets = epgCache.get(channelIds.get(position));
        return assets != null && !assets.isEmpty() ? TYPE_ROW : TYPE_STATE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_ROW) {
            RecyclerView row = (RecyclerView) inflater.inflate(R.layout.tv_guide_grid_row, parent, false);
            row.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            return new RowViewHolder(row);
        }
        return new StateViewHolder(inflater.inflate(R.layout.tv_guide_grid_row_state, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String channelId = channelIds.get(position);
        if (holder instanceof RowViewHolder) {
            RecyclerView row = ((RowViewHolder) holder).row;
            List<EpgChannelAsset> assets = epgCache.get(channelId);
            // HD is looked up from the application's channels; an unknown channel counts as not
            // HD.
            Channel channel = ((SunriseTvApplication) activity.getApplication()).getChannelById(channelId);
            boolean hd = channel != null && channel.getQuality() == Quality.HD;

            // The scroll listener is removed while the adapter is updated and the row jumps to the
            // offset, so this scroll is not passed on as a user scroll; it is added again
            // afterwards.
            row.removeOnScrollListener(scrollListener);
            // A recycled row reuses its grid adapter through updateAssets; otherwise a new adapter
            // is created.
            if (row.getAdapter() instanceof EpgGridAdapter) {
                ((EpgGridAdapter) row.getAdapter()).updateAssets(assets, hd);
            } else {
                row.setAdapter(new EpgGridAdapter(activity, assets, hd, clickListener));
            }
            scrollToOffset(row, assets);
            row.addOnScrollListener(scrollListener);
        } else {
            StateViewHolder stateHolder = (StateViewHolder) holder;
            boolean failed = failedChannels.contains(channelId);
            stateHolder.loadingView.setVisibility(failed ? View.GONE : View.VISIBLE);
            stateHolder.reloadButton.setVisibility(failed ? View.VISIBLE : View.GONE);
            stateHolder.reloadButton.setTag(channelId);
            // The tag carries the channel id, so the fragment's click handler can tell which
            // channel's reload was pressed.
            stateHolder.reloadButton.setOnClickListener(clickListener);
        }
    }

    private void scrollToOffset(RecyclerView row, List<EpgChannelAsset> assets) {
        // Adds up cell widths to find the first broadcast whose end lies past scrollOffset, then
        // places that broadcast at start minus scrollOffset. Example: widths 200 and 300 with
        // offset 250 give index 1, start 200 and offset -50. Only broadcast rows call this, so
        // assets is never empty here.
        int start = 0;
        int index = 0;
        for (; index < assets.size(); index++) {
            int width = TvContentHelper.durationToWidth(assets.get(index), activity.getResources());
            if (start + width > scrollOffset) {
                break;
            }
            start += width;
        }
        // When the offset lies beyond the whole row, the last broadcast is used instead. Example:
        // widths 200 and 300 with offset 600 end the loop at start 500, which becomes index 1,
        // start 200 and offset -400.
        if (index >= assets.size()) {
            index = assets.size() - 1;
            start -= TvContentHelper.durationToWidth(assets.get(index), activity.getResources());
        }
        ((LinearLayoutManager) row.getLayoutManager()).scrollToPositionWithOffset(index, start - scrollOffset);
    }

    /**
     * Holds the horizontal row RecyclerView for a channel whose guide is loaded.
     */
    static class RowViewHolder extends RecyclerView.ViewHolder {
        final RecyclerView row;

        RowViewHolder(RecyclerView row) {
            super(row);
            this.row = row;
        }
    }

    /**
     * Holds the loading view and the reload button of a channel with no broadcasts to show.
     */
    static class StateViewHolder extends RecyclerView.ViewHolder {
        final View loadingView;
        final View reloadButton;

        StateViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.tv_guide_grid_row_loading);
            reloadButton = itemView.findViewById(R.id.reload_btn);
        }
    }
}
