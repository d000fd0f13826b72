// Stand-in for the Android support library's v7 DefaultItemAnimator (not served): the RecyclerView's default
// ItemAnimator (the stand-in RecyclerView places items without animations, so it never runs).
package android.support.v7.widget;

public class DefaultItemAnimator extends SimpleItemAnimator {

    public DefaultItemAnimator() {
    }
}
