/*
 * Gson response whose valid flag, read through isValid, is false when the backend says so or when
 * the field is missing.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import de.obvovan.lib.backend.response.ResponseBase;

public class PinCodeValidationResponse extends ResponseBase {

    @SerializedName("valid")
    private boolean mValid;

    @SerializedName("validatedCode")
    private String mValidatedCode;

    public boolean isValid() {
        return mValid;
    }
}
