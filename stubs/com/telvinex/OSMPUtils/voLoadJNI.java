// Stand-in for the native-library loader of the TelviNex player SDK. The SDK's engine library (voOSPlayer) is
// not shipped, so nothing is loaded: both calls report false and the stand-in player works without JNI.
package com.telvinex.OSMPUtils;

public final class voLoadJNI {

    private voLoadJNI() {
    }

    /** Loads the one engine library found in the folder, if any. Stand-in: there is none. */
    public static boolean loadOneLibInPath(String libPath) {
        return false;
    }

    /** Loads lib{name}.so from the folder. Stand-in: the engine library is not shipped. */
    public static boolean loadProductLib(String libPath, String libName) {
        return false;
    }
}
