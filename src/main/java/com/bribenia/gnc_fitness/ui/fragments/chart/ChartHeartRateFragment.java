/*
 * Draws a single-series bar chart of heart-rate data on top of PeriodBarChartFragment, with three
 * metrics: heart rate, calories from HRM sessions, and workout level as a percentage of a stored
 * critical heart rate. onViewCreated wires the bottom radio group and clicks heart rate. The group
 * then drives onChoose, which sets cur_state and the fixed Y maximum and repaints.
 * calculateForPeriod and getYValueFromXCoord compute the same values from sessionDAO, one for a
 * whole period and one for the date step under a tapped x coordinate. Every metric draws into
 * series index 0 with one light-red renderer.
 */
package com.bribenia.gnc_fitness.ui.fragments.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.ui.IItemListener;
import com.bribenia.gnc_fitness.ui.LabelFormatters.HeartRateFormatFactory;
import com.bribenia.gnc_fitness.ui.LabelFormatters.IFormatFactory;
import com.bribenia.gnc_fitness.ui.MyChartFactory;
import com.bribenia.gnc_fitness.ui.ToggleButtonGroupTableLayout;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;
import com.bribenia.zalbefen_fitness.DateRange;
import com.bribenia.zalbefen_fitness.R;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartHeartRateFragment extends PeriodBarChartFragment implements IItemListener {
    buttons_state cur_state = buttons_state.heart_rate;
    private XYMultipleSeriesRenderer renderer;
    /**
     * The value getFixedYAxes returns. It is 100.0 at the start, then 250.0 for heart rate, null
     * for calories and 100.0 for workout.
     */
    private Double currentChartYMax = 100.0;
    private XYSeries currentSeries = null;
    private XYSeriesRenderer measureLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per onCreate with dark red and no legend entry.
        measureLine = new XYSeriesRenderer();
        measureLine.setShowLegendItem(false);
        measureLine.setColor(getResources().getColor(android.R.color.holo_red_dark));
    }

    /**
     * Shifts bars by -1 in Year mode and by 0 in every other mode.
     */
    protected double getXOffset() {
        switch (dateMode) {
            case Year:
                return -1;
        }

        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        mainView = inflater.inflate(R.layout.fragment_chart_heartrate_activity_layout, container, false);

        label = (TextView)mainView.findViewById(R.id.label);
        // The label starts hidden, and onChoose hides it again on every metric change.
        label.setVisibility(View.INVISIBLE);
        return mainView;
    }

    @Override
    protected long getLabelOffset()
    {
        // Labels are not shifted in any mode.
        return 0;
    }

    @Override
    protected Object getCurStateEnum() {
        return cur_state;

    }

    @Override
    protected TextView getRedLabelTextView() {
        return label;

    }

    @Override
    protected IFormatFactory getFormatFactory() {
        return new HeartRateFormatFactory(getActivity());
    }

    @Override
    protected String getValueFromChart(double value) {
        // Rounds half up to a whole number: 72.5 gives "73" and 72.4 gives "72".
        return String.valueOf((int)Math.round(value));
    }

    @Override
    protected Double getFixedYAxes() {
        return currentChartYMax;
    }

    /**
     * Turns the tapped x coordinate into a date and then into the one-step DateRange for the
     * current dateMode, and computes the current metric over that range. A database error is only
     * logged, and result stays 0.0.
     */
    @Override
    protected double getYValueFromXCoord(int xCoordInt) {
        Date clickedDate = getClickedDate(xCoordInt);

        Calendar beginDate = Calendar.getInstance();
        beginDate.setTime(clickedDate);

        DateRange range = new DateRange(dateMode, beginDate).getStepRange();

        double result = 0.0;
        try {

            switch (cur_state) {
                case heart_rate:
                {
                    result = sessionDAO.getHeartRateInPeriod(
                        range.beginDate,range.endDate);
                    break;
                }

                case calories:
                {
                    switch (dateMode)
                    {
                        case Day:
                        case Month:
                            result = sessionDAO.getCaloriesFromPeriod(
                                getActivity(),
                                Session.Type.HRM,
                                range.beginDate, range.endDate);
                            break;
                        case Year:
                            result = sessionDAO.getYearCalories(
                                getActivity(),
                                Session.Type.HRM,
                                range.beginDate, range.endDate);
                            break;

                        default: result = sessionDAO.getCaloriesFromPeriod(
                            getActivity(),
                            Session.Type.HRM,
                            range.beginDate, range.endDate);
                    }

                    break;
                }
                case workout:
                {
                    // The critical rate defaults to 1 when it is not set. The cast makes the
                    // division floating-point, so a rate of 150 against 200 gives 75.0 instead of
                    // 0. A stored 0 gives Infinity, or NaN if the rate is also 0, rather than an
                    // exception.
                    Integer criticalHRM = AccessPreferences.get(getActivity(), "critical_heart_rate", 1);
                    result = (double)sessionDAO.getHeartRateInPeriod(range.beginDate, range.endDate) / criticalHRM * 100;
                    break;
                }
            }


        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return result;

    }

    @Override
    protected XYSeries getSeries() {
        // Every metric draws into the first series, which is the only one getSeriesCount allows.
        return series.get(0);
    }

    @Override
    protected XYMultipleSeriesRenderer getRenderer() {

        if(renderer != null)
            return renderer;

        // Built once and cached. Its single light-red renderer matches the colour getChartColor
        // reports.
        renderer = MyChartFactory.getDayBarChartXyMultipleSeriesRenderer();
        renderer.setSelectableBuffer(300);
        renderer.setClickEnabled(true);

        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setColor(getResources().getColor(android.R.color.holo_red_light));
        seriesRenderer.setShowLegendItem(false);
        renderer.addSeriesRenderer(seriesRenderer);


        return renderer;

    }

    public enum buttons_state {
        heart_rate,
        calories,
        workout
    }

    /**
     * Wires the group and clicks the heart-rate button as soon as the view exists. This needs
     * mainView from onCreateView and label, because onChoose uses label.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ToggleButtonGroupTableLayout bottomButtons = (ToggleButtonGroupTableLayout)mainView.findViewById(R.id.toggleButtons);
        bottomButtons.setOnItemChooseListener(this);

        RadioButton heart_rate_button = (RadioButton)mainView.findViewById(R.id.heart_rate);
        heart_rate_button.callOnClick();
    }


    /**
     * Runs the same metric switch as getYValueFromXCoord, but over the period the caller gives. On
     * a database error it shows the err_database toast and returns 0.0.
     */
    @Override
    protected double calculateForPeriod(Calendar calculateFrom, Calendar calculateTo) {
        double result = 0.0;
        try {


            switch (cur_state) {
                case heart_rate:
                {
                    result = sessionDAO.getHeartRateInPeriod(
                        calculateFrom, calculateTo);
                    break;
                }

                case calories:
                {
                    switch (dateMode)
                    {
                        case Day:
                        case Month:
                            // Calories count only Session.Type.HRM sessions here. Year mode
                            // switches to the year query.
                            result = sessionDAO.getCaloriesFromPeriod(
                                getActivity(),
                                Session.Type.HRM,
                                calculateFrom, calculateTo);
                            break;
                        case Year:
                            result = sessionDAO.getYearCalories(
                                getActivity(),
                                Session.Type.HRM,
                                calculateFrom, calculateTo);
                            break;

                        default: result = sessionDAO.getCaloriesFromPeriod(
                            getActivity(),
                            Session.Type.HRM,
                            calculateFrom, calculateTo);
                    }

                    break;
                }
                case workout:
                {
                    Integer criticalHRM = AccessPreferences.get(getActivity(), "critical_heart_rate", 1);
                    result = (double)sessionDAO.getHeartRateInPeriod(calculateFrom, calculateTo) / criticalHRM * 100;
                    break;
                }
            }


        }
        catch (SQLException e) {
            Toast.makeText(getActivity(), R.string.err_database, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each known button sets cur_state and the Y maximum. An unknown id keeps the previous state
     * but still hides the label and repaints.
     */
    @Override
    public void onChoose(RadioButton radioButton) {
        switch (radioButton.getId()) {
            case R.id.heart_rate:
                cur_state = buttons_state.heart_rate;
                currentChartYMax = 250.0;
                break;
            case R.id.calories:
                cur_state = buttons_state.calories;
                currentChartYMax = null;
                break;
            case R.id.workout:
                cur_state = buttons_state.workout;
                currentChartYMax = 100.0;
                break;
        }

        label.setVisibility(View.INVISIBLE);
        repaint();
    }

    @Override
    public boolean supportsMode(DatePickerFragmentBase.DateMode dateMode)
    {
        // Only the Day, Month and Year modes are accepted. Any other mode returns false.
        if (dateMode == DatePickerFragmentBase.DateMode.Day ||
            dateMode == DatePickerFragmentBase.DateMode.Month ||
            dateMode == DatePickerFragmentBase.DateMode.Year)
            return true;
        else
            return false;
    }

    @Override
    protected int getSeriesCount() {
        // This count matches the single series renderer added in getRenderer.
        return 1;
    }

    @Override
    public DatePickerFragmentBase.DateMode getFirstSupportedMode() {
        return DatePickerFragmentBase.DateMode.Day;
    }

    @Override
    byte[] getChartColor() {
        // The colour of its series renderer, as 4 big-endian bytes.
        return ByteBuffer.allocate(4).putInt(getResources().getColor(android.R.color.holo_red_light)).array();
    }
}
