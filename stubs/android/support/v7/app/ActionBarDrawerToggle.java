// Stand-in for the Android support library's v7 ActionBarDrawerToggle (not served): a DrawerListener that shows
// a DrawerArrowDrawable as the action bar's home indicator, follows the drawer's slide with it, and opens or
// closes the start drawer when the home item is pressed.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final DrawerArrowDrawable mSlider;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
        android.app.ActionBar actionBar = activity.getActionBar();
        mSlider = new DrawerArrowDrawable(actionBar != null ? actionBar.getThemedContext() : activity);
    }

    /** Puts the indicator in the drawer's current state. */
    public void syncState() {
        final boolean open = mDrawerLayout.isDrawerOpen(Gravity.START);
        mSlider.setProgress(open ? 1 : 0);
        android.app.ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(mSlider);
            setActionBarDescription(open ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            // The drawer's lock mode is not checked here; the real toggle neither closes a drawer
            // locked open nor opens one locked closed.
            if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                mDrawerLayout.openDrawer(Gravity.START);
            }
            return true;
        }
        return false;
    }

    public DrawerArrowDrawable getDrawerArrowDrawable() {
        return mSlider;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        mSlider.setProgress(Math.min(1f, Math.max(0, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        mSlider.setProgress(1);
        setActionBarDescription(mCloseDrawerContentDescRes);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        mSlider.setProgress(0);
        setActionBarDescription(mOpenDrawerContentDescRes);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    private void setActionBarDescription(int contentDescRes) {
        android.app.ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null && contentDescRes != 0) {
            actionBar.setHomeActionContentDescription(contentDescRes);
        }
    }
}
