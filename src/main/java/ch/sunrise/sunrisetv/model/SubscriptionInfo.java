/*
 * Bundles the subscription data returned as one response. It combines user configuration, user
 * capabilities, remote pairing settings, VOD login credentials and the isArubaBoxClient flag. Each
 * part maps to its own JSON key, so callers reach the nested models through the getters. The
 * single constructor takes all five values and assigns each one directly to its field.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.vod.VodLoginCredentials;

import de.obvovan.lib.backend.response.ResponseBase;

public class SubscriptionInfo extends ResponseBase {

    @SerializedName("userConfiguration")
    private UserConfiguration mUserConfiguration;

    @SerializedName("userCapabilities")
    private UserCapabilities mUserCapabilities;

    @SerializedName("remotePairing")
    private RemotePairing mRemotePairing;

    @SerializedName("vodLoginCredentials")
    private VodLoginCredentials mVodLoginCredentials;

    /**
     * A primitive boolean, so it reads false when the key is missing rather than null.
     */
    @SerializedName("isArubaBoxClient")
    private boolean mIsArubaBoxClient;

    public SubscriptionInfo(RemotePairing remotePairing, UserConfiguration userConfiguration,
            UserCapabilities userCapabilities, VodLoginCredentials vodLoginCredentials,
            boolean isArubaBoxClient) {
        // Runs the ResponseBase constructor before the fields below are set.
        super();
        mRemotePairing = remotePairing;
        mUserConfiguration = userConfiguration;
        mUserCapabilities = userCapabilities;
        mVodLoginCredentials = vodLoginCredentials;
        mIsArubaBoxClient = isArubaBoxClient;
    }

    public RemotePairing getRemotePairing() {
        return mRemotePairing;
    }

    public UserCapabilities getUserCapabilities() {
        return mUserCapabilities;
    }

    public UserConfiguration getUserConfiguration() {
        return mUserConfiguration;
    }

    public VodLoginCredentials getVodLoginCredentials() {
        return mVodLoginCredentials;
    }

    public boolean isArubaBoxClient() {
        return mIsArubaBoxClient;
    }
}
