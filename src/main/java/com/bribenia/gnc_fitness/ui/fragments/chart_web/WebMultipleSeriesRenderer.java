/*
 * Holds the axis maxima and the bar width that PeriodChartFragment resets, reads and raises during
 * each refill; every field starts at 0.
 */
package com.bribenia.gnc_fitness.ui.fragments.chart_web;

public class WebMultipleSeriesRenderer {
    double xAxisMax;
    double yAxisMax;
    double barWidth;

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double max) {
        this.xAxisMax = max;
    }
    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double max) {
        this.yAxisMax = max;
    }

    public void setBarWidth(double width){
        this.barWidth = width;
    }

}
