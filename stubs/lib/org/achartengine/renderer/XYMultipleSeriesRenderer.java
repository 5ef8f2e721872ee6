/*
 * Extends the base renderer with axis bounds, label counts, x text labels and grid, margin and
 * y-axis colours kept in fields; the bar-spacing, padding, pan and zoom setters do nothing.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for achartengine's XYMultipleSeriesRenderer, which no registry serves: the axes' ranges,
 * label counts and text labels, and the grid and margin colours of an x/y chart. An axis bound
 * that is not set (NaN) follows the data.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    private int xLabels = 5, yLabels = 5;
    private final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();
    private int gridColor = Color.argb(75, 200, 200, 200);
    private int marginsColor = Color.TRANSPARENT;
    private int yAxisColor = Color.LTGRAY;
    private float barWidth;

    public double getXAxisMin() {
        return xMin;
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public double getXAxisMax() {
        return xMax;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public double getYAxisMin() {
        return yMin;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public double getYAxisMax() {
        return yMax;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public int getXLabels() {
        return xLabels;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void clearXTextLabels() {
        xTextLabels.clear();
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getYAxisColor() {
        return yAxisColor;
    }

    public void setYAxisColor(int color) {
        yAxisColor = color;
    }

    /** The y labels are drawn right-aligned beside the axis, whatever the alignment asked for. */
    public void setYLabelsAlign(Paint.Align align) {
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    /**
     * In this stub these setters ignore their argument, unlike achartengine, which stores each
     * value.
     */
    public void setBarSpacing(double spacing) {
    }

    public void setYLabelsPadding(float padding) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setPanLimits(double[] limits) {
    }

    public void setZoomLimits(double[] limits) {
    }

    public void setZoomInLimitX(double limit) {
    }
}
