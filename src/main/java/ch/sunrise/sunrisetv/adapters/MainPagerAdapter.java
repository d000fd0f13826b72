/*
 * Supplies the three pairing screens in order: intro, code, then name. Each getItem call builds a
 * new fragment, and any position outside 0 to 2 falls back to the intro page.
 */
package ch.sunrise.sunrisetv.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ch.sunrise.sunrisetv.fragments.PairingCodeFragment;
import ch.sunrise.sunrisetv.fragments.PairingIntroFragment;
import ch.sunrise.sunrisetv.fragments.PairingNameFragment;

public class MainPagerAdapter extends SparseFragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return PairingIntroFragment.newInstance();
            case 1:
                return PairingCodeFragment.newInstance();
            case 2:
                return PairingNameFragment.newInstance();
        }

        // Reached only for positions outside 0 to 2.
        return PairingIntroFragment.newInstance();
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        return 3;
    }

}
