/*
 * Shows broadcasts whose type is "group" with the group layout, adding an episode count to the
 * shared base row.
 */
package ch.sunrise.sunrisetv.adapters.recording;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.Broadcast;

import java.util.List;

public class GroupRecordingAdapter extends BaseRecordingAdapter {

    public GroupRecordingAdapter(Context context, boolean showEpisodeTitle, View.OnClickListener clickListener, @Nullable SwipeListener swipeListener) {
        super(context, showEpisodeTitle, clickListener, swipeListener);
    }

    @Override
    protected boolean isForViewType(Broadcast items, List<Broadcast> items2, int position) {
        return "group".equals(items.getType());
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.item_recording_group;
    }

    @Override
    protected void bindDetails(Broadcast items, BroadcastViewHolder holder) {
        Context context = holder.itemView.getContext();

        long episodeCount = items.getEpisodeCount();
        // A count of 3 gives "3 " plus the plural string; 1, and also 0, take the singular string.
        String text = String.valueOf(episodeCount) + " " + context.getString(episodeCount > 1 ? R.string.episode_plural : R.string.episode_singular);

        holder.episodeInfo.setText(text);
    }
}
