// Stand-in for the Android support library's v7 DrawerArrowDrawable (not served): the drawer indicator, three
// bars that turn into a back arrow as the progress goes from 0 to 1.
package android.support.v7.graphics.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawerArrowDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int mSize;
    private final float mBarLength;
    private final float mBarGap;
    private final float mArrowHeadLength;
    private float mProgress;

    public DrawerArrowDrawable(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.MITER);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        // Thickness, sizes and color come from fixed dp values and colorControlNormal here; the
        // real drawable reads them from its DrawerArrowToggle style attributes.
        mPaint.setStrokeWidth(2 * density);
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.colorControlNormal});
        mPaint.setColor(a.getColor(0, 0xffffffff));
        a.recycle();
        mSize = Math.round(24 * density);
        mBarLength = 18 * density;
        mBarGap = 3 * density;
        mArrowHeadLength = 6 * density;
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        if (mProgress != progress) {
            mProgress = progress;
            invalidateSelf();
        }
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final boolean flip = getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
        final float p = mProgress;
        final float barThickness = mPaint.getStrokeWidth();
        // bars: top and bottom turn into the arrow head, the middle one becomes the shaft
        final float arrowHeadBarLength = (float) Math.sqrt(mArrowHeadLength * mArrowHeadLength * 2);
        final float arrowShaftLength = lerp(mBarLength, mBarLength - barThickness, p);
        final float topBottomLength = lerp(mBarLength, arrowHeadBarLength, p);
        final float angle = (float) Math.toRadians(lerp(0, 45, p));
        final float dx = (float) (topBottomLength * Math.cos(angle));
        final float dy = (float) (topBottomLength * Math.sin(angle));
        final float yOffset = lerp(mBarGap + barThickness, 0, p);
        mPath.rewind();
        final float left = -arrowShaftLength / 2;
        mPath.moveTo(left, 0);
        mPath.rLineTo(arrowShaftLength, 0);
        mPath.moveTo(left, -yOffset);
        mPath.rLineTo(dx, -dy);
        mPath.moveTo(left, yOffset);
        mPath.rLineTo(dx, dy);
        // The bars never spin here; the real drawable also rotates them as progress changes when
        // spin is enabled.
        canvas.save();
        canvas.translate(bounds.centerX(), bounds.centerY());
        if (flip) {
            canvas.rotate(180);
        }
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha != mPaint.getAlpha()) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
