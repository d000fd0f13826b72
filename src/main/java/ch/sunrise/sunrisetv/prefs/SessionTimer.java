package ch.sunrise.sunrisetv.prefs;

import java.util.Date;

/**
 * Handles running sessions by tracking when the last user action has taken place
 * If the last recorded user action time is more than 30 minutes in the past, the session is seen as expired.
 */
public class SessionTimer {

    /**
     * 30 minutes, i.e. 1,800,000 ms.
     */
    private static final long SESSION_DURATION_MILLIS = 30 * 60 * 1000L;

    public static boolean isSessionExpired() {

        final long previousSessionLastLeaveTime = Prefs.requireInstance().getLastActivityLeaveTime();

        // Exactly 30 minutes is not yet expired. A clock set back gives a negative delta, which is
        // also not expired.
        final long deltaMillis = new Date().getTime() - previousSessionLastLeaveTime;

        // in case we do not have any previous session time, we do not consider the session as expired, simple initialization
        return previousSessionLastLeaveTime != 0L && deltaMillis > SESSION_DURATION_MILLIS;

    }

    /**
     * Stores the current time as the last activity time.
     */
    public static void refreshSession() {
        recordSessionTime();
    }

    public static void recordSessionTime() {
        Prefs.requireInstance().setLastActivityLeaveTime(new Date().getTime());
    }

}
