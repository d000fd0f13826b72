// Stand-in for the Android support library's v7 ActionBarDrawerToggle (not served): a DrawerListener that shows
// a DrawerArrowDrawable as the action bar's (or Toolbar's) home indicator, follows the drawer's slide with it, and
// opens or closes the start drawer when the home item (or the Toolbar's navigation button) is pressed.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity mActivity;
    private final Toolbar mToolbar;
    private final DrawerLayout mDrawerLayout;
    private DrawerArrowDrawable mSlider;
    private final boolean mDrawerIndicatorEnabled = true;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {
        this(activity, null, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this(activity, toolbar, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    private ActionBarDrawerToggle(Activity activity, Toolbar toolbar, DrawerLayout drawerLayout,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mActivity = activity;
        mToolbar = toolbar;
        mDrawerLayout = drawerLayout;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
        android.app.ActionBar actionBar = activity.getActionBar();
        mSlider = new DrawerArrowDrawable(actionBar != null ? actionBar.getThemedContext() : activity);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> toggle());
        }
    }

    /** Puts the indicator in the drawer's current state. */
    public void syncState() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            setPosition(1);
        } else {
            setPosition(0);
        }
        if (mDrawerIndicatorEnabled) {
            setActionBarUpIndicator(mSlider, mDrawerLayout.isDrawerOpen(Gravity.START)
                    ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && mDrawerIndicatorEnabled) {
            toggle();
            return true;
        }
        return false;
    }

    private void toggle() {
        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    public DrawerArrowDrawable getDrawerArrowDrawable() {
        return mSlider;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        setPosition(Math.min(1f, Math.max(0, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setPosition(1);
        if (mDrawerIndicatorEnabled) {
            setActionBarDescription(mCloseDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setPosition(0);
        if (mDrawerIndicatorEnabled) {
            setActionBarDescription(mOpenDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    private void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(upDrawable);
            if (contentDescRes != 0) {
                mToolbar.setNavigationContentDescription(contentDescRes);
            }
            return;
        }
        android.app.ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(upDrawable);
            if (contentDescRes != 0) {
                actionBar.setHomeActionContentDescription(contentDescRes);
            }
        }
    }

    private void setActionBarDescription(int contentDescRes) {
        if (contentDescRes == 0) {
            return;
        }
        if (mToolbar != null) {
            mToolbar.setNavigationContentDescription(contentDescRes);
            return;
        }
        android.app.ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(contentDescRes);
        }
    }

    private void setPosition(float position) {
        mSlider.setProgress(position);
    }
}
