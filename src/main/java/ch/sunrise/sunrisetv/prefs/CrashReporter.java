/*
 * Forwards non-fatal throwables to Crashlytics unless they are null, a SocketTimeoutException or
 * an UnknownHostException; subclasses of those two are filtered out as well.
 */
package ch.sunrise.sunrisetv.prefs;

import com.crashlytics.android.Crashlytics;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class CrashReporter {
    public static void logNonFatal(String message, Throwable throwable) {
        if (isReportable(throwable)) {
            Crashlytics.logException(throwable);
        }
    }

    static boolean isReportable(Throwable throwable) {
        return throwable != null
                && !(throwable instanceof SocketTimeoutException)
                && !(throwable instanceof UnknownHostException);
    }
}
