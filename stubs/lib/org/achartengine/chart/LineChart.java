/*
 * Every fill here shades down to the baseline, beneath the line, whatever its type; achartengine's
 * fill types can also shade above the line or within bounds.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for achartengine's LineChart, which no registry serves: joins each series' points with
 * a line of the series' colour and width, over the fill below it when the renderer has one.
 */
public class LineChart extends XYChart {

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer, float baseline) {
        if (points.length == 0) return;
        XYSeriesRenderer lineRenderer = (XYSeriesRenderer) seriesRenderer;
        Path line = new Path();
        line.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) line.lineTo(points[i], points[i + 1]);
        for (XYSeriesRenderer.FillOutsideLine fill : lineRenderer.getFillOutsideLine()) {
            Path below = new Path(line);
            below.lineTo(points[points.length - 2], baseline);
            below.lineTo(points[0], baseline);
            below.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fill.getColor());
            canvas.drawPath(below, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineRenderer.getColor());
        paint.setStrokeWidth(lineRenderer.getLineWidth());
        canvas.drawPath(line, paint);
        paint.setStrokeWidth(1);
    }
}
