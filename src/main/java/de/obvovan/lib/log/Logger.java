/*
 * Writes messages to android.util.Log under one shared tag. Debug, verbose, warn and info calls
 * are filtered by Log.isLoggable for that tag, while error calls are written unconditionally.
 */
package de.obvovan.lib.log;

import android.util.Log;

public final class Logger {

    /**
     * The tag is public and not final, so reassigning it changes the tag used by every later log
     * call and loggability check.
     */
    public static String TAG = "CELL";

    // ******************* debug ******************* //

    public static boolean isDebugEnabled() {
        // isLoggable defaults to INFO, so debug and verbose output stays off unless the tag's
        // level is lowered through a log.tag system property.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String message) {
        if (isDebugEnabled()) {
            Log.d(TAG, message);
        }
    }

    // ******************* verbose ******************* //

    public static boolean isVerboseEnabled() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    public static void verbose(String message) {
        if (isVerboseEnabled()) {
            Log.v(TAG, message);
        }
    }

    // ******************* warning ******************* //

    public static boolean isWarnEnabled() {
        return Log.isLoggable(TAG, Log.WARN);
    }

    public static void warn(String message) {
        if (isWarnEnabled()) {
            Log.w(TAG, message);
        }
    }

    public static void warn(String message, Throwable throwable) {
        if (isWarnEnabled()) {
            Log.w(TAG, message, throwable);
        }
    }

    // ******************* info ******************* //

    public static boolean isInfoEnabled() {
        return Log.isLoggable(TAG, Log.INFO);
    }

    public static void info(String message) {
        if (isInfoEnabled()) {
            Log.i(TAG, message);
        }
    }

    // ******************* error ******************* //

    public static void error(String message, Throwable throwable) {
        // There is no isLoggable check here, so errors are always passed to Log.e.
        Log.e(TAG, message, throwable);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

}
