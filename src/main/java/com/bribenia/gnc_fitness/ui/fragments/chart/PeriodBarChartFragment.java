/*
 * Shows a period's bar chart in a Corona view and turns touches on it into a red text label.
 * Corona events arrive in the listener that initializeChart installs and are posted to the base
 * class handler. A chart-initialized event marks the chart ready and schedules the first fill. A
 * touch-up event hides the label. A data table carrying an xLabel becomes a CALC_LABEL_FOR_X
 * message, which the handleEvent override passes to showLabel. showLabel maps the touched x back
 * to a date inside begin through getClickedDate, then asks subclasses for the formatter, the y
 * value and its text. onResume and onPause pass the fragment's life cycle on to the chart.
 */
package com.bribenia.gnc_fitness.ui.fragments.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ansca.corona.CoronaView;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.LabelFormatters.IFormatFactory;
import com.bribenia.gnc_fitness.ui.MyChartFactory;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class PeriodBarChartFragment extends PeriodChartFragment implements
        MyChartFactory.TouchableGraphicalViewTouchHandler
{
    private static final String TAG = PeriodBarChartFragment.class.getSimpleName();

    private XYMultipleSeriesRenderer multiRenderer;
    private XYSeriesRenderer measureLine;


    protected SessionDAO sessionDAO;

	protected abstract long getLabelOffset();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        measureLine = new XYSeriesRenderer();
        measureLine.setShowLegendItem(false);
        measureLine.setColor(getResources().getColor(android.R.color.holo_red_dark));

		try {
			// If the lookup throws, the trace is printed and sessionDAO stays null, so code
			// reading it has to allow for null.
			sessionDAO = (SessionDAO) DatabaseSingleton.getDAO(Session.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();


        // Corona's rendering is resumed and paused together with the fragment; the null check
        // covers a chart that was never created.
        if (chart != null)
        {
            chart.resume();
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();

        if (chart != null)
        {
            chart.pause();
        }
	}
	
	protected CoronaView initializeChart() {
		
		Log.d("Corona","Creating CoronaView");
		CoronaView result = new CoronaView(getActivity());
		Log.d("Corona","CoronaView created");

        result.setCoronaEventListener(new CoronaView.CoronaEventListener() {
			
			@Override
			public Object onReceivedCoronaEvent(CoronaView coronaResponder, Hashtable<Object, Object> table) {
                String msg = (String) table.get("message");
                if (msg != null) {
                    Log.d("Corona", msg);
                    if (msg.equalsIgnoreCase("chart-initialized")) {
                        // From now on onPeriodChange and repaint refill the chart. The first fill
                        // waits 500 ms and uses message 1, which the base handler answers with
                        // reFillSeries and hiding the label.
                        isInitialized = true;
                        // Initial fill of the chart
                        handler.sendEmptyMessageDelayed(1, 500);
                    }

                    if (msg.equalsIgnoreCase("touch-up")) {
                        handler.sendEmptyMessage(CHART_EVENTS.MOVE);
                    }
                }
                else {
                    // Without a message, only tables named coronaView are read. Their data table's
                    // xLabel, for example "7.0", is parsed as a double and truncated to 7 for
                    // arg1.
                    if (table.get("name").toString().equals("coronaView")) {

                        Object data = table.get("data");
                        Log.d(TAG, "data");

                        if (data instanceof Hashtable) {
                            Hashtable xyPair = (Hashtable) data;
                            Message m = new Message();
                            m.what = CHART_EVENTS.CALC_LABEL_FOR_X;
                            m.arg1 = Double.valueOf(xyPair.get("xLabel").toString()).intValue();
                            handler.sendMessage(m);
                        }
                    }
                }

				return "Nice to meet you CoronaCards!";
			}
		});
		
		Log.d("Corona","registered corona event handler");

		// Loads the Corona project from the Histogram/ asset folder; setZOrderMediaOverlay then
		// puts the surface in the media overlay layer.
		result.init("Histogram/");

		
		Log.d("Corona","Corona.init called");
		
	    result.setZOrderMediaOverlay(true);
	    Log.d("Corona","Corona.setZOrderMediaOverlay called");


		return result;
	}

    @Override
    protected void handleEvent(int what, int param)
    {
        super.handleEvent(what, param);
        if (what == CHART_EVENTS.CALC_LABEL_FOR_X) {
            showLabel(param);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The chart has to exist before onActivityCreated, where the base class adds it to the
		// layout. The empty click listener makes the view clickable without reacting to clicks.
		chart = initializeChart();

        if (chart != null)
        {
            chart.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
        }
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}


    /**
     * Turns a bar's x value back into a time inside the shown period by setting one field on a
     * copy of begin. Day mode sets the hour and Month mode the day of month. Year mode sets MONTH
     * to x - 1, because reFillSeries labels months as Calendar.MONTH + 1, so x 3 gives March.
     */
    protected Date getClickedDate(int dateValue)
    {
        Calendar date = (Calendar) begin.clone();

        switch (dateMode) {
            case Day:
                date.set(Calendar.HOUR_OF_DAY, dateValue);
                break;
            case Month:
                date.set(Calendar.DAY_OF_MONTH, dateValue);
                break;
            case Year:
                date.set(Calendar.MONTH, dateValue - 1);
                break;
        }

        // Reading a field makes the Calendar compute its fields from the value just set.
        date.get(Calendar.DAY_OF_MONTH);

        return date.getTime();
    }

    protected abstract double getYValueFromXCoord(int xCoord);
    protected abstract String getValueFromChart(double yValue);
    @Override
    protected abstract Double getFixedYAxes();
    protected abstract IFormatFactory getFormatFactory();
    protected abstract Object getCurStateEnum();

    protected abstract TextView getRedLabelTextView();
    DatePickerFragmentBase.DateMode cachedDateMode = DatePickerFragmentBase.DateMode.Day;
    /**
     * Together with cachedDateMode, this records the last bar labelled; -1 makes the next touch
     * compute a label.
     */
    int cachedX = -1;

    /** Another metric or period: the next touch of a bar computes its label again. */
    @Override
    protected void repaint() {
        // Clearing the cache here means a touch on the same x after a period change is not
        // skipped.
        cachedX = -1;
        super.repaint();
    }

    protected void showLabel(double xValue)
    {
        // Rounds x up, so a touch at 13.2 in Day mode labels hour 14. Work is skipped when the
        // same bar and mode were labelled last. A null formatter leaves the label as it is.
        int dateValue = (int)Math.ceil(xValue);

        if (dateValue == cachedX && cachedDateMode == dateMode)
            return;

        cachedX = dateValue;
        cachedDateMode = dateMode;

        SimpleDateFormat formatter = getFormatFactory().getFormatter(dateMode, getCurStateEnum());
        if (formatter == null)
            return;

        String formatter_string = formatter.format(getClickedDate(dateValue));
        StringBuilder sb = new StringBuilder();
        sb.append(formatter_string);

        // The formatted date is expected to contain a '*', which is replaced by the subclass's
        // text for the bar's y value.
        int index = sb.indexOf("*");

        double value = getYValueFromXCoord(dateValue);
        // value != value holds only for NaN, which is shown as 0.
        if (value != value)
            value = 0;

        sb.replace(index, index + 1, getValueFromChart(value));

        TextView redLabel = getRedLabelTextView();

        if (redLabel != null)
        {
            if (redLabel.getVisibility() != View.VISIBLE)
                redLabel.setVisibility(View.VISIBLE);
            redLabel.setText(sb.toString());
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The red label is shown as soon as the activity exists, before any bar is touched.
        if (getRedLabelTextView() != null)
            getRedLabelTextView().setVisibility(View.VISIBLE);
    }

    // Drawing stuff

    Paint mPaint = new Paint();
    boolean bDrawLine;
    float fLineX;

	/**
	 * Both touch-handler callbacks do nothing and report the event as handled by returning true.
	 */
	@Override
	public boolean handleTouch(MotionEvent event, DefaultRenderer renderer) {
		return true;
	}
	
	@Override
	public boolean handlePostDraw(MyChartFactory.TouchableGraphicalView view, Canvas canvas) {
		return true;
	}

}
