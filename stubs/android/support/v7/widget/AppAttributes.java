// Stand-in helper for the Android support library's v7 widgets (not served): reads an "app:" attribute of a view
// tag when the app declares an attribute of that name (the support libraries' own attrs are not there).
package android.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class AppAttributes {

    private AppAttributes() {
    }

    /** The app's attribute of that name, or 0. */
    public static int attr(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    /** The attribute's values for these attrs (one entry), or null when the app has no such attribute. */
    public static TypedArray obtain(Context context, AttributeSet attrs, String name, int defStyleAttr) {
        if (attrs == null) {
            return null;
        }
        int attr = attr(context, name);
        if (attr == 0) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attr}, defStyleAttr, 0);
        if (!a.hasValue(0)) {
            a.recycle();
            return null;
        }
        return a;
    }
}
