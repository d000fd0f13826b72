/*
 * Read-only presence record filled only by Gson, as it has no setters.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

public class SetTopBoxPresence {

    @SerializedName("ip")
    private String mIP;

    /**
     * The MAC address is read from the JSON key name, not macAddress.
     */
    @SerializedName("name")
    private String mMacAddress;

    @SerializedName("type")
    private String mType;

    @SerializedName("recordingHost")
    private boolean mRecordingHost;

    public String getIP() {
        return mIP;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getType() {
        return mType;
    }

    public boolean isRecordingHost() {
        return mRecordingHost;
    }
}
