package com.telvinex.OSMPPlayerImpl;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Holds one device UUID per process in a static field. It is persisted in shared preferences, so
 * later runs read back the same value.
 */
public class VOOSUniqID {

    /**
     * This key and the file name below locate the stored id. Changing either one produces a new id
     * on the next run.
     */
    private static final String PREFS_DEVICE_ID = "review_policy";
    private static UUID uuid;
    private static final String PREFS_FILE = "voosmp_data.xml";

    /**
     * Instantiates a new unique device id holder.
     *
     * @param context the context
     */
    public VOOSUniqID(Context context) {
        // Only the first constructor call computes the UUID. Later instances reuse the static
        // value.
        if (uuid == null) {
            synchronized (VOOSUniqID.class) {
                if (uuid == null) {
                    final SharedPreferences prefs =
                            context.getSharedPreferences(PREFS_FILE, 0);
                    // A stored value must be parsable by UUID.fromString, which throws
                    // IllegalArgumentException on a malformed string.
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        // Use the ids previously computed and stored in the
                        // prefs file
                        uuid = UUID.fromString(id);
                    } else {
                        final String androidId =
                                Settings.Secure.getString(
                                        context.getContentResolver(),
                                        Settings.Secure.ANDROID_ID);

                        // Use the Android ID unless it's broken, in which case
                        // fallback on deviceId,
                        // unless it's not available, then fallback on a random
                        // number which we store
                        // to a prefs file
                        try {
                            // This one ANDROID_ID value is excluded and falls through to the
                            // telephony device id.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                // nameUUIDFromBytes is deterministic, so the same input always
                                // yields the same UUID.
                                uuid = UUID.nameUUIDFromBytes(androidId
                                        .getBytes("utf8"));
                            } else {
                                final String deviceId =
                                        ((TelephonyManager) context
                                                .getSystemService(Context.TELEPHONY_SERVICE))
                                                .getDeviceId();
                                // A random UUID remains stable only because of the write to
                                // preferences below.
                                uuid = deviceId != null ? UUID
                                        .nameUUIDFromBytes(deviceId
                                                .getBytes("utf8")) : UUID
                                        .randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            uuid = UUID.randomUUID();
                        }

                        // Write the value out to the prefs file
                        prefs.edit()
                                .putString(PREFS_DEVICE_ID, uuid.toString())
                                .commit();
                    }
                }
            }
        }

    }

    /**
     * Gets the device uuid.
     *
     * @return the device uuid
     */
    public UUID getDeviceUUID() {
        return uuid;
    }

    /**
     * Gets the device uuid string.
     *
     * @return the device uuid string
     */
    public String getDeviceUUIDString() {
        return uuid.toString();
    }
}
