package de.obvovan.lib.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import callbacks.ConfigUpdateTask;
import callbacks.ResponseCallback;

import de.obvovan.lib.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Responsible for fetching and providing configurations
 */
public abstract class ConfigLoader {

    /**
     * Shared prefs for SDK
     */
    protected SharedPreferences prefs;

    /**
     * Holds configuration parameters
     */
    private Properties properties;

    /**
     * URL of the config feed to be used
     */
    private String configFeed;
    /**
     * Name of the default config file
     */
    private String defaultFile;
    /**
     * Name of the shared preferences used
     */
    private String prefsName;

    /**
     * Throws IllegalStateException unless config_feed and default_file are both present; a missing
     * cellular.properties yields empty properties and so also throws.
     */
    protected ConfigLoader(Context context) {
        this.properties = loadProperties(context);

        // load configFeed from properties
        setConfigFeed(this.properties.getProperty("config_feed"));
        setDefaultFile(this.properties.getProperty("default_file"));
        if (configFeed == null || defaultFile == null) {
            throw new IllegalStateException("cellular.properties must exist in the assets folder with a config_feed and default_file");
        }

        // Matches the name Android uses for the app's default shared preferences.
        prefsName = context.getPackageName() + "_preferences";
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Checks if an update should be done and executes it using the ConfigUpdateTask if it is necessary.
     */
    public boolean checkForUpdate(Context context, ResponseCallback<Boolean> update) {

        // Default 0 makes the first check always due.
        long lastUpdate = prefs.getLong("last_config_update", 0);
        int lastVersion = prefs.getInt("kompost_version_code", -1);
        int currentVersion = getVersionCode(context);
        if (Logger.isVerboseEnabled())
            Logger.verbose(String.format("lastVersion=%d currentVersion=%d lastUpdate=%d", lastVersion, currentVersion, lastUpdate));
        // If the clock moved back the difference is negative, delaying the next hourly update.
        boolean shouldUpdate = false;
        // update at most once per hour
        if (System.currentTimeMillis() - lastUpdate > 3600000L) {
            shouldUpdate = true;
        }
        boolean versionChanged = false;
        if (lastVersion != currentVersion) {
            versionChanged = true;
            // Saved before the task is created, not after it succeeds.
            prefs.edit().putInt("kompost_version_code", currentVersion).commit();
        }
        if (shouldUpdate || versionChanged) {
            new ConfigUpdateTask(context, configFeed, defaultFile, prefsName, update, versionChanged).execute();
        } else {
            // No task needed, so the callback runs synchronously with true.
            update.onResult(true);
        }
        // True exactly when a ConfigUpdateTask was started.
        return shouldUpdate || versionChanged;
    }

    /**
     * Executes a ConfigUpdateTask and stores the current version code in shared preferences.
     * Can be called directly or through {@link #checkForUpdate(Context, ResponseCallback)}
     */
    public void forceUpdate(Context context, ResponseCallback<Boolean> update) {
        // Skips the hourly limit and passes no version-changed flag.
        new ConfigUpdateTask(context, configFeed, defaultFile, prefsName, update).execute();
        // Storing the version keeps the next checkForUpdate from seeing a version change.
        prefs.edit().putInt("kompost_version_code", getVersionCode(context)).commit();
    }

    /**
     * Loads configuration parameters from cellular.properties file and returns them.
     *
     * @return config parameter object
     */
    public static Properties loadProperties(Context context) {
        // Reads from the class loader; a missing or unreadable file leaves the result empty or
        // partial.
        Properties properties = new Properties();
        ClassLoader loader = context.getClassLoader();
        InputStream in = loader.getResourceAsStream("cellular.properties");
        if (in != null) {
            try {
                properties.load(in);
            } catch (IOException e) {
                Logger.error("Could not read cellular.properties", e);
            }
            try {
                in.close();
            } catch (IOException ignored) {

            }
        }
        return properties;
    }

    /**
     * Sets default file value to provided defaultFile string value.
     */
    protected void setDefaultFile(String defaultFile) {
        this.defaultFile = defaultFile;
    }

    /**
     * Retrieve the current version code of the parent app
     *
     * @return version code of the current app, otherwise the stored one or -1
     */
    private int getVersionCode(Context context) {
        int currentVersion;
        try {
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falling back to the stored code keeps a lookup failure from counting as a version
            // change.
            currentVersion = prefs.getInt("kompost_version_code", -1);
            Logger.warn("Could not determine package version", e);
        }
        return currentVersion;
    }

    /**
     * Sets configFeed property to provided string value
     */
    protected void setConfigFeed(String configFeed) {
        this.configFeed = configFeed;
    }
}
