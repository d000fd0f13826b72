// Stand-in for Play services common's com.google.android.gms.common.GoogleApiAvailability (not served): the
// stand-ins in stubs/ are this machine's Play services, so they are always available (ConnectionResult.SUCCESS = 0).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Always 0 (SUCCESS) in this stub; the real method checks the device's Play services.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
