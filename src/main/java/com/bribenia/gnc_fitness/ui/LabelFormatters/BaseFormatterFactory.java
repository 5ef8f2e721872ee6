/*
 * Base for the per-metric label formatters. It reads the unit setting once, when constructed, and
 * routes each day, month or year request to the subclass's US or metric pattern. Subclasses only
 * supply the six patterns of IFormat.
 */
package com.bribenia.gnc_fitness.ui.LabelFormatters;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.UnitMeasureProvider;

import java.text.SimpleDateFormat;

public abstract class BaseFormatterFactory implements IFormat {
    // Placeholder in the formatted label that stands for the value
    public static final String REPLACE_IT = "*";
    private final UnitMeasureProvider unitMeasureProvider;
    private final String unit;
    private final SimpleDateFormat currentFormatter = null;

    protected BaseFormatterFactory(Context context) {
        unitMeasureProvider = new UnitMeasureProvider(context);
        unit = unitMeasureProvider.load();
    }

    public SimpleDateFormat getDayFormat() {
        // Any unit other than "US", in any letter case, gets the metric pattern, and a null unit
        // would throw here.
        return unit.equalsIgnoreCase("US") ? getDayUSFormat() : getDayMetricFormat();
    }

    public SimpleDateFormat getMonthFormat() {
        return unit.equalsIgnoreCase("US") ? getMonthUSFormat() : getMonthMetricFormat();
    }

    public SimpleDateFormat getYearFormat() {
        return unit.equalsIgnoreCase("US") ? getYearUSFormat() : getYearMetricFormat();
    }


}
