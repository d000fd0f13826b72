package de.obvovan.lib.backend.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Helper methods for the state of the device's network connection.
 * <p>
 * Network type codes: 0 no connection, 1 cellular, 2 Wi-Fi (WLAN), 3 any other connection (e.g. ethernet).
 */
public final class NetworkUtil {

    /**
     * Codes are bytes matching the class description; getConnectionType widens them to int.
     */
    private static final byte TYPE_NONE = 0;
    private static final byte TYPE_MOBILE = 1;
    private static final byte TYPE_WLAN = 2;
    private static final byte TYPE_OTHER = 3;

    private NetworkUtil() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // A null context or a missing connectivity service counts as no network: every check then
        // returns false and the type is 0.
        if (context == null) {
            return null;
        }
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    /**
     * @return whether there is an active network that is connected or connecting
     */
    public static boolean isOnline(Context context) {
        final NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * @return whether there is an active network that is available
     */
    public static boolean isNetworkAvailable(Context context) {
        final NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    /**
     * @return whether the active network is connected
     */
    public static boolean isConnected(Context context) {
        final NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return network type code of the active connection, see class description
     */
    public static byte getNetworkType(Context context) {
        final NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is only connecting counts as none here, while isOnline counts it as
        // online.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WLAN;
            case ConnectivityManager.TYPE_MOBILE:
            // DUN and WiMAX count as cellular; every other type, e.g. ethernet, is "other".
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_WIMAX:
                return TYPE_MOBILE;
            default:
                return TYPE_OTHER;
        }
    }

    /**
     * @return network type code of the active connection as int, see class description
     */
    public static int getConnectionType(Context context) {
        return getNetworkType(context);
    }

    /**
     * User agent for backend requests: the app's agent (if given) followed by the
     * package/version of the app and the device.
     *
     * @param context any context
     * @param appUserAgent optional user agent of the client app
     * @return user agent string
     */
    public static String buildUserAgent(Context context, String appUserAgent) {
        final StringBuilder agent = new StringBuilder();
        // A null or empty app agent is skipped so the result never starts with a space. Without
        // it, the result looks like "com.example.app/<version> (Linux; Android 7.0; <model>)".
        if (appUserAgent != null && appUserAgent.length() > 0) {
            agent.append(appUserAgent).append(' ');
        }
        if (context != null) {
            agent.append(context.getPackageName()).append('/').append(StreamUtils.getAppVersion(context)).append(' ');
        }
        agent.append("(Linux; Android ").append(Build.VERSION.RELEASE).append("; ").append(Build.MODEL).append(')');
        return agent.toString();
    }
}
