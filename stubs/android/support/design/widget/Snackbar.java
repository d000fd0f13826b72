// Stand-in for the Android support library's design Snackbar (not served): a short message shown in a bar at the
// bottom of the nearest content frame above the given view, which goes away after its duration; a newly shown
// Snackbar replaces the one showing.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;

    private static Snackbar sCurrent;

    private final ViewGroup mTargetParent;
    private final TextView mView;
    private final int mDuration;
    private final Runnable mTimeout = this::dismiss;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        mTargetParent = parent;
        mDuration = duration;
        final Context context = parent.getContext();
        final float density = context.getResources().getDisplayMetrics().density;
        mView = new TextView(context);
        mView.setBackgroundColor(0xFF323232);
        mView.setTextColor(Color.WHITE);
        mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mView.setMaxLines(2);
        mView.setEllipsize(TextUtils.TruncateAt.END);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setMinimumHeight((int) (48 * density));
        mView.setPadding((int) (24 * density), (int) (14 * density), (int) (24 * density), (int) (14 * density));
        mView.setElevation(6 * density);
        mView.setText(text);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        final ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        return new Snackbar(parent, text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    /** The window's content frame above the view, or else the outermost FrameLayout. */
    private static ViewGroup findSuitableParent(View view) {
        // Only FrameLayouts are taken here, so a CoordinatorLayout above the view is passed over,
        // unlike the library, which stops at the first CoordinatorLayout and uses it.
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            final ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return fallback;
    }

    public void show() {
        if (sCurrent != null && sCurrent != this) {
            sCurrent.dismiss();
        }
        sCurrent = this;
        if (mView.getParent() == null) {
            mTargetParent.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        mView.removeCallbacks(mTimeout);
        if (mDuration != LENGTH_INDEFINITE) {
            mView.postDelayed(mTimeout, mDuration == LENGTH_SHORT ? SHORT_DURATION_MS
                    : mDuration == LENGTH_LONG ? LONG_DURATION_MS : mDuration);
        }
    }

    public void dismiss() {
        // The bar is removed at once, with no slide-out animation like the one the library plays.
        mView.removeCallbacks(mTimeout);
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        if (sCurrent == this) {
            sCurrent = null;
        }
    }
}
