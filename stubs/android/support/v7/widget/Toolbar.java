// Stand-in for the Android support library's v7 Toolbar (not served): the platform's android.widget.Toolbar,
// which also takes the app:title, app:subtitle, app:navigationIcon, app:logo, app:titleTextColor,
// app:subtitleTextColor and app:contentInset* attributes when the app declares them.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.toolbarStyle);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAppAttributes(context, attrs, defStyleAttr);
    }

    private void readAppAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a;
        if ((a = AppAttributes.obtain(context, attrs, "title", defStyleAttr)) != null) {
            setTitle(a.getText(0));
            a.recycle();
        }
        if ((a = AppAttributes.obtain(context, attrs, "subtitle", defStyleAttr)) != null) {
            setSubtitle(a.getText(0));
            a.recycle();
        }
        if ((a = AppAttributes.obtain(context, attrs, "navigationIcon", defStyleAttr)) != null) {
            setNavigationIcon(a.getDrawable(0));
            a.recycle();
        }
        if ((a = AppAttributes.obtain(context, attrs, "logo", defStyleAttr)) != null) {
            setLogo(a.getDrawable(0));
            a.recycle();
        }
        if ((a = AppAttributes.obtain(context, attrs, "titleTextColor", defStyleAttr)) != null) {
            setTitleTextColor(a.getColor(0, 0xffffffff));
            a.recycle();
        }
        if ((a = AppAttributes.obtain(context, attrs, "subtitleTextColor", defStyleAttr)) != null) {
            setSubtitleTextColor(a.getColor(0, 0xffffffff));
            a.recycle();
        }
        int start = dimension(context, attrs, "contentInsetStart", defStyleAttr, getContentInsetStart());
        int end = dimension(context, attrs, "contentInsetEnd", defStyleAttr, getContentInsetEnd());
        if (start != getContentInsetStart() || end != getContentInsetEnd()) {
            setContentInsetsRelative(start, end);
        }
        int left = dimension(context, attrs, "contentInsetLeft", defStyleAttr, getContentInsetLeft());
        int right = dimension(context, attrs, "contentInsetRight", defStyleAttr, getContentInsetRight());
        if (left != getContentInsetLeft() || right != getContentInsetRight()) {
            setContentInsetsAbsolute(left, right);
        }
        int withNavigation = dimension(context, attrs, "contentInsetStartWithNavigation", defStyleAttr,
                getContentInsetStartWithNavigation());
        if (withNavigation != getContentInsetStartWithNavigation()) {
            setContentInsetStartWithNavigation(withNavigation);
        }
    }

    private static int dimension(Context context, AttributeSet attrs, String name, int defStyleAttr, int def) {
        TypedArray a = AppAttributes.obtain(context, attrs, name, defStyleAttr);
        if (a == null) {
            return def;
        }
        int value = a.getDimensionPixelSize(0, def);
        a.recycle();
        return value;
    }
}
