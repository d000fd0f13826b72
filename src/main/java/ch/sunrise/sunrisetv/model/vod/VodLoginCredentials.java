package ch.sunrise.sunrisetv.model.vod;

import b.b.c.y.c_2;

public class VodLoginCredentials {

    @c_2("householdId")
    private String mHouseholdId;

    @c_2("purchasePin")
    private String mPurchasePin;

    @c_2("purchaseLimit")
    private int mPurchaseLimit;

    @c_2("ageRating")
    private Integer mAgeRating;

    @c_2("adultPin")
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
