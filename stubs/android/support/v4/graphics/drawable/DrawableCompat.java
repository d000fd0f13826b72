// Stand-in for the Android support library's v4 DrawableCompat (not served): on API 35 a Drawable tints
// itself, so wrap() hands back the drawable and the tint calls are the Drawable's own.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public final class DrawableCompat {

    private DrawableCompat() {
    }

    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
