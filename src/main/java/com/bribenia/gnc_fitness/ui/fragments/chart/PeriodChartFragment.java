/*
 * Base fragment for period charts. It holds the selected period (begin, end, dateMode), a list of
 * achartengine series and a Corona chart view that subclasses create. After the chart reports
 * itself initialized, a period change makes repaint clear the series. reFillSeries then walks the
 * period in hour, day or month steps, asks calculateForPeriod for each step, and sends the bars to
 * Corona as a barChartSetData event. It also sets the X axis of the achartengine renderer. The
 * handler carries chart events onto the thread that built the fragment, where subclasses receive
 * them through handleEvent.
 */
package com.bribenia.gnc_fitness.ui.fragments.chart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ansca.corona.CoronaView;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.IPeriodDateListener;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;
import com.bribenia.zalbefen_fitness.R;
import com.naef.jnlua.JavaModule;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class PeriodChartFragment extends Fragment implements IPeriodDateListener
{
	private static final String TAG = PeriodChartFragment.class.getSimpleName();

	protected CoronaView chart;
	
	private SessionDAO dao;

	/**
	 * reFillSeries starts a bucket at every step that is still before end, so begin is included
	 * and end is not.
	 */
	protected Calendar begin = Calendar.getInstance();
    protected Calendar end = Calendar.getInstance();
    protected DatePickerFragmentBase.DateMode dateMode = DatePickerFragmentBase.DateMode.Day;
    XYMultipleSeriesDataset xyMultipleSeriesDataset = new XYMultipleSeriesDataset();
    protected TextView label;
    protected View mainView;
    protected String uuid;
    
    protected abstract XYMultipleSeriesRenderer getRenderer();

    protected abstract XYSeries getSeries();
    
    protected abstract double calculateForPeriod(Calendar begin, Calendar end);

    protected abstract Double getFixedYAxes();
    
    protected ArrayList< XYSeries > series = new ArrayList<XYSeries>();
    
    /**
     * INVISIBLE hides the label but keeps its layout space.
     */
    private void hideLabel(boolean bHide)
    {
    	if (label != null)
    		label.setVisibility(bHide ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * reFillSeries reads only entries 1 to 3, so the array needs at least four bytes.
     */
    abstract byte[] getChartColor();


    @Override
    public void onPeriodChange(Calendar begin, Calendar end, DatePickerFragmentBase.DateMode dateMode) {

        // The calendars are stored, not copied, so later changes made to them by the caller show
        // up here.
        this.begin = begin;
        this.end = end;
        this.dateMode = dateMode;

        // Before the chart reports chart-initialized, the range is only stored; the first fill
        // reads it then.
        if (isInitialized)
        {
            repaint();
        }
    }


    protected abstract int getSeriesCount();

    protected abstract double getXOffset();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try {
			dao = (SessionDAO) DatabaseSingleton.getDAO(Session.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		createSeries();
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // mainView has to be set by a subclass's onCreateView and contain an R.id.chart group. The
        // chart is added there with a 200 px minimum height.
        ViewGroup vg = (ViewGroup)mainView.findViewById(R.id.chart);
        chart.setMinimumHeight(200);

        vg.addView(chart);

        // Falls back to an empty string when no bracelet uuid is stored.
        uuid = AccessPreferences.get(getActivity(), "bracelet.uuid", "");
    }

    protected boolean isInitialized = false;
    /**
     * Sends nine fixed bars to the chart: xLabel 1 to 9, y from 105 rising by 100 to 905, and
     * colour table {0, 256, 256}. The event uses the same barChartSetData shape as reFillSeries.
     */
    protected void luaTest()
    {
        JavaModule javaModule = JavaModule.getInstance();
        Hashtable someTable = new Hashtable();

        Hashtable barsTable = new Hashtable();
        int x = 105;
        for (int i = 1; i < 10; i++)
        {
            Hashtable barTable = new Hashtable();
            barTable.put("y", x);
            barTable.put("xLabel", i);

            Hashtable colorTable = new Hashtable();
            colorTable.put(1, 0);
            colorTable.put(2, 256);
            colorTable.put(3, 256);
            barTable.put("color1", javaModule.toTable(colorTable).getObject());

            barsTable.put(i, javaModule.toTable(barTable).getObject());
            x += 100;
        }

        someTable.put("bars", javaModule.toTable(barsTable).getObject());


        Hashtable event = new Hashtable();
        event.put("name", "barChartSetData");
        event.put("otherKey", javaModule.toTable(someTable).getObject());
        chart.sendEvent( event );

    }


    /**
     * Each step covers one hour in Day mode, one day in Month mode and one month in Year mode. Its
     * x is the step's hour, day of month or month + 1, and its y is calculateForPeriod over that
     * step. Every point goes both into the achartengine series and into the Corona bar table.
     */
    protected void reFillSeries()
    {
        Calendar iterator = (Calendar) begin.clone();
        Log.d(TAG, String.format("REFILL CHART FOR PERIOD: [%s] - [%s]", begin.getTime().toString(), end.getTime().toString()));
        int count = 0;

        double yValue = 0, xValue = 0;

        XYSeries xySeries = getSeries();
        // With no series chosen, a toast is shown and nothing is sent to the chart.
        if (xySeries == null)
        {
            Toast.makeText(getActivity(), R.string.err_series_not_choosen, Toast.LENGTH_SHORT).show();
            return;
        }

        Hashtable coronaSeries = new Hashtable();
        Hashtable bars = new Hashtable();


        JavaModule javaModule = JavaModule.getInstance();

    	// Nothing is built or sent once the fragment is no longer added to an activity.
    	if (!isAdded())
    		return;

        byte[] chartColor = getChartColor();

		while (iterator.before(end))
		{
            switch (dateMode)
            {
                case Month:
                    yValue = calculateForPeriod(iterator, Converter.getNextDay(iterator));
                    xValue = iterator.get(Calendar.DAY_OF_MONTH);
                    iterator = Converter.getNextDay(iterator);
                    break;
                case Day:
                    yValue = calculateForPeriod(iterator, Converter.getNextHour(iterator));
                    xValue = iterator.get(Calendar.HOUR_OF_DAY);
                    iterator = Converter.getNextHour(iterator);
                    break;
                case Year:
                    yValue = calculateForPeriod(iterator, Converter.getNextMonth(iterator));
                    xValue = iterator.get(Calendar.MONTH) + 1;
                    iterator = Converter.getNextMonth(iterator);
                    break;
            }
            // NaN becomes 0, so both the series and the Corona bar get a number.
            yValue = yValue != yValue ? 0 : yValue;
			Log.d(TAG, String.format("\t - Chart value: [%s, %1.2f]", xValue, yValue));
			xySeries.add(xValue, yValue);
			count++;

            Hashtable colorTable = new Hashtable();
            // Masking with 0xff turns a signed byte such as -1 into 255 for Lua.
            colorTable.put(1, (chartColor[1] & 0xff));
            colorTable.put(2, (chartColor[2] & 0xff));
            colorTable.put(3, (chartColor[3]  & 0xff));


            Hashtable xyPair = new Hashtable();
            xyPair.put("y", yValue);
            xyPair.put("xLabel", xValue);
            // The time is read after the iterator has moved, so it marks the start of the next
            // step, which is the end of this bar.
            xyPair.put("time", iterator.getTimeInMillis());
            xyPair.put("color1", javaModule.toTable(colorTable).getObject());

            // Bars are keyed by x, so two steps with the same x keep only the later one.
            bars.put(xValue, javaModule.toTable(xyPair).getObject());

		}
        coronaSeries.put("bars", javaModule.toTable(bars).getObject());

        // View sizes are in pixels at send time and are 0 before the view has been laid out.
        coronaSeries.put("containerWidth", chart.getWidth());
        coronaSeries.put("containerHeight", chart.getHeight());

        Log.d(TAG, "CONTROL WIDTH = " + chart.getWidth());
        Log.d(TAG, "CONTROL HEIGHT = " + chart.getHeight());

        Hashtable event = new Hashtable();
        event.put("name", "barChartSetData");
        event.put("otherKey", javaModule.toTable(coronaSeries).getObject());

        // Send to the native chart
        if (isInitialized)
            chart.sendEvent( event );
        if (xySeries.getItemCount() > 0) {
            // The X axis starts at 0 for hours, which count from 0, and at 0.5 for days and
            // months, which count from 1. It ends at the last x added.
            getRenderer().setXAxisMin(dateMode == DatePickerFragmentBase.DateMode.Day ? 0 : 0.5);
            getRenderer().setXAxisMax(xySeries.getX(xySeries.getItemCount() - 1));
            Log.d(TAG, String.format("\t X Constraints: %1.2f - %1.2f", getRenderer().getXAxisMin(),
                    getRenderer().getXAxisMax()));
            addXLabels();
        }
	}
    
    private void addXLabels() {
    	// setXLabels(0) turns off automatic X labels in favour of fixed ticks. Day mode gets 0, 6,
    	// 12, 18, 24, Month mode 7, 14, 21, 28, and Year mode 3, 6, 9, 12; 0 is dropped except in
    	// Day mode.
    	getRenderer().clearXTextLabels();
    	double startAt = 0.5, stopAt = 0, step = 0;
    	getRenderer().setXLabels(0);
    	switch (dateMode) {
		case Day:
            startAt = 0;
			stopAt = 24;
			step = 6;
			break;
		case Month:
            startAt = 0;
			stopAt = 31;
			step = 7;
			break;
		case Year:
            startAt = 0;
			stopAt = 12;
			step = 3;
			break;
    	}

    	int iterator = (int)startAt;
        while (iterator <= stopAt) {
            if (iterator != 0 || dateMode == DatePickerFragmentBase.DateMode.Day)
            {
                getRenderer().addXTextLabel(iterator, String.valueOf(iterator));
            }
            iterator += step;
        }
    }
    
    @SuppressWarnings("unused")
	private boolean isDataAvailable() {

        boolean result = false;

        try {
            // A SQLException is printed and counted as no data.
            result = dao.thereIsSessionBetweenDate(begin, end);
        } catch (SQLException e) {
            e.printStackTrace();
        }

		return result;
	}

    /**
     * Grows the axes to fit a point: a larger x sets the X max to x + 1, and a larger y sets the Y
     * max to y itself. Nothing here shrinks an axis.
     */
    private void updateScale(double yValue, double xValue)
    {
        if (xValue > getRenderer().getXAxisMax())
            getRenderer().setXAxisMax(1 + xValue);
        if (yValue > getRenderer().getYAxisMax())
            getRenderer().setYAxisMax(yValue);
    }
    
    protected void repaint() {
    	if (series == null || chart == null)
    		createSeries();
    	// When the dataset holds more series than getSeriesCount, its last series is removed. Then
    	// each listed series is emptied and, once the chart is ready, filled again.
    	if (xyMultipleSeriesDataset.getSeriesCount() > getSeriesCount()) {
    		xyMultipleSeriesDataset.removeSeries(xyMultipleSeriesDataset.getSeriesCount() - 1);
    	}
    	for (XYSeries s: series) {
    		s.clear();
    	}

        if (isInitialized)
		    reFillSeries();
    }
    
    /**
     * Builds getSeriesCount empty series named Series 1, Series 2 and so on, and adds each one to
     * both the list and the shared dataset.
     */
    private void createSeries() {
    	series = new ArrayList<XYSeries>();
		for (int i = 0; i < getSeriesCount(); i++) {
			XYSeries s = new XYSeries(String.format("Series %d", i + 1));
			series.add(s);
			xyMultipleSeriesDataset.addSeries(s);
		}
    }
    
    /**
     * Message codes for handler. The initial fill uses the literal code 1.
     */
    protected static class CHART_EVENTS {

        public static final int CALC_LABEL_FOR_X = 2;
        public static final int MOVE = 3;
    }


    /**
     * Hook for subclasses; it receives the message's what and arg1.
     */
    protected void handleEvent(int what, int param)
    {
    }

    /**
     * Created together with the fragment, so its messages run on that thread's Looper. Returning
     * false also lets the Handler's own handleMessage run.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                // Initial fill of the chart
                case 1:
                    reFillSeries();
                    hideLabel(true);
                    break;
                case CHART_EVENTS.MOVE:
                    hideLabel(true);
                    break;

                // Any other code, such as CALC_LABEL_FOR_X, shows the label and passes what and
                // arg1 to handleEvent.
                default:
                    hideLabel(false);
                    handleEvent(msg.what, msg.arg1);
                    break;
            }
            return false;
        }
    });
}
