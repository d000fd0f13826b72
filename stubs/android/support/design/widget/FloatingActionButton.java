// Stand-in for the Android support library's design FloatingActionButton (not served): an ImageButton drawn as a
// raised circle in the theme's accent colour (unless it has a background), 56dp (mini: 40dp) when its size is
// wrap_content; takes app:srcCompat, app:backgroundTint and app:fabSize when the app declares them.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.AppAttributes;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;

public class FloatingActionButton extends ImageButton {

    private static final int SIZE_MINI = 1;

    private int mSize = -1;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = AppAttributes.obtain(context, attrs, "srcCompat", defStyleAttr);
        if (a != null) {
            setImageDrawable(a.getDrawable(0));
            a.recycle();
        }
        a = AppAttributes.obtain(context, attrs, "fabSize", defStyleAttr);
        if (a != null) {
            mSize = a.getInt(0, -1);
            a.recycle();
        }
        ColorStateList tint = null;
        a = AppAttributes.obtain(context, attrs, "backgroundTint", defStyleAttr);
        if (a != null) {
            tint = a.getColorStateList(0);
            a.recycle();
        }
        if (getBackground() == null) {
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            int color;
            if (tint != null) {
                color = tint.getDefaultColor();
            } else {
                TypedArray theme = context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
                color = theme.getColor(0, 0xFFFF4081);
                theme.recycle();
            }
            circle.getPaint().setColor(color);
            setBackground(circle);
        } else if (tint != null) {
            setBackgroundTintList(tint);
        }
        setScaleType(ImageView.ScaleType.CENTER);
        setElevation(6 * density);
    }

    private int sizeDimension() {
        final float density = getResources().getDisplayMetrics().density;
        return (int) ((mSize == SIZE_MINI ? 40 : 56) * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int preferredSize = sizeDimension();
        final int w = resolveSize(preferredSize, widthMeasureSpec);
        final int h = resolveSize(preferredSize, heightMeasureSpec);
        final int d = Math.min(w, h);
        setMeasuredDimension(d, d);
    }

}
