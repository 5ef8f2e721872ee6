package com.velvadex.mmdk.data.api31;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The server's time of day, in the server's time zone.
 */
public class FormatTime {

    /**
     * FormatDay builds its day-and-time pattern from this, so changing it changes both.
     */
    static final String TIME = "HH:mm:ss";

    public String format(Date date) {
        // A new format on each call, since SimpleDateFormat must not be shared across threads.
        SimpleDateFormat format = new SimpleDateFormat(TIME, Locale.US);
        format.setTimeZone(Api.getServerTimeZone());
        return format.format(date);
    }
}
