/*
 * Filled by Gson with a genre key and two lists of synonym strings, one for EPG data and one for
 * VOD data. Fields absent from the JSON stay null.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class is a value object. It holds information about one of our predefined genres
 * and its synonyms bundled as mKey.
 */
public class Genre {

    /**
     * Known key values to compare getKey() against with equals. This class never checks that a
     * parsed key is one of them.
     */
    public static final String DRAMA = "drama";
    public static final String ADULT = "adult";
    public static final String ACTION = "action_n_thriller";
    public static final String ENTERTAINMENT = "entertainment_n_music";
    public static final String SCI_FI = "scifi_n_fantasy";
    public static final String COMEDY = "comedy";
    public static final String CRIME = "crime";
    public static final String SPORT = "sport";
    public static final String DOCUMENTARY = "documentary";
    public static final String HORROR = "horror";
    public static final String KIDS = "kids";
    public static final String ARTHOUSE = "arthouse";
    public static final String BIOGRAPHY = "biography";
    public static final String NEWS = "news";
    public static final String FILLER = "filler";

    @SerializedName("key")
    private String mKey;

    @SerializedName("synonymsEpg")
    private List<String> mSynonymsEpg;

    @SerializedName("synonymsVod")
    private List<String> mSynonymsVod;

    public String getKey() {
        return mKey;
    }

    public List<String> getSynonymsEpg() {
        return mSynonymsEpg;
    }

    public List<String> getSynonymsVod() {
        return mSynonymsVod;
    }
}
