/*
 * Shrinks a view's layout height from startHeight toward limitHeight as the animation runs, never
 * going below limitHeight.
 */
package ch.sunrise.sunrisetv.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

public class HeightCollapseAnimation extends ResizeAnimationBase {
    public HeightCollapseAnimation(int startHeight, int limitHeight, View view) {
        super(limitHeight, view, startHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The amount removed grows from 0 to startHeight over the run, so the raw height would
        // reach 0; for example startHeight 400 and limitHeight 100 give 200 at time 0.5, while
        // time 0.8 gives 80, which is clamped to 100.
        int lengthToExpand = (int) (startHeight * interpolatedTime);
        int newLimit = startHeight - lengthToExpand;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (newLimit <= limitHeight) ? limitHeight : newLimit;
        view.requestLayout();
    }
}
