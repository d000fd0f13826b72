// Stand-in for the Android support library's design FloatingActionButton (not served): an ImageButton drawn as a
// raised circle in the theme's accent colour (unless it has a background), 56dp across when its size is
// wrap_content.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;

public class FloatingActionButton extends ImageButton {

    private static final int SIZE_DP = 56;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            TypedArray theme = context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
            circle.getPaint().setColor(theme.getColor(0, 0xFFFF4081));
            theme.recycle();
            setBackground(circle);
        }
        setScaleType(ImageView.ScaleType.CENTER);
        setElevation(6 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 56dp here; the support library's FloatingActionButton also honours fabSize,
        // giving 40dp for mini.
        final int preferredSize = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
        final int d = Math.min(resolveSize(preferredSize, widthMeasureSpec),
                resolveSize(preferredSize, heightMeasureSpec));
        setMeasuredDimension(d, d);
    }
}
