package org.achartengine.model;

import java.util.Date;

/**
 * Stand-in for achartengine's TimeSeries, which no registry serves: a series whose x values are
 * times in milliseconds.
 */
public class TimeSeries extends XYSeries {

    public TimeSeries(String title) {
        super(title);
    }

    public void add(Date x, double y) {
        add(x.getTime(), y);
    }
}
