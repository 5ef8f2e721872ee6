/*
 * Shows one heart-rate session, which must be handed in through setSession before the view is
 * built. The view lists its date, start time, total length, average and maximum heart rate,
 * calories and the time spent in four heart-rate zones, plus a line chart of every sample against
 * seconds from the session start. onCreateView fills the text views only when a session is
 * present, then always calls fillChart. Without a session the chart is drawn with no series. Zone
 * times come from counting samples by type, and every duration is shown as HH:MM:SS through
 * getTimeStringFromSeconds, pad and fill.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.MyChartFactory;
import com.bribenia.zalbefen_fitness.R;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class HeartRateTestFragment extends Fragment {
    GraphicalView chart;
    XYMultipleSeriesDataset dataSet;
    XYSeries series;
    SessionDAO sessionDAO;
    Session session;
    /**
     * These formatters are static, so all instances share them. Both use the device's default
     * locale; this one spells out the month name.
     */
    static SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM dd, yyyy",  Locale.getDefault());
    static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm",  Locale.getDefault());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If the DAO cannot be fetched, the exception is only printed and the view is still
            // built.
            sessionDAO = (SessionDAO) DatabaseSingleton.getDAO(Session.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        View view = inflater.inflate(R.layout.heart_rate_test, null, false);
        // The labels stay as the layout defines them unless setSession was called before the view
        // was created.
        if (session != null) {
            TextView titleTextView = (TextView) view.findViewById(R.id.title);
            TextView timeTextView = (TextView) view.findViewById(R.id.time);
            TextView sessionTimeTextView = (TextView) view.findViewById(R.id.session_time);
            TextView hrmAverageTextView = (TextView) view.findViewById(R.id.average);
            TextView hrmMaxTextView = (TextView) view.findViewById(R.id.max);
            TextView hrmCaloriesTextView = (TextView) view.findViewById(R.id.calories);
            TextView warmup = (TextView) view.findViewById(R.id.warm_up);
            TextView aerobic = (TextView) view.findViewById(R.id.aerobic);
            TextView weightloss = (TextView) view.findViewById(R.id.weightloss);
            TextView athletic = (TextView) view.findViewById(R.id.athletic);

            // Zone names come from string resources and are matched against each sample's type
            // ignoring case.
            warmup.setText(getHRMTimeinsec(getString(R.string.wt_warmup)));
            weightloss.setText(getHRMTimeinsec(getString(R.string.wt_weightloss)));
            aerobic.setText(getHRMTimeinsec(getString(R.string.wt_aerobic)));
            athletic.setText(getHRMTimeinsec(getString(R.string.wt_athletic)));

            titleTextView.setText(dateFormatter.format(new Date(session.getStartTimeMillis())));
            timeTextView.setText(timeFormatter.format(new Date(session.getStartTimeMillis())));
            // The duration is end minus start in milliseconds, divided by 1000 and truncated to
            // whole seconds. For example, 3,725,000 ms gives 3725 s, shown as "01:02:05".
            sessionTimeTextView.setText(String.format(getString(R.string.format_total_time), getTimeStringFromSeconds((int)((session.getEndTimeMillis() - session.getStartTimeMillis()) / 1000))));
            hrmAverageTextView.setText(String.valueOf(session.getAverageHeartRate()) + " bpm");
            hrmMaxTextView.setText(String.valueOf(session.getMaxHeartRate()) + " bpm");
            // The "#.##" pattern shows at most two decimals and drops trailing zeros, so 12.5
            // shows as "12.5" and 12.0 as "12".
            hrmCaloriesTextView.setText(new DecimalFormat("#.##").format(session.getCalories()));
        }
        fillChart(view);
        return view;
    }

    private void fillChart(View view) {
        // A new dataset is made on every call, so a rebuilt view never keeps the old series.
        dataSet = new XYMultipleSeriesDataset();
        if (session != null) {
            series = new XYSeries(this.getClass().getSimpleName());

            long startTime = session.getStartTimeMillis();
            int index = 0;

            // Points are added in the order the session returns its samples.
            for (HRM hrm : session.getHeartRates()) {
                // x axis: seconds since session start
                long time = (hrm.getDate()-startTime)/1000;
                series.add(time, hrm.getHeartRate() );
                index++;
            }
            dataSet.addSeries(series);
        }

        ViewGroup chartContainer = (ViewGroup)view.findViewById(R.id.chart);

        // The chart uses the shared line renderer and is appended to the R.id.chart container in
        // the inflated view.
        chart = ChartFactory.getLineChartView(getActivity(), dataSet, MyChartFactory.getLineXyMultipleSeriesRenderer());
        chartContainer.addView(chart);
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }


    // each heart rate sample of the given type counts as one second
    public int getTimeByType(String type){
        int count = 0;
        for (HRM hrm : session.getHeartRates()) {
            if(hrm.getType().equalsIgnoreCase(type)){
                count++;
            }
        }
        return count * 1;
    }

    /**
     * Returns the total sample count, which is the total seconds under the same
     * one-sample-per-second rule.
     */
    public int getAllTime()
    {
        return session.getHeartRates().size();
    }


    private String getHRMTimeinsec(String type) {
        int timeWithHRMBoundsInSec = getTimeByType(type);
        return getTimeStringFromSeconds(timeWithHRMBoundsInSec);
    }
    /**
     * Splits the seconds into hours, minutes and seconds, each zero-padded to two digits. Hours
     * are taken modulo 24.
     */
    private String getTimeStringFromSeconds(int totalSeconds) {
        int seconds = totalSeconds%60;
        int minutes = (totalSeconds/60)%60;
        int hours = (totalSeconds/3600)%24;

        String sec = String.valueOf(seconds);
        String min = String.valueOf(minutes);
        String hour = String.valueOf(hours);

        return pad(hour, 2, "0") + ":" + pad(min, 2, "0") + ":" + pad(sec, 2, "0");
    }

    /**
     * Appends `with` until the length reaches at least size, so a size of 0 gives "" and a longer
     * `with` can overshoot size.
     */
    public String fill(int size, String with) {
        StringBuilder result = new StringBuilder(size);
        while (result.length() < size) {
            result.append(with);
        }
        return result.toString();
    }

    public String pad(String value, int size) {
        return pad(value, size, " ");
    }

    /**
     * Left-pads the value, so pad("5", 2, "0") gives "05". A value already at least size long
     * comes back unchanged, because Math.max clamps the fill length to 0.
     */
    public String pad(String value, int size, String with) {
        StringBuilder result = new StringBuilder(size);
        result.append(fill(Math.max(0, size - value.length()), with));
        result.append(value);
        return result.toString();
    }
}
