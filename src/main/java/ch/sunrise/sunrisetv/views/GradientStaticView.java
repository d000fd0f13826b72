/*
 * Gradient view that builds its gradient once per size change and fills its whole area with it,
 * with no animation.
 */
package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A Gradient View which has a static and final state.
 */
public class GradientStaticView extends GradientView
{
    public GradientStaticView(Context context)
    {
        super(context);
    }

    public GradientStaticView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GradientStaticView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // In the layout editor's edit mode, gradient setup and drawing are skipped, leaving only
        // the base view's output.
        if (!isInEditMode()) {
            updateGradient();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (!isInEditMode()) {
            paint.setShader(gradient);

            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
        }
    }
}
