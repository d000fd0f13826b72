/*
 * Returns the shared Cast context only when Google Play services report success, and returns null
 * instead of throwing when services are missing or creation fails.
 */
package ch.sunrise.sunrisetv.prefs;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.GoogleApiAvailability;

import org.jetbrains.annotations.NotNull;

public final class CastHelper {

    private CastHelper() {

    }

    public static final boolean isPlayServicesAvailable(@NotNull Context context) {
        // Zero is ConnectionResult.SUCCESS; any other status, such as missing or outdated
        // services, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    public static final CastContext getCastContext(@NotNull Context context) {

        if (! isPlayServicesAvailable(context)) {
            return null;
        }

        try {
            return CastContext.getSharedInstance(context);
        }
        // Cast context creation may fail; the cast context is then treated as unavailable.
        catch (RuntimeException e) {
        }

        return null;
    }
}
