package ch.sunrise.sunrisetv.prefs.contract;

import org.joda.time.DateTime;

/**
 * Gives the time that recording and download scheduling decisions are based on.
 */
public interface RecordingScheduler {

    DateTime now();
}
