/*
 * Fades ViewPager pages by position: pages more than one page away are hidden, and the others get
 * alpha 1 + 2p left of centre and 1 - 2p right of it.
 */
package ch.sunrise.sunrisetv.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            view.setAlpha(0);
        } else if (position <= 0 || position <= 1) {
            // Example: -0.25 gives 0.5, and 0.5 gives 0.
            view.setAlpha(position <= 0 ?YDuringNegX(view, position) : YAfterNegX(view, position));
        } else if (position == 0) {
            view.setAlpha(1);
        }
    }

    private float YDuringNegX(View view, float position) {
        return (1 + position * 2);
    }

    private float YAfterNegX(View view, float position) {
        return (1 - position * 2);
    }
}
