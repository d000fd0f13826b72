package callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.response.PayloadResponse;
import de.obvovan.lib.backend.util.StreamUtils;
import de.obvovan.lib.log.Logger;

import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the config feed and stores its values in the shared preferences read by the
 * {@link de.obvovan.lib.config.ConfigLoader}. Nested objects are flattened with '_'
 * ({"urlConfig":{"searchURL":..}} becomes "urlConfig_searchURL"), arrays are stored as JSON strings.
 * If the feed can't be had, the bundled default file (a classpath resource like cellular.properties)
 * is applied when no config is stored yet or the app version changed.
 */
public class ConfigUpdateTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Time of the last successful feed update, read by ConfigLoader.checkForUpdate
     */
    private static final String KEY_LAST_CONFIG_UPDATE = "last_config_update";

    /**
     * The feed's status object. It is removed before storing, so it never becomes preference keys.
     */
    private static final String KEY_META = "meta_cellular";

    private final Context context;
    private final String configFeed;
    private final String defaultFile;
    private final String prefsName;
    private final ResponseCallback<Boolean> callback;
    private final boolean versionChanged;

    public ConfigUpdateTask(Context context, String configFeed, String defaultFile, String prefsName,
                            ResponseCallback<Boolean> callback) {
        this(context, configFeed, defaultFile, prefsName, callback, false);
    }

    public ConfigUpdateTask(Context context, String configFeed, String defaultFile, String prefsName,
                            ResponseCallback<Boolean> callback, boolean versionChanged) {
        // Holding only the application context means the task keeps no activity alive while it
        // runs.
        this.context = context.getApplicationContext();
        this.configFeed = configFeed;
        this.defaultFile = defaultFile;
        this.prefsName = prefsName;
        this.callback = callback;
        this.versionChanged = versionChanged;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        final JSONObject feed = loadFeed();
        // A feed that was fetched but failed to commit falls through to the defaults, just like a
        // missing feed.
        if (feed != null && store(prefs, feed, true)) {
            return true;
        }

        // Only a stored feed sets this key, so stored defaults alone don't count. The defaults are
        // applied again on every run until a feed succeeds.
        final boolean hasConfig = prefs.contains(KEY_LAST_CONFIG_UPDATE);
        if (versionChanged || !hasConfig) {
            final JSONObject defaults = loadDefaultFile();
            if (defaults != null && store(prefs, defaults, false)) {
                return true;
            }
        }
        // True when an earlier feed was stored, even though this run changed nothing.
        return hasConfig;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Requests the config feed from the server, bypassing and not filling the feed cache.
     *
     * @return the feed, or null if it could not be loaded
     */
    private JSONObject loadFeed() {
        // With no feed configured, the task relies on the defaults alone.
        if (configFeed == null || configFeed.isEmpty()) {
            return null;
        }
        final PayloadResponse response = CellularBackend.getInstance(context).request(CellularBackend.HttpMethod.GET,
                CellularBackend.ResultFormat.JSON, configFeed, null, null, null, true, false, null);
        if (response == null || !(response.getPayload() instanceof JSONObject)) {
            return null;
        }
        final JSONObject json = (JSONObject) response.getPayload();
        final JSONObject meta = json.optJSONObject(KEY_META);
        // Without a meta object, or with state false, the feed is discarded. A missing http_status
        // and error_message log as 0 and an empty string.
        if (meta == null || !meta.optBoolean("state")) {
            Logger.warn("Config feed could not be loaded: " + configFeed
                    + (meta != null ? " (" + meta.optInt("http_status") + " " + meta.optString("error_message") + ")" : ""));
            return null;
        }
        json.remove(KEY_META);
        return json;
    }

    /**
     * Reads the bundled default config from the classpath.
     *
     * @return the default config, or null if it is missing or broken
     */
    private JSONObject loadDefaultFile() {
        if (defaultFile == null) {
            return null;
        }
        // The name is resolved from the classpath root, not from the app's assets.
        final InputStream in = context.getClassLoader().getResourceAsStream(defaultFile);
        if (in == null) {
            Logger.error("Default config file not found: " + defaultFile);
            return null;
        }
        final String content = StreamUtils.readStream(in);
        try {
            return content != null ? new JSONObject(content) : null;
        } catch (JSONException e) {
            Logger.error("Default config file could not be parsed: " + defaultFile, e);
            return null;
        }
    }

    /**
     * Stores the flattened config in the preferences.
     *
     * @param fromFeed whether the config is a fresh feed, which sets the update time
     * @return whether the values were written
     */
    private boolean store(SharedPreferences prefs, JSONObject config, boolean fromFeed) {
        // Keys absent from the new config are never removed. Only an explicit JSON null deletes a
        // stored key.
        final SharedPreferences.Editor editor = prefs.edit();
        try {
            // If flattening throws midway, the editor is never committed, so no partial config
            // reaches the preferences.
            flatten(editor, "", config);
        } catch (JSONException e) {
            Logger.error("Config could not be stored", e);
            return false;
        }
        if (fromFeed) {
            editor.putLong(KEY_LAST_CONFIG_UPDATE, System.currentTimeMillis());
        }
        // commit() writes synchronously, which is acceptable on this background thread. A false
        // result counts as a failed store.
        return editor.commit();
    }

    /**
     * Example: {"urlConfig":{"searchURL":"x"}} is stored as "urlConfig_searchURL" = "x". {"a_b":1}
     * and {"a":{"b":2}} both map to "a_b", and whichever is iterated last wins.
     */
    private static void flatten(SharedPreferences.Editor editor, String prefix, JSONObject object) throws JSONException {
        final Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            final String name = keys.next();
            final String key = prefix + name;
            final Object value = object.get(name);
            // A key whose JSON type changes also changes its stored type. A reader still using the
            // old typed getter then throws ClassCastException.
            if (value instanceof JSONObject) {
                flatten(editor, key + "_", (JSONObject) value);
            } else if (value instanceof JSONArray) {
                editor.putString(key, value.toString());
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                editor.putFloat(key, ((Number) value).floatValue());
            } else if (value == JSONObject.NULL) {
                editor.remove(key);
            } else {
                editor.putString(key, value.toString());
            }
        }
    }
}
