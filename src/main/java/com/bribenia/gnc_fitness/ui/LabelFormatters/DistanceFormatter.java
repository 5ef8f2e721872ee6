/*
 * Builds the date-and-value label patterns for distance charts, with kilometres in the metric
 * variants and miles in the US ones. The inherited getters choose the variant from the stored
 * unit. The unit text sits inside the quotes, so letters such as k and m are not read as hour and
 * minute fields.
 */
package com.bribenia.gnc_fitness.ui.LabelFormatters;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DistanceFormatter extends BaseFormatterFactory {
    protected DistanceFormatter(Context context) {
        super(context);
    }

    @Override
    public SimpleDateFormat getDayMetricFormat() {
        // HH gives hours 0-23, so midnight with 3.2 km renders as "00:00 / * km." before the value
        // is substituted.
        return new SimpleDateFormat("HH:mm / '" + REPLACE_IT + " km.'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getDayUSFormat() {
        // hh runs 01-12, so 14:05 with the US unit renders as "02:05 PM / * mi." in an English
        // locale.
        return new SimpleDateFormat("hh:mm a / '" + REPLACE_IT + " mi.'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getMonthMetricFormat() {
        return new SimpleDateFormat("MMM dd / '" + REPLACE_IT + " km.'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getMonthUSFormat() {
        return new SimpleDateFormat("MMM dd / '" + REPLACE_IT + " mi.'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getYearMetricFormat() {
        return new SimpleDateFormat("MMM yyyy / '" + REPLACE_IT + " km.'", Locale.getDefault());
    }

    @Override
    public SimpleDateFormat getYearUSFormat() {
        return new SimpleDateFormat("MMM yyyy / '" + REPLACE_IT + " mi.'", Locale.getDefault());
    }
}
