/*
 * Builds the phone guide list, with one row per inner list of guideData. Each row holds a channel
 * logo and a horizontal pager fed by its own ProgramRowAdapter. A bound row scrolls to the
 * broadcast at selectedTime. When the user pages a row, its holder reports the row position and
 * the start time of the new page to EpgAdapterListener.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.views.SinglePagingLinearLayoutManager;

import io.apptik.multiview.layoutmanagers.AbstractPagerLLM;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * The phone TV guide in list mode: one row per channel (logo and a pager of its broadcasts). All rows show the
 * broadcast at the selected time; paging one row selects the time of its broadcast for all rows.
 */
public class EpgAdapter2 extends RecyclerView.Adapter<EpgAdapter2.EpgViewHolder> {

    /**
     * Receives the row position and the start time of the paged broadcast, in milliseconds.
     */
    public interface EpgAdapterListener {
        void updateSelectedTime(int selectedPosition, long time);
    }

    private final Context context;
    /**
     * One inner list of broadcasts per row. The list is held by reference, not copied, so the
     * caller's changes show on the next bind.
     */
    private final List<List<EpgChannelAsset>> guideData;
    private final Map<String, Boolean> ottAvailability;
    /**
     * Built once per adapter for the logo size in pixels; each row replaces $CHANNEL_ID with its
     * own channel id.
     */
    private final String logoUrlTemplate;
    private DateTime selectedTime;
    private BroadcastListAdapter.OnItemActionListener itemActionListener;
    private EpgAdapterListener epgListener;

    public EpgAdapter2(Context context, List<List<EpgChannelAsset>> guideData, DateTime selectedTime,
                       Map<String, Boolean> ottAvailability) {
        this.context = context;
        this.guideData = guideData;
        this.selectedTime = selectedTime;
        this.ottAvailability = ottAvailability;
        int logoSize = (int) context.getResources().getDimension(R.dimen.broadcast_list_item_logo_size);
        this.logoUrlTemplate = Prefs.requireInstance().getChannelLogoUrl(logoSize);
    }

    public List<List<EpgChannelAsset>> getItems() {
        return guideData;
    }

    /**
     * Does not notify the view; rows pick up the new time only when they are bound again.
     */
    public void setSelectedTime(DateTime selectedTime) {
        this.selectedTime = selectedTime;
    }

    public void setItemActionListener(BroadcastListAdapter.OnItemActionListener listener) {
        this.itemActionListener = listener;
    }

    public void setEpgListener(EpgAdapterListener listener) {
        this.epgListener = listener;
    }

    @Override
    public int getItemCount() {
        return guideData.size();
    }

    @Override
    public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epg_row, parent, false);
        return new EpgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EpgViewHolder holder, int position) {
        List<EpgChannelAsset> assets = guideData.get(position);

        // The channel id comes from the row's first broadcast. An empty row gets a transparent
        // logo, so a recycled view does not keep the previous channel's logo.
        String channelId = assets.isEmpty() ? null : assets.get(0).getChannelId();
        if (channelId != null) {
            com.squareup.picasso.Picasso.with(context)
                    .load(logoUrlTemplate.replace("$CHANNEL_ID", channelId))
                    .into(holder.logoView);
        } else {
            holder.logoView.setImageResource(android.R.color.transparent);
        }

        // A new row adapter is created on every bind, with the current item action listener.
        ProgramRowAdapter rowAdapter = new ProgramRowAdapter(context, assets, ottAvailability);
        rowAdapter.setActionListener(itemActionListener);

        AbstractPagerLLM pagerLayout = (AbstractPagerLLM) holder.programRow.getLayoutManager();
        // The page listener is detached while the adapter is swapped and scrolled, so that this
        // programmatic scroll does not report a page and move the selected time of every row; it
        // is attached again at the end.
        pagerLayout.setPageListener((AbstractPagerLLM.PageListener) null);
        holder.programRow.setAdapter(rowAdapter);

        // With no selected time the row starts at the first broadcast; any negative index from the
        // lookup is clamped to 0.
        int page = selectedTime != null ? CatchupHelper.findBroadcastIndex(selectedTime.getMillis(), assets) : 0;
        ((LinearLayoutManager) holder.programRow.getLayoutManager()).scrollToPositionWithOffset(Math.max(page, 0), 0);
        pagerLayout.setPageListener(holder);
    }

    /**
     * One channel row.
     */
    public class EpgViewHolder extends RecyclerView.ViewHolder implements AbstractPagerLLM.PageListener {

        public final RecyclerView programRow;
        final ImageView logoView;

        public EpgViewHolder(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.epg_row_logo_iv);
            programRow = (RecyclerView) itemView.findViewById(R.id.epg_row_programs_rv);
            programRow.setLayoutManager(new SinglePagingLinearLayoutManager(itemView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
        }

        @Override
        public void onPageSelected(int page) {
            // NO_POSITION means the holder is not bound to a row, so there is nothing to report.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || !(programRow.getAdapter() instanceof ProgramRowAdapter)) {
                return;
            }
            List<EpgChannelAsset> assets = ((ProgramRowAdapter) programRow.getAdapter()).getItems();
            if (page >= 0 && page < assets.size() && epgListener != null) {
                // The start time is multiplied by 1000 to give milliseconds, the same unit as
                // selectedTime.getMillis(); pages outside the list are ignored.
                epgListener.updateSelectedTime(position, assets.get(page).getStartTime() * 1000L);
            }
        }
    }
}
