// Stand-in for the Android support library's v7 AppCompatImageButton (not served): the platform's
// android.widget.ImageButton, which also takes app:srcCompat when the app declares it.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AppCompatImageButton extends ImageButton {

    public AppCompatImageButton(Context context) {
        this(context, null);
    }

    public AppCompatImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public AppCompatImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = AppAttributes.obtain(context, attrs, "srcCompat", defStyleAttr);
        if (a != null) {
            setImageDrawable(a.getDrawable(0));
            a.recycle();
        }
    }
}
