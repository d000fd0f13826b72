/*
 * Carries the error code and message that Gson reads from a status object's "errorCode" and
 * "errorMessage" keys, exposed through two read-only getters.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.enums.AppBrokerErrorCode;

@SuppressWarnings("unused")
public class AppBrokerMetaStatus {

    /**
     * Decoded by Gson into the AppBrokerErrorCode enum rather than kept as raw text.
     */
    @SerializedName("errorCode")
    private AppBrokerErrorCode mAbErrorCode;

    @SerializedName("errorMessage")
    private String mAbErrorMessage;

    public String getABErrorMessage() {
        return mAbErrorMessage;
    }

    public AppBrokerErrorCode getAbErrorCode() {
        return mAbErrorCode;
    }

}
