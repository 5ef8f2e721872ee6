/*
 * Builds the date-and-value label patterns for step-count charts; the placeholder carries no unit
 * text. The inherited getters choose US or metric from the stored unit. Only the day patterns
 * differ, and the month and year variants are identical.
 */
package com.bribenia.gnc_fitness.ui.LabelFormatters;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StepsFormatter extends BaseFormatterFactory {
    protected StepsFormatter(Context context) {
        super(context);
    }

    @Override
    public SimpleDateFormat getDayMetricFormat() {
        // HH gives 0-23 hours, so midnight appears as "00:00 / *".
        return new SimpleDateFormat("HH:mm / '" + REPLACE_IT + "'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getDayUSFormat() {
        // hh runs 01-12 with an AM/PM marker, so 14:05 renders "02:05 PM / *" in an English
        // locale.
        return new SimpleDateFormat("hh:mm a / '" + REPLACE_IT + "'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getMonthMetricFormat() {
        return new SimpleDateFormat("MMM dd / '" + REPLACE_IT + "'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getMonthUSFormat() {
        return new SimpleDateFormat("MMM dd / '" + REPLACE_IT + "'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getYearMetricFormat() {
        return new SimpleDateFormat("MMM yyyy / '" + REPLACE_IT + "'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getYearUSFormat() {
        return new SimpleDateFormat("MMM yyyy / '" + REPLACE_IT + "'", Locale.getDefault());
    }
}
