package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for achartengine's XYSeriesRenderer, which no registry serves: the line width and the
 * fills of one line series.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private float lineWidth = 1;
    private final List<FillOutsideLine> fills = new ArrayList<FillOutsideLine>();

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** Points are not marked here; the line alone is drawn. */
    public void setPointStyle(PointStyle style) {
    }

    public void setFillPoints(boolean fill) {
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fills.add(fill);
    }

    public FillOutsideLine[] getFillOutsideLine() {
        return fills.toArray(new FillOutsideLine[0]);
    }

    /** A colour filled between the line and one side of the chart. */
    public static class FillOutsideLine {
        public enum Type {
            BELOW
        }

        /**
         * Defaults to 0, fully transparent, unlike achartengine's semi-transparent blue.
         */
        private int color;

        /** The fill is always below the line here, the one type there is. */
        public FillOutsideLine(Type type) {
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
}
