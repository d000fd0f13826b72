/*
 * Supplies two pairing pages, code first and name second, building a new fragment on each getItem
 * call; any other position gets the code page.
 */
package ch.sunrise.sunrisetv.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ch.sunrise.sunrisetv.fragments.PairingCodeFragment;
import ch.sunrise.sunrisetv.fragments.PairingNameFragment;

public class TwoTabPagerAdapter extends SparseFragmentPagerAdapter {

    public TwoTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return PairingCodeFragment.newInstance();
            case 1:
                return PairingNameFragment.newInstance();
            default:
                return PairingCodeFragment.newInstance();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        return 2;
    }

}
