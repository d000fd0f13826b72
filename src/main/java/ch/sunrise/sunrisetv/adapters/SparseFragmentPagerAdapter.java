/*
 * Keeps a record, indexed by position, of the fragments the pager currently has instantiated, so
 * callers can reach the fragment of a live page through getFragment.
 */
package ch.sunrise.sunrisetv.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class SparseFragmentPagerAdapter extends FragmentPagerAdapter {

    SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public SparseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns null for positions that were never instantiated or were already destroyed.
     */
    public Fragment getFragment(int position){
        return fragments.get(position);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
       fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super.instantiateItem may return a fragment the FragmentManager already holds; either
        // way it is recorded for this position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // throw null raises a NullPointerException, so pages can be created only when a subclass
        // overrides getItem.
        throw null;
    }

}
