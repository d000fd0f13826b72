/*
 * Declares a constructor that takes a Calendar and does not store it.
 */
package de.obvovan.lib.backend.util.calendar;

import java.util.Calendar;

public class CalendarSource {

    public CalendarSource(Calendar calendar) {

    }
}
