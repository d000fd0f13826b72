/*
 * Grows a view's layout height from startHeight by up to limitHeight over the run, then hands the
 * height back to WRAP_CONTENT; note its constructor takes limitHeight before startHeight.
 */
package ch.sunrise.sunrisetv.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

public class HeightExpandAnimation extends ResizeAnimationBase {

    public HeightExpandAnimation(int limitHeight, int startHeight, View view) {
        super(limitHeight, view, startHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The height is startHeight plus a growing share of limitHeight; for example start 50 and
        // limit 300 give 200 at time 0.5, while time 0.9 gives 320, which exceeds the limit and so
        // switches to WRAP_CONTENT.
        int newLimit = (int) (limitHeight * interpolatedTime + startHeight);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Once finished or past the limit, let the view size itself to its content
        params.height = (interpolatedTime == 1 || newLimit > limitHeight) ? ViewGroup.LayoutParams.WRAP_CONTENT : newLimit;
        view.requestLayout();
    }
}
