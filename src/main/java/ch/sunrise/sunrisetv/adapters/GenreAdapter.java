/*
 * Base RecyclerView adapter for a list of genre toggles. Each row is a CheckedTextView labelled
 * from the genre key, checked when the key is in selectedKeys, and tagged with the key so the
 * shared click listener can tell which genre was tapped. Subclasses change the layout or add row
 * types, and rows of view type 0 are the genre rows.
 */
package ch.sunrise.sunrisetv.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.Genre;
import ch.sunrise.sunrisetv.prefs.TvContentHelper;

import java.util.List;
import java.util.Set;

public abstract class GenreAdapter extends RecyclerView.Adapter {

    protected List<Genre> genres;
    /**
     * Kept by reference, so changes the owner makes to the set show on the next bind.
     */
    protected Set<String> selectedKeys;
    protected View.OnClickListener clickListener;

    public GenreAdapter(List<Genre> genres, Set<String> selectedKeys) {
        this.genres = genres;
        this.selectedKeys = selectedKeys;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comeback_tv_discover_btn, parent, false);
        GenreHolder holder = new GenreHolder(view);
        // Set here and again on each bind, so a listener assigned after creation reaches rows once
        // they are rebound.
        holder.checkedText.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Other view types belong to subclasses and are skipped here.
        if (holder.getItemViewType() == 0) {
            String key = genres.get(position).getKey();
            GenreHolder genreHolder = (GenreHolder) holder;
            genreHolder.checkedText.setText(TvContentHelper.getGenreLabelRes(key));
            genreHolder.checkedText.setChecked(selectedKeys.contains(key));
            // The click listener reads this tag to know which genre was tapped.
            genreHolder.checkedText.setTag(key);
            genreHolder.checkedText.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public static class GenreHolder extends RecyclerView.ViewHolder {

        CheckedTextView checkedText;

        public GenreHolder(View itemView) {
            super(itemView);
            checkedText = (CheckedTextView) itemView;
        }
    }
}
