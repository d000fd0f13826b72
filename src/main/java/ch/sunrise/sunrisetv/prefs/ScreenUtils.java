package ch.sunrise.sunrisetv.prefs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

/**
 * Contains utility function used for the screen and content drawing.
 */
public class ScreenUtils {

    /**
     * @param activity the context the status bar height shall be calculated from, non-null
     * @return height of the status bar of the phone
     */
    public static int getStatusBarHeight(final Activity activity) {
        final Rect rectangle = new Rect();
        final Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible frame, i.e. the rows covered by the status bar.
        return rectangle.top;
    }

    /**
     * Uses the root view of the window associated with the passed in activity to
     * capture a {@link Bitmap}.
     *
     * @param activity the activity that is used to grab the root view from
     * @return {@link Bitmap} containing the captured screenshot
     */
    public static Bitmap captureScreenshot(final Activity activity) {
        if (activity != null) {
            // create bitmap screen capture
            final View v1 = activity.findViewById(android.R.id.content).getRootView();

            final int statusBarHeight = getStatusBarHeight(activity);

            // get the screenshot
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = v1.getDrawingCache();

            // The crop starts below the status bar: a cache 1920 high with 63 status rows gives
            // 1857 rows. The crop is a new bitmap, so the cache can be dropped afterwards.
            if (bitmap != null) {
                // create the bitmap without the status bar
                Bitmap noStatusBar = Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.getWidth(), bitmap.getHeight() - statusBarHeight);
                v1.setDrawingCacheEnabled(false);
                return noStatusBar;
            }
        }
        return null;
    }

    /**
     * Scales a Bitmap down and applies Stack blur and returns a blurred Bitmap.
     *
     * @param sentBitmap Bitmap to blur
     * @param radius Blur intensity
     * @param scale Scale intensity, anything lower than 1 means no scaling.
     * @return Blurred Bitmap
     */
    public static Bitmap blurScaled(Bitmap sentBitmap, final int radius, final int scale) {
        Bitmap bitmap;
        if (scale > 0) {
            // For example, 1080x1920 at scale 3 becomes 360x640, so the blur touches a ninth of
            // the pixels.
            final int height = Math.round(sentBitmap.getHeight() / scale);
            final int width = Math.round(sentBitmap.getWidth() / scale);
            bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false);
        } else {
            // The copy is mutable because stackBlur writes its pixels back.
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        }

        return stackBlur(bitmap, radius);

    }

    /**
     * <p>Blurs the passed-in bitmap using the stack blur algorithm.</p>
     *
     * @param sentBitmap passed-in bitmap to be blurred
     * @param radius the radius which a pixel gets multiplied with, the higher the more blurry the image will be
     * @return the passed in bitmap itself with blurred content
     */
    public static Bitmap stackBlur(Bitmap sentBitmap, int radius) {
        // A box blur done as a horizontal and then a vertical pass of running sums over 2*radius+1
        // pixels. Edges repeat the border pixel. The bitmap must be mutable, and the result is
        // fully opaque.
        final int width = sentBitmap.getWidth();
        final int height = sentBitmap.getHeight();
        final int widthWithoutOne = width - 1;
        final int heightWithoutOne = height - 1;

        // Each of these arrays holds width*height ints, e.g. 230,400 for 360x640.
        final int area = width * height;

        final int div = radius + radius + 1;
        final int[] r = new int[area];
        final int[] g = new int[area];
        final int[] b = new int[area];

        // Shared by both passes, so it is sized for the longer side.
        final int mStep = Math.max(width, height);

        final int[] vmin = new int[mStep];
        final int[] vmax = new int[mStep];

        final int[] mPixels = new int[area];

        // offset of the current row in the vertical pass
        int distance;

        sentBitmap.getPixels(mPixels, 0, width, 0, 0, width, height);

        // The largest channel sum is 255*div. For radius 15, div is 31, the table has 7936
        // entries, and dv[7905] is 255.
        int temp = 256 * div;
        // lookup table dividing a channel sum by div
        final int[] dv = new int[temp];
        for (int i = 0; i < temp; i++) {
            dv[i] = (i / div);
        }

        int p;
        int rsum;
        int gsum;
        int bsum;
        // pixels entering and leaving the sliding window
        int p1, p2;

        int yi = 0;
        int yw = 0;

        final int radiusPlusOne = radius + 1;

        for (int y = 0; y < height; y++) {
            rsum = gsum = bsum = 0;
            // Seeds the window for x = 0; indices left of the row clamp to its first pixel.
            for (int i = -radius; i <= radius; i++) {
                p = mPixels[yi + Math.min(widthWithoutOne, Math.max(i, 0))];

                rsum += (p & 0xff0000) >> 16;
                gsum += (p & 0x00ff00) >> 8;
                bsum += (p & 0x0000ff);
            }
            for (int x = 0; x < width; x++) {

                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                // The entering and leaving columns are the same in every row, so they are computed
                // on the first row only.
                if (y == 0) {
                    vmin[x] = Math.min(x + radiusPlusOne, widthWithoutOne);
                    vmax[x] = Math.max(x - radius, 0);
                }
                p1 = mPixels[yw + vmin[x]];
                p2 = mPixels[yw + vmax[x]];

                // Slides right: adds the pixel at x+radius+1 and drops the one at x-radius.
                rsum += ((p1 & 0xff0000) - (p2 & 0xff0000)) >> 16;
                gsum += ((p1 & 0x00ff00) - (p2 & 0x00ff00)) >> 8;
                bsum += ((p1 & 0x0000ff) - (p2 & 0x0000ff));
                yi++;
            }
            yw += width;
        }
        for (int x = 0; x < width; x++) {
            rsum = gsum = bsum = 0;
            // The window starts radius rows above; those rows clamp to row 0.
            distance = -radius * width;
            for (int i = -radius; i <= radius; i++) {
                p = Math.max(0, distance) + x;

                rsum += r[p];
                gsum += g[p];
                bsum += b[p];

                distance += width;
            }
            p = x;
            for (int y = 0; y < height; y++) {
                // Alpha is always set to fully opaque.
                mPixels[p] = 0xff000000 | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                // Row offsets, premultiplied by width, are computed in the first column and
                // reused.
                if (x == 0) {
                    vmin[y] = Math.min(y + radiusPlusOne, heightWithoutOne) * width;
                    vmax[y] = Math.max(y - radius, 0) * width;
                }
                p1 = x + vmin[y];
                p2 = x + vmax[y];

                rsum += r[p1] - r[p2];
                gsum += g[p1] - g[p2];
                bsum += b[p1] - b[p2];

                p += width;
            }
        }

        // Writes into the passed bitmap and returns that same instance.
        sentBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);

        return (sentBitmap);
    }

}
