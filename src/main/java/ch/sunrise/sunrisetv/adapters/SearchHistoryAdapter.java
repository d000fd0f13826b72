/*
 * Shows saved search texts in a recycler list and hands a tapped entry's text to an
 * OnHistoryClickListener. The adapter keeps the list it was given rather than a copy, and every
 * view holder receives the same listener when created.
 */
package ch.sunrise.sunrisetv.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;

import greendao.SearchHistoryItem;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> {

    private List<SearchHistoryItem> items;
    OnHistoryClickListener listener;

    public SearchHistoryAdapter(List<SearchHistoryItem> items, OnHistoryClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SearchHistoryViewHolder holder, int position) {
        SearchHistoryItem entry = items.get(position);
        String text = entry.getText();
        holder.textView.setText(text);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public SearchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_history, parent, false);
        return new SearchHistoryViewHolder(v, listener);
    }


    public static class SearchHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnHistoryClickListener clickListener;
        TextView textView;

        public SearchHistoryViewHolder(View itemView, OnHistoryClickListener listener) {
            super(itemView);
            clickListener = listener;
            textView = (TextView) itemView.findViewById(R.id.item_search_history_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The text is read back from the row's TextView, so the callback gets what
                // onBindViewHolder bound; with a null listener taps do nothing.
                TextView text = (TextView) v.findViewById(R.id.item_search_history_text);
                clickListener.onHistoryItemClicked(text.getText().toString());
            }
        }
    }

    public interface OnHistoryClickListener {
        void onHistoryItemClicked(String text);
    }
}
