// Stand-in for the Android support library's v4 FragmentActivity (not served): a framework Activity whose
// getSupportFragmentManager() is the support view of its framework FragmentManager. A <fragment> tag in the
// activity's layout that names a support Fragment gets a container of its id and the fragment added to it.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FragmentActivity extends Activity {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private boolean mLayoutFragmentsPending;

    public FragmentActivity() {
    }

    public FragmentManager getSupportFragmentManager() {
        return FragmentManager.wrap(getFragmentManager());
    }

    public void supportFinishAfterTransition() {
        finishAfterTransition();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            String fname = attrs.getAttributeValue(null, "class");
            if (fname == null) {
                fname = attrs.getAttributeValue(ANDROID_NS, "name");
            }
            if (fname != null && isSupportFragment(fname)) {
                return inflateSupportFragment(fname, context, attrs);
            }
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    private boolean isSupportFragment(String fname) {
        try {
            return Fragment.class.isAssignableFrom(getClassLoader().loadClass(fname));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private View inflateSupportFragment(String fname, Context context, AttributeSet attrs) {
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
        String tag = attrs.getAttributeValue(ANDROID_NS, "tag");
        if (id == View.NO_ID) {
            throw new IllegalArgumentException(attrs.getPositionDescription()
                    + ": a <fragment> with a support Fragment needs an android:id");
        }
        FrameLayout container = new FrameLayout(context, attrs);
        container.setId(id);
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(id) == null) {
            Fragment fragment = Fragment.instantiate(context, fname);
            fm.beginTransaction().add(id, fragment, tag).commit();
            mLayoutFragmentsPending = true;
        }
        return container;
    }

    private void addLayoutFragments() {
        if (mLayoutFragmentsPending) {
            mLayoutFragmentsPending = false;
            getFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        addLayoutFragments();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        addLayoutFragments();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        addLayoutFragments();
    }
}
