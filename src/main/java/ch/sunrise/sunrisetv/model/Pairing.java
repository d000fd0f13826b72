/*
 * Gson response holding a token, a MAC address string, the list of SetTopBox entries, subscription
 * info, VOD login credentials and the isArubaBoxClient flag. Every value is read-only through a
 * getter. Objects and lists absent from the JSON stay null, and the flag stays false.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.vod.VodLoginCredentials;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.List;

/**
 * This object is used to contain information about a pairing.
 */
public class Pairing extends ResponseBase {
    @SerializedName("token")
    private String mToken;

    @SerializedName("macAddress")
    private String mMacAddress;

    @SerializedName("setTopBoxList")
    private List<SetTopBox> mSetTopBoxes;

    @SerializedName("subscriptionInfo")
    private SubscriptionInfo mSubscriptionInfo;

    @SerializedName("isArubaBoxClient")
    private boolean mIsArubaBoxClient;

    @SerializedName("vodLoginCredentials")
    private VodLoginCredentials mVodLoginCredentials;

    public String getMacAddress() {
        return mMacAddress;
    }

    public List<SetTopBox> getSetTopBoxes() {
        return mSetTopBoxes;
    }

    public SubscriptionInfo getSubscriptionInfo() {
        return mSubscriptionInfo;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isArubaBoxClient() {
        return mIsArubaBoxClient;
    }

    public VodLoginCredentials getVodLoginCredentials() {
        return mVodLoginCredentials;
    }
}
