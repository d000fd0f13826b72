/*
 * Animates a view's layout width linearly from its current width to a target width, requesting a
 * layout on each frame.
 */
package ch.sunrise.sunrisetv.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class WidthAnimation extends Animation {
    private int targetWidth;
    private int startWidth;
    private View view;

    public WidthAnimation(View view, int targetWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
        // The start width is captured once, when the animation is built, so the view should
        // already be laid out; before layout getWidth returns 0 and the animation would grow from
        // zero.
        startWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Linear interpolation, for example start 100 and target 300 give 150 at time 0.25; a
        // target smaller than the start makes the difference negative, so the view shrinks.
        layoutParams.width = startWidth + (int) ((targetWidth - startWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
