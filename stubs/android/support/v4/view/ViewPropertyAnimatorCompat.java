// Stand-in for the Android support library's v4 ViewPropertyAnimatorCompat (not served): the View's own
// ViewPropertyAnimator.
package android.support.v4.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.lang.ref.WeakReference;

public final class ViewPropertyAnimatorCompat {

    private final WeakReference<View> mView;

    ViewPropertyAnimatorCompat(View view) {
        mView = new WeakReference<>(view);
    }

    private ViewPropertyAnimator animator() {
        View view = mView.get();
        return view != null ? view.animate() : null;
    }

    public ViewPropertyAnimatorCompat setDuration(long value) {
        ViewPropertyAnimator a = animator();
        if (a != null) {
            a.setDuration(value);
        }
        return this;
    }

    public ViewPropertyAnimatorCompat setStartDelay(long value) {
        ViewPropertyAnimator a = animator();
        if (a != null) {
            a.setStartDelay(value);
        }
        return this;
    }

    public ViewPropertyAnimatorCompat rotation(float value) {
        ViewPropertyAnimator a = animator();
        if (a != null) {
            a.rotation(value);
        }
        return this;
    }

    public ViewPropertyAnimatorCompat withLayer() {
        ViewPropertyAnimator a = animator();
        if (a != null) {
            a.withLayer();
        }
        return this;
    }

    public void start() {
        ViewPropertyAnimator a = animator();
        if (a != null) {
            a.start();
        }
    }
}
