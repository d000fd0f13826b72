/*
 * Reads a settings type name and an optional URL from the launching intent and turns the type into
 * a matching fragment and action bar title. The fragment replaces the base content frame. Types
 * with no case are logged and leave the frame empty.
 */
package ch.sunrise.sunrisetv.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.fragments.WebviewFragment;
import ch.sunrise.sunrisetv.fragments.settings.LanguageSettingsFragment;
import ch.sunrise.sunrisetv.fragments.settings.ManageCbtvChannelsFragment;
import ch.sunrise.sunrisetv.fragments.settings.ManageDevicesFragment;
import ch.sunrise.sunrisetv.fragments.settings.FavoriteListsOverviewFragment;
import ch.sunrise.sunrisetv.model.manual.SettingsItem;
import ch.sunrise.sunrisetv.downloads.settings.DownloadSettingsFragment;

/**
 * SecondarySettingsActivity hosts a single fragment based on the given type (settings section).
 */
public class SecondarySettingsActivity extends SecondarySettingsActivity2 {

    protected Fragment createFragment(String sectionType, String url) {
        Fragment fragment = null;
        String title = "";
        // valueOf throws for a null name or a name that is not a SettingType constant. A constant
        // that no case handles leaves the fragment null and the title empty, which onCreate
        // reports.
        switch (SettingsItem.SettingType.valueOf(sectionType)) {
            case LANGUAGE:
                fragment = LanguageSettingsFragment.newInstance();
                title = getString(R.string.settings_ui_language);
                break;
            case OPEN_SOURCE_LICENSES:
                // Only the three web page types use the URL from the intent. The licenses page is
                // built without a page type, while the imprint and terms pages pass one.
                fragment = WebviewFragment.newInstance(url);
                title = getString(R.string.settings_licenses);
                break;
            case IMPRINT:
                fragment = WebviewFragment.newInstance(url, WebviewFragment.PageType.IMPRINT);
                title = getString(R.string.settings_imprint);
                break;
            case TERMS:
                fragment = WebviewFragment.newInstance(url, WebviewFragment.PageType.TERMS);
                title = getString(R.string.tradeterms);
                break;
            case MANAGE_COMEBACK_TV_CHANNELS:
                fragment = ManageCbtvChannelsFragment.newInstance();
                title = getString(R.string.settings_manage_cbtv_channels);
                break;
            case MANAGE_FAVORITE_CHANNEL_LISTS:
                fragment = FavoriteListsOverviewFragment.newInstance();
                title = getString(R.string.settings_manage_favorites);
                break;
            case MANAGE_DEVICES:
                fragment = ManageDevicesFragment.newInstance();
                title = getString(R.string.settings_manage_devices);
                break;
            case DOWNLOAD:
                fragment = DownloadSettingsFragment.newInstance();
                title = getString(R.string.settings_download_to_go);
                break;
        }
        // Update the title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set correct fragment
        if(getIntent().hasExtra("SecondarySettingsActivity.EXTRA_SETTINGS_TYPE")) {
            String settingsType = getIntent().getStringExtra("SecondarySettingsActivity.EXTRA_SETTINGS_TYPE");
            String url = getIntent().getStringExtra("SecondarySettingsActivity.EXTRA_WEBVIEW_URL");
            Fragment fragment = createFragment(settingsType, url);

            if (fragment != null) {
                // replace swaps out any fragment already in the frame instead of stacking a new
                // one on top.
                getSupportFragmentManager().beginTransaction().replace(R.id.base_content_frame, fragment).commit();
            } else {
                Log.e(SecondarySettingsActivity.class.getSimpleName(), "No Fragment found for type " + settingsType);
            }
        }
    }
}
