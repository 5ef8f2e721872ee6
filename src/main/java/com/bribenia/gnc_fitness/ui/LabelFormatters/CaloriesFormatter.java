/*
 * Builds the date-and-value label patterns for calorie charts; the placeholder carries no unit
 * text. The inherited getters choose US or metric from the stored unit. Only the day patterns
 * differ between the two: the US one uses a 12-hour clock with an AM/PM marker.
 */
package com.bribenia.gnc_fitness.ui.LabelFormatters;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CaloriesFormatter extends BaseFormatterFactory {
    protected CaloriesFormatter(Context context) {
        super(context);
    }

    @Override
    public SimpleDateFormat getDayMetricFormat() {
        // HH gives hours 0-23, so midnight renders as "00:00 / *", the start of the day.
        return new SimpleDateFormat("HH:mm / '" + REPLACE_IT + "'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getDayUSFormat() {
        // hh runs 01-12, so 14:05 renders as "02:05 PM / *" in an English locale.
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
