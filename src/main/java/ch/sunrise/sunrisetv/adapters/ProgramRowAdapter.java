/*
 * Binds one channel's EPG assets as broadcast rows through the shared BroadcastListAdapter. It
 * supplies only the row layout and one extra binding step for the info icon.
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
 * The programme of one channel as a row of pages, one broadcast per page (phone TV guide, list mode).
 */
public class ProgramRowAdapter extends BroadcastListAdapter<EpgChannelAsset> {

    public ProgramRowAdapter(Context context, List<EpgChannelAsset> assets, Map<String, Boolean> ottAvailability) {
        super(context, ottAvailability, assets, false);
    }

    @Override
    public BroadcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epg_program, parent, false);
        return new BroadcastViewHolder(view);
    }

    @Override
    protected void bindExtra(BroadcastViewHolder holder, EpgChannelAsset item, int position) {
        // The layout may lack the info icon, hence the null check. Filler assets hide it and all
        // others show it; it is set both ways because holders are recycled.
        if (holder.infoIcon != null) {
            holder.infoIcon.setVisibility(item.isFiller() ? View.GONE : View.VISIBLE);
        }
    }
}
