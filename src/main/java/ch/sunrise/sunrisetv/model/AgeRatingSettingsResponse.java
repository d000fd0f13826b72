/*
 * Holds the age ratings that Gson reads from a settings response; only the catch-up rating has a
 * getter, returned as a nullable Integer.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import de.obvovan.lib.backend.response.ResponseBase;

public class AgeRatingSettingsResponse extends ResponseBase {

    /**
     * Integer rather than int, so a missing key stays null instead of reading as zero.
     */
    @SerializedName("vodAgeRating")
    private Integer mVodAgeRating;

    @SerializedName("catchupAgeRating")
    private Integer mCatchupAgeRating;

    public Integer getCatchupAgeRating() {
        return mCatchupAgeRating;
    }
}
