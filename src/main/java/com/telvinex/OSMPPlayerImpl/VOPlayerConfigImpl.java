/*
 * Key-value player configuration whose lookups fall back to another VOPlayerConfig when a key is
 * not stored locally. Values come from setValue or from the top-level members of a JSON string,
 * and all map access is synchronized on the map itself.
 */
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPPlayer.VOPlayerConfig;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VOPlayerConfigImpl implements VOPlayerConfig {
    private final HashMap<String, Object> mConfigurationMap = new HashMap<String, Object>();
    private VOPlayerConfig mChildConfig = null;

    public VOPlayerConfigImpl() {
    }

    /**
     * The given config is asked by valueForKey for any key missing here.
     */
    public VOPlayerConfigImpl(VOPlayerConfig parentConfig) {
        mChildConfig = parentConfig;
    }

    @Override
    public boolean parseJson(String jsonString) {
        synchronized (mConfigurationMap) {
            try {
                // The whole string is parsed before any put, so malformed input returns false
                // without changing the map.
                JSONObject objectData = new JSONObject(jsonString);
                Iterator iterator = objectData.keys();
                while (iterator.hasNext()) {
                    String key = (String)iterator.next();

                    // Only members whose values are JSON objects are kept; top-level strings,
                    // numbers and arrays are skipped.
                    if (objectData.get(key) instanceof JSONObject)
                        mConfigurationMap.put(key, objectData.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public void setValue(String key, Object value) {
        synchronized (mConfigurationMap) {
            mConfigurationMap.put(key, value);
        }
    }

    @Override
    public Object valueForKey(String key) {
        synchronized (mConfigurationMap) {
            // containsKey is checked, so a key stored with a null value returns null instead of
            // falling back.
            if (mConfigurationMap.containsKey(key)) {
                return mConfigurationMap.get(key);
            } else if (mChildConfig != null) {
                return mChildConfig.valueForKey(key);
            } else {
                // A key found nowhere yields Integer 0, not null, so a missing key looks the same
                // as a stored 0.
                return 0;
            }
        }
    }

}
