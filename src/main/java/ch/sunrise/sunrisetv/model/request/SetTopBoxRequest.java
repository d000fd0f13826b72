/*
 * Holds a set-top box's MAC address and name for Gson to turn into JSON or read from it. The
 * annotations map the fields to the keys macAddress and name, whatever the Java fields are called.
 */
package ch.sunrise.sunrisetv.model.request;

import com.google.gson.annotations.SerializedName;

public class SetTopBoxRequest {

    @SerializedName("macAddress")
    private String mMacAddress;

    @SerializedName("name")
    private String mName;

    public SetTopBoxRequest(String macAddress, String name) {

        mMacAddress = macAddress;
        mName = name;
    }

    public String getMacAddress() {

        return mMacAddress;
    }

    public void setMacAddress(String macAddress) {

        mMacAddress = macAddress;
    }

    public String getName() {

        return mName;
    }

    public void setName(String name) {

        mName = name;
    }
}
