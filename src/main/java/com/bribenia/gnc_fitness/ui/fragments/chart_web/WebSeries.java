/*
 * Titled series that PeriodChartFragment creates once per series count and clears before each
 * refill.
 */
package com.bribenia.gnc_fitness.ui.fragments.chart_web;

public class WebSeries {
    private String title;

    public WebSeries(String title) {
        this.title = title;
    }

    public void clear() {
    }
}
