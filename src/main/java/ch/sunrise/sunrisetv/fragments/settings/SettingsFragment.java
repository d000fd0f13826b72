/*
 * Hosts the settings screen: an overview list placed in a list container and, on tablets, a detail
 * pane for the chosen section. A section can be chosen by an item click in the overview, by an
 * optional preselection argument or, on tablets, by the remembered currentSettingType. Every
 * choice goes through showSettingSection, which switches on the setting type. On phones it starts
 * SecondarySettingsActivity; on tablets it shows a detail fragment in this screen. Device and
 * favorite-list callbacks push further detail fragments with the back-stack flag set, and activity
 * results are forwarded to all child fragments.
 */
package ch.sunrise.sunrisetv.fragments.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.SecondarySettingsActivity;
import ch.sunrise.sunrisetv.fragments.DeviceNameFragment;
import ch.sunrise.sunrisetv.fragments.WebviewFragment;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.model.SetTopBox;
import ch.sunrise.sunrisetv.model.manual.SettingsItem;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.downloads.settings.DownloadSettingsFragment;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment displaying settings options.
 */
public class SettingsFragment extends SettingsBaseFragment implements AdapterView.OnItemClickListener,
        ManageDevicesFragment.OnSetTopBoxSelectedListener, Trackable, FavoriteListsOverviewFragment.OnFavoriteListSelectedListener {

    /**
     * Last section shown; onViewCreated and onActivityCreated read it to reselect the same section
     * on tablets when the view is rebuilt.
     */
    private SettingsItem.SettingType currentSettingType;

    /**
     * A null settingType leaves the Bundle empty, but a Bundle is always attached, so getArguments
     * in onActivityCreated is non-null for instances made here.
     */
    public static Fragment newInstance(Context context, SettingsItem.SettingType settingType) {
        Bundle args = new Bundle();
        if (settingType != null) {
            args.putSerializable("ch.sunrise.sunrisetv.SETTINGS_PRESELECTION", settingType);
        }
        // Fragment.instantiate creates the fragment by class name and attaches args.
        return Fragment.instantiate(context, SettingsFragment.class.getName(), args);
    }

    private void openSetting(SettingsItem.SettingType settingType) {
        // Phone path for sections without a URL; the secondary activity receives only the type
        // name.
        openSecondaryActivity(settingType, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // The key must match the one written in newInstance.
        SettingsItem.SettingType settingsPreselection = (SettingsItem.SettingType) args.getSerializable("ch.sunrise.sunrisetv.SETTINGS_PRESELECTION");
        // A preselection wins on phones and tablets alike; on phones without one, no section opens
        // and only the list shows.
        if (settingsPreselection != null) {
            showSettingSection(settingsPreselection);
        } else if (isTablet) {
            // on tablets show the last section, or youth protection by default
            if (currentSettingType != null) {
                showSettingSection(currentSettingType);
            } else {
                showSettingSection(SettingsItem.SettingType.YOUTH_PROTECTION);
            }
        }

        // Track screen of this fragment
        ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackScreen(this.getTrackablePageName());
    }

    @SuppressLint("RestrictedAPI")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // all fragment's onActivityResult will be propagated to our nested fragments
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        // Null entries returned by getFragments are skipped.
        if (null != childFragments) {
            for (Fragment childFragment : childFragments) {
                if (null != childFragment) {
                    // Every child sees the same request and result codes, so each must check the
                    // request code it issued, as SettingsOverviewFragment does.
                    childFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The overview adapter holds SettingsItem rows, so the clicked row's type selects the
        // section.
        SettingsItem settingsItem = (SettingsItem) adapterView.getItemAtPosition(position);
        showSettingSection(settingsItem.getSettingType());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // inject settings fragment
        String simpleClassName = SettingsOverviewFragment.class.getName();
        SettingsOverviewFragment fragment;
        // On tablets with a remembered section, the overview is built with that type so it can
        // highlight the matching row.
        if (isTablet && currentSettingType != null) {
            fragment = (SettingsOverviewFragment) SettingsOverviewFragment.newInstanceForSetting(getActivity(), currentSettingType);
        } else {
            fragment = (SettingsOverviewFragment) SettingsOverviewFragment.newInstance(getActivity());
        }
        // we handle item clicks by ourself
        fragment.setItemClickListener(this);
        replaceListContainer(simpleClassName, fragment);
    }

    private void openSecondaryActivity(SettingsItem.SettingType settingsType, String url) {
        // Extras are keyed by plain strings that SecondarySettingsActivity must read under the
        // same names; the type travels as its enum name, e.g. "TERMS".
        Intent i = new Intent(getActivity(), SecondarySettingsActivity.class);
        i.putExtra("SecondarySettingsActivity.EXTRA_SETTINGS_TYPE", settingsType.name());

        // The URL extra is added only for web sections; openSetting passes null, so none is set.
        if(null != url) {
            i.putExtra("SecondarySettingsActivity.EXTRA_WEBVIEW_URL", url);
        }

        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                R.anim.push_left_in, R.anim.push_left_out);

        // Launches with the push_left_in/push_left_out animation pair.
        ContextCompat.startActivity(getActivity(), i, options.toBundle());
    }

    @Override
    protected void hideState(ResponseBase result) {

    }

    @Override
    protected void onLoadSuccess(ResponseBase result) {

    }

    /**
     * Every case checks isTablet: phones leave for SecondarySettingsActivity, and tablets pass a
     * fragment to showDetailFragment tagged with a class name. Types without a case, such as
     * YOUTH_PROTECTION and APPVERSION, reach default, so only currentSettingType changes; the
     * tablet default of YOUTH_PROTECTION therefore shows no detail fragment.
     */
    private void showSettingSection(SettingsItem.SettingType settingType) {
        // Save the setting so that the rotation behavior is correct
        currentSettingType = settingType;
        switch (settingType) {
            case LANGUAGE:
                if (!isTablet) {
                    openSetting(SettingsItem.SettingType.LANGUAGE);
                } else {
                    // Tablets instantiate by class name with no arguments, and the same name
                    // serves as the tag.
                    String simpleClassName = LanguageSettingsFragment.class.getName();
                    showDetailFragment(Fragment.instantiate(getActivity(), simpleClassName), simpleClassName);
                }
                break;
            case MANAGE_DEVICES:
                if (!isTablet) {
                    openSetting(SettingsItem.SettingType.MANAGE_DEVICES);
                } else {
                    String simpleClassName = ManageDevicesFragment.class.getName();
                    showDetailFragment(Fragment.instantiate(getActivity(), simpleClassName), simpleClassName);
                }
                break;
            case OPEN_SOURCE_LICENSES:
                if (!isTablet) {
                    // The licenses URL comes from a static Prefs accessor, while terms and imprint
                    // use Prefs.requireInstance().
                    openSecondaryActivity(SettingsItem.SettingType.OPEN_SOURCE_LICENSES, Prefs.getLicensesUrl());
                } else {
                    String simpleClassName = WebviewFragment.class.getName();
                    WebviewFragment webviewFragment = WebviewFragment.newInstance(Prefs.getLicensesUrl());
                    webviewFragment.setUrl(Prefs.getLicensesUrl());
                    showDetailFragment(webviewFragment, simpleClassName);
                }
                break;
            case MANAGE_COMEBACK_TV_CHANNELS:
                if (!isTablet) {
                    openSetting(SettingsItem.SettingType.MANAGE_COMEBACK_TV_CHANNELS);
                } else {
                    String simpleFragmentName = ManageCbtvChannelsFragment.class.getName();
                    showDetailFragment(Fragment.instantiate(getActivity(), simpleFragmentName), simpleFragmentName);
                }
                break;
            case TERMS:
                if (!isTablet) {
                    openSecondaryActivity(SettingsItem.SettingType.TERMS, Prefs.requireInstance().getTermsEndpointUrl());
                } else {
                    String simpleFragmentName = WebviewFragment.class.getName();
                    // Besides the URL, the tablet fragment receives a PageType; the phone path
                    // sends only the URL.
                    WebviewFragment webviewFragment = WebviewFragment.newInstance(Prefs.requireInstance().getTermsEndpointUrl(), WebviewFragment.PageType.TERMS);
                    webviewFragment.setUrl(Prefs.requireInstance().getTermsEndpointUrl());
                    showDetailFragment(webviewFragment, simpleFragmentName);
                }
                break;
            case IMPRINT:
                if (!isTablet) {
                    openSecondaryActivity(SettingsItem.SettingType.IMPRINT, Prefs.requireInstance().getImprintEndpointUrl());
                } else {
                    String simpleFragmentName = WebviewFragment.class.getName();
                    WebviewFragment webviewFragment = WebviewFragment.newInstance(Prefs.requireInstance().getImprintEndpointUrl(), WebviewFragment.PageType.IMPRINT);
                    webviewFragment.setUrl(Prefs.requireInstance().getImprintEndpointUrl());
                    showDetailFragment(webviewFragment, simpleFragmentName);
                }
                break;
            case MANAGE_FAVORITE_CHANNEL_LISTS:
                if (!isTablet) {
                    openSetting(SettingsItem.SettingType.MANAGE_FAVORITE_CHANNEL_LISTS);
                } else {
                    // This case and DOWNLOAD use getSimpleName for the tag, while the others use
                    // the fully qualified getName.
                    String simpleFragmentName = FavoriteListsOverviewFragment.class.getSimpleName();
                    showDetailFragment(FavoriteListsOverviewFragment.newInstance(), simpleFragmentName);
                }
                break;
            case DOWNLOAD:
                if (!isTablet) {
                    openSetting(SettingsItem.SettingType.DOWNLOAD);
                } else {
                    String mSimpleFragmentName = DownloadSettingsFragment.class.getSimpleName();
                    showDetailFragment(DownloadSettingsFragment.newInstance(), mSimpleFragmentName);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSetTopBoxSelected(SetTopBox setTopBox) {
        String fragmentClassname = DeviceNameFragment.class.getName();
        // Shows DeviceNameFragment for the chosen box, passing its MAC address and name, with the
        // back-stack flag true.
        showDetailFragmentWithBackStack(DeviceNameFragment.newInstance(setTopBox.getMacAddress(),
                setTopBox.getName()), fragmentClassname, true);
    }

    @Override
    public void onFavoriteListSelected(FavoriteChannelList selectedList, ArrayList<FavoriteChannelList> favoriteLists) {
        String simpleClassName = FavoriteListEditFragment.class.getName();
        // Shows FavoriteListEditFragment for the selected list, also handing over every list, with
        // the back-stack flag true.
        showDetailFragmentWithBackStack(FavoriteListEditFragment.newInstance(selectedList, favoriteLists, false), simpleClassName, true);
    }

    @Override
    public String getTrackablePageName() {
        return "Settings";
    }
}
