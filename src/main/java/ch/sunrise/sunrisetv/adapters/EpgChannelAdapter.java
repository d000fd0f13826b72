package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset;

import java.util.List;

/**
 * The broadcasts hidden behind a "more" cell of the tablet TV guide, listed in a popup: the grid cells,
 * each as wide as the list.
 */
public class EpgChannelAdapter extends EpgGridAdapter {

    public EpgChannelAdapter(Context context, List<EpgChannelAsset> assets, boolean showQualityBadge,
                             View.OnClickListener clickListener) {
        super(context, assets, showQualityBadge, clickListener);
    }

    @Override
    protected int getAssetWidth(EpgChannelAsset asset) {
        // Each cell spans the popup width instead of a width derived from the broadcast duration.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
