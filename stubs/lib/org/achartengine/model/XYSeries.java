package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for achartengine's XYSeries, which no registry serves: a list of (x, y) points in the
 * order they were added.
 */
public class XYSeries {
    private final List<double[]> points = new ArrayList<double[]>();

    /** The title names the series in the legend, which is not drawn here. */
    public XYSeries(String title) {
    }

    /**
     * Points stay in insertion order here; achartengine sorts them by x.
     */
    public synchronized void add(double x, double y) {
        points.add(new double[] {x, y});
    }

    public synchronized void clear() {
        points.clear();
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
