/*
 * Models a set-top box identified by its MAC address, with a name and an online flag. Gson parses
 * it from JSON as a ResponseBase. The online flag has no JSON key annotation, and callers set it
 * through setIsOnline or the three-argument constructor. Identity depends on the MAC alone: equals
 * and hashCode both ignore letter case, so boxes work as set members and map keys whatever their
 * name or online state.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import de.obvovan.lib.backend.response.ResponseBase;

public class SetTopBox extends ResponseBase {
    public static final String EMPTY_BOX_MAC = "empty_box_mac";

    private static final String SERIALIZED_NAME_MAC_ADRESS = "macAddress";
    private static final String SERIALIZED_NAME_NAME = "name";
    @SerializedName(SERIALIZED_NAME_MAC_ADRESS)
    private String mMacAddress;

    @SerializedName(SERIALIZED_NAME_NAME)
    private String mName;

    private boolean mIsOnline;

    public SetTopBox() {

    }

    /**
     * mIsOnline stays false here; only the three-argument constructor or setIsOnline sets it.
     */
    public SetTopBox(String macAddress, String name) {
        super();
        mMacAddress = macAddress;
        mName = name;
    }

    public SetTopBox(String macAddress, String name, boolean isOnline) {
        this(macAddress, name);
        mIsOnline = isOnline;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getName() {
        return mName;
    }

    public boolean isOnline() {
        return mIsOnline;
    }

    /**
     * Sets the online status of the box.
     *
     * @param isOnline whether the box is online or not
     */
    public void setIsOnline(boolean isOnline) {
        mIsOnline = isOnline;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Two boxes are equal when their MAC strings match ignoring case, so "AA:BB" equals "aa:bb"
     * even if their names or online flags differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SetTopBox)) {
            return false;
        }

        SetTopBox that = (SetTopBox) obj;

        // now we know we are dealing with another SetTopBox object
        return that.getMacAddress().equalsIgnoreCase(getMacAddress());
    }

    /**
     * The MAC is lower-cased before hashing so that boxes equal under equalsIgnoreCase get the
     * same hash; "AA:BB" and "aa:bb" both give 17 * 31 plus the hash of "aa:bb".
     */
    @Override
    public int hashCode() {
        return 17 * 31 + getMacAddress().toLowerCase().hashCode();
    }
}
