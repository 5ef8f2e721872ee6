/*
 * Builds the date-and-value label patterns for heart-rate charts; each pattern ends in the
 * placeholder followed by "bpm". The inherited getters choose US or metric from the stored unit.
 * Only the day patterns differ, and the month and year variants are identical.
 */
package com.bribenia.gnc_fitness.ui.LabelFormatters;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class HeartRateFormatter extends BaseFormatterFactory {
    protected HeartRateFormatter(Context context) {
        super(context);
    }

    @Override
    public SimpleDateFormat getDayMetricFormat() {
        // HH runs 0-23, so a reading at midnight shows "00:00 / * bpm".
        return new SimpleDateFormat("HH:mm" + " / '" + REPLACE_IT + " bpm'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getDayUSFormat() {
        // hh gives 01-12 plus an AM/PM marker, so 14:05 renders as "02:05 PM / * bpm" in an
        // English locale. The quotes keep the unit text literal.
        return new SimpleDateFormat("hh:mm a / '" + REPLACE_IT + " bpm'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getMonthMetricFormat() {
        return new SimpleDateFormat("MMM dd" + " / '" + REPLACE_IT + " bpm'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getMonthUSFormat() {
        return new SimpleDateFormat("MMM dd" + " / '" + REPLACE_IT + " bpm'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getYearMetricFormat() {
        return new SimpleDateFormat("MMM yyyy" + " / '" + REPLACE_IT + " bpm'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getYearUSFormat() {
        return new SimpleDateFormat("MMM yyyy" + " / '" + REPLACE_IT + " bpm'", Locale.getDefault());
    }
}
