// Stand-in for the Android support library's v4 FragmentTransaction (not served): hands each operation on to a
// framework android.app.FragmentTransaction, with each support Fragment replaced by the framework fragment that
// carries it. Custom animations from res/anim (view animations) are played by the carriers.
package android.support.v4.app;

import android.view.View;

public class FragmentTransaction {

    public static final int TRANSIT_ENTER_MASK = 0x1000;
    public static final int TRANSIT_EXIT_MASK = 0x2000;
    public static final int TRANSIT_UNSET = -1;
    public static final int TRANSIT_NONE = 0;
    public static final int TRANSIT_FRAGMENT_OPEN = 1 | TRANSIT_ENTER_MASK;
    public static final int TRANSIT_FRAGMENT_CLOSE = 2 | TRANSIT_EXIT_MASK;
    public static final int TRANSIT_FRAGMENT_FADE = 3 | TRANSIT_ENTER_MASK;

    private final android.app.FragmentTransaction mFt;

    FragmentTransaction(android.app.FragmentTransaction ft) {
        mFt = ft;
    }

    android.app.FragmentTransaction framework() {
        return mFt;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        mFt.add(fragment.host(), tag);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        mFt.add(containerViewId, fragment.host());
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        mFt.add(containerViewId, fragment.host(), tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mFt.replace(containerViewId, fragment.host());
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        mFt.replace(containerViewId, fragment.host(), tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mFt.remove(fragment.host());
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        mFt.hide(fragment.host());
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        mFt.show(fragment.host());
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        mFt.detach(fragment.host());
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mFt.attach(fragment.host());
        return this;
    }

    public FragmentTransaction setPrimaryNavigationFragment(Fragment fragment) {
        mFt.setPrimaryNavigationFragment(fragment != null ? fragment.host() : null);
        return this;
    }

    public boolean isEmpty() {
        return mFt.isEmpty();
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        mFt.setCustomAnimations(enter, exit);
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        mFt.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    public FragmentTransaction addSharedElement(View sharedElement, String name) {
        mFt.addSharedElement(sharedElement, name);
        return this;
    }

    public FragmentTransaction setTransition(int transit) {
        mFt.setTransition(transit);
        return this;
    }

    public FragmentTransaction setTransitionStyle(int styleRes) {
        mFt.setTransitionStyle(styleRes);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mFt.addToBackStack(name);
        return this;
    }

    public boolean isAddToBackStackAllowed() {
        return mFt.isAddToBackStackAllowed();
    }

    public FragmentTransaction disallowAddToBackStack() {
        mFt.disallowAddToBackStack();
        return this;
    }

    public FragmentTransaction setBreadCrumbTitle(int res) {
        mFt.setBreadCrumbTitle(res);
        return this;
    }

    public FragmentTransaction setBreadCrumbTitle(CharSequence text) {
        mFt.setBreadCrumbTitle(text);
        return this;
    }

    public FragmentTransaction setReorderingAllowed(boolean reorderingAllowed) {
        mFt.setReorderingAllowed(reorderingAllowed);
        return this;
    }

    public int commit() {
        return mFt.commit();
    }

    public int commitAllowingStateLoss() {
        return mFt.commitAllowingStateLoss();
    }

    public void commitNow() {
        mFt.commitNow();
    }

    public void commitNowAllowingStateLoss() {
        mFt.commitNowAllowingStateLoss();
    }
}
