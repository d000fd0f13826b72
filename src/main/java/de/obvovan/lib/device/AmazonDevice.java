/*
 * Detects an Amazon device either by a package lookup or by the Build manufacturer string, matched
 * case-insensitively.
 */
package de.obvovan.lib.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class AmazonDevice {

    public static boolean isAmazonDevice(Context context){
        return hasAmazonAppstore(context) || isAmazonManufacturer();
    }

    public static boolean hasAmazonAppstore(Context context){
        PackageManager pm = context.getPackageManager();
        boolean result = false;
        try {
            // Only whether the lookup throws matters. A NameNotFoundException means the package is
            // absent.
            pm.getPackageInfo("com.amazon.dcp", PackageManager.GET_ACTIVITIES);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    public static boolean isAmazonManufacturer(){
        // Calling equalsIgnoreCase on the literal means a null manufacturer yields false instead
        // of throwing.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
