/*
 * Builds the date-and-value label patterns for activity-level charts; each pattern ends in the
 * value placeholder and a percent sign. The inherited getters pick the US or metric variant from
 * the stored unit. Each call returns a new formatter built with the default locale. The patterns
 * match WorkoutFormatter's exactly.
 */
package com.bribenia.gnc_fitness.ui.LabelFormatters;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActivityFormatter extends BaseFormatterFactory {
    protected ActivityFormatter(Context context) {
        super(context);
    }

    @Override
    public SimpleDateFormat getDayMetricFormat() {
        // For 14:05 this renders "14:05 / * %", and the asterisk is left for the value.
        return new SimpleDateFormat("HH:mm / '" + REPLACE_IT + " %'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getDayUSFormat() {
        return new SimpleDateFormat("hh:mm a / '" + REPLACE_IT + " %'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getMonthMetricFormat() {
        return new SimpleDateFormat("MMM dd / '" + REPLACE_IT + " %'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getMonthUSFormat() {
        return new SimpleDateFormat("MMM dd / '" + REPLACE_IT + " %'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getYearMetricFormat() {
        return new SimpleDateFormat("MMM yyyy / '" + REPLACE_IT + " %'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getYearUSFormat() {
        return new SimpleDateFormat("MMM yyyy / '" + REPLACE_IT + " %'", Locale.getDefault());
    }
}
