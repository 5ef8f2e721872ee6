/*
 * Builds the sleep chart's label patterns, with the placeholder and no unit text. Day labels show
 * the date and hour, and month labels show the date. Neither year getter supplies a pattern, so
 * year labels come back null.
 */
package com.bribenia.gnc_fitness.ui.LabelFormatters;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SleepFormatter extends BaseFormatterFactory {
    public SleepFormatter(Context context) {
        super(context);
    }

    @Override
    public SimpleDateFormat getDayMetricFormat() {
        return new SimpleDateFormat("MMM dd, HH" + " / '" + REPLACE_IT + "'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getDayUSFormat() {
        // h gives 1-12 unpadded, so 14:00 on the fifth of March renders "Mar 05, 2 PM / *" in an
        // English locale. The metric form gives "Mar 05, 14 / *".
        return new SimpleDateFormat("MMM dd, h a" + " / '" + REPLACE_IT + "'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getMonthMetricFormat() {
        return new SimpleDateFormat("MMM dd" + " / '" + REPLACE_IT + "'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getMonthUSFormat() {
        return new SimpleDateFormat("MMM dd" + " / '" + REPLACE_IT + "'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getYearMetricFormat() {
        return null;
    }

    @Override
    public SimpleDateFormat getYearUSFormat() {
        return null;
    }
}
