/*
 * Static helpers for TV content views. They build ten-item placeholder lists of empty broadcasts
 * or error-marked recommendations, derive an EPG cell width from a program's duration, look up a
 * string resource for a genre key and name a language in that language itself.
 */
package ch.sunrise.sunrisetv.prefs;

import android.content.res.Resources;
import android.support.v4.util.ArrayMap;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.Broadcast;
import ch.sunrise.sunrisetv.model.TeaserItem;
import ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset;
import ch.sunrise.sunrisetv.model.thinkanalytics.Recommendation;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Helper methods for TV content placeholders, genre labels and language names.
 */
public class TvContentHelper {

    /**
     * Maps backend genre keys to string resources. It is filled once in the static block and only
     * read afterwards.
     */
    private static ArrayMap<String, Integer> genreLabels = new ArrayMap<>();

    static {
        genreLabels.put("action_n_thriller", R.string.genre_action_n_thriller);
        genreLabels.put("adult", R.string.genre_adult);
        genreLabels.put("arthouse", R.string.genre_arthouse);
        genreLabels.put("biography", R.string.genre_biography);
        genreLabels.put("comedy", R.string.genre_comedy);
        genreLabels.put("crime", R.string.genre_crime);
        genreLabels.put("documentary", R.string.genre_documentary);
        genreLabels.put("drama", R.string.genre_drama);
        genreLabels.put("entertainment_n_music", R.string.genre_entertainment_n_music);
        genreLabels.put("horror", R.string.genre_horror);
        genreLabels.put("kids", R.string.genre_kids);
        genreLabels.put("scifi_n_fantasy", R.string.genre_scifi_n_fantasy);
        genreLabels.put("news", R.string.genre_news);
        genreLabels.put("sport", R.string.genre_sport);
        genreLabels.put("filler", R.string.genre_filler);
    }

    public static ArrayList<TeaserItem> createPlaceholderBroadcasts() {
        ArrayList<TeaserItem> broadcasts = new ArrayList<>();
        // Each call returns ten new, empty Broadcast instances.
        for (int i = 0; i < 10; i++) {
            broadcasts.add(new Broadcast());
        }
        return broadcasts;
    }

    public static ArrayList<TeaserItem> createPlaceholderRecommendations() {
        ArrayList<TeaserItem> broadcasts = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Recommendation recommendation = new Recommendation();
            // Every placeholder is marked with the ERROR content source.
            recommendation.setContentSourceId(Recommendation.ContentSourceId.ERROR);
            broadcasts.add(recommendation);
        }
        return broadcasts;
    }

    public static int durationToWidth(EpgChannelAsset asset, Resources resources) {
        float epgRowWidthPerHour = resources.getDimensionPixelSize(R.dimen.epg_time_item_width);
        // The duration is divided by 60 against a per-hour width, using float to avoid integer
        // division. For example, a duration of 90 with a 200-pixel hour width gives round(1.5 ×
        // 200) = 300.
        return Math.round(asset.getDuration() / 60f * epgRowWidthPerHour);
    }

    public static int getGenreLabelRes(String key) {
        // Keys not in the map, including keys that differ only in case, fall back to the filler
        // label.
        if (genreLabels.containsKey(key)) {
            return genreLabels.get(key);
        }
        else {
            return genreLabels.get("filler");
        }
    }

    public static String formatLanguageName(String languageCode) {
        Locale locale = new Locale(languageCode);
        // The name is given in the language itself; for example, "fr" gives "français", which
        // becomes "Français". The first character is upper-cased with German rules, and
        // substring(0, 1) needs a non-empty name.
        String languageName = locale.getDisplayLanguage(locale);
        return languageName.substring(0, 1).toUpperCase(Locale.GERMANY) + languageName.substring(1);
    }

}
