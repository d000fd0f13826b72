package ch.sunrise.sunrisetv.netstream;

import android.content.Context;

import ch.sunrise.sunrisetv.util.TimeUtils;

import org.joda.time.DateTime;

/**
 * Gives the time that the scheduling of recordings and downloads is based on: the server time.
 */
public final class NetstreamSchedulers {

    private NetstreamSchedulers() {
    }

    public static DateTime createScheduler(Context context) {
        // Gives a fresh server time on every call, in the Europe/Zurich zone.
        return TimeUtils.getNow(context);
    }
}
