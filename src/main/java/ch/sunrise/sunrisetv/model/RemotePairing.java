/*
 * Holds remote pairing settings read by Gson: a BOSH URL, a device MAC, and an XMPP domain, user
 * and password. Each field is bound to the JSON key in its annotation. Renaming a Java field does
 * not affect parsing, but changing an annotation string does. Setters store values as given,
 * without checks.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

public class RemotePairing {

    @SerializedName("boshUrl")
    private String mBoshUrl;

    @SerializedName("deviceMac")
    private String mDeviceMac;

    @SerializedName("xmppDomain")
    private String mXmppDomain;

    /**
     * The password is kept as a plain String and returned unchanged by getXmppPassword.
     */
    @SerializedName("xmppPassword")
    private String mXmppPassword;

    @SerializedName("xmppUser")
    private String mXmppUser;

    public String getBoshUrl() {
        return mBoshUrl;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public String getXmppDomain() {
        return mXmppDomain;
    }

    public String getXmppPassword() {
        return mXmppPassword;
    }

    public String getXmppUser() {
        return mXmppUser;
    }

    public void setBoshUrl(String boshUrl) {
        mBoshUrl = boshUrl;
    }

    public void setDeviceMac(String deviceMac) {
        mDeviceMac = deviceMac;
    }

    public void setXmppDomain(String xmppDomain) {
        mXmppDomain = xmppDomain;
    }

    public void setXmppPassword(String xmppPassword) {
        mXmppPassword = xmppPassword;
    }

    public void setXmppUser(String xmppUser) {
        mXmppUser = xmppUser;
    }
}
