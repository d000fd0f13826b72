// Stand-in for the Android support library's v7 mediarouter MediaRouteButton (not served): a view that draws its
// remote indicator and, when clicked, shows the route chooser dialog fragment its MediaRouteDialogFactory makes
// (in the support FragmentManager of its FragmentActivity).
package android.support.v7.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {

    private static final String CHOOSER_FRAGMENT_TAG =
            "android.support.v7.mediarouter:MediaRouteChooserDialogFragment";

    private MediaRouteDialogFactory mDialogFactory = MediaRouteDialogFactory.getDefault();
    private Drawable mRemoteIndicator;
    private final int mMinSize;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMinSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        setClickable(true);
        setFocusable(true);
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        if (factory == null) {
            throw new IllegalArgumentException("factory must not be null");
        }
        mDialogFactory = factory;
    }

    public void setRemoteIndicatorDrawable(Drawable d) {
        if (mRemoteIndicator != null) {
            mRemoteIndicator.setCallback(null);
            unscheduleDrawable(mRemoteIndicator);
        }
        mRemoteIndicator = d;
        if (d != null) {
            d.setCallback(this);
            d.setState(getDrawableState());
            d.setVisible(getVisibility() == VISIBLE, false);
        }
        requestLayout();
        invalidate();
    }

    /** Shows the route chooser; false when there is no FragmentActivity to show it in. */
    public boolean showDialog() {
        FragmentActivity activity = getFragmentActivity();
        // The real button throws IllegalStateException when its activity is not a
        // FragmentActivity, instead of returning false.
        if (activity == null) {
            return false;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(CHOOSER_FRAGMENT_TAG) != null) {
            return false;
        }
        // This stub always shows the chooser because it has no media router or selected route; the
        // real button shows the controller dialog instead when a selected non-default route
        // matches its selector.
        MediaRouteChooserDialogFragment f = mDialogFactory.onCreateChooserDialogFragment();
        fm.beginTransaction().add(f, CHOOSER_FRAGMENT_TAG).commitAllowingStateLoss();
        return true;
    }

    private FragmentActivity getFragmentActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return context instanceof FragmentActivity ? (FragmentActivity) context : null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == mRemoteIndicator;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mRemoteIndicator != null) {
            mRemoteIndicator.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.max(mMinSize, mRemoteIndicator != null
                ? mRemoteIndicator.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight() : 0);
        int height = Math.max(mMinSize, mRemoteIndicator != null
                ? mRemoteIndicator.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom() : 0);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRemoteIndicator == null) {
            return;
        }
        final int left = getPaddingLeft();
        final int right = getWidth() - getPaddingRight();
        final int top = getPaddingTop();
        final int bottom = getHeight() - getPaddingBottom();
        final int drawWidth = Math.min(right - left, Math.max(0, mRemoteIndicator.getIntrinsicWidth()));
        final int drawHeight = Math.min(bottom - top, Math.max(0, mRemoteIndicator.getIntrinsicHeight()));
        final int w = drawWidth > 0 ? drawWidth : right - left;
        final int h = drawHeight > 0 ? drawHeight : bottom - top;
        final int l = left + (right - left - w) / 2;
        final int t = top + (bottom - top - h) / 2;
        mRemoteIndicator.setBounds(l, t, l + w, t + h);
        mRemoteIndicator.draw(canvas);
    }
}
