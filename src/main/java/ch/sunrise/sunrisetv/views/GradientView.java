/*
 * Abstract base for views that draw a vertical gradient made of six resource colors. Every
 * constructor loads the colors, their positions and a dithered Paint. updateGradient then builds a
 * LinearGradient running from y=0 down to the full display height. The constructors here never
 * call updateGradient, so gradient stays null until a subclass does.
 */
package ch.sunrise.sunrisetv.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import ch.sunrise.sunrisetv.R;

public abstract class GradientView extends View {
    protected Paint paint;
    protected float gradientHeight;
    protected LinearGradient gradient;

    /**
     * Array of 6 colors
     */
    private int[] gradientColors;

    /**
     * Gradient positions for the given 6 colors
     */
    protected float[] gradientPositions;

    public GradientView(Context context) {
        super(context);
        initGradientConfig();
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGradientConfig();
    }

    public GradientView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGradientConfig();
    }

    private void initGradientConfig() {
        Resources res = getResources();
        gradientColors = new int[] {
                res.getColor(R.color.sunrise_gradient_0),
                res.getColor(R.color.sunrise_gradient_1),
                res.getColor(R.color.sunrise_gradient_2),
                res.getColor(R.color.sunrise_gradient_3),
                res.getColor(R.color.sunrise_gradient_4),
                res.getColor(R.color.sunrise_gradient_5),
        };
        // The positions pair index by index with gradientColors, so both arrays must keep the same
        // length.
        gradientPositions = new float[] {
                -0.3f,
                0f,
                0.2f,
                0.5f,
                0.75f,
                1.0f
        };

        paint = new Paint();
        paint.setDither(true);
    }

    protected void updateGradient() {
        // Using the physical display height rather than the view's own height makes the gradient
        // span the same range whatever the view's size; REPEAT tiling restarts it past that
        // height.
        gradientHeight = getDisplayMetrics().heightPixels;
        gradient = new LinearGradient(
                0f, 0f,
                0f, gradientHeight,
                gradientColors, gradientPositions,
                Shader.TileMode.REPEAT);
    }

    /**
     * getRealMetrics exists from API 17, which the annotation marks; it reports the full display
     * size, including areas taken by system decorations.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected DisplayMetrics getDisplayMetrics() {
        Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);
        return outMetrics;
    }
}
