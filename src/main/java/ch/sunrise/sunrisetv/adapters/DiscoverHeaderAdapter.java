/*
 * Places a header row with a time radio group in front of the genre buttons of GenreAdapter.
 * Position 0 has view type 1 and shows the header; each later position is a genre row, passed to
 * the parent shifted down by one, so adapter position 3 binds genre 2. The header's checked button
 * follows the stored time filter, and its changes go to the listener that was set before the
 * header was created.
 */
package ch.sunrise.sunrisetv.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.Genre;
import ch.sunrise.sunrisetv.views.agent.AgentView;

import java.util.List;
import java.util.Set;

public class DiscoverHeaderAdapter extends GenreAdapter {

    /**
     * Attached only when the header holder is created, so it has to be set before the list first
     * lays out.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener;
    /**
     * With UNDEFINED the radio group is left as the layout defines it.
     */
    private AgentView.TimeMode timeFilter = AgentView.TimeMode.UNDEFINED;

    public DiscoverHeaderAdapter(List<Genre> genres, Set<String> selectedKeys) {
        super(genres, selectedKeys);
    }

    public void setCheckedListener(RadioGroup.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comeback_tv_discover_phone_header, parent, false);
                HeaderHolder holder = new HeaderHolder(view);
                holder.timeGroup.setOnCheckedChangeListener(checkedListener);
                return holder;
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header at position 0.
        return super.getItemCount() + 1;
    }

    public void setTimeFilter(AgentView.TimeMode timeMode) {
        this.timeFilter = timeMode;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                HeaderHolder headerHolder =  (HeaderHolder) holder;
                // Only LESS and MUCH check a button; any other mode leaves the group's current
                // check alone.
                switch (timeFilter) {
                    case LESS:
                        headerHolder.timeGroup.check(R.id.comeback_tv_discover_less_time_rb);
                        break;
                    case MUCH:
                        headerHolder.timeGroup.check(R.id.comeback_tv_discover_much_time_rb);
                        break;
                }
                break;
            case 0:
                // Steps past the header so the parent indexes genres from 0.
                super.onBindViewHolder(holder, position - 1);
                break;
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {

        RadioGroup timeGroup;

        public HeaderHolder(View itemView) {
            super(itemView);
            this.timeGroup = itemView.findViewById(R.id.comeback_tv_selection_header_time_group);
        }
    }
}
