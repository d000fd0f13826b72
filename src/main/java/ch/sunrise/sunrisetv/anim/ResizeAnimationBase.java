/*
 * Shared state for the height animations: the target view plus start and limit heights, which the
 * subclasses read directly in applyTransformation.
 */
package ch.sunrise.sunrisetv.anim;

import android.view.View;
import android.view.animation.Animation;

public class ResizeAnimationBase extends Animation {
    protected View view;
    protected int startHeight;
    protected int limitHeight;

    public ResizeAnimationBase(int limitHeight, View view, int startHeight) {
        this.limitHeight = limitHeight;
        this.view = view;
        this.startHeight = startHeight;
    }

    /**
     * Reporting true tells the Android animation framework that this animation changes the view's
     * bounds.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
