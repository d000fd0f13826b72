/*
 * Stores the download switch and the chosen quality in the private preferences file
 * "sunrise_usersettings". The setters use apply(), so readers see a change at once while the disk
 * write happens in the background.
 */
package ch.sunrise.sunrisetv.storage;

import android.content.Context;
import android.content.SharedPreferences;

import ch.sunrise.sunrisetv.model.recording.DownloadQuality;

public class SharedPreferencesDownloadSettings implements DownloadSettings {

    private static final String KEY_DOWNLOAD_TO_GO_ENABLED = "download_to_go_enabled";
    private static final String KEY_SELECTED_DOWNLOAD_QUALITY = "selected_download_quality";
    private final SharedPreferences preferences;

    public SharedPreferencesDownloadSettings(Context context) {
        this.preferences = context.getSharedPreferences("sunrise_usersettings", Context.MODE_PRIVATE);
    }

    @Override
    public void setDownloadToGoEnabled(boolean isEnabled) {
        preferences.edit().putBoolean(KEY_DOWNLOAD_TO_GO_ENABLED, isEnabled).apply();
    }

    @Override
    public DownloadQuality getDownloadQuality() {
        // Quality is stored as the enum constant's name. A missing key yields OPTIMAL. A stored
        // string that names no constant makes valueOf throw IllegalArgumentException.
        return DownloadQuality.valueOf(preferences.getString(KEY_SELECTED_DOWNLOAD_QUALITY, DownloadQuality.OPTIMAL.name()));
    }

    @Override
    public boolean isDownloadToGoEnabled() {
        // A missing key means downloading is off.
        return preferences.getBoolean(KEY_DOWNLOAD_TO_GO_ENABLED, false);
    }

    @Override
    public void setDownloadQuality(DownloadQuality downloadQuality) {
        preferences.edit().putString(KEY_SELECTED_DOWNLOAD_QUALITY, downloadQuality.name()).apply();
    }
}
