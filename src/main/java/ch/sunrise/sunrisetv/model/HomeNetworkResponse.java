package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import de.obvovan.lib.backend.response.ResponseBase;

/**
 * This response represents a true or false value regarding the caller is within the home network.
 */
public class HomeNetworkResponse extends ResponseBase {

    /**
     * A missing homeNetwork key leaves this false, so absence reads as outside the home network.
     */
    @SerializedName("homeNetwork")
    private boolean mIsHomeNetwork;

    public boolean isHomeNetwork() {
        return mIsHomeNetwork;
    }
}
