package ch.sunrise.sunrisetv.activities;

import android.graphics.Bitmap;

/**
 * Receives a loaded (or blurred) background bitmap.
 */
public interface BitmapListener {

    void onBitmapLoaded(Bitmap bitmap);

    /**
     * The failure callback still receives a Bitmap parameter.
     */
    void onBitmapFailed(Bitmap bitmap);
}
