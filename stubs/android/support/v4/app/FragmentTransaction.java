// Stand-in for the Android support library's v4 FragmentTransaction (not served): hands each operation on to a
// framework android.app.FragmentTransaction, with each support Fragment replaced by the framework fragment that
// carries it. Custom animations from res/anim (view animations) are played by the carriers.
package android.support.v4.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction mFt;

    FragmentTransaction(android.app.FragmentTransaction ft) {
        mFt = ft;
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

    public FragmentTransaction detach(Fragment fragment) {
        mFt.detach(fragment.host());
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mFt.attach(fragment.host());
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        mFt.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mFt.addToBackStack(name);
        return this;
    }

    public int commit() {
        return mFt.commit();
    }

    public int commitAllowingStateLoss() {
        return mFt.commitAllowingStateLoss();
    }

    public void commitNowAllowingStateLoss() {
        mFt.commitNowAllowingStateLoss();
    }
}
