// Stand-in for the Android support library's v7 AppCompatActivity (not served): a FragmentActivity whose support
// action bar is the platform action bar (a Toolbar set with setSupportActionBar becomes it).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;

    public AppCompatActivity() {
    }

    public ActionBar getSupportActionBar() {
        final android.app.ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return null;
        }
        if (mSupportActionBar == null || mSupportActionBar.framework() != actionBar) {
            mSupportActionBar = new ActionBar(actionBar);
        }
        return mSupportActionBar;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        // The support class wraps the Toolbar in its own action bar; this stub hands it to the
        // platform setActionBar.
        setActionBar(toolbar);
        mSupportActionBar = null;
    }
}
