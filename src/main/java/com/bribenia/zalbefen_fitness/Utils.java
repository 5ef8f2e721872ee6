package com.bribenia.zalbefen_fitness;

/**
 * Text helpers of the measurement screens.
 */
public class Utils {

    /** The time as "HH:mm:ss", e.g. 5 s, 2 min, 1 h gives "01:02:05". */
    public static String getTimeStringFrom(int seconds, int minutes, int hours) {
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
}
