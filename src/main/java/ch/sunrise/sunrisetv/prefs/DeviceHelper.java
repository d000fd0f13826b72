/*
 * Checks the running Android API level and restarts the app by scheduling its launch activity
 * through an alarm and then exiting the process. The restart only logs and does nothing else when
 * the context, package manager or launch intent is missing, or when any step throws.
 */
package ch.sunrise.sunrisetv.prefs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class DeviceHelper {

    private static final String TAG = "DeviceHelper";

    public static boolean isSdkAtLeast(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    public static boolean isAtLeastJellyBean() {
        // Despite the name, this checks for API 17 (Jelly Bean MR1), not API 16.
        return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    /**
     * Restarts the application and removes it from the memory completely
     * @param context context of the called application
     */
    public static void restartApp(Context context) {
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    Intent mStartActivity = pm.getLaunchIntentForPackage(context.getPackageName());
                    if (mStartActivity != null) {
                        // Clearing the task makes the relaunched activity start in a fresh task
                        // instead of resuming the old back stack.
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        int mPendingIntentId = 825319;
                        PendingIntent mPendingIntent = PendingIntent
                                .getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // The alarm fires 100 ms after System.exit has ended the process, so the
                        // launch intent starts a new process. The fixed request code combined with
                        // FLAG_CANCEL_CURRENT replaces any restart intent that is still pending.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);
                    } else {
                        Log.e(TAG, "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.e(TAG, "Was not able to restart application, PM null");
                }
            } else {
                Log.e(TAG, "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Was not able to restart application");
        }
    }

}
