/*
 * Shows genres as icon buttons, where each row has a checkable frame with an icon and a label
 * chosen from the genre key. Selected genres use the white icon variant from iconFor, and the
 * others use the plain one. A tap on the frame, or on the label, which is forwarded to the frame,
 * redraws the icon for the flipped state and passes the frame, whose tag holds the genre key, to
 * GenreAdapter's click listener.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.Genre;
import ch.sunrise.sunrisetv.prefs.TvContentHelper;
import ch.sunrise.sunrisetv.views.CheckableFrameLayout;

import java.util.List;
import java.util.Set;

public class GenreButtonAdapter extends GenreAdapter {

    /**
     * Used to load drawables in iconFor.
     */
    private final Context context;

    public GenreButtonAdapter(List<Genre> genres, Set<String> selectedKeys, Context context) {
        super(genres, selectedKeys);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_agent_genre_btn, parent, false);
        GenreButtonHolder holder = new GenreButtonHolder(view);
        // A label click becomes a click on the frame, so both run the same handler.
        holder.label.setOnClickListener(v -> holder.checkableFrame.performClick());
        return holder;
    }

    /**
     * Draws the icon for the opposite of the frame's current checked state; the frame's checked
     * state and selectedKeys are not changed here, which is left to clickListener.
     */
    private void onCheckedClick(View v, GenreButtonHolder holder) {
        final Checkable checkable = (Checkable)v;
        final String genre = (String)v.getTag();
        holder.icon.setImageDrawable(iconFor(genre, !checkable.isChecked()));
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            String key = genres.get(position).getKey();
            boolean selected = selectedKeys.contains(key);
            final GenreButtonHolder genreHolder = (GenreButtonHolder)holder;
            genreHolder.icon.setImageDrawable(iconFor(key, selected));
            genreHolder.checkableFrame.setChecked(selected);
            genreHolder.checkableFrame.setTag(key);
            // Set on every bind so that the lambda captures the holder currently showing this
            // genre.
            genreHolder.checkableFrame.setOnClickListener(v -> onCheckedClick(v, genreHolder));
            final int resource = TvContentHelper.getGenreLabelRes(key);
            // When the helper returns -1 there is no label resource, and the label keeps its
            // current text.
            if (resource != -1) {
                genreHolder.label.setText(resource);
            }
        }
    }

    /**
     * Maps a genre key to its icon, using the white variant when selected; for example, news with
     * selected true gives ic_tv_news_white. A key not listed leaves resource at 0, which yields
     * null and clears the icon.
     */
    private Drawable iconFor(String key, boolean selected) {
        int resource = 0;
        switch (key) {
            case "biography":
                resource = selected ? R.drawable.ic_tv_biography_white : R.drawable.ic_tv_biography;
                break;
            case "drama":
                resource = selected ? R.drawable.ic_tv_drama_white : R.drawable.ic_tv_drama;
                break;
            case "news":
                resource = selected ? R.drawable.ic_tv_news_white : R.drawable.ic_tv_news;
                break;
            case "crime":
                resource = selected ? R.drawable.ic_tv_crime_white : R.drawable.ic_tv_crime;
                break;
            case "sport":
                resource = selected ? R.drawable.ic_tv_sport_white : R.drawable.ic_tv_sport;
                break;
            case "entertainment_n_music":
                resource = selected ? R.drawable.ic_tv_music_unterhaltung_white : R.drawable.ic_tv_music_unterhaltung;
                break;
            case "kids":
                resource = selected ? R.drawable.ic_tv_kids_white : R.drawable.ic_tv_kids;
                break;
            case "horror":
                resource = selected ? R.drawable.ic_tv_horror_white : R.drawable.ic_tv_horror;
                break;
            case "comedy":
                resource = selected ? R.drawable.ic_tv_comedy_white : R.drawable.ic_tv_comedy;
                break;
            case "scifi_n_fantasy":
                resource = selected ? R.drawable.ic_tv_fantasy_white : R.drawable.ic_tv_fantasy;
                break;
            case "documentary":
                resource = selected ? R.drawable.ic_tv_documentary_white : R.drawable.ic_tv_documentary;
                break;
            case "adult":
                resource = selected ? R.drawable.ic_tv_erotik_white : R.drawable.ic_tv_erotik;
                break;
            case "arthouse":
                resource = selected ? R.drawable.ic_tv_classic_arthouse_white : R.drawable.ic_tv_classic_arthouse;
                break;
            case "action_n_thriller":
                resource = selected ? R.drawable.ic_tv_action_white : R.drawable.ic_tv_action;
                break;
        }

        return resource == 0 ? null : ContextCompat.getDrawable(context, resource);
    }

    /**
     * Each field is resolved once from the inflated row.
     */
    public static class GenreButtonHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final CheckedTextView label;
        final CheckableFrameLayout checkableFrame;

        public GenreButtonHolder(View itemView) {
            super(itemView);
            checkableFrame = itemView.findViewById(R.id.agent_genre_fl);
            icon = itemView.findViewById(R.id.agent_genre_btn_iv);
            label = itemView.findViewById(R.id.agent_genre_btn_tv);
        }
    }
}
