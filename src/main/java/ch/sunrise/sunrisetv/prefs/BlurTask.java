/*
 * Blurs one bitmap in the background and delivers the result to a weakly held listener, which is
 * skipped if it has been collected or the blur returned null.
 */
package ch.sunrise.sunrisetv.prefs;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import ch.sunrise.sunrisetv.activities.BitmapListener;

import java.lang.ref.WeakReference;

public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
	protected final WeakReference<BitmapListener> activityRef;

	private boolean strongBlur = false;

	public BlurTask(final BitmapListener bitmapListener, boolean mStrongBlur) {
		activityRef = new WeakReference<>(bitmapListener);
		strongBlur = mStrongBlur;
	}

	@Override
	protected Bitmap doInBackground(final Bitmap... bitmaps) {

		// Only the first argument is blurred; strong mode shrinks it to a third with radius 15,
		// otherwise to half with radius 20.
		return strongBlur ? ScreenUtils.blurScaled(bitmaps[0], 15, 3) :  ScreenUtils.blurScaled(bitmaps[0], 20, 2);
	}

	@Override
	protected void onPostExecute(final Bitmap bitmap) {
		if (bitmap != null) {
			final BitmapListener activity = activityRef.get();
			if (activity != null) {

				activity.onBitmapLoaded(bitmap);
			}
		}
	}
}
