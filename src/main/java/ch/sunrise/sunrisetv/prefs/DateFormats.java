package ch.sunrise.sunrisetv.prefs;

import k.b.a.f_2;
import k.b.a.g0.a_2;
import k.b.a.g0.b_2;
import k.b.a.g0.c_2;

import java.util.TimeZone;

public class DateFormats {

	public static final b_2 timeFormat = buildFormatter("HH:mm");
	public static final b_2 timeWithSecondsFormat = buildFormatter("HH:mm:ss");

	public static final b_2 dayAndDateTwoLineFormat = buildFormatter("EE\ndd.MM.");

	public static final b_2 weekdayDayMonthFormat = buildFormatter("EE dd.MM.");
    public static final b_2 isoDateFormat = buildFormatter("yyyy-MM-dd");
    public static final b_2 weekdayDateTimeFormat = buildFormatter("E dd.MM., HH:mm");
    public static final b_2 weekdayDateFormat = buildFormatter("E dd.MM.");
	public static final b_2 dayMonthFormat = buildFormatter("dd.MM.");
    public static final b_2 dayMonthYearFormat = buildFormatter("dd.MM.YYYY");
    public static final b_2 dayMonthTimeFormat = buildFormatter("dd.MM., HH:mm");
    public static final b_2 dayMonthYearTimeFormat = buildFormatter("dd.MM.YYYY, HH:mm");
    public static final b_2 isoDateAltFormat = buildFormatter("yyyy-MM-dd");

	private static b_2 durationFormatter;

	public static b_2 getDurationFormatter() {
		if (durationFormatter == null) {
			// day.month., hour:minute with two digits each
			c_2 builder = new c_2();
			builder.c(2);
			builder.a(".");
			builder.i(2);
			builder.a("., ");
			builder.f(2);
			builder.a(":");
			builder.h(2);
			durationFormatter = builder.i();
		}
		return durationFormatter;
	}

	private static b_2 buildFormatter(String pattern) {
		return a_2.b(pattern).a(f_2.a(TimeZone.getTimeZone("Europe/Zurich")));
	}

}
