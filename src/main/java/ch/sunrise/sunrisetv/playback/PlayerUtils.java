/*
 * Helpers for the native player. They resolve the app's data and native library directories
 * through PackageManager, copy an asset into the data directory, and format second counts as clock
 * strings.
 */
package ch.sunrise.sunrisetv.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PlayerUtils {

    public static void copyAsset(Context context, String srcName, String dstName) {
        try {
            InputStream inputStream = context.getAssets().open(srcName);
            String dataDir = getDataDir(context);
            File outFile = new File(dataDir + "/" + dstName);
            // createNewFile returns false when the file already exists, so an existing file is
            // never overwritten, and the asset is copied only the first time. An IOException is
            // only printed.
            if (outFile.createNewFile()) {
                FileOutputStream out = new FileOutputStream(outFile);
                byte[] buf = new byte[4096];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SdCardPath")
    public static String getDataDir(Context context) {
        // This default path is returned only when getPackageInfo throws NameNotFoundException.
        String dataPath = "/data/data/" + context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            dataPath = pinfo.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return dataPath;
    }

    @SuppressLint("SdCardPath")
    public static String getLibraryPath(Context context) {
        String lib = "/data/data/" + context.getPackageName() + "/lib/";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            lib = pinfo.applicationInfo.dataDir + "/lib/";
        } catch (PackageManager.NameNotFoundException e) {
        }

        // fall back to the native library dir when the lib folder is missing or unreadable
        File f = new File(lib);
        // listFiles() returns null when the path is not a directory or cannot be read. The
        // returned path always ends with "/".
        if (!f.exists() || f.listFiles() == null) {
            try {
                PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
                lib = pinfo.applicationInfo.nativeLibraryDir + "/";
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return lib;
    }

    public static String formatTime(int timeInSeconds, boolean prependPlusSign) {
        // Java's / and % truncate toward zero, so negative input gives negative parts; for
        // example, -75 gives seconds -15, minutes -1 and hours 0.
        int seconds = timeInSeconds % 60;
        int minutes = timeInSeconds / 60 % 60;
        int hours = timeInSeconds / 3600;
        boolean containsNegativeValues = false;

        if (seconds < 0 || minutes < 0 || hours < 0) {
            containsNegativeValues = true;

            if (seconds < 0) {
                seconds *= -1;
            }

            if (minutes < 0) {
                minutes *= -1;
            }

            if (hours < 0) {
                hours *= -1;
            }
        }

        String prefix = "";
        // With prependPlusSign, negative input gets "+" and zero or positive input gets "-".
        // Without it, "-" appears only for negative input. For example, (-75, true) gives
        // "+01:15", (75, true) gives "-01:15", and (-75, false) gives "-01:15".
        if (prependPlusSign && timeInSeconds < 0) {
            prefix = "+";
        } else if (prependPlusSign || containsNegativeValues) {
            prefix = "-";
        }

        // Hours are shown only when above zero, and minutes stay below 60; for example, 3725 gives
        // "01:02:05" and 125 gives "02:05".
        return (hours > 0) ? prefix + String.format("%02d:%02d:%02d", hours, minutes, seconds) : prefix + String.format("%02d:%02d", minutes, seconds);
    }

}
