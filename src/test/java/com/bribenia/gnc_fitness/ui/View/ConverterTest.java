/*
 * Checks Converter's day, month and year bounds and its steps across month and year ends, starting
 * from a time one half-hour before the new year. Each result is printed with millisecond precision
 * so that the .999 end of day and any unchanged time of day can be seen.
 */
package com.bribenia.gnc_fitness.ui.View;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ConverterTest {

    /**
     * Parses and prints in the default time zone, so results do not depend on the machine's zone.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private Calendar at(String text) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(text));
        return calendar;
    }

    private String text(Calendar calendar) {
        return format.format(calendar.getTime());
    }

    @Test
    public void dayBoundsAndStepsAcrossMonthAndYearEnds() throws Exception {
        Calendar date = at("2024-12-31 23:30:15.250");
        assertEquals("2024-12-31 00:00:00.000", text(Converter.getBeginOfDay(date)));
        assertEquals("2024-12-31 23:59:59.999", text(Converter.getEndOfDay(date)));
        assertEquals("2025-01-01 00:30:15.250", text(Converter.getNextHour(date)));
        assertEquals("2025-01-01 23:30:15.250", text(Converter.getNextDay(date)));
        assertEquals("2024-12-30 23:30:15.250", text(Converter.getPreviousDay(date)));
        assertEquals("2025-01-31 23:30:15.250", text(Converter.getNextMonth(date)));
        assertEquals("2025-12-31 23:30:15.250", text(Converter.getNextYear(date)));
        assertEquals("2024-12-01 00:00:00.000", text(Converter.getBeginOfMonth(date)));
        assertEquals("2024-01-01 00:00:00.000", text(Converter.getBeginOfYear(date)));
        // Stepping back one month from the 31st clamps to the last day of a leap-year February.
        assertEquals("2024-02-29 00:00:00.000", text(Converter.getPreviousMonth(at("2024-03-31 00:00:00.000"))));
        // The Date overload returns a Date, which is compared with the parsed midnight directly.
        assertEquals(format.parse("2024-12-31 00:00:00.000"), Converter.getBeginOfDay((Date) date.getTime()));
        // The original calendar still holds its first time, so none of the calls above changed the
        // calendar passed to them.
        assertEquals("2024-12-31 23:30:15.250", text(date));
    }
}
