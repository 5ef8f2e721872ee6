/*
 * Builds AChartEngine chart views for the fitness screens: preset renderers for day, month and
 * line charts, random demo datasets, sleep-phase time series drawn as coloured fills, and a bar
 * chart that can paint a bitmap behind the 0..100 value band. The view factories reject a null
 * dataset or renderer, and reject a dataset and renderer with different series counts. They wrap
 * the chart in a TouchableGraphicalView. An optional TouchableGraphicalViewTouchHandler attached
 * to that view sees each touch before the library handles it, and may draw on the canvas after
 * each chart redraw.
 */
package com.bribenia.gnc_fitness.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.bribenia.zalbefen_fitness.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.RoundChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MyChartFactory {

	/**
	 * Callbacks for TouchableGraphicalView: a true from handleTouch forces a redraw, while the
	 * return value of handlePostDraw is ignored by the view.
	 */
	public interface TouchableGraphicalViewTouchHandler {
		public boolean handleTouch(MotionEvent event, DefaultRenderer visibleRenderer);
		public boolean handlePostDraw(TouchableGraphicalView  view, Canvas canvas);
	} 
	
    /**
     * Bar chart that can replace its background with a bitmap stretched over the screen band
     * between values 0 and 100.
     */
    public static class BarChartWithBackground extends BarChart {
    	
    	Bitmap	m_bg;
    	/**
    	 * Starts false, so the bitmap is drawn only after enableBackground(true); until then the
    	 * library's default background is drawn.
    	 */
    	boolean	m_bEnable;

    	public BarChartWithBackground(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type, Bitmap bg) {
    		super(dataset, renderer, type);
    		m_bg = bg;
    	}

		public void enableBackground(boolean bEnable) {
			this.m_bEnable = bEnable;
		}
		
		@Override
		protected void drawBackground(DefaultRenderer renderer, Canvas canvas, int x, int y, int width, int height, Paint paint, boolean newColor, int color) {
			if (m_bEnable) {
				// Saving, clipping and restoring keep the bitmap inside the background rectangle,
				// and lift the clip again so later chart drawing is not cut off.
				canvas.save();
				canvas.clipRect(x, y, x + width, y + height);

				// stretch the bitmap vertically over the 0..100 value range
				double[] upPoint = toScreenPoint(new double[]{0, 100});
				// toScreenPoint maps value coordinates to pixels, and screen Y grows downward, so
				// upPoint[1] (value 100) lies above bottomPoint[1] (value 0) and gives the
				// rectangle's top.
				double[] bottomPoint = toScreenPoint(new double[]{0, 0});
				
				int iH = canvas.getHeight();
				int iW = canvas.getWidth();
				// The bitmap spans from 55 px off the canvas's left edge to its right edge (iPR is
				// 0), using the canvas width rather than the x and width arguments.
				int iPL = 55;
				int iPR = 0;
				Rect rc = new Rect(iPL, (int)upPoint[1], iW - iPR, (int)bottomPoint[1]);
				// A null source rectangle draws the whole bitmap, scaled into rc.
				canvas.drawBitmap(m_bg, null, rc, paint);
				canvas.restore();
			} else
			super.drawBackground(renderer, canvas, x, y, width, height, paint, newColor, color);
		}
    }

    /**
     * Chart view that hands each touch to an optional handler and gives that handler the canvas
     * after every draw.
     */
    public static class TouchableGraphicalView extends GraphicalView {
    	
    	TouchableGraphicalViewTouchHandler	m_touchHandler;
    	DefaultRenderer	m_visibleRenderer;
		public TouchableGraphicalView(Context context, AbstractChart chart) {
			super(context, chart);
			// Keeps the chart's renderer so the handler can read or change the axis settings
			// currently shown; a chart that is neither XYChart nor RoundChart fails here with a
			// ClassCastException.
			if (chart instanceof XYChart) {
				m_visibleRenderer = ((XYChart) chart).getRenderer();
			} else {
				m_visibleRenderer = ((RoundChart)chart).getRenderer();
			}
		}
		
		public void setTouchReaction(TouchableGraphicalViewTouchHandler touchHandler){
			m_touchHandler = touchHandler;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean handled = false;
			// The handler runs before the library's own touch handling, and the view returns the
			// library's result. A true from the handler only triggers invalidate().
			if (m_touchHandler != null)
				handled = m_touchHandler.handleTouch(event, m_visibleRenderer);
			boolean bRes = super.onTouchEvent(event);
			if (handled) {
				invalidate();
			}
			return bRes;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The handler draws after the chart, so anything it paints lands on top.
			super.onDraw(canvas);

			if (m_touchHandler != null) {
				m_touchHandler.handlePostDraw(this, canvas);
			}
		}
		
    }
    
	public static GraphicalView getBarChart(Context context, XYMultipleSeriesDataset dataset) {
		// Passing a null handler leaves touches to the library alone.
		return getTouchableBarChart(context, dataset, null);
	}
	
	/**
	 * Adds an extra series named "empty" to the caller's dataset. The day renderer comes with no
	 * series renderers, so one is added for each series, as getTouchableBarChartView pairs them.
	 */
	public static TouchableGraphicalView getTouchableBarChart(Context context, XYMultipleSeriesDataset dataset, TouchableGraphicalViewTouchHandler handler) {
		
        // The empty series must be added before the loop, so the renderer count matches the grown
        // dataset. For example, one caller series becomes two series and gets two renderers, which
        // passes the count check.
        XYMultipleSeriesRenderer renderer = getDayBarChartXyMultipleSeriesRenderer();
        XYSeries series = new XYSeries("empty");
        // This changes the caller's dataset, so calling the method twice with the same dataset
        // adds a second "empty" series.
        dataset.addSeries(series);
        for (int i = 0; i < dataset.getSeriesCount(); i++)
            renderer.addSeriesRenderer(new XYSeriesRenderer());
        return getTouchableBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT, handler);
	}
	
	/**
	 * Gets multiple series renderer for a day bar chart.
	 * 
	 * @return the multiple series renderer
	 */
	public static XYMultipleSeriesRenderer getDayBarChartXyMultipleSeriesRenderer() {
	  // Day preset: fixed 0..100 Y axis with 11 labels, left-aligned Y labels, no legend, wide
	  // bars and a white background. Pan and zoom are both disabled, so the pan and zoom limits
	  // take effect only if those are turned back on.
	  XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	  renderer.setBarSpacing(1);
	  renderer.setGridColor(Color.GRAY);
	  // Limits are given as {minX, maxX, minY, maxY}; the X range of -2..26.5 leaves room around
	  // the 24 hourly bars at 0..23.
	  renderer.setPanLimits(new double[] {-2, 26.5, 0, 0});
	  renderer.setZoomLimits(new double[] {-2,26.5, 0, 0});
	  renderer.setZoomInLimitX(12);
	  renderer.setZoomRate(2);
	  renderer.setYLabels(11);
	  renderer.setXLabels(5);
	  renderer.setYLabelsAlign(Paint.Align.LEFT);
	  renderer.setShowCustomTextGrid(true);
	 renderer.setShowGrid(true);
	 renderer.setPanEnabled(false,false);
	 renderer.setZoomEnabled(false,false);
	 renderer.setMargins(new int[]{40,0, 0,0});
	 renderer.setShowLegend(false);
	 renderer.setLabelsTextSize(30);
	 renderer.setYLabelsAlign(Paint.Align.LEFT);
	 renderer.setApplyBackgroundColor(true);
	 renderer.setBackgroundColor(Color.WHITE);
	 renderer.setMarginsColor(Color.WHITE);
	 renderer.setYAxisMax(100);
	 renderer.setYAxisMin(0);
	 renderer.setLabelsColor(Color.BLACK);
	 renderer.setBarWidth(25);
	 return renderer;
	}
	
	/**
	 * Month preset: same axis and limits as the day preset but with bar spacing 0.2, right-aligned
	 * larger labels, and a negative bottom margin. It leaves the legend and bar width at the
	 * library defaults.
	 */
	public static XYMultipleSeriesRenderer getMonthBarChartXyMultipleSeriesRenderer() {
		  XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		  renderer.setBarSpacing(.2);
		  renderer.setGridColor(Color.GRAY);
		  renderer.setPanLimits(new double[] {-2, 26.5, 0, 0});
		  renderer.setZoomLimits(new double[] {-2,26.5, 0, 0});
		  renderer.setZoomInLimitX(12);
		  renderer.setZoomRate(2);
		  renderer.setYLabels(11);
		  renderer.setXLabels(5);
		  renderer.setShowCustomTextGrid(true);
		  renderer.setShowGrid(true);
		  renderer.setYLabelsAlign(Paint.Align.RIGHT);
		 renderer.setPanEnabled(false,false);
		 renderer.setZoomEnabled(false,false);
		 renderer.setMargins(new int[]{20,40, -60,0});
		 renderer.setLabelsTextSize(35);
		 renderer.setApplyBackgroundColor(true);
		 renderer.setBackgroundColor(Color.WHITE);
		 renderer.setMarginsColor(Color.WHITE);
		 renderer.setYAxisMax(100);
		 renderer.setYAxisMin(0);
		 return renderer;
		}
	
	/**
	 * Prepares a series of 24 hourly values with random data.
	 * 
	 * @return the multiple series data
	 */
	public static XYMultipleSeriesDataset prepareDataBarChart() {
	    // Demo data: 24 points at x = 0..23, each y in [0, 80) because Math.random is in [0, 1).
	    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	      XYSeries series = new XYSeries("series");
	      for (int j = 0; j<=23;j++){
	    	  series.add(j, Math.random() * 80);
	      }
	      dataset.addSeries(series);
	    return dataset;
	  }

	/**
	 * Two independent 24-point demo series; passed through getTouchableBarChart they gain the
	 * "empty" series and get three renderers.
	 */
	public static XYMultipleSeriesDataset prepareDoubleDataBarChart() {
	    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	      XYSeries series = new XYSeries("series");
	      for (int j = 0; j<=23;j++){
	    	  series.add(j, Math.random() * 80);
	      }
	      XYSeries series1 = new XYSeries("series1");
	      for (int j = 0; j<=23;j++){
	    	  series1.add(j, Math.random() * 80);
	      }
	      dataset.addSeries(series);
	      dataset.addSeries(series1);
	    return dataset;
	  }
	
	  public static XYMultipleSeriesDataset prepareDataLineChart() {
		    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		    XYSeries  currentSeries;
		    currentSeries = new XYSeries("series 1");
		    for (int j = 0; j<=20;j++){
		    	// Each demo value falls in [70, 110), inside the line preset's 0..200 Y axis.
		    	currentSeries.add(j, Math.random() * 40 + 70);
		    }
		    dataset.addSeries(currentSeries);
		    return dataset;
		  }
	  
	  /**
	   * Each call draws fresh random data with the single-series line preset and no touch handler.
	   */
	  public static GraphicalView getLineChart(Context context){
		    XYMultipleSeriesRenderer renderer = getLineXyMultipleSeriesRenderer();
		    return getTouchableLineChartView(context,prepareDataLineChart(),renderer);
	  }
	  
	  public static XYMultipleSeriesRenderer getLineXyMultipleSeriesRenderer() {
		  XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		  renderer.setGridColor(Color.GRAY);
		  renderer.setPanLimits(new double[] {0, 26.5, 0, 0});
		  renderer.setZoomLimits(new double[] {0,26.5, 0, 0});
		  renderer.setZoomInLimitX(12);
		  renderer.setZoomRate(2);
		  renderer.setYLabels(10);
		  renderer.setXLabels(10);
		 renderer.setShowGrid(true);
		 renderer.setYLabelsAlign(Paint.Align.RIGHT);
		 renderer.setPanEnabled(true,false);
		 renderer.setZoomEnabled(true,false);
		 renderer.setMargins(new int[]{20,40, -60,0});
		 renderer.setLabelsTextSize(25);
		 renderer.setApplyBackgroundColor(true);
		 renderer.setBackgroundColor(Color.WHITE);
		 renderer.setMarginsColor(Color.WHITE);
		 renderer.setYAxisMax(200);
		 renderer.setYAxisMin(0);
		 // These calls override the enabling calls above, so the line chart ends with pan and zoom
		 // off.
		 renderer.setZoomEnabled(false, false);
		 renderer.setPanEnabled(false, false);

		 // Only one series renderer is added, so datasets paired with this preset must hold
		 // exactly one series to pass the count check.
		 XYSeriesRenderer r = new XYSeriesRenderer();
		 r.setColor(Color.RED);
         r.setShowLegendItem(false);
		 r.setLineWidth(3);
		 // Fills the area under the red line with a light tint.
		 XYSeriesRenderer.FillOutsideLine fillBelow = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
		 fillBelow.setColor(Color.parseColor("#FFE9E6EC"));
		 r.addFillOutsideLine(fillBelow);
		 renderer.addSeriesRenderer(r);
		 // Click detection is enabled with a 100 px tolerance, so a tap near a point can be
		 // matched to it.
		 renderer.setSelectableBuffer(100);
		 renderer.setClickEnabled(true);


		 return renderer;
		}

	  public static final GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		  return getTouchableBarChartView(context, dataset, renderer, type, null);
	  }
	  
	  public static final TouchableGraphicalView getTouchableBarChartView(Context context, XYMultipleSeriesDataset dataset,
				XYMultipleSeriesRenderer renderer, BarChart.Type type, TouchableGraphicalViewTouchHandler handler) {
			  // Each series needs a renderer at the same index; unequal counts are rejected here
			  // rather than failing later inside the chart.
			  if (dataset == null || renderer == null || dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
					throw new IllegalArgumentException(
							"Dataset and renderer should be not null and should have the same number of series");
				}
				XYChart chart = new BarChart(dataset, renderer, type);
				TouchableGraphicalView res = new TouchableGraphicalView(context, chart);
				res.setTouchReaction(handler);
				return res;
	  }

	  /**
	   * Gets time series that will be used for drawing the deep, light and awake sleep phases.
	   */
	  public static final TimeSeries[] getSleepTimeSeries(final Context context) {
	  	// Order is deep, light, awake, matching getSleepTimeSeriesRenderers index by index.
	  	return new TimeSeries[] {
	  			new TimeSeries(context.getString(R.string.ss_deep)),
	  			new TimeSeries(context.getString(R.string.ss_light)),
	  			new TimeSeries(context.getString(R.string.ss_awake))
	  			};
	  }
	  
	  public static final XYSeriesRenderer[] getSleepTimeSeriesRenderers(Context context) {
	    
		  	Resources resources = context.getResources();
		    return new XYSeriesRenderer[] {
		    		getSleepTimeSeriesRenderer(resources.getColor(R.color.sleep_color_deep)),
		    		getSleepTimeSeriesRenderer(resources.getColor(R.color.sleep_color_light)),
		    		getSleepTimeSeriesRenderer(resources.getColor(android.R.color.darker_gray))
		    		};
	  }
	  
	  private static XYSeriesRenderer getSleepTimeSeriesRenderer(int color) {
		XYSeriesRenderer result = new XYSeriesRenderer();
		// The line is transparent and zero-width, so only the fill below it, in the given colour,
		// shows each sleep phase.
		result.setColor(Color.argb(0, 0, 0, 0));
		result.setPointStyle(PointStyle.POINT); // or we'll see pretty circles
		result.setFillPoints(false);
		result.setLineWidth(0);
		result.setDisplayChartValues(true);
		XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
		fill.setColor(color);
		result.addFillOutsideLine(fill);
		return result;
	  }
	  
	  public static final GraphicalView getSleepTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// X labels use the "H:mm" pattern, e.g. 7:05; background colour 0 makes the view
		// transparent.
		GraphicalView result = ChartFactory.getTimeChartView(context, dataset, renderer, "H:mm");
		result.setBackgroundColor(0);
		return result;
	}
	  
	  public static final GraphicalView getTouchableLineChartView(Context context, XYMultipleSeriesDataset dataset,
				XYMultipleSeriesRenderer renderer) {
			  if (dataset == null || renderer == null || dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
					throw new IllegalArgumentException(
							"Dataset and renderer should be not null and should have the same number of series");
				}
				XYChart chart = new LineChart(dataset, renderer);
				// Returned without a touch handler.
				return new TouchableGraphicalView(context, chart);
	  }

	  public static final GraphicalView getBarChartWithBackgroundView(Context context, XYMultipleSeriesDataset dataset,
			  XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return getTouchableBarChartWithBackgroundView(context, dataset, renderer, type, null);
	  }
	  
	  public static final TouchableGraphicalView getTouchableBarChartWithBackgroundView(Context context, XYMultipleSeriesDataset dataset,
				XYMultipleSeriesRenderer renderer, BarChart.Type type, TouchableGraphicalViewTouchHandler touchHandler) {
		  if (dataset == null || renderer == null || dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
				throw new IllegalArgumentException(
						"Dataset and renderer should be not null and should have the same number of series");
			}
		  // The background bitmap is decoded afresh on every call. The bitmap shows only after
		  // enableBackground(true) is called on the chart.
		  Bitmap bMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hrchartbg);
			XYChart chart = new BarChartWithBackground(dataset, renderer, type, bMap);
			TouchableGraphicalView res = new TouchableGraphicalView(context, chart);
			res.setTouchReaction(touchHandler);
			return res;
  }
}
