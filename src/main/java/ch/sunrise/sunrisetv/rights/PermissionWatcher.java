/*
 * Polls playback rights every five seconds while at least one activity from the tracked packages
 * is started. The lifecycle callbacks count started tracked activities. The first start creates a
 * Timer running PermissionTask, and the last stop cancels it. On each tick, if the player is
 * started with stream type 1 or a download is running, the task runs HomeNetworkRightCheck and
 * waits for it. It then closes the player with a toast on the listed error results and removes the
 * running download for any result other than PLAY_VIDEO.
 */
package ch.sunrise.sunrisetv.rights;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import app.download.DownloadTracker;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.prefs.CrashReporter;
import ch.sunrise.sunrisetv.prefs.Prefs;

import com.quanora.player.MainActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

public class PermissionWatcher implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = PermissionWatcher.class.getSimpleName();

    private final SunriseTvApplication app;
    private final Prefs prefs;

    /**
     * Counts tracked activities between onActivityStarted and onActivityStopped. It is clamped at
     * zero, so an unmatched stop cannot drive it negative.
     */
    private int activeCount = 0;
    private Timer timer = null;

    PermissionWatcher(SunriseTvApplication app, Prefs prefs) {
        this.app = app;
        this.prefs = prefs;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("lifecycle", "started " + activity.getLocalClassName());
        if (isTrackedActivity(activity)) {
            activeCount++;

            // Only the change from zero to one starts polling. An older timer is cancelled first
            // so two timers never run at once. A delay of 0 runs the first check at once, then
            // every 5000 ms.
            if (activeCount == 1) {
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new PermissionTask(), 0, 5000);

                Log.d("permission", "started task");
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("lifecycle", "stopped " + activity.getLocalClassName());
        if (isTrackedActivity(activity)) {
            activeCount--;

            // Cancelling stops the pending ticks. The timer reference is kept and replaced on the
            // next first start.
            if (activeCount <= 0) {
                activeCount = 0;
                if (timer != null) {
                    timer.cancel();
                }

                Log.d("permission", "stopped task");
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Matches getLocalClassName() against two package prefixes. Activities elsewhere are not
     * counted and do not start polling.
     */
    private boolean isTrackedActivity(Activity activity) {
        String name = activity.getLocalClassName();

        return name.startsWith("com.lorlarix") || name.startsWith("com.quanora");
    }

    private class PermissionTask extends TimerTask {

        /**
         * Holds the last HomeNetworkRightCheck result across ticks of this timer. Each new timer
         * gets a new task, so this starts as null.
         */
        private RightResult lastResult;

        @Override
        public void run() {
            MainActivity videoPlayer = MainActivity.getInstance();
            boolean isVideoActive = videoPlayer != null && videoPlayer.isStarted() && videoPlayer.getStreamType() == 1;
            boolean isDownloadTaskActive = DownloadTracker.hasRunningDownload(app);

            if (isVideoActive || isDownloadTaskActive) {
                RightResult currentResult = null;

                // Reuse the last result while a country check is stored and the OTT mode is switched on
                if (lastResult != null && app.getCountryCheck() != null && app.isOttMode()) {
                    currentResult = lastResult;
                } else {
                    try {
                        // get() blocks the timer thread until the AsyncTask finishes. If it is
                        // interrupted or fails, currentResult stays null, so no error is shown,
                        // but a running download is still removed because null is not PLAY_VIDEO.
                        currentResult = new HomeNetworkRightCheck(app, prefs).execute(new BroadcastInfo[0]).get();
                        lastResult = currentResult;
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }
                }

                // Results not listed below, such as PLAY_VIDEO, leave the player running.
                if (isVideoActive && currentResult != null) {
                    switch (currentResult) {
                        case ERROR_PREPAID:
                            showErrorAndFinish(videoPlayer, R.string.right_management_error_prepaid);
                            break;

                        case ERROR_API_COUNTRY_CHECK:
                            showErrorAndFinish(videoPlayer, R.string.videoplayer_error_stream);
                            break;

                        case ERROR_ROAMING_CBTV:
                        case ERROR_ROAMING_PVR:
                            showErrorAndFinish(videoPlayer,  R.string.vod_roaming);
                            break;

                        default:
                            break;
                    }
                }

                if (isDownloadTaskActive) {
                    // Removal and the toast are posted to the main looper because this code runs
                    // on the Timer thread. A failure in removal is logged as non-fatal and the
                    // toast still shows.
                    if (currentResult != RightResult.PLAY_VIDEO) {
                        Handler handler = new Handler(app.getMainLooper());
                        handler.post(() -> {
                            try {
                                DownloadTracker.removeRunningDownload(app);
                            } catch (Exception e) {
                                CrashReporter.logNonFatal(TAG, e);
                            }
                            Toast.makeText(app, app.getString(R.string.vod_roaming), Toast.LENGTH_SHORT).show();
                        });
                    }
                }
            }
        }

        /**
         * The toast and finish() run on the player's UI thread, since the timer thread must not
         * touch the activity.
         */
        private void showErrorAndFinish(MainActivity videoPlayer, int stringRes) {
            videoPlayer.runOnUiThread(() -> {
                Toast.makeText(videoPlayer, stringRes, Toast.LENGTH_LONG).show();
                videoPlayer.finish();
            });
        }
    }
}
