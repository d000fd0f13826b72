/*
 * Gson maps the response's "updated" flag here; a missing key leaves the primitive false, so
 * absent and false look the same.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import de.obvovan.lib.backend.response.ResponseBase;

public class AgeRatingUpdateResponse extends ResponseBase {

    @SerializedName("updated")
    private boolean mUpdated;

    public boolean isUpdated() {
        return mUpdated;
    }
}
