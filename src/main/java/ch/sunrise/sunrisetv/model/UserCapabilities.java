/*
 * Holds per-user limits and retention times read by Gson. Each int field is bound to the JSON key
 * in its annotation, and a key that is absent leaves the field at 0. The fields whose names end in
 * Minutes count minutes. Setters store values without range checks, so negative or zero values
 * pass through unchanged.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

public class UserCapabilities {

    /**
     * The JSON key and the getter and setter names all use the nprv spelling, so they must change
     * together.
     */
    @SerializedName("nprvArchiveLimit")
    private int mNprvArchiveLimit;

    @SerializedName("pairingLimit")
    private int mPairingLimit;

    @SerializedName("catchupRetentionTimeMinutes")
    private int mCatchupRetentionTimeMinutes;

    @SerializedName("npvrRetentionTimeMinutes")
    private int mNpvrRetentionTimeMinutes;

    /**
     * Kept as an int of minutes, apart from the long counts in Quota.
     */
    @SerializedName("npvrQuotaMinutes")
    private int mNpvrQuotaMinutes;

    public int getCatchupRetentionTimeMinutes() {
        return mCatchupRetentionTimeMinutes;
    }

    public int getNprvArchiveLimit() {
        return mNprvArchiveLimit;
    }

    public int getNpvrQuotaMinutes() {
        return mNpvrQuotaMinutes;
    }

    public int getNpvrRetentionTimeMinutes() {
        return mNpvrRetentionTimeMinutes;
    }

    public int getPairingLimit() {
        return mPairingLimit;
    }

    public void setCatchupRetentionTimeMinutes(int catchupRetentionTimeMinutes) {
        mCatchupRetentionTimeMinutes = catchupRetentionTimeMinutes;
    }

    public void setNprvArchiveLimit(int nprvArchiveLimit) {
        mNprvArchiveLimit = nprvArchiveLimit;
    }

    public void setNpvrQuotaMinutes(int npvrQuotaMinutes) {
        mNpvrQuotaMinutes = npvrQuotaMinutes;
    }

    public void setNpvrRetentionTimeMinutes(int npvrRetentionTimeMinutes) {
        mNpvrRetentionTimeMinutes = npvrRetentionTimeMinutes;
    }

    public void setPairingLimit(int pairingLimit) {
        mPairingLimit = pairingLimit;
    }
}
