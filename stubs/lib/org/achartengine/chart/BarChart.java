package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for achartengine's BarChart, which no registry serves: a solid bar of the series'
 * colour from the baseline up to each point.
 */
public class BarChart extends XYChart {

    public enum Type {
        DEFAULT
    }

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer, float baseline) {
        // Bars narrower than 2 px widen to 2; achartengine sizes bars of unset width by the
        // spacing of the points.
        float half = Math.max(renderer.getBarWidth(), 2) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(seriesRenderer.getColor());
        for (int i = 0; i < points.length; i += 2) {
            canvas.drawRect(points[i] - half, points[i + 1], points[i] + half, baseline, paint);
        }
    }
}
