/*
 * Holds shared Joda-Time formatters, each built from a pattern and fixed to the Europe/Zurich
 * zone, so times print in Swiss local time whatever the device zone is. The pattern fields are
 * created once when the class loads. The day-month-hour-minute formatter is built lazily on first
 * request and then cached. Joda formatters are immutable, so one instance can serve all callers.
 */
package ch.sunrise.sunrisetv.prefs;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

import java.util.TimeZone;

public class DateFormats {

	public static final DateTimeFormatter timeFormat = buildFormatter("HH:mm");
	public static final DateTimeFormatter timeWithSecondsFormat = buildFormatter("HH:mm:ss");

	/**
	 * The newline puts the short weekday and the date on separate lines, e.g. the weekday above
	 * 05.03.
	 */
	public static final DateTimeFormatter dayAndDateTwoLineFormat = buildFormatter("EE\ndd.MM.");

	public static final DateTimeFormatter weekdayDayMonthFormat = buildFormatter("EE dd.MM.");
    public static final DateTimeFormatter isoDateFormat = buildFormatter("yyyy-MM-dd");
    public static final DateTimeFormatter weekdayDateTimeFormat = buildFormatter("E dd.MM., HH:mm");
    public static final DateTimeFormatter weekdayDateFormat = buildFormatter("E dd.MM.");
	public static final DateTimeFormatter dayMonthFormat = buildFormatter("dd.MM.");
    public static final DateTimeFormatter dayMonthYearFormat = buildFormatter("dd.MM.YYYY");
    public static final DateTimeFormatter dayMonthTimeFormat = buildFormatter("dd.MM., HH:mm");
    public static final DateTimeFormatter dayMonthYearTimeFormat = buildFormatter("dd.MM.YYYY, HH:mm");
    public static final DateTimeFormatter isoDateAltFormat = buildFormatter("yyyy-MM-dd");

	private static DateTimeFormatter durationFormatter;

	/**
	 * Unlike the pattern fields, this formatter has no zone set, so it prints in the default time
	 * zone; for 5 March at 9:07 it yields 05.03., 09:07.
	 */
	public static DateTimeFormatter getDurationFormatter() {
		if (durationFormatter == null) {
			// day.month., hour:minute with two digits each
			DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
			builder.appendDayOfMonth(2);
			builder.appendLiteral(".");
			builder.appendMonthOfYear(2);
			builder.appendLiteral("., ");
			builder.appendHourOfDay(2);
			builder.appendLiteral(":");
			builder.appendMinuteOfHour(2);
			durationFormatter = builder.toFormatter();
		}
		return durationFormatter;
	}

	private static DateTimeFormatter buildFormatter(String pattern) {
		return DateTimeFormat.forPattern(pattern).withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Zurich")));
	}

}
