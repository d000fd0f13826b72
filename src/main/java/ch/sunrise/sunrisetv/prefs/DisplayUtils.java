package ch.sunrise.sunrisetv.prefs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import ch.sunrise.sunrisetv.R;

/**
 * Provides utility methods to handle display metrics.
 */
public class DisplayUtils {


    /**
     * @param context the context the display metrics are obtained from, not null
     * @return the metrics of the display of the phone (Full size e.g. on devices with navigation bar)
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static DisplayMetrics getRealDisplayMetrics(final Context context) {
        // From API 17 the real metrics include system decorations such as the navigation bar;
        // earlier versions only get the usable area.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();

        if (DeviceHelper.isAtLeastJellyBean()) {
            display.getRealMetrics(displayMetrics);
        } else {
            display.getMetrics(displayMetrics);
        }

        return displayMetrics;
    }

    /**
     * Gets the size of the display, in pixels.  Value returned by this method does not necessarily
     * represent the actual raw size (native resolution) of the display.
     *
     * @param context the context the display metrics are obtained from, not null
     * @return Point containing <strong>x</strong> - width and <strong>y</strong> - height
     */
    @SuppressLint("NewApi")
    public static Point getRealDisplaySize(final Context context) {
        // Below API 17 the hidden getRawWidth/getRawHeight are tried first through reflection.
        int width;
        int height;
        Point size;
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();

        // Below android 4.2 the raw size is read via reflection
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // less than android 4.2
            try {
                width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                height = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                return new Point(width, height);
            } catch (final Exception ignore) {
                // ignore on purpose, falls back to the display metrics below
            }
        }

        // Official way of obtaining the display size with android >= 4.2
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // android 4.2 or higher
            display.getRealMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
            size = new Point(width, height);
        } else {
            // below android 4.2 when reflection failed
            display.getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;

            Resources config = context.getResources();
            if (config.getBoolean(R.bool.is_tablet)) {
                // on tablets add 36dp to the height
                int navBarHeight = (int) Math.round(dpToPx(36, context.getApplicationContext()));
                // For example, 36dp at density 2.0 adds 72 px. Phones get no correction.
                height = height + navBarHeight;
            }
            size = new Point(width, height);
        }

        return size;
    }

    /**
     * @param activity the activity the screen size is obtained from
     * @return the side padding of a tablet's slim screens and dialogs: the visible screen width in pixels divided by
     * 10, rounded and multiplied by 3
     */
    public static int getSidePaddingPx(final Activity activity) {
        // The integer division comes first: width 1085 gives 108, and the padding is 324.
        return 3 * Math.round(getScreenWidthPx(activity) / 10);
    }

    /**
     * @param activity the passed in activity which context is used to calculate the height of the device
     * @return true if the aspect ratio (width/height) of the device is greater than 4/3
     */
    public static boolean isWideScreen(final Activity activity) {
        // Strictly greater: 16:9 (1.78) is wide, exactly 4:3 is not. In portrait the ratio is
        // below 1, so the result is false.
        return DisplayUtils.getAspectRatio(activity) > (float) 4 / 3 ? true : false;
    }

    /**
     * Returns the real display height on phones in landscape mode, otherwise the real display width.
     *
     * @param context the context is used to get the display metrics, not null
     * @return the visible screen width in pixels
     */
    public static int getScreenWidthPx(final Context context) {
        // Real metrics follow the current orientation, so on a landscape phone the height is the
        // short side. For example, 1920x1080 gives 1080, the portrait width. Tablets always use
        // the current width.
        DisplayMetrics realDisplayMetrics = getRealDisplayMetrics(context);

        final Resources resources = context.getResources();

        boolean isLandscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isTablet = resources.getBoolean(R.bool.is_tablet);

        return (isLandscape && !isTablet) ? realDisplayMetrics.heightPixels : realDisplayMetrics.widthPixels;

    }

    /**
     * Checks if device rotation is in reverse landscape
     */
    public static boolean isReverseLandscape(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            // Only reported from API 25 on; earlier versions always give false.
            boolean isReverseRotation = display.getRotation() ==  Surface.ROTATION_270;
            boolean isAtLeastApiLevel25 = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1;
            if (isReverseRotation && isAtLeastApiLevel25) {
                return true;
            }
        }

        return false;
    }

    /**
     * Calculate the Aspect Ratio of the screen.
     *
     * @param activity the activity to receive the display size value from
     * @return aspect ratio as float of the screen. The float will be width/height!
     */
    public static float getAspectRatio(final Activity activity) {
        final Point size = DisplayUtils.getRealDisplaySize(activity);
        // Width over height in the current orientation: 1920x1080 gives 1.78, and 1080x1920 gives
        // 0.56.
        return (float) size.x / size.y;
    }

    /**
     * @param dp float representation of the density independent pixel
     * @param context the context of an activity
     * @return the device dependent pixel
     */
    public static float dpToPx(final float dp, final Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Sets margins to a View. If the params don't subclass ViewGroup.MarginLayoutParams then no changes will be made.
     *
     * @param v the view on which should be the margins set
     * @param l the left margin
     * @param t the top margin
     * @param r the right margin
     * @param b the bottom margin
     */
    public static void setMargins(final View v, final int l, final int t, final int r, final int b) {
        // Other layout params are left untouched and no layout is requested.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Negative values keep the current margin.
            p.setMargins(l < 0 ? p.leftMargin : l,
                    t < 0 ? p.topMargin : t,
                    r < 0 ? p.rightMargin : r,
                    b < 0 ? p.bottomMargin : b);
            v.requestLayout();
        }
    }

    /**
     * Takes the difference between real and usable size on whichever axis differs more, so a bar
     * at the bottom or at the side is both found. Real 1080x1920 with usable 1080x1794 gives 126;
     * with no difference it gives 0.
     */
    public static int getNavigationBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        int usableWidth = metrics.widthPixels;
        Point trueSize = getRealDisplaySize(activity);
        return Math.max(Math.abs(trueSize.y - usableHeight), Math.abs(trueSize.x - usableWidth));
    }


}
