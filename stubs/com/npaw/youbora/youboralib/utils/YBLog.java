// Stand-in for the log of NPAW's Youbora analytics library (not served): keeps the debug level the app sets and
// writes to android.util.Log at or below it.
package com.npaw.youbora.youboralib.utils;

import android.util.Log;

public final class YBLog {

    private static final String TAG = "Youbora";
    private static volatile int debugLevel = 1;

    private YBLog() {
    }

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    public static int getDebugLevel() {
        return debugLevel;
    }

    static void log(int level, String message) {
        if (level <= debugLevel) {
            Log.d(TAG, message);
        }
    }
}
