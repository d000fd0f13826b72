/*
 * Gson model of a filter holding a duration plus lists of language and genre strings. It has only
 * getters, so its values come from parsed JSON, and each list is null when its key is absent.
 */
package ch.sunrise.sunrisetv.model.thinkanalytics;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryFilter {

    @SerializedName("duration")
    private int mDuration;

    @SerializedName("languages")
    private List<String> mLanguages;

    @SerializedName("uiGenres")
    private List<String> mUiGenres;

    public int getDuration() {

        return mDuration;
    }

    public List<String> getLanguages() {

        return mLanguages;
    }

    public List<String> getUiGenres() {

        return mUiGenres;
    }
}
