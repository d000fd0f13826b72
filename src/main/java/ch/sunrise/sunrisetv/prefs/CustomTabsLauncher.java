package ch.sunrise.sunrisetv.prefs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

/**
 * Opens a web page in a Custom Tab, or in the browser when no Custom Tabs provider can show it.
 */
public final class CustomTabsLauncher {

    private CustomTabsLauncher() {
    }

    public static void launch(Activity activity, CustomTabsIntent customTabsIntent, Uri uri) {
        try {
            // Throws ActivityNotFoundException when no app can handle the Custom Tabs intent.
            customTabsIntent.launchUrl(activity, uri);
        } catch (ActivityNotFoundException e) {
            // Plain view intent for the same URI; any exception thrown by this call reaches the
            // caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
