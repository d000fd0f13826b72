/*
 * Base for screens that show a shared, blurred background picture, lock orientation by device
 * class and show a progress view driven by a counter. attachBaseContext wraps the base context
 * with a Locale built from the selected language code before any resources are read. onCreate then
 * inflates the subclass layout, pads its container on tablets and starts a BlurTask on the bitmap
 * last stored in the static field. showContent counts up and shows the progress view, while
 * hideContent counts down and hides it after a short delay. Pausing hides the keyboard and records
 * the time through SessionTimer, and resuming restarts the app when SessionTimer reports the
 * session expired.
 */
package ch.sunrise.sunrisetv.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.prefs.BlurTask;
import ch.sunrise.sunrisetv.prefs.DeviceHelper;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.LocaleContextWrapper;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.SessionTimer;

import java.util.Locale;

/**
 * A base activity with a blurred background.
 */

public abstract class BlurredBaseActivity extends AppCompatActivity implements
        LoadingListener,
        BitmapListener,
        View.OnClickListener {

    /**
     * Static, so one bitmap is shared by every instance; onBitmapLoaded overwrites it and each
     * later onCreate hands it to a new BlurTask.
     */
    public static Bitmap backgroundBitmap;
    protected boolean isTablet;
    private View progressView;
    /**
     * Number of showContent calls not yet matched by a count-down in setLoading; the progress view
     * is only hidden once this reaches zero.
     */
    private int progressCount;
    /**
     * Tracks whether progressView is shown, so repeated showContent calls skip redundant
     * setVisibility calls.
     */
    private boolean progressVisible;
    protected InputMethodManager inputMethodManager;

    private void hideKeyboard() {
        View v = getCurrentFocus();
        if (v != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            backgroundBitmap = bitmap;
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        Prefs prefs = SunriseTvApplication.getAppComponent().getPrefs();
        // Done before super, so every resource lookup of the activity uses the language code
        // stored in Prefs.
        super.attachBaseContext(LocaleContextWrapper.wrap(base, new Locale(prefs.getSelectedLanguageCode())));
    }

    @Override
    public void hideContent() {
        setLoading(false);
    }

    protected abstract int getLayoutId();

    @Override
    public void onClick(View v) {
        hideKeyboard();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        setRequestedOrientation(isTablet ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutId());
        // The subclass layout must hold a ViewGroup with id blurred_container_ll, since the tablet
        // branch pads it without a null check.
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.blurred_container_ll);
        if (isTablet) {
            // Only the side padding is replaced; top and bottom keep the values from the layout.
            int padding = DisplayUtils.getSidePaddingPx(this);
            mainLayout.setPadding(padding, mainLayout.getPaddingTop(),
                    padding, mainLayout.getPaddingBottom());
        }
        if (backgroundBitmap != null) {
            new BlurTask(this, true).execute(backgroundBitmap);
        }
        progressView = findViewById(R.id.sunrise_progressbar);
        // hideKeyboard depends on this field; it is only reached from onClick and onPause, which
        // come after onCreate.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onPause() {
        hideKeyboard();
        SessionTimer.recordSessionTime();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning after an expired session restarts the app instead
        // of showing this screen.
        if (SessionTimer.isSessionExpired()) {
            DeviceHelper.restartApp(this);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // setLoading(true) drops all pending counts and hides the view at once; setLoading(false)
        // counts one down. Example: after two showContent calls the count is 2, the first
        // hideContent leaves 1 with the view shown, and the second reaches 0 and schedules the
        // hide.
        if (loading) {
            progressCount = 0;
        }
        if (progressCount > 0) {
            progressCount--;
        }
        if (progressView != null && progressCount == 0) {
            if (loading) {
                progressView.setVisibility(View.GONE);
                progressVisible = false;
            } else {
                // The 800 ms delay and the recheck let a showContent arriving in between keep the
                // view visible instead of hiding it.
                new Handler().postDelayed(() -> {
                    if (progressCount == 0) {
                        progressView.setVisibility(View.GONE);
                        progressVisible = false;
                    }
                }, 800);
            }
        }
    }

    @Override
    public void showContent() {
        progressCount++;
        if (progressView != null && !progressVisible) {
            progressView.setVisibility(View.VISIBLE);
            progressVisible = true;
        }
    }

    @Override
    public void onBitmapFailed(Bitmap bitmap) {

    }

}
