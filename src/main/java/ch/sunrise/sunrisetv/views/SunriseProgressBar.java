/*
 * A ProgressBar that tints its indeterminate drawable with a resource color. The one- and
 * two-argument constructors chain to the three-argument one with the platform's default progress
 * bar style, so every instance gets the tint.
 */
package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import ch.sunrise.sunrisetv.R;

public class SunriseProgressBar extends ProgressBar {

    public SunriseProgressBar(Context context) {
        this(context, null);
    }

    public SunriseProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public SunriseProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyIndeterminateTint();
    }

    private void applyIndeterminateTint() {
        final int color = ContextCompat.getColor(getContext(), R.color.sunrise_progressbar);
        final Drawable indeterminateDrawable = getIndeterminateDrawable();
        if (indeterminateDrawable != null) {
            // SRC_ATOP keeps the drawable's own shape and transparency and paints the color only
            // where the drawable has pixels.
            indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
