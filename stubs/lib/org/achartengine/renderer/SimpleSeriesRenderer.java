package org.achartengine.renderer;

import android.graphics.Color;

/**
 * Stand-in for achartengine's SimpleSeriesRenderer, which no registry serves: how one series is
 * drawn.
 */
public class SimpleSeriesRenderer {
    private int color = Color.BLUE;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The legend is not drawn here. */
    public void setShowLegendItem(boolean showLegendItem) {
    }

    /** The values are not written over the points here. */
    public void setDisplayChartValues(boolean display) {
    }
}
