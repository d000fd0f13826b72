/*
 * Provides static helpers that read the host app's version name and that drain an InputStream into
 * a String. The readStream overloads all chain to the three-argument form, which defaults to UTF-8
 * and an 8192-character buffer.
 */
package de.obvovan.lib.backend.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.obvovan.lib.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Helper methods for I/O streams
 */
public class StreamUtils {

    /**
     * Returns "0.0" when context is null or the package lookup throws.
     */
    public static String getAppVersion(Context context) {
        String version = "0.0";
        try {
            if (context != null) {
                PackageInfo pi = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (pi != null) {
                    version = pi.versionName;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Package name not found in order to query app version", e);
        }
        return version;
    }

    public static String readStream(InputStream is) {
        return readStream(is, "utf-8");
    }

    public static String readStream(InputStream is, String charset) {
        return readStream(is, charset, 8192);
    }

    /**
     * Lines are rejoined with "\n", so "\r\n" endings become "\n". The stream is closed in every
     * case, and null is returned if reading fails.
     */
    public static String readStream(InputStream is, String charset, int bufSize) {
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            BufferedReader reader;
            try {
                reader = new BufferedReader(new InputStreamReader(is, charset), bufSize);
            } catch (UnsupportedEncodingException e) {
                reader = new BufferedReader(new InputStreamReader(is, "utf-8"), bufSize);
            }
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            line = sb.toString();
            // Only the newline appended after the last line is removed. For example, lines "a" and
            // "b" build "a\nb\n", which becomes "a\nb", and an empty stream yields "".
            if (line.endsWith("\n")) {
                line = line.substring(0, line.length() - 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
            line = null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return line;
    }
}
