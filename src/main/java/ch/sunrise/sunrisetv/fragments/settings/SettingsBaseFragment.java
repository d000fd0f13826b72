/*
 * Base for settings-style screens that have a list pane and a detail pane inside a child fragment
 * manager. It inflates the shared settings layout and sets the settings toolbar title on every
 * resume through the overridable setToolbarTitle. Subclasses place their list with
 * replaceListContainer and swap details with showDetailFragment.
 */
package ch.sunrise.sunrisetv.fragments.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.activities.NavigationActivity;
import ch.sunrise.sunrisetv.fragments.BaseContentFragment;

public abstract class SettingsBaseFragment extends BaseContentFragment {

    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    /**
     * Called from onResume, so a subclass can override it to show a different title on each
     * resume.
     */
    protected void setToolbarTitle(final int navTitle) {
        ((NavigationActivity) getActivity()).setToolbarTitle(navTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(R.string.navigation_settings);
    }

    /**
     * On phones the list goes into the detail container, making that container the only visible
     * pane. On tablets the list goes into its own container next to the detail area.
     */
    protected void replaceListContainer(String fragmentTag, Fragment listFragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (!isTablet) {
            transaction.replace(R.id.settings_detail_container_fl, listFragment, fragmentTag);
        }
        else {
            transaction.replace(R.id.settings_list_container_fl, listFragment, fragmentTag);
        }
        transaction.commit();
    }

    protected void showDetailFragment(final Fragment detailFragment, final String fragmentTag) {
        showDetailFragmentWithBackStack(detailFragment, fragmentTag, false);
    }

    protected void showDetailFragmentWithBackStack(final Fragment detailFragment, final String fragmentTag, final boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.settings_detail_container_fl, detailFragment, fragmentTag);
        if (addToBackStack) {
            transaction.addToBackStack(fragmentTag);
        }
        transaction.commit();
        // Runs the commit at once instead of later, so a following findFragmentByTag with the same
        // tag already finds this fragment.
        getChildFragmentManager().executePendingTransactions();
    }
}
