/*
 * Backend error parsed by Gson into six read-only strings: detail, method, status, title, type and
 * uri. Any field missing from the JSON stays null. The status is kept as text, not as a number.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

/**
 * This response holds information about an error which occurred on the backend.
 */
public class ErrorResponse {

    @SerializedName("detail")
    private String mDetail;

    @SerializedName("method")
    private String mMethod;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("type")
    private String mType;

    @SerializedName("uri")
    private String mUri;

    public String getDetail() {
        return mDetail;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    public String getUri() {
        return mUri;
    }
}
