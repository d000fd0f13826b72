// Stand-in for the Android support library's v4 FragmentActivity (not served): a framework Activity whose
// getSupportFragmentManager() is the support view of its framework FragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentActivity() {
    }

    public FragmentManager getSupportFragmentManager() {
        return FragmentManager.wrap(getFragmentManager());
    }

    public void supportFinishAfterTransition() {
        finishAfterTransition();
    }
}
