/*
 * Immutable carrier for a household's video-on-demand purchase PIN, purchase limit, age rating and
 * adult PIN. It is built once through the constructor and serialized by Gson under the JSON keys
 * in the annotations, with getters but no setters.
 */
package ch.sunrise.sunrisetv.model.vod;

import com.google.gson.annotations.SerializedName;

public class VodLoginCredentials {

    @SerializedName("householdId")
    private String mHouseholdId;

    @SerializedName("purchasePin")
    private String mPurchasePin;

    @SerializedName("purchaseLimit")
    private int mPurchaseLimit;

    /**
     * Boxed so it can be null. With Gson's default settings a null value is left out of the JSON,
     * whereas the primitive purchase limit is always written, even when it is zero.
     */
    @SerializedName("ageRating")
    private Integer mAgeRating;

    @SerializedName("adultPin")
    private String mAdultPin;

    public VodLoginCredentials(String householdId, String purchasePin, int purchaseLimit, Integer ageRating, String adultPin) {
        mHouseholdId = householdId;
        mPurchasePin = purchasePin;
        mPurchaseLimit = purchaseLimit;
        mAgeRating = ageRating;
        mAdultPin = adultPin;
    }

    public String getAdultPin() {
        return mAdultPin;
    }

    public Integer getAgeRating() {
        return mAgeRating;
    }

    public String getHouseholdId() {
        return mHouseholdId;
    }

    public int getPurchaseLimit() {
        return mPurchaseLimit;
    }

    public String getPurchasePin() {
        return mPurchasePin;
    }
}
