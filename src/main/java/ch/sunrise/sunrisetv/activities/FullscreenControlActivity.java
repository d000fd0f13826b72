/*
 * Adds a fullscreen video mode on top of CastActivity, switched by setDrawerLockMode. Entering it
 * hides the toolbar and progress bar, sets the window fullscreen flag, and wraps the content frame
 * in a FullScreenController that hides the system bars; on phones it also forces landscape.
 * Leaving it reverses each step and restores the toolbar margin. One handler hides the system UI
 * after 4 s without touches, and hideHandler hands orientation control back to the user 2 s after
 * each forced change. The fullscreen flag is saved so BaseSunriseActivity.onCreate can skip its
 * orientation lock after recreation.
 */
package ch.sunrise.sunrisetv.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.manual.Navigation;
import ch.sunrise.sunrisetv.prefs.FullScreenController;
import ch.sunrise.sunrisetv.prefs.RotationHelper;
import ch.sunrise.sunrisetv.player.view.ChannelArrowListener;
import ch.sunrise.sunrisetv.player.view.ChannelSwitchListener;

public abstract class FullscreenControlActivity extends CastActivity implements DrawerStateListener,
        FullScreenController.VisibilityListener, ChannelArrowListener {

    protected ViewGroup contentFrame;

    protected String fragmentTag;

    private Handler hideHandler;

    private FullScreenController fullscreenHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame = (ViewGroup) findViewById(R.id.base_content_frame);
        hideHandler = new Handler();
    }

    @Override
    protected void onPause() {
        // Leaving while in fullscreen tells the tagged fragment to close it, and any pending
        // orientation reset is dropped.
        if (fullscreen) {
            exitFullscreen();
        }
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same onChannelUp(false) call as exitFullscreen, sent to the fragment registered
        // under fragmentTag.
        if (fullscreen) {
            Fragment fragment =
                    getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment instanceof ChannelSwitchListener) {
                ((ChannelSwitchListener) fragment).onChannelUp(false);
            }
        }
    }

    /**
     * Any touch on the content restarts the 4 s hide timer and consumes the event.
     */
    View.OnTouchListener touchListener = (v, event) -> {
        resetAutoHideTimer(4000);
        return true;
    };

    Handler handler = new Handler();
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (fullscreenHelper != null) {
                fullscreenHelper.hide2();
            }
        }
    };

    /**
     * Cancels any earlier reset so only the latest one runs. After 2 s the forced orientation is
     * released to the user's setting, unless auto-rotate is disabled, in which case the forced
     * orientation stays.
     */
    private void scheduleOrientationReset() {
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler.postDelayed(() -> {
                if (!RotationHelper.isAutoRotateDisabled(this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }, 2000);
        }
    }

    protected void exitFullscreen() {
        Fragment fragment =
                getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment instanceof ChannelSwitchListener) {
            ((ChannelSwitchListener) fragment).onChannelUp(false);//dismiss
        }
    }

    /**
     * Visible system bars restart the hide timer. The state is passed to the live TV fragment,
     * looked up by its navigation name, only while that fragment is visible.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            resetAutoHideTimer(4000);
        }
        ChannelSwitchListener fragment =
                (ChannelSwitchListener) getSupportFragmentManager().
                        findFragmentByTag(Navigation.NAVIGATION_ITEM_LIVETV.name());
        if (fragment != null && ((Fragment)fragment).isVisible()) {
            fragment.onChannelDown(visible);
        }
    }

    @Override
    public void setDrawerEnabled(boolean enabled) {
        // Hiding is held off while the drawer is enabled and scheduled 4 s after it is disabled.
        if (enabled) {
            handler.removeCallbacks(hideRunnable);
        } else {
            handler.postDelayed(hideRunnable, 4000L);
        }
    }

    protected void resetAutoHideTimer(int delayMillis) {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, delayMillis);
    }

    @Override
    public void onInfoToggled(boolean drawerVisible) {
        if (drawerVisible && (fullscreenHelper != null)) {
            fullscreenHelper.restore();
        }
    }

    @Override
    public void setDrawerLockMode(boolean enabled) {
        // Updates the fullscreen flag that onPause and onSaveInstanceState read before changing
        // the UI.
        fullscreen = enabled;
        if (enabled) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (contentFrame == null) {
                contentFrame = (ViewGroup) findViewById(R.id.base_content_frame);
            }
            // The controller hides both the navigation bar and the status bar over the content
            // frame; hide2 applies this at once.
            fullscreenHelper = FullScreenController.create(this, contentFrame,
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            fullscreenHelper.setup();
            fullscreenHelper.setListener(this);
            fullscreenHelper.hide2();
            contentFrame.setOnTouchListener(touchListener);
            clearContentMargin();
            // Phones are forced to landscape and then released to the user setting 2 s later;
            // tablets keep their orientation.
            if (!tablet) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                scheduleOrientationReset();
            }
        } else {
            if (!tablet) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                scheduleOrientationReset();
            }

            // The controller is restored, shown, detached and dropped, and the pending hide is
            // cancelled so it cannot hide the bars after exit.
            if (fullscreenHelper != null) {
                fullscreenHelper.restore();
                fullscreenHelper.show2();
                fullscreenHelper.setListener(null);
                fullscreenHelper = null;
            }
            handler.removeCallbacks(hideRunnable);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            showProgressIfNeeded();
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
            // Puts back the toolbar offset that clearContentMargin removed on entering fullscreen.
            applyToolbarMargin(contentFrame);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("VIDEO_FULLSCREEN", fullscreen);
        super.onSaveInstanceState(outState);
    }
}
