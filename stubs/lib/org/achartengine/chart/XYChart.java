/*
 * The plot area is the view less the renderer's margins, widened where needed to fit the label
 * text, and the ranges found on each drawing are kept for toScreenPoint. Unlike achartengine, it
 * draws no chart title, axis titles or legend.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

/**
 * Stand-in for achartengine's XYChart, which no registry serves: draws the background, the grid,
 * the axes with their labels and then each series of the dataset (by the subclass) inside the
 * renderer's margins. Unset axis bounds follow the data.
 */
public abstract class XYChart extends AbstractChart {
    protected final XYMultipleSeriesDataset dataset;
    protected final XYMultipleSeriesRenderer renderer;
    private float left, top, right, bottom;
    private double minX, maxX, minY, maxY;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(true);
        int[] margins = renderer.getMargins();
        float textSize = renderer.getLabelsTextSize();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(x, y, x + width, y + height, paint);
        left = x + Math.max(margins[1], textSize * 2);
        top = y + Math.max(margins[0], textSize / 2);
        right = x + width - Math.max(margins[3], 0);
        bottom = y + height - Math.max(margins[2], textSize * 1.5f);
        drawBackground(renderer, canvas, (int) left, (int) top, (int) (right - left), (int) (bottom - top), paint, false, 0);
        findRanges();

        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
        int yLabels = Math.max(renderer.getYLabels(), 1);
        for (int i = 0; i <= yLabels; i++) {
            double value = minY + (maxY - minY) * i / yLabels;
            float sy = (float) toScreenPoint(new double[] {minX, value})[1];
            if (renderer.isShowGridY()) line(canvas, paint, renderer.getGridColor(), left, sy, right, sy);
            paint.setColor(renderer.getLabelsColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(value), left - 4, sy + textSize / 3, paint);
        }
        Map<Double, String> textLabels = renderer.getXTextLabels();
        int xLabels = renderer.getXLabels();
        for (int i = 0; textLabels.isEmpty() && xLabels > 0 && i <= xLabels; i++) {
            double value = minX + (maxX - minX) * i / xLabels;
            xLabel(canvas, paint, value, label(value));
        }
        for (Map.Entry<Double, String> label : textLabels.entrySet()) {
            xLabel(canvas, paint, label.getKey(), label.getValue());
        }
        if (renderer.isShowAxes()) {
            line(canvas, paint, renderer.getYAxisColor(), left, top, left, bottom);
            line(canvas, paint, renderer.getYAxisColor(), left, bottom, right, bottom);
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            float[] points = new float[series.getItemCount() * 2];
            for (int p = 0; p < series.getItemCount(); p++) {
                double[] screen = toScreenPoint(new double[] {series.getX(p), series.getY(p)});
                points[2 * p] = (float) screen[0];
                points[2 * p + 1] = (float) screen[1];
            }
            drawSeries(canvas, paint, points, renderer.getSeriesRendererAt(i), bottom);
        }
        canvas.restore();
    }

    /** Draws one series, given as screen points x0, y0, x1, y1..., above the baseline y. */
    protected abstract void drawSeries(Canvas canvas, Paint paint, float[] points, SimpleSeriesRenderer seriesRenderer,
                                       float baseline);

    /** The screen point of a value point, by the ranges of the last drawing. */
    public double[] toScreenPoint(double[] realPoint) {
        return new double[] {
                left + (realPoint[0] - minX) * (right - left) / (maxX - minX),
                bottom - (realPoint[1] - minY) * (bottom - top) / (maxY - minY)};
    }

    private void findRanges() {
        minX = renderer.getXAxisMin();
        maxX = renderer.getXAxisMax();
        minY = renderer.getYAxisMin();
        maxY = renderer.getYAxisMax();
        double[] data = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (XYSeries series : dataset.getSeries()) {
            for (int p = 0; p < series.getItemCount(); p++) {
                data[0] = Math.min(data[0], series.getX(p));
                data[1] = Math.max(data[1], series.getX(p));
                data[2] = Math.min(data[2], series.getY(p));
                data[3] = Math.max(data[3], series.getY(p));
            }
        }
        boolean empty = data[0] > data[1];
        if (Double.isNaN(minX)) minX = empty ? 0 : data[0];
        if (Double.isNaN(maxX)) maxX = empty ? 1 : data[1];
        if (Double.isNaN(minY)) minY = empty ? 0 : data[2];
        if (Double.isNaN(maxY)) maxY = empty ? 1 : data[3];
        if (maxX <= minX) maxX = minX + 1;
        if (maxY <= minY) maxY = minY + 1;
    }

    private void xLabel(Canvas canvas, Paint paint, double value, String text) {
        float sx = (float) toScreenPoint(new double[] {value, minY})[0];
        if (renderer.isShowGridX()) line(canvas, paint, renderer.getGridColor(), sx, top, sx, bottom);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, sx, bottom + paint.getTextSize(), paint);
    }

    private static void line(Canvas canvas, Paint paint, int color, float x1, float y1, float x2, float y2) {
        paint.setColor(color);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private static String label(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
