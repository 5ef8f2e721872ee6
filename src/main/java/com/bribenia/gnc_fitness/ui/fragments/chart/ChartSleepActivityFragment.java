/*
 * Draws one sleep bar per day of a month and builds the text label for a tapped bar, overriding
 * hooks of PeriodBarChartFragment. The device set, read in onCreate or lazily by getDeviceSet,
 * picks the path: Gnc asks the DAO for sleep over a begin–end range, while ZalbeFen asks for the
 * begin date only, optionally limited to a step range. For ZalbeFen, toggle taps reach
 * onChooseZalbeFen, which sets cur_state and currentSeries and repaints, and cur_state then drives
 * calculateForPeriodZalbeFen and the label. getValueFromChart reads dateRange, which only
 * getYValueFromXCoord assigns, so a bar must be resolved by X coordinate before its label is
 * built.
 */
package com.bribenia.gnc_fitness.ui.fragments.chart;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bribenia.gnc_fitness.ui.IItemListener;
import com.bribenia.gnc_fitness.ui.LabelFormatters.IFormatFactory;
import com.bribenia.gnc_fitness.ui.LabelFormatters.SleepFormatFactory;
import com.bribenia.gnc_fitness.ui.MyChartFactory;
import com.bribenia.gnc_fitness.ui.ToggleButtonGroupTableLayout;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;
import com.bribenia.zalbefen_fitness.DateRange;
import com.bribenia.zalbefen_fitness.R;
import com.zalbefen.bledevice.GncUtils;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Sleep chart per day of a month. Gnc devices show two series, ZalbeFen devices show three (all,
 * deep, light sleep), picked with toggle buttons.
 */
public class ChartSleepActivityFragment extends PeriodBarChartFragment implements IItemListener {
    /**
     * Milliseconds per minute (60,000) and per hour (3,600,000). For example, 5,400,000 ms gives 1
     * hour and 30 minutes.
     */
    static final int MINUTE_DIVIDER = 1000 * 60;
    static final int HOUR_DIVIDER = MINUTE_DIVIDER * 60;

    public static enum buttons_state {
        AllSleep,
        DeepSleep,
        LightSleep,
		Awake
    }

    private static final String TAG = PeriodBarChartFragment.class.getSimpleName();

    /**
     * Step range of the last tapped bar. It is null until getYValueFromXCoord runs.
     */
    private DateRange dateRange;
    public ChartSleepActivityFragment() {
        super();
    }

    private XYMultipleSeriesRenderer renderer;
    /**
     * Stays null until a ZalbeFen toggle is chosen or getSeries falls back to series 0.
     */
    private XYSeries currentSeries = null;
    /**
     * Only ZalbeFen devices change this; it picks both the drawn series and the duration query.
     * Awake has no branch anywhere, so it yields zero and color 0.
     */
    buttons_state cur_state = buttons_state.AllSleep;
    /**
     * Assigned in onCreate. getValueFromChart, onCreateView and the duration helpers read the
     * field directly, so they depend on onCreate having run, while getDeviceSet fetches it again
     * if it is still null.
     */
    GncUtils.DeviceSet deviceSet;
    /**
     * Null for Gnc, which turns resetChartViewToggles into a no-op.
     */
    ToggleButtonGroupTableLayout viewToggleLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        deviceSet = GncUtils.getSupportedDeviceSet(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the base call is discarded, and mainView is replaced by the sleep
        // layout below.
        super.onCreateView(inflater, container, savedInstanceState);






        mainView = inflater.inflate(R.layout.fragment_chart_sleep_activity_layout, container, false);

        // Only ZalbeFen keeps a reference, so resetChartViewToggles does nothing for Gnc.
        if (deviceSet == GncUtils.DeviceSet.ZalbeFen) {
            viewToggleLayout = (ToggleButtonGroupTableLayout) mainView.findViewById(R.id.toggleButtons);
        }
        // The label starts hidden and reaches the base through getRedLabelTextView.
        label = (TextView) mainView.findViewById(R.id.label);
        label.setVisibility(View.INVISIBLE);

        return mainView;
    }

    /**
     * Simulates a tap on the first filter, the button that onChooseZalbeFen maps to AllSleep and
     * series 0.
     */
    private void resetChartViewToggles() {
        if (viewToggleLayout != null) {
            View view = viewToggleLayout.findViewById(R.id.sleep_chart_filter_1);
            if (view != null)
                view.performClick();
        }
    }

    protected long getLabelOffset() {
        return 1;
    }

    protected double getXOffset() {
        return 1;
    }

    @Override
    protected Object getCurStateEnum() {
        return null;
    }

    @Override
    protected TextView getRedLabelTextView() {
        return label;
    }

    @Override
    protected IFormatFactory getFormatFactory() {
        return new SleepFormatFactory(getActivity());
    }

    /**
     * The value argument is ignored. The label is built from dateRange, so getYValueFromXCoord
     * must already have run for the tapped bar.
     */
    @Override
    protected String getValueFromChart(double value) {
        Log.d(TAG, "getValueFromChart - START");
        long sleepMillis = 0;

        switch (deviceSet) {
            case Gnc:
                sleepMillis = getSleepDurationInPeriodMillis(dateRange.beginDate, dateRange.endDate);
                break;
            case ZalbeFen:
                switch (cur_state ) {
                    case AllSleep:
                        sleepMillis = getSleepDurationInPeriodMillis(dateRange.beginDate, dateRange.endDate);
                        break;
                    case DeepSleep:
                        // Deep sleep is sleep with 0 to 30 steps, and light sleep is 30 to 100.
                        // Keep these bounds the same as in calculateForPeriodZalbeFen so the label
                        // matches the bar.
                        sleepMillis = getSleepDurationInPeriodMillisWithRange(dateRange.beginDate, dateRange.endDate, 0, 30);
                        break;
                    case LightSleep:
                        sleepMillis = getSleepDurationInPeriodMillisWithRange(dateRange.beginDate, dateRange.endDate, 30, 100);
                        break;
                }
                break;
        }

        // Integer arithmetic: 27,000,000 ms gives 7 hours, and the 1,800,000 ms remainder gives 30
        // minutes, producing "7h 30m".
        long hours = sleepMillis/HOUR_DIVIDER;
        long mins = (sleepMillis%HOUR_DIVIDER)/MINUTE_DIVIDER;

        String retStr = String.valueOf(hours) + "h " + String.valueOf(mins) + "m";

        // Gnc adds a verdict. Positive sleep with 0 to 20 steps is normal, zero sleep with zero
        // steps is no activity, and anything else is a disorder, for example 25 steps or zero
        // sleep with 5 steps. A failed steps query returns 0, so with zero sleep it reads as no
        // activity.
        if(deviceSet == GncUtils.DeviceSet.Gnc) {
            double steps = getSleepSteps(dateRange.beginDate, dateRange.endDate);
            String sleepLabel;
            if(sleepMillis > 0 && steps >= 0 && steps <= 20) {
                sleepLabel = getResources().getString(R.string.label_sleep_normal);
            } else if(sleepMillis == 0 && steps == 0) {
                sleepLabel = getResources().getString(R.string.label_no_sleep_activity);
            } else {
                sleepLabel = getResources().getString(R.string.label_sleep_disorder);
            }
            retStr += " - " + sleepLabel;
        }

        return retStr;
    }

    @Override
    protected Double getFixedYAxes() {
        // Day mode gets a top of 60, and every other mode gets 12, including Month, the only mode
        // supportsMode accepts.
        return dateMode == DatePickerFragmentBase.DateMode.Day ? 60.0 : 12.0;
    }

    /**
     * Uses the DAO range query for both device sets and returns whole minutes. A database error is
     * only printed and yields 0, although dateRange is already updated.
     */
    protected double getYValueFromXCoord(int xCoordInt) {
        Date clickedDate = getClickedDate(xCoordInt);
        Calendar clickedDay = Calendar.getInstance();
        clickedDay.setTime(clickedDate);
        // Remembered for the label shown by getValueFromChart
        dateRange = new DateRange(dateMode, clickedDay).getStepRange();
        double sleepDurationMins = 0;
        try {
            long durationSleepInPeriodMillis = sessionDAO.getDurationSleepInPeriodMillis(getActivity(), dateRange.beginDate, dateRange.endDate);
            long durationSleepInPeriodSeconds = durationSleepInPeriodMillis / 1000;
            // Both divisions are on longs, so 125,000 ms becomes 125 s and then 2 minutes,
            // dropping the fraction before the value is widened to double.
            sleepDurationMins = durationSleepInPeriodSeconds / 60;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sleepDurationMins;
    }

    @Override
    public void onPeriodChange(Calendar begin, Calendar end, DatePickerFragmentBase.DateMode dateMode) {
        // Adds no behaviour beyond the base.
        super.onPeriodChange(begin, end, dateMode);

    }


    /**
     * ZalbeFen falls back to series 0 with AllSleep if no toggle has been chosen yet.
     */
    protected XYSeries getSeries() {

        XYSeries xySeries = null;

        // Gnc always returns series 0. ZalbeFen returns the series last chosen by a toggle.
        switch (getDeviceSet()) {
            case Gnc:
                xySeries = series.get(0);
                break;
            case ZalbeFen:
                if ( currentSeries == null) {
                    cur_state = buttons_state.AllSleep;
                    currentSeries = series.get(0);
                }
                xySeries = currentSeries;
                break;
        }
        return xySeries;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up without a device check, so the listener is set for Gnc too, where onChoose
        // ignores it.
        final ToggleButtonGroupTableLayout bottomButtons = (ToggleButtonGroupTableLayout) mainView.findViewById(R.id.toggleButtons);

        bottomButtons.setOnItemChooseListener(this);

        // The reset runs after the listener is attached, so the simulated click is reported to
        // onChoose.
        if(deviceSet == GncUtils.DeviceSet.ZalbeFen) {
            resetChartViewToggles();
        }
    }

    @Override
    public void onChoose(RadioButton radioButton) {
        switch (getDeviceSet()) {
            case Gnc:
                break;
            case ZalbeFen:
                onChooseZalbeFen(radioButton);
                break;
        }
    }

    private void onChooseZalbeFen(RadioButton radioButton) {
         // An unknown button id leaves the state and series as they were, but the label is still
         // hidden and the chart repainted.
         switch (radioButton.getId()) {
            case R.id.sleep_chart_filter_1:
                 cur_state = buttons_state.AllSleep;
                 // Series indices 0, 1 and 2 follow the order renderers are added in
                 // addSeriesRenderersZalbeFen.
                 currentSeries = series.get(0);
                 break;
            case R.id.sleep_chart_filter_2:
                cur_state = buttons_state.DeepSleep;
                currentSeries = series.get(1);
                break;
            case R.id.sleep_chart_filter_3:
                cur_state = buttons_state.LightSleep;
                currentSeries = series.get(2);
                 break;
         }
        // The label described a bar under the previous filter, so it is hidden until the next tap.
        label.setVisibility(View.INVISIBLE);
        repaint();
    }

    @Override
       protected double calculateForPeriod(Calendar iterator, Calendar nextDay) {
        double sleepHour = 0;
        switch (getDeviceSet()) {
            case Gnc:
                long sleepMillis = getSleepDurationInPeriodMillis(iterator, nextDay);
                double sleepSeconds = sleepMillis / 1000.0;
                double sleepMinutes = sleepSeconds / 60;
                sleepHour = sleepMinutes / 60 ;
                break;
            case ZalbeFen:
                sleepHour = calculateForPeriodZalbeFen(iterator, nextDay);
                break;
        }
        return sleepHour;
    }

    /**
     * Month mode divides to hours and other modes to minutes. For example, 5,400,000 ms gives 1.5
     * in Month and 90 otherwise. Dividing a long by a double keeps the fraction.
     */
    protected double getTimeDivider()
    {
        return dateMode == DatePickerFragmentBase.DateMode.Month? HOUR_DIVIDER: MINUTE_DIVIDER;
    }

    protected double getSleepHours(Calendar begin, Calendar end) {
        return getSleepDurationInPeriodMillis(begin, end)/getTimeDivider();
    }

    protected double getSleepHoursWithStepsRange(Calendar begin, Calendar end, int minSteps, int maxSteps) {
        return getSleepDurationInPeriodMillisWithRange(begin, end, minSteps, maxSteps) / getTimeDivider();
    }

    protected double calculateForPeriodZalbeFen(Calendar iterator, Calendar nextDay) {
        // Holds the start of tomorrow, not today, so today's bar is still computed and only days
        // from tomorrow on return 0.
        Calendar today = Converter.getBeginOfDay(Converter.getNextDay(Calendar.getInstance()));
        // Days after today have no sleep data
        if(iterator.getTimeInMillis() >= today.getTimeInMillis()) {
            return 0;
        }
        double sleepHour = 0;
        // The step bounds here must match getValueFromChart so that the bar and the label agree.
        switch (cur_state) {
            case AllSleep:
                sleepHour = getSleepHours(iterator, nextDay);
                break;
            case DeepSleep:
                sleepHour = getSleepHoursWithStepsRange(iterator, nextDay, 0, 30);
                break;
            case LightSleep:
                sleepHour = getSleepHoursWithStepsRange(iterator, nextDay, 30, 100);
                break;
        }
        return sleepHour;
    }

    /**
     * ZalbeFen queries by begin date only and ignores end. A database error shows a toast and
     * returns 0.
     */
    private long getSleepDurationInPeriodMillis(Calendar begin, Calendar end) {
        // Any device set other than the two cases falls through and returns 0, the same as a
        // database error.
        try {
            switch (deviceSet) {
                case Gnc:
                    return sessionDAO.getDurationSleepInPeriodMillis(getActivity(), begin, end);
                case ZalbeFen:
                    return sessionDAO.getSleepDurationForDateInMillis(getActivity(), begin);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.err_database, Toast.LENGTH_LONG).show();
        }
        return 0;
    }

    /**
     * Gnc passes both ends plus the step bounds. ZalbeFen passes the begin date and the bounds
     * only.
     */
    private long getSleepDurationInPeriodMillisWithRange(Calendar begin, Calendar end, int from, int to) {
        try {
            switch (deviceSet) {
                case Gnc:
                    return sessionDAO.getDurationSleepInPeriodMillis(getActivity(), begin, end, from, to);
                case ZalbeFen:
                    return sessionDAO.getSleepDurationForDateInMillisWithStepsRange(getActivity(), begin, from, to);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.err_database, Toast.LENGTH_LONG).show();
        }
        return 0;
    }

    /**
     * Only the Gnc label uses this. A database error shows a toast and returns 0.
     */
    private long getSleepSteps(Calendar from, Calendar to) {
        long sleepSteps = 0;
        try {
            sleepSteps = sessionDAO.getSleepStepsInPeriod(from, to);
        } catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.err_database, Toast.LENGTH_LONG).show();
        }
        return sleepSteps;
    }

    @Override
    public boolean supportsMode(DatePickerFragmentBase.DateMode mode) {
        return mode == DatePickerFragmentBase.DateMode.Month;
    }

    @Override
    protected XYMultipleSeriesRenderer getRenderer() {
            // Built once and cached, so the series renderers are added only once per fragment
            // instance.
            if (renderer != null)
                return renderer;

        renderer = MyChartFactory.getDayBarChartXyMultipleSeriesRenderer();
        renderer.setSelectableBuffer(100);
        renderer.setClickEnabled(true);
        addSeriesRenderers(renderer);
        return renderer;
    }

    /**
     * The renderer count must match getSeriesCount: two for Gnc and three for ZalbeFen.
     */
    private void addSeriesRenderers(XYMultipleSeriesRenderer renderer) {

        switch (getDeviceSet()) {
            case Gnc:
                addSeriesRenderersGnc(renderer);
                break;
            case ZalbeFen:
                addSeriesRenderersZalbeFen(renderer);
                break;
        }
    }

    /**
     * Series are paired by position: rendererDeep colours series 0 (AllSleep), rendererNormal
     * series 1 (DeepSleep), and rendererLight series 2 (LightSleep).
     */
    private void addSeriesRenderersZalbeFen(XYMultipleSeriesRenderer renderer) {
        XYSeriesRenderer rendererDeep = new XYSeriesRenderer();
        rendererDeep.setColor(getResources().getColor(R.color.activity_level));
        rendererDeep.setShowLegendItem(false);

        XYSeriesRenderer rendererNormal = new XYSeriesRenderer();
        rendererNormal.setColor(getResources().getColor(R.color.gray));
        rendererNormal.setShowLegendItem(false);

        XYSeriesRenderer rendererLight = new XYSeriesRenderer();
        rendererLight.setColor(getResources().getColor(R.color.light_gray));
        rendererLight.setShowLegendItem(false);

        renderer.addSeriesRenderer(rendererDeep);
        renderer.addSeriesRenderer(rendererNormal);
        renderer.addSeriesRenderer(rendererLight);
    }

    private void addSeriesRenderersGnc(XYMultipleSeriesRenderer renderer) {
        XYSeriesRenderer renderer0 = new XYSeriesRenderer();
        renderer0.setColor(getResources().getColor(R.color.light_gray));
        renderer0.setShowLegendItem(false);

        XYSeriesRenderer renderer1 = new XYSeriesRenderer();
        renderer1.setColor(getResources().getColor(R.color.pink));
        renderer1.setShowLegendItem(false);

        renderer.addSeriesRenderer(renderer0);
        renderer.addSeriesRenderer(renderer1);
    }

    /**
     * Lets callers that run before onCreate, such as getRenderer, still get a device set.
     */
    GncUtils.DeviceSet getDeviceSet() {
        if (deviceSet == null) {
            deviceSet = GncUtils.getSupportedDeviceSet(getActivity());
        }
        return deviceSet;
    }

    /**
     * Returns 0 for any other device set, matching the number of renderers added, which is also
     * none.
     */
    @Override
    protected int getSeriesCount() {
        int retVal = 0;
        switch (getDeviceSet()) {
            case Gnc:
                retVal = 2;
                break;
            case ZalbeFen:
                retVal = 3;
                break;
        }
        return retVal;
    }

    @Override
    public DatePickerFragmentBase.DateMode getFirstSupportedMode() {
        return DatePickerFragmentBase.DateMode.Month;
    }

    /**
     * Packs the state's colour as four bytes in ByteBuffer's default big-endian order, so
     * 0xFF336699 becomes {0xFF, 0x33, 0x66, 0x99}.
     */
    byte[] getChartColor() {
        int color = 0;
        switch(cur_state) {
            case AllSleep:
                color = getResources().getColor(R.color.sleep_color_awake);
                break;
            case DeepSleep:
                color = getResources().getColor(R.color.sleep_color_deep);
                break;
            case LightSleep:
                color = getResources().getColor(R.color.sleep_color_light);
                break;
        }
        return ByteBuffer.allocate(4).putInt(color).array();
    }

}
