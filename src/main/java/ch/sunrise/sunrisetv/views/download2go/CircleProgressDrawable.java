/*
 * Draws a filled pie chart: a full disc in the background paint, then a wedge in the progress
 * paint that starts at twelve o'clock and sweeps clockwise by progress/maxProgress of a full turn.
 * Each setter stores its value and calls invalidateSelf so the host redraws, and draw uses the
 * rectangle copied from the bounds on each bounds change.
 */
package ch.sunrise.sunrisetv.views.download2go;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

@SuppressWarnings({"NullableProblems", "WeakerAccess"})
public class CircleProgressDrawable extends Drawable {

    // Holds a zero-size rectangle until onBoundsChange runs, so a draw before the bounds are set
    // paints nothing.
    private final RectF bounds;
    private final Paint progressPaint = new Paint();
    private final Paint backgroundPaint;

    private float progress;
    private float maxProgress;

    public CircleProgressDrawable() {
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.BLACK);

        progress = 0f;
        maxProgress = 100f;

        bounds = new RectF();
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidateSelf();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawArc(bounds, 0, 360, true, backgroundPaint);
        // Angle 270 is the top of the oval; for example, progress 25 with max 100 sweeps 360 *
        // 0.25 = 90 degrees, from twelve to three o'clock.
        canvas.drawArc(bounds, 270, 360 * (progress / maxProgress), true, progressPaint);
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        // Copies the integer bounds into the float rectangle that both arcs in draw use.
        bounds.set(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter are applied only to the background paint, so the progress
        // wedge keeps its own color and opacity.
        backgroundPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public float getProgress() {
        return progress;
    }

    public void setBackgroundColor(int backgroundColor) {
        backgroundPaint.setColor(backgroundColor);
        invalidateSelf();
    }

    public void setProgressColor(int progressColor) {
        progressPaint.setColor(progressColor);
        invalidateSelf();
    }
}
