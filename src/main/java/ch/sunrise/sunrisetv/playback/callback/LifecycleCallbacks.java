package ch.sunrise.sunrisetv.playback.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ch.sunrise.sunrisetv.player.callback.PlaybackCallback;

/**
 * Tells the callback when the app comes to the foreground (its first activity starts) and when it goes to the
 * background (its last started activity stops).
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final PlaybackCallback callback;
    /**
     * Counts the activities that have started and not yet stopped. Because of the count, switching
     * between the app's own activities triggers neither callback.
     */
    private int startedActivities;

    public LifecycleCallbacks(PlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment, so onStart fires only on the step from 0 to 1.
        if (startedActivities++ == 0) {
            callback.onStart();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives without a matching
        // start.
        if (startedActivities > 0 && --startedActivities == 0) {
            callback.onStop();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
