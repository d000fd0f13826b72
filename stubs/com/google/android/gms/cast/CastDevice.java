// Stand-in for the Cast SDK's com.google.android.gms.cast.CastDevice (not served): the device a Cast session is
// connected to, known by its friendly name (the receiver the user picks in the route chooser).
package com.google.android.gms.cast;

public class CastDevice {
    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public String toString() {
        return "\"" + friendlyName + "\"";
    }
}
