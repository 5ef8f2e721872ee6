/*
 * Declares the six label patterns a metric formatter supplies: day, month and year, each in a
 * metric and a US variant.
 */
package com.bribenia.gnc_fitness.ui.LabelFormatters;

import java.text.SimpleDateFormat;

public interface IFormat {

    SimpleDateFormat getDayMetricFormat();
    SimpleDateFormat getDayUSFormat();
    SimpleDateFormat getMonthMetricFormat();
    SimpleDateFormat getMonthUSFormat();
    SimpleDateFormat getYearMetricFormat();
    SimpleDateFormat getYearUSFormat();
}
