package com.velvadex.mmdk.data.api31;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The server's day ("yyyy-MM-dd"), optionally followed by a time of day as FormatTime writes it.
 */
public class FormatDay {

    private static final String DAY = "yyyy-MM-dd";

    /** @return the day of the date in the server's time zone. */
    public String formatServer(Date date) {
        // A new format on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(DAY, Locale.US);
        format.setTimeZone(Api.getServerTimeZone());
        return format.format(date);
    }

    /** @return the date of "day" or "day time" in the given zone, or null when it is neither. */
    public Date fromString(String text, TimeZone zone) {
        // "yyyy-MM-dd" is 10 characters, so any longer text is parsed as day, space and time, 19
        // characters in all.
        String pattern = text.length() > DAY.length() ? DAY + " " + FormatTime.TIME : DAY;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        // Non-lenient, so an out-of-range month or day gives null instead of rolling over.
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
