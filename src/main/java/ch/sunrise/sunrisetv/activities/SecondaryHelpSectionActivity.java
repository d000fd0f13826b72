/*
 * Reads a help type name and an optional URL from the launching intent. It maps the type to a
 * fragment and an action bar title, then places the fragment in the base content frame. Types with
 * no mapping are logged instead of shown.
 */
package ch.sunrise.sunrisetv.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.fragments.WebviewFragment;
import ch.sunrise.sunrisetv.fragments.help.FaqFragment;
import ch.sunrise.sunrisetv.model.manual.HelpSectionItem;

/**
 * SecondaryHelpSectionActivity hosts a single fragment based on the given type (help section).
 */
public class SecondaryHelpSectionActivity extends SecondarySettingsActivity2 {

    protected Fragment createFragment(String helpSectionType, String url) {
        Fragment fragment = null;
        String title = "";
        // valueOf throws for a null name or a name that is not a constant. A constant that no case
        // handles leaves the fragment null and the title empty.
        switch (HelpSectionItem.HelpType.valueOf(helpSectionType)) {
            case FAQ:
                fragment = FaqFragment.newInstance();
                title = getString(R.string.help_faq);
                break;
            case CONTACT:
                // The URL from the intent is used only by the contact web page.
                fragment = WebviewFragment.newInstance(url, WebviewFragment.PageType.CONTACT);
                title = getString(R.string.help_contact);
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
        if(getIntent().hasExtra("SecondaryHelpActivity.EXTRA_HELP_TYPE")) {
            String helpSectionType = getIntent().getStringExtra("SecondaryHelpActivity.EXTRA_HELP_TYPE");
            String url = getIntent().getStringExtra("SecondaryHelpActivity.EXTRA_WEBVIEW_URL");
            Fragment fragment = createFragment(helpSectionType, url);

            // A null fragment from createFragment is only logged, which leaves the content frame
            // empty.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.base_content_frame, fragment).commit();
            } else {
                Log.e(SecondaryHelpSectionActivity.class.getSimpleName(), "No Fragment found for type " + helpSectionType);
            }
        }
    }
}
