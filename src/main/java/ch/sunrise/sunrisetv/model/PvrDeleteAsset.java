/*
 * Gson result with one deleted flag, which is false when the JSON leaves it out.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

public class PvrDeleteAsset {

    @SerializedName("deleted")
    private boolean mDeleted;

    public boolean isDeleted() {
        return mDeleted;
    }
}
