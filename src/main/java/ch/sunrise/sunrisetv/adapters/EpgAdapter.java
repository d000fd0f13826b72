/*
 * Shows one channel's broadcasts as a BroadcastListAdapter of EpgChannelAsset items. It passes the
 * assets and the OTT availability map to the base class, inflates item_epg_broadcast rows, and
 * hides the info icon of filler items. setItems and setOnItemActionListener only forward to the
 * base-class setters.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset;

import java.util.List;
import java.util.Map;

/**
 * The programme of one channel for one day (phone TV guide page).
 */
public class EpgAdapter extends BroadcastListAdapter<EpgChannelAsset> {

    public EpgAdapter(Context context, List<EpgChannelAsset> assets, Map<String, Boolean> ottAvailability) {
        super(context, ottAvailability, assets, false);
    }

    public void setItems(List<EpgChannelAsset> assets) {
        setBroadcasts(assets);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        setActionListener(listener);
    }

    @Override
    public BroadcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epg_broadcast, parent, false);
        return new BroadcastViewHolder(view);
    }

    @Override
    protected void bindExtra(BroadcastViewHolder holder, EpgChannelAsset item, int position) {
        // The null check allows row layouts that have no info icon; filler items hide the icon,
        // all other items show it.
        if (holder.infoIcon != null) {
            holder.infoIcon.setVisibility(item.isFiller() ? View.GONE : View.VISIBLE);
        }
    }
}
