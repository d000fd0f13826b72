/*
 * Runs the help screen, a settings-style layout with a section list and a detail area.
 * onViewCreated places a HelpSectionListFragment and registers this fragment as its click
 * listener. On tablets the contact web page is shown right away in the detail container.
 * onItemClick then either swaps detail fragments in place (tablet) or starts
 * SecondaryHelpSectionActivity (phone), while the tutorial always opens in a Custom Tab.
 * selectedPosition keeps the single-choice list pointing at the detail that is actually shown.
 */
package ch.sunrise.sunrisetv.fragments.help;

import android.support.customtabs.CustomTabsIntent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.NavigationActivity;
import ch.sunrise.sunrisetv.activities.SecondaryHelpSectionActivity;
import ch.sunrise.sunrisetv.fragments.WebviewFragment;
import ch.sunrise.sunrisetv.fragments.settings.SettingsBaseFragment;
import ch.sunrise.sunrisetv.model.manual.HelpSectionItem;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.prefs.CustomTabsLauncher;

import de.obvovan.lib.backend.response.ResponseBase;

public class HelpFragment extends SettingsBaseFragment implements AdapterView.OnItemClickListener, Trackable {

    /**
     * Position of the list row whose content is currently shown. It starts at 0, which matches the
     * row the list checks initially on tablets.
     */
    private int selectedPosition;

    public static Fragment newInstance(Context context) {
        Bundle args = new Bundle();
        return Fragment.instantiate(context, HelpFragment.class.getName(), args);
    }

    /**
     * Builds a Custom Tabs intent with a colored toolbar, a visible page title, and the same
     * push-left/push-right animations that are used for the in-app section activity.
     */
    private CustomTabsIntent createCustomTabsIntent() {
        CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
        customTabsIntent.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.sunrise_customtabs_toolbar));
        customTabsIntent.setShowTitle(true);
        customTabsIntent.setStartAnimations(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
        customTabsIntent.setExitAnimations(getActivity(), R.anim.push_right_in, R.anim.push_right_out);

        return customTabsIntent.build();
    }

    /**
     * Ignores the argument and always sets the help title. Because the base onResume calls this
     * with the settings title, this override is what keeps "Help" in the toolbar.
     */
    @Override
    protected void setToolbarTitle(final int title) {
        ((NavigationActivity) getActivity()).setToolbarTitle(R.string.navigation_help);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On tablets the contact page is preloaded as the detail view, consistent with row 0
        // (contact) being checked in the list.
        if (isTablet) {
            String fragmentTag = WebviewFragment.class.getName();
            showDetailFragment(WebviewFragment.newInstance(Prefs.requireInstance().getContactEndpointUrl(), WebviewFragment.PageType.CONTACT), fragmentTag);
        }
        ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackScreen(getTrackablePageName());
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The row's HelpType decides what happens. Contact and FAQ become an in-app detail view,
        // and the tutorial opens outside the app.
        HelpSectionItem section = (HelpSectionItem) parent.getItemAtPosition(position);
        HelpSectionItem.HelpType helpType = section.getHelpType();
        switch (helpType) {
            case CONTACT:
                if (!isTablet) {
                    openHelpSectionWithUrl(HelpSectionItem.HelpType.CONTACT, Prefs.requireInstance().getContactEndpointUrl());
                }
                else {
                    String fragmentTag = WebviewFragment.class.getName();
                    // An existing contact fragment is looked up by tag and only gets its URL
                    // updated instead of being recreated. This depends on showDetailFragment
                    // executing its transaction immediately, so the tag lookup sees the committed
                    // fragment.
                    WebviewFragment fragment = (WebviewFragment) getChildFragmentManager().findFragmentByTag(fragmentTag);
                    if (fragment == null) {
                        fragment = WebviewFragment.newInstance(Prefs.requireInstance().getContactEndpointUrl(), WebviewFragment.PageType.CONTACT);
                    }
                    else {
                        fragment.setUrl(Prefs.requireInstance().getContactEndpointUrl());
                    }
                    showDetailFragment(fragment, fragmentTag);
                }
                break;
            case TUTORIAL:
                ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackEvent(AnalyticsTracker.TrackingEvent.OPEN_TUTORIAL);
                // The tutorial URL opens in a Custom Tab, so no detail fragment changes on either
                // layout.
                CustomTabsLauncher.launch(getActivity(), createCustomTabsIntent(), Uri.parse(Prefs.requireInstance().getTutorialEndpointUrl()));
                break;
            case FAQ:
                if (!isTablet) {
                    openHelpSection(HelpSectionItem.HelpType.FAQ);
                }
                else {
                    String fragmentTag = FaqFragment.class.getName();
                    // The FAQ detail is reused by tag when present; otherwise it is instantiated
                    // by class name with no arguments.
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(fragmentTag);
                    if (fragment == null) {
                        fragment = Fragment.instantiate(getActivity(), fragmentTag);
                    }
                    showDetailFragment(fragment, fragmentTag);
                }
                break;
            default:
                break;
        }

        // the tutorial opens externally, so on tablets the previous selection stays checked
        if (isTablet && helpType == HelpSectionItem.HelpType.TUTORIAL && parent instanceof ListView) {
            ((ListView) parent).setItemChecked(position, false);
            ((ListView) parent).setItemChecked(selectedPosition, true);
        }
        else {
            // Only selections that changed the visible detail are remembered, which is why the
            // tutorial branch above restores the previous check instead.
            selectedPosition = position;
        }
    }

    @Override
    protected void hideState(final ResponseBase response) {
    }

    @Override
    protected void onLoadSuccess(final ResponseBase response) {
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String fragmentTag = HelpSectionListFragment.class.getName();
        // The click listener is set before the fragment is committed, because the list fragment
        // hands it to its ListView only when that view is created.
        HelpSectionListFragment listScreen = (HelpSectionListFragment) HelpSectionListFragment.newInstance(getActivity());
        listScreen.setItemClickListener(this);

        replaceListContainer(fragmentTag, listScreen);
    }

    @Override
    public String getTrackablePageName() {
        return "Help";
    }

    private void openHelpSection(HelpSectionItem.HelpType helpType) {
        openHelpSectionWithUrl(helpType, null);
    }

    /**
     * The help type is sent as its enum name. The URL extra is added only when non-null, so the
     * FAQ path sends the type alone. The activity starts with the push-left animation.
     */
    private void openHelpSectionWithUrl(HelpSectionItem.HelpType helpType, String url) {
        Intent sectionIntent = new Intent(getActivity(), SecondaryHelpSectionActivity.class);
        sectionIntent.putExtra("SecondaryHelpActivity.EXTRA_HELP_TYPE", helpType.name());

        if (url != null) {
            sectionIntent.putExtra("SecondaryHelpActivity.EXTRA_WEBVIEW_URL", url);
        }

        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
        ContextCompat.startActivity(getActivity(), sectionIntent, activityOptions.toBundle());
    }
}
