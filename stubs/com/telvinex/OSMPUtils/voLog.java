// Stand-in for the logger of the TelviNex (VisualOn OSMP+ style) player SDK, whose engine is native and not
// shipped: printf-style logging to android.util.Log.
package com.telvinex.OSMPUtils;

import android.util.Log;

public final class voLog {

    private static volatile boolean printLog = true;

    private voLog() {
    }

    public static boolean enablePrintLog() {
        return printLog;
    }

    public static void setPrintLog(boolean enable) {
        printLog = enable;
    }

    private static String format(String fmt, Object... args) {
        if (fmt == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }

    public static void v(String tag, String fmt, Object... args) {
        Log.v(tag, format(fmt, args));
    }

    public static void d(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void i(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void w(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void e(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }
}
