/*
 * Draws a bar chart of activity data on top of PeriodBarChartFragment, with four metrics to switch
 * between: activity level, steps, calories and distance. A radio group calls onChoose, which
 * stores the metric in cur_state, sets the fixed Y maximum and the series to draw, and then
 * repaints. calculateForPeriod gives the value for a whole period and getYValueFromXCoord the
 * value for the date step under a tapped x coordinate. Both read sessionDAO and switch on
 * cur_state and dateMode. The layout is inflated in onCreateView, the button group is found in
 * onViewCreated, and onActivityCreated wires it and selects activity level, so that order is
 * required.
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
import com.bribenia.gnc_fitness.ui.LabelFormatters.DailyFormatFactory;
import com.bribenia.gnc_fitness.ui.LabelFormatters.IFormatFactory;
import com.bribenia.gnc_fitness.ui.MyChartFactory;
import com.bribenia.gnc_fitness.ui.ToggleButtonGroupTableLayout;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.UnitMeasureProvider;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;
import com.bribenia.zalbefen_fitness.DateRange;
import com.bribenia.zalbefen_fitness.R;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartDailyActivityFragment extends PeriodBarChartFragment implements IItemListener {

    ToggleButtonGroupTableLayout bottomButtons;
    /**
     * The metric shown now. It starts at activity_level and changes only when onChoose handles a
     * known button id.
     */
    buttons_state cur_state = buttons_state.activity_level;
    /**
     * The unit system, loaded in onCreateView. Only the value "US", in any letter case, makes
     * distances come out through the miles conversion.
     */
    private String unit;
    private DailyFormatFactory dailyFormatFactory;
    private XYMultipleSeriesRenderer renderer;
    /**
     * The value getFixedYAxes returns. It is null until a button is chosen, then 100.0 for
     * activity level, null for steps and 0.0 for calories and distance.
     */
    private Double fixedYAxisMax = null;

    /**
     * The series getSeries returns. onChoose picks it from series by index, and that index equals
     * the position of the renderer of the same colour in getRenderer.
     */
    private XYSeries currentSeries = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dailyFormatFactory = new DailyFormatFactory(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view replaces whatever the superclass call produced. The label here and the
        // toggle buttons in onViewCreated are both looked up inside it.
        mainView = inflater.inflate(R.layout.fragment_chart_daily_activity_layout, container, false);
        assert mainView!= null;

        // The unit is read once per view creation, so calculateForPeriod and getYValueFromXCoord
        // need onCreateView to have run first.
        unit = new UnitMeasureProvider(getActivity()).load();

        label = (TextView) mainView.findViewById(R.id.label);
        return mainView;
    }

    /**
     * Gives the x shift per date mode and metric. It is zero in Year mode. In Month and Day modes
     * it is 1.0 for activity level and steps and 0.0 for calories and distance. The final return 0
     * covers any other mode.
     */
    @Override
    protected double getXOffset()
    {
        switch (dateMode)
        {
            case Year:
            {
                switch (cur_state)
                {
                    case activity_level:
                        return 0;
                    case calories:
                        return  0;
                    case steps:
                        return 0;
                    case distance:
                        return 0;
                }
                break;
            }

            case Month:
            {
                switch (cur_state)
                {
                    case activity_level:
                        return 1.0;
                    case calories:
                        return  0.0;
                    case steps:
                        return 1.0;
                    case distance:
                        return 0.0;

                }
            }
            case Day: {
                switch (cur_state)
                {
                    case activity_level:
                        return 1.0;
                    case calories:
                        return  0.0;
                    case steps:
                        return 1.0;
                    case distance:
                        return 0.0;
                }
            }
        }

        return 0;
    }

    /**
     * Gives the label shift, which does not depend on the metric. It is 0 in Year mode, 2 in Month
     * and Day modes, and 0 for any other mode.
     */
    @Override
    protected long getLabelOffset()
    {
        switch (dateMode)
        {
            case Year:
            {
                switch (cur_state)
                {
                    case activity_level:
                        return 0;
                    case calories:
                        return  0;
                    case steps:
                        return 0;
                    case distance:
                        return 0;
                }
                break;
            }

            case Month:
            {
                switch (cur_state)
                {
                    case activity_level:
                        return 2;
                    case calories:
                        return  2;
                    case steps:
                        return 2;
                    case distance:
                        return 2;

                }
            }
            case Day: {
                switch (cur_state)
                {
                    case activity_level:
                        return 2;
                    case calories:
                        return  2;
                    case steps:
                        return 2;
                    case distance:
                        return 2;

                }
            }


        }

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
        return new DailyFormatFactory(getActivity());
    }

    /**
     * Turns a chart value into label text. Activity level, calories and steps are floored to whole
     * units. Distance is cut to two decimals. Any other state gives an empty string.
     */
    @Override
    protected String getValueFromChart(double value) {

        String result = "";
        DecimalFormat df = new DecimalFormat("#.##");


        switch (cur_state)
        {
            case activity_level:
            case calories:
            case steps:

                // String.valueOf on a floored double keeps a ".0" part, so 12.7 becomes "12.0".
                result = String.valueOf(Math.floor(value));

                break;

            case distance:

                // The value is truncated, not rounded: 3.456 gives floor(345.6)/100 = 3.45, shown
                // as "3.45". The "#.##" pattern drops trailing zeros, so 2.50 shows as "2.5". The
                // decimal separator follows the default locale.
                double finalValue = Math.floor(value * 100.0)/100.0;
                result = df.format(finalValue);

                break;


        }

        return result;
    }

    /**
     * The metrics the bottom buttons can select. The order of this enum differs from the series
     * index order used in onChoose and getRenderer, which runs activity, steps, calories,
     * distance.
     */
    public enum buttons_state {
        activity_level,
        steps,
        calories,
        distance
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button group is stored here for onActivityCreated, which uses it without a null
        // check.
        bottomButtons = (ToggleButtonGroupTableLayout)mainView.findViewById(R.id.toggleButtons);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is registered before the programmatic click below, so any choice the group
        // reports from that click reaches onChoose.
        bottomButtons.setOnItemChooseListener(this);
        RadioButton activity_level_button = (RadioButton) bottomButtons.findViewById(R.id.activity_level);
        // callOnClick runs the button's click handler without user input, which makes activity
        // level the first metric.
        activity_level_button.callOnClick();

    }

    /**
     * Each branch sets cur_state, the Y maximum and the series index: 0 for activity, 1 for steps,
     * 2 for calories, 3 for distance. The label is then hidden and the chart repainted. An unknown
     * id keeps the previous metric but still hides the label and repaints.
     */
    @Override
    public void onChoose(RadioButton radioButton) {
        switch (radioButton.getId()) {
            case R.id.activity_level:
                cur_state = buttons_state.activity_level;
                fixedYAxisMax = 100.0;
                currentSeries = series.get(0);
                break;
            case R.id.steps:
                cur_state = buttons_state.steps;
                fixedYAxisMax = null;
                currentSeries = series.get(1);
                break;
            case R.id.calories:
                cur_state = buttons_state.calories;
                fixedYAxisMax = 0.0;
                currentSeries = series.get(2);
                break;
            case R.id.distance:
                cur_state = buttons_state.distance;
                fixedYAxisMax = 0.0;
                currentSeries = series.get(3);
                break;
        }
        label.setVisibility(View.INVISIBLE);
        repaint();

    }

    /**
     * Returns the current metric for the period from begin to end. Activity and calories use the
     * year queries in Year mode and the day queries in every other mode. If a query throws
     * SQLException, a toast is shown and result stays at 0.0.
     */
    @Override
    public double calculateForPeriod(Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum) {
        double result = 0.0;
        try {

            switch (cur_state) {
                case activity_level: {

                    switch (dateMode) {
                        case Day:
                        case Month:
                            result = sessionDAO.getDayActivity(getActivity(), begin_of_period_for_sum, end_of_period_for_sum);
                            break;
                        case Year:
                            result = sessionDAO.getYearActivity(getActivity(), begin_of_period_for_sum, end_of_period_for_sum);
                            break;

                        default:
                            result = sessionDAO.getDayActivity(getActivity(), begin_of_period_for_sum, end_of_period_for_sum);
                    }

                }
                break;
                case steps: {
                    result = sessionDAO.getStepsInPeriod(begin_of_period_for_sum, end_of_period_for_sum);
                }
                break;
                case calories: {
                    switch (dateMode) {
                        case Day:
                        case Month:
                            // Calories are counted only for sessions of type Session.Type.Steps.
                            result = sessionDAO.getCaloriesFromPeriod(getActivity(), Session.Type.Steps, begin_of_period_for_sum, end_of_period_for_sum);
                            break;
                        case Year:
                            result = sessionDAO.getYearCalories(getActivity(), Session.Type.Steps, begin_of_period_for_sum, end_of_period_for_sum);
                            break;

                        default:
                            result = sessionDAO.getCaloriesFromPeriod(getActivity(), Session.Type.Steps, begin_of_period_for_sum, end_of_period_for_sum);
                    }
                }
                break;
                case distance: {

                    // The DAO value is divided by 1000 as a float. For example, 2500 becomes 2.5.
                    // With the US unit, that 2.5 is passed to Converter.milesFromKm instead of
                    // being returned as it is.
                    long res = sessionDAO.getDistanceInPeriod(begin_of_period_for_sum, end_of_period_for_sum);

                    if (unit.equalsIgnoreCase("US")) {
                        result = Converter.milesFromKm(res / 1000F);
                    } else {
                        result = res / 1000F;
                    }
                }
                break;

            }
        } catch (SQLException se) {
            Toast.makeText(getActivity(), "Database error", Toast.LENGTH_LONG).show();
            se.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean supportsMode(DatePickerFragmentBase.DateMode dateMode)
    {
        // Every date mode is accepted.
        return true;
    }

    /**
     * The renderer is built on the first call and cached, so later calls return the same object.
     * Four series renderers are added in the order activity, steps, calories, distance, the index
     * order onChoose relies on.
     */
    @Override
    protected XYMultipleSeriesRenderer getRenderer() {
        if(renderer != null)
            return renderer;

        renderer = MyChartFactory.getDayBarChartXyMultipleSeriesRenderer();
        // Clicking is enabled with a selectable buffer of 300, so taps on bars can be handled by
        // the chart.
        renderer.setSelectableBuffer(300);
        renderer.setClickEnabled(true);

        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setColor(getResources().getColor(R.color.activity_level));
        seriesRenderer.setShowLegendItem(false);
        renderer.addSeriesRenderer(seriesRenderer);

        seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setColor(getResources().getColor(R.color.steps));
        seriesRenderer.setShowLegendItem(false);
        renderer.addSeriesRenderer(seriesRenderer);

        seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setColor(getResources().getColor(R.color.calories));
        seriesRenderer.setShowLegendItem(false);
        renderer.addSeriesRenderer(seriesRenderer);

        seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setColor(getResources().getColor(R.color.distance));
        seriesRenderer.setShowLegendItem(false);
        renderer.addSeriesRenderer(seriesRenderer);

        return renderer;
    }

    @Override
    protected int getSeriesCount() {
        // This count equals the number of series renderers added in getRenderer and covers the
        // highest series index used in onChoose, which is 3.
        return 4;
    }
    @Override
    public DatePickerFragmentBase.DateMode getFirstSupportedMode() {
        return DatePickerFragmentBase.DateMode.Day;
    }

    @Override
    public Double getFixedYAxes() {
        return fixedYAxisMax;
    }

    /**
     * Maps a tapped x coordinate to a date through getClickedDate. DateRange.getStepRange then
     * turns that date into the step range for the current dateMode, and the same DAO queries as
     * calculateForPeriod run over that range. A database error returns 0.0 without a message.
     */
    @Override
    protected double getYValueFromXCoord(int xCoordInt) {
        double result = 0.0;
        Date clickedDate = getClickedDate(xCoordInt);

        Calendar beginDate = Calendar.getInstance();
        beginDate.setTime(clickedDate);

        DateRange range = new DateRange(dateMode, beginDate).getStepRange();
        try {
            switch (cur_state) {
                case activity_level:

                    switch (dateMode) {

                        case Day:
                            return sessionDAO.getDayActivity(
                                getActivity(),
                                range.beginDate,
                                range.endDate);
                        case Month:
                            return sessionDAO.getDayActivity(
                                getActivity(),
                                range.beginDate,
                                range.endDate);
                        case Year:
                            return sessionDAO.getYearActivity(
                                getActivity(),
                                range.beginDate, range.endDate);

                    }

                    case steps:
                    {
                        // Steps do not depend on the date mode. Unlike the other cases, they are
                        // stored in result and returned after the switch.
                        result = sessionDAO.getStepsInPeriod(range.beginDate, range.endDate);
                        break;
                    }

                    case calories:
                    {
                        switch (dateMode)
                        {
                            case Day:
                            case Month:
                            {
                                return sessionDAO.getCaloriesFromPeriod(
                                    getActivity(),
                                    Session.Type.Steps,
                                    range.beginDate, range.endDate);
                            }
                            case Year:
                            {
                                return sessionDAO.getYearCalories(
                                    getActivity(),
                                    Session.Type.Steps,
                                    range.beginDate, range.endDate);
                            }

                            default: return sessionDAO.getCaloriesFromPeriod(
                                getActivity(),
                                Session.Type.Steps,
                                range.beginDate, range.endDate);
                        }
                    }

                    case distance:
                    {

                        long res = sessionDAO.getDistanceInPeriod(range.beginDate, range.endDate);

                        // Uses the same float division by 1000 and US miles conversion as
                        // calculateForPeriod.
                        return unit.equalsIgnoreCase("US") ?
                                Converter.milesFromKm(res/1000F) :
                                (res/1000F);
                    }
            }

            return result;
        }
        catch (SQLException e) {
        }
        return result;
    }

    @Override
    protected XYSeries getSeries() {
        return currentSeries;
    }

    /**
     * Looks up the colour resource for the current metric and packs that int into 4 bytes.
     * ByteBuffer writes in big-endian order, so the alpha byte of the colour comes first.
     */
    @Override
    byte[] getChartColor() {
        int color = 0;

        switch (cur_state)
        {
            case activity_level:
                color = getResources().getColor(R.color.activity_level);
                break;
            case steps:
                color = getResources().getColor(R.color.steps);
                break;
            case calories:
                color = getResources().getColor(R.color.calories);
                break;
            case distance:
                color = getResources().getColor(R.color.distance);
                break;

        }
        return ByteBuffer.allocate(4).putInt(color).array();
    }
}
