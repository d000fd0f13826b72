package ch.sunrise.sunrisetv.util;

import android.content.Context;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.SubscriptionInfo;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.prefs.DateFormats;
import ch.sunrise.sunrisetv.prefs.Prefs;

import de.obvovan.lib.backend.CellularBackend;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Time helpers of the app. "Now" is always the server time the back end keeps (device time corrected by the offset
 * that {@link CellularBackend} learned from the server), in the Swiss time zone the EPG is broadcast in.
 * EPG times of broadcasts are epoch seconds.
 */
public final class TimeUtils {

    public static final String TIME_ZONE_ID = "Europe/Zurich";

    /**
     * Looked up once. Times in this class use this zone whatever the device zone is.
     */
    public static final DateTimeZone TIME_ZONE = DateTimeZone.forID(TIME_ZONE_ID);

    /** Refresh interval in milliseconds used when no end of a running broadcast is known. */
    public static final long DEFAULT_DURATION = TimeUnit.MINUTES.toMillis(1);

    /** Number of one-hour slots of the time bar of the TV guide (one EPG day). */
    public static final int TIME_SLOT_COUNT = 24;

    /**
     * Seven days, that is 10080 minutes. Used when the subscription gives no positive retention.
     */
    private static final int DEFAULT_RETENTION_MINUTES = (int) TimeUnit.DAYS.toMinutes(7);

    private TimeUtils() {
    }

    // ---- now ----

    /** Current server time in milliseconds. */
    public static long getCurrentTimeMillis(Context context) {
        // Server time, not the device clock, so a wrong device clock does not shift EPG or
        // recording logic.
        return CellularBackend.getInstance(context).getServerTime().getTime();
    }

    /** Current server time in seconds. */
    public static long getCurrentTimeSeconds(Context context) {
        // Truncates, for example 1999 ms becomes 1 s.
        return TimeUnit.MILLISECONDS.toSeconds(getCurrentTimeMillis(context));
    }

    /** Current server time. */
    public static DateTime getNow(Context context) {
        return new DateTime(getCurrentTimeMillis(context), TIME_ZONE);
    }

    /** The given epoch seconds as date and time. */
    public static DateTime toDateTime(long epochSeconds) {
        // EPG times are seconds, for example 90 s becomes 90000 ms.
        return new DateTime(TimeUnit.SECONDS.toMillis(epochSeconds), TIME_ZONE);
    }

    public static boolean isInPast(Context context, long timeMillis) {
        // Strictly before now, so the current millisecond does not count as past.
        return timeMillis < getCurrentTimeMillis(context);
    }

    /** Whether a broadcast from startMillis to endMillis is running now. */
    public static boolean isOnAir(Context context, long startMillis, long endMillis) {
        long now = getCurrentTimeMillis(context);
        // The start is inclusive and the end exclusive, so two back-to-back broadcasts never both
        // count as running.
        return startMillis <= now && now < endMillis;
    }

    /**
     * Milliseconds until the first of the given broadcasts ends, or {@link #DEFAULT_DURATION} if none of them ends in
     * the future.
     */
    public static long getDelayUntilNextAsset(Context context, List<? extends BroadcastInfo> assets) {
        long now = getCurrentTimeMillis(context);
        long delay = Long.MAX_VALUE;
        if (assets != null) {
            for (BroadcastInfo asset : assets) {
                if (asset != null) {
                    // End times are in seconds and are converted to milliseconds before now is
                    // subtracted.
                    long untilEnd = TimeUnit.SECONDS.toMillis(asset.getEndTime()) - now;
                    // Broadcasts that have ended or end right now are skipped, and the smallest
                    // positive delay wins. For example, ends 30 s and 90 s ahead give 30000 ms.
                    if (untilEnd > 0 && untilEnd < delay) {
                        delay = untilEnd;
                    }
                }
            }
        }
        // A null list, an empty list or a list of only ended broadcasts falls back to one minute.
        return delay == Long.MAX_VALUE ? DEFAULT_DURATION : delay;
    }

    // ---- days ----

    public static DateTime startOfDay(DateTime dateTime) {
        // Converted to Zurich time first, so the day boundary is Zurich midnight whatever zone the
        // input is in.
        return dateTime.withZone(TIME_ZONE).withTimeAtStartOfDay();
    }

    /**
     * The time as the EPG shows it: an EPG day starts at the EPG start hour, so a time before that hour belongs to the
     * day before.
     */
    public static DateTime toDisplayDay(DateTime dateTime) {
        // The start hour is read from Prefs on each call, so a changed setting applies at once.
        return toEpgDay(dateTime, Prefs.requireInstance().getEpgStartHour());
    }

    public static boolean isSameDay(DateTime first, DateTime second) {
        // Null on either side never counts as the same day.
        if (first == null || second == null) {
            return false;
        }
        // Both sides are compared as Zurich day starts, so the same instant given in different
        // zones matches.
        return startOfDay(first).equals(startOfDay(second));
    }

    /** Whether both times belong to the same EPG day, which starts at startHour. */
    public static boolean isSameEpgDay(DateTime first, DateTime second, int startHour) {
        if (first == null || second == null) {
            return false;
        }
        // A time before startHour moves to the previous day, then the calendar days are compared.
        // With startHour 6, 05:00 belongs to the EPG day before.
        return isSameDay(toEpgDay(first, startHour), toEpgDay(second, startHour));
    }

    /** Whether the loaded EPG rows cover the EPG day (starting at startHour) of the selected time. */
    public static boolean isSameWindow(List<? extends List<? extends BroadcastInfo>> rows, DateTime selectedTime,
                                       int startHour) {
        if (rows == null || selectedTime == null) {
            return false;
        }
        // Only the first non-empty row decides; later rows are not looked at.
        for (List<? extends BroadcastInfo> row : rows) {
            if (row != null && !row.isEmpty()) {
                long start = row.get(0).getStartTime();
                long end = row.get(row.size() - 1).getEndTime();
                // The middle of the row decides, so broadcasts at the edges that reach into
                // neighbouring days do not. For example, start 0 and end 86400 give 43200.
                DateTime middle = toDateTime(start + (end - start) / 2);
                return isSameEpgDay(middle, selectedTime, startHour);
            }
        }
        // No non-empty row means nothing is loaded, so no day matches.
        return false;
    }

    private static DateTime toEpgDay(DateTime dateTime, int startHour) {
        DateTime zoned = dateTime.withZone(TIME_ZONE);
        // Only the date moves back. For example, 03:00 with startHour 6 becomes 03:00 of the
        // previous day.
        return zoned.getHourOfDay() < startHour ? zoned.minusDays(1) : zoned;
    }

    // ---- TV guide time bar ----

    /** Start of the given one-hour slot of the time bar; the first slot starts at the EPG start hour. */
    public static DateTime getSlotTime(int position) {
        // Today's date comes from the device clock, not from server time. With start hour 6,
        // position 0 is 06:00 and position 23 is 05:00 on the next day.
        return new DateTime(TIME_ZONE).withTimeAtStartOfDay()
                .plusHours(Prefs.requireInstance().getEpgStartHour() + position);
    }

    // ---- formatting ----

    /** Clock time (HH:mm) of epoch seconds. */
    public static String formatTime(long epochSeconds) {
        // The seconds are converted to Zurich time before formatting.
        return formatTime(toDateTime(epochSeconds));
    }

    /** Clock time (HH:mm). */
    public static String formatTime(DateTime dateTime) {
        return DateFormats.timeFormat.print(dateTime);
    }

    /** Clock time (HH:mm) of epoch milliseconds. */
    public static String formatClockTime(long timeMillis) {
        // Takes milliseconds, unlike formatTime(long), which takes seconds.
        return DateFormats.timeFormat.print(timeMillis);
    }

    public static String formatTimeRange(String startTime, String endTime) {
        return startTime + " - " + endTime;
    }

    public static String formatTimeRange(DateTime start, DateTime end) {
        return formatTimeRange(formatTime(start), formatTime(end));
    }

    /** Day and time, e.g. 24.12., 20:15. */
    public static String formatDateTime(DateTime dateTime) {
        return DateFormats.dayMonthTimeFormat.print(dateTime);
    }

    /**
     * Names the day of the given date relative to the reference day (today, tomorrow, yesterday, or weekday and
     * date), followed by the clock time if withTime is set.
     */
    public static String formatRange(Context context, DateTime date, DateTime reference, boolean withTime) {
        // Counts calendar days between Zurich day starts, so 23:59 and 00:01 of the next day are
        // one day apart.
        int days = Days.daysBetween(startOfDay(reference).toLocalDate(), startOfDay(date).toLocalDate()).getDays();
        String day;
        if (days == 0) {
            day = context.getString(R.string.today);
        } else if (days == 1) {
            day = context.getString(R.string.tomorrow);
        } else if (days == -1) {
            day = context.getString(R.string.yesterday);
        } else {
            // More than one day away in either direction shows the weekday and the date.
            day = DateFormats.weekdayDayMonthFormat.print(date);
        }
        return withTime ? day + ", " + formatTime(date) : day;
    }

    // ---- recommendation windows (epoch seconds) ----

    /** Start of the window of replayable broadcasts: the ComeBack TV retention time before now. */
    public static long getRecommendationsStartTime(Context context) {
        // For example, a retention of 10080 minutes gives now minus 604800 s.
        return getCurrentTimeSeconds(context) - TimeUnit.MINUTES.toSeconds(getCatchupRetentionMinutes());
    }

    public static long getRecommendationsEndTime(Context context) {
        return getCurrentTimeSeconds(context);
    }

    /** Start of the window of new broadcasts: the last day. */
    public static long getNewStartTime(Context context) {
        // 86400 s before now.
        return getCurrentTimeSeconds(context) - TimeUnit.DAYS.toSeconds(1);
    }

    public static long getNewEndTime(Context context) {
        return getCurrentTimeSeconds(context);
    }

    /** Start of the window of broadcasts that leave ComeBack TV within the next day. */
    public static long getLastChanceStartTime(Context context) {
        return getRecommendationsStartTime(context);
    }

    public static long getLastChanceEndTime(Context context) {
        // The first day of the retention window: broadcasts that start in it drop out of ComeBack
        // TV within a day.
        return getRecommendationsStartTime(context) + TimeUnit.DAYS.toSeconds(1);
    }

    private static int getCatchupRetentionMinutes() {
        SubscriptionInfo info = SunriseTvApplication.getSubscriptionInfo();
        // A zero, negative or missing retention from the subscription falls back to seven days.
        if (info != null && info.getUserCapabilities() != null
                && info.getUserCapabilities().getCatchupRetentionTimeMinutes() > 0) {
            return info.getUserCapabilities().getCatchupRetentionTimeMinutes();
        }
        return DEFAULT_RETENTION_MINUTES;
    }
}
