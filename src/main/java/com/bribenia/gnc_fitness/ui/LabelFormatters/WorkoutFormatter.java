/*
 * Builds the date-and-value label patterns for workout charts, as chosen by HeartRateFormatFactory
 * for its workout button. Each pattern ends in the placeholder and a percent sign. The inherited
 * getters pick US or metric from the stored unit. Only the day patterns differ: the US form uses a
 * 12-hour clock with an AM/PM marker.
 */
package com.bribenia.gnc_fitness.ui.LabelFormatters;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WorkoutFormatter extends BaseFormatterFactory {
    protected WorkoutFormatter(Context context) {
        super(context);
    }

    @Override
    public SimpleDateFormat getDayMetricFormat() {
        // HH gives hours 0-23, so midnight shows "00:00 / * %"; the quotes keep "*" and "%"
        // literal.
        return new SimpleDateFormat("HH:mm" + " / '" + REPLACE_IT + " %'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getDayUSFormat() {
        return new SimpleDateFormat("hh:mm a / '" + REPLACE_IT + " %'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getMonthMetricFormat() {
        // MMM dd gives the short month name and a zero-padded day, so the fifth of March renders
        // "Mar 05 / * %" in an English locale.
        return new SimpleDateFormat("MMM dd" + " / '" + REPLACE_IT + " %'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getMonthUSFormat() {
        return new SimpleDateFormat("MMM dd" + " / '" + REPLACE_IT + " %'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getYearMetricFormat() {
        return new SimpleDateFormat("MMM yyyy" + " / '" + REPLACE_IT + " %'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getYearUSFormat() {
        return new SimpleDateFormat("MMM yyyy" + " / '" + REPLACE_IT + " %'", Locale.getDefault());
    }
}
