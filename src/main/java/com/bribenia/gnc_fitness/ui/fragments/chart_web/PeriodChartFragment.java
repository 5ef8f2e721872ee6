/*
 * Draws a bar chart with one value per time bucket over a chosen period, and subclasses supply the
 * bucket value, the series to fill, the renderer, an x offset, an optional fixed y maximum and the
 * series count. onCreate gets the session DAO and builds the series list. onActivityCreated then
 * adds the chart to the R.id.chart container, reads the stored bracelet UUID and draws once. Later
 * period changes store the new range and mode, and they redraw only while the fragment is added.
 * Each redraw walks the period in hour, day or month steps, adds one point per step and raises the
 * axis limits to fit.
 */
package com.bribenia.gnc_fitness.ui.fragments.chart_web;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.IPeriodDateListener;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;
import com.bribenia.zalbefen_fitness.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;

public abstract class PeriodChartFragment extends Fragment implements IPeriodDateListener {

    /**
     * Root view that the subclass must assign before onActivityCreated, because its R.id.chart
     * child receives the chart there.
     */
    protected View mainView;
    /**
     * Chart widget added to the container in onActivityCreated and redrawn after every refill; it
     * must be non-null by then.
     */
    protected GraphicalView chart;
    private SessionDAO dao;
    protected String uuid;


    /**
     * Period bounds replaced by onPeriodChange; the refill steps from begin while the cursor is
     * before end, so end itself starts no bucket.
     */
    protected Calendar begin = Calendar.getInstance();
    protected Calendar end = Calendar.getInstance();
    /**
     * Bucket size: Day plots hours, Month plots days and Year plots months.
     */
    protected DatePickerFragmentBase.DateMode dateMode = DatePickerFragmentBase.DateMode.Day;

    /**
     * Holds one WebSeries per getSeriesCount(), rebuilt by createSeries and cleared before each
     * refill.
     */
    protected ArrayList<WebSeries> series = new ArrayList<WebSeries>();

    /**
     * Stores the Calendars as given, and reFillSeries clones begin before stepping so they stay
     * unchanged. The redraw is skipped while detached, and the stored values are used by the
     * repaint in onActivityCreated.
     */
    @Override
    public void onPeriodChange(Calendar begin, Calendar end, DatePickerFragmentBase.DateMode dateMode) {
        this.begin = begin;
        this.end = end;
        this.dateMode = dateMode;
        if (isAdded())
            repaint();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // On failure dao stays null and the later isDataAvailable call will throw when it uses
            // it.
            dao = (SessionDAO) DatabaseSingleton.getDAO(Session.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Builds the series list before any view exists, so the first repaint has series to clear.
        createSeries();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Adding the chart to its container
        ViewGroup vg = (ViewGroup) mainView.findViewById(R.id.chart);
        vg.addView(chart);

        // Uses the empty string when no UUID is saved.
        uuid = AccessPreferences.get(getActivity(), "bracelet.uuid", "");

        repaint();
    }

    protected void reFillSeries(){
        // Cloned so that stepping the cursor leaves begin unchanged.
        Calendar iterator = (Calendar)begin.clone();
        double yValue = 0;
        double xValue = 0;
        XYSeries xySeries = getSeries();
        if (xySeries == null){
            Toast.makeText(getActivity(), R.string.err_series_not_choosen, Toast.LENGTH_SHORT).show();
            return;
        }
        // The chosen series is refilled from empty, so a repaint does not add its points again.
        xySeries.clear();
        // The x max starts at 0 and updateScale raises it to one past the largest x; for example,
        // hours 0 to 23 end with a max of 24.
        getRenderer().setXAxisMax(0);
        // The y max starts at the subclass's fixed value only when one is given and sessions exist
        // in the period, and at 100 otherwise; updateScale only raises it, so a value of 250 lifts
        // it to 250.
        getRenderer().setYAxisMax(getFixedYAxes() != null && isDataAvailable() ? getFixedYAxes() : 100);
        switch (dateMode){
            case Day:
                getRenderer().setBarWidth(40);
                break;
            case Month:
                getRenderer().setBarWidth(30);
                break;
            case Year:
                getRenderer().setBarWidth(40);
                break;
        }
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();
        while (iterator.before(end)){
            switch (dateMode){
                case Day:
                    // Each bucket is half-open from iterator up to the next step; for example a Day
                    // period from 00:00 to 24:00 gives 24 points with x from 0 to 23.
                    yValue = calculateForPeriod(iterator, Converter.getNextHour(iterator));
                    xValue = iterator.get(Calendar.HOUR_OF_DAY);
                    iterator = Converter.getNextHour(iterator);
                    break;
                case Month:
                    yValue = calculateForPeriod(iterator, Converter.getNextDay(iterator));
                    // Day of month is 1-based, so a 30-day month plots x from 1 to 30.
                    xValue = iterator.get(Calendar.DAY_OF_MONTH);
                    iterator = Converter.getNextDay(iterator);
                    break;
                case Year:
                    yValue = calculateForPeriod(iterator, Converter.getNextMonth(iterator));
                    // Calendar.MONTH is 0-based, so 1 is added to plot January as 1 through
                    // December as 12.
                    xValue = iterator.get(Calendar.MONTH) + 1;
                    iterator = Converter.getNextMonth(iterator);
                    break;
            }
            // Adds the subclass offset and then rounds, so an offset of 0.5 with x of 3 gives 4,
            // since Math.round rounds halves up.
            xySeries.add(Math.round(getXOffset() +  xValue), yValue);
            // Scales on the raw x, without the offset.
            updateScale(yValue, xValue);
        }
        progressDialog.dismiss();
    }

    /**
     * Asks the DAO whether any session lies between begin and end; a SQLException is printed and
     * counts as no data.
     */
    private boolean isDataAvailable() {
        boolean thereIsSessionBetweenDate = false;
        try {
            thereIsSessionBetweenDate = dao.thereIsSessionBetweenDate(begin, end);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return thereIsSessionBetweenDate;
    }

    /**
     * Only ever raises the limits, so after the reset in reFillSeries they end at the largest
     * bucket seen.
     */
    private void updateScale(double yValue, double xValue) {
        if (xValue > getRenderer().getXAxisMax())
            getRenderer().setXAxisMax(1 + xValue);
        if (yValue > getRenderer().getYAxisMax())
            getRenderer().setYAxisMax(yValue);
    }

    /**
     * Rebuilds the list if the list or the chart is missing, clears every series, refills the
     * subclass's series and then redraws the chart.
     */
    protected void repaint(){
        if (series == null || chart == null)
            createSeries();
        for (WebSeries s : series)
            s.clear();
        reFillSeries();
        chart.repaint();
    }

    private void createSeries() {
        // Titles are 1-based, so three series are named Series 1, Series 2 and Series 3.
        series = new ArrayList<WebSeries>();
        for (int i = 0; i < getSeriesCount(); i++) {
            WebSeries s = new WebSeries(String.format("Series %d", (i + 1)));
            series.add(s);
        }
    }

    protected abstract double getXOffset() ;

    /**
     * Value for the half-open bucket from begin up to next, which is the cursor plus one hour, day
     * or month.
     */
    protected abstract double calculateForPeriod(Calendar begin, Calendar next);

    protected abstract WebMultipleSeriesRenderer getRenderer();

    /**
     * Series to fill; null makes reFillSeries show an error toast and return before any point is
     * added.
     */
    protected abstract XYSeries getSeries();

    /**
     * Fixed starting y maximum, or null for the default of 100.
     */
    protected abstract Double getFixedYAxes();

    protected abstract int getSeriesCount();
}
