/*
 * Error body parsed by Gson: an AppBrokerErrorCode from the errorCode key and a message from
 * errorMessage. It overrides ResponseBase's message getter and setter, so both read and write this
 * class's own mErrorMessage field.
 */
package ch.sunrise.sunrisetv.model.thinkanalytics;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.enums.AppBrokerErrorCode;

import de.obvovan.lib.backend.response.ResponseBase;

public class AppBrokerError extends ResponseBase {

    @SerializedName("errorCode")
    private AppBrokerErrorCode mABErrorCode;

    @SerializedName("errorMessage")
    private String mErrorMessage;

    public AppBrokerErrorCode getABErrorCode() {

        return mABErrorCode;
    }

    @Override
    public String getErrorMessage() {

        return mErrorMessage;
    }

    public void setABErrorCode(AppBrokerErrorCode aBErrorCode) {

        mABErrorCode = aBErrorCode;
    }

    @Override
    public void setErrorMessage(String errorMessage) {

        mErrorMessage = errorMessage;
    }
}
