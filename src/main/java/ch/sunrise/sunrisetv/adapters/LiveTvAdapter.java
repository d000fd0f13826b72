/*
 * Shows live TV broadcasts in a list and tracks one highlighted row by position, with -1 meaning
 * none. Row taps go through onClick, which reads the OTT flag and the position stored in the
 * view's tags, reports them to the checked listener and may move the highlight. getItem returns
 * the next broadcast instead of the stored one once the current time passes the second value from
 * getTimeRange, and it tells the asset listener when this happens on the highlighted row.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.NextPlayingAsset;
import ch.sunrise.sunrisetv.model.NowPlayingAsset;
import ch.sunrise.sunrisetv.util.TimeUtils;

import java.util.List;
import java.util.Map;

public class LiveTvAdapter extends BroadcastListAdapter<NextPlayingAsset> {

    public interface OnAssetCheckedListener {
        void onAssetChecked(View v, int position, boolean checked);
    }

    public interface OnAssetSelectedListener {
        void onAssetSelected(NextPlayingAsset asset);
    }

    private int selectedPosition = -1;
    private OnAssetCheckedListener checkedListener;
    private OnAssetSelectedListener assetListener;

    public LiveTvAdapter(Context context, List<NextPlayingAsset> broadcasts, Map<String, Boolean> availableChannels, boolean actionMode) {
        super(context, availableChannels, broadcasts, actionMode);
    }

    /**
     * Rebinds both the old and the new row so that one loses the highlight and the other gains it;
     * -1 is skipped on either side.
     */
    public void setSelectedPosition(int position) {
        int old = this.selectedPosition;
        this.selectedPosition = position;
        if (old != -1) {
            notifyItemChanged(old);
        }
        if (this.selectedPosition != -1) {
            notifyItemChanged(this.selectedPosition);
        }
    }

    @Override
    public void onClick(View v) {
        if (checkedListener != null) {
            boolean available = (boolean)v.getTag(R.id.asset_ott_available);
            int position = (int)v.getTag(R.id.asset_position);
            checkedListener.onAssetChecked(v, position, available);
            if (showEndTime || available) {
                selectedPosition = position;
            }
        }
    }

    @Override
    protected void bindExtra(BroadcastListAdapter.BroadcastViewHolder holder, NextPlayingAsset asset, int position) {
        View infoView = holder.infoIcon;
        if (infoView != null) {
            infoView.setTag(asset);
            // The info icon is hidden for filler assets and whenever showEndTime is set.
            int visibility = (asset.isFiller() || showEndTime) ? View.GONE : View.VISIBLE;
            infoView.setVisibility(visibility);
        }
        holder.itemView.setSelected(selectedPosition == position);
    }

    @Override
    public BroadcastListAdapter.BroadcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_live_tv, parent, false);
        BroadcastListAdapter.BroadcastViewHolder holder = new BroadcastListAdapter.BroadcastViewHolder(view);
        if (holder.infoIcon != null) {
            // Only the info icon gets the click listener at creation time.
            holder.infoIcon.setOnClickListener(clickListener);
        }
        return holder;
    }

    @Override
    public NextPlayingAsset getItem(int position) {
        NextPlayingAsset asset = broadcasts.get(position);
        long[] times = getTimeRange(asset);
        long now = TimeUtils.getCurrentTimeMillis(context);
        boolean isSelected = selectedPosition == position;
        // Example: if the range's upper value is 1000 ms and now is 1001 ms, the stored asset has
        // passed and its next asset is returned. The broadcasts list itself is not changed, so the
        // swap repeats on every call.
        if (asset != null && now > times[1]) {
            NowPlayingAsset nowPlaying = (NowPlayingAsset)asset;
            NextPlayingAsset next = nowPlaying.getNextPlayingAsset();
            if (next != null) {
                // Only the highlighted row reports the switch, and it does so on each getItem call
                // that swaps it.
                if (assetListener != null && isSelected) {
                    assetListener.onAssetSelected(next);
                }
                asset = next;
            }
        }
        return asset;
    }

    public void setAssetListener(OnAssetSelectedListener l) {
        this.assetListener = l;
    }

    public void setActionListener(OnAssetCheckedListener l) {
        this.checkedListener = l;
    }

    public void setAssets(List<NextPlayingAsset> assets) {
        setBroadcasts(assets);
    }

    /**
     * Rebinds only the given position.
     */
    public void updateItem(int position) {
        notifyItemChanged(position);
    }
}
