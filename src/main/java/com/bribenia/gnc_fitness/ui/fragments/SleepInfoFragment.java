/*
 * Shows one day of sleep data: total sleep, goal progress and a quality label read through the
 * session DAO, a stage breakdown for ZalbeFen device sets, and a bar chart drawn inside an
 * embedded CoronaView. The selected range arrives through onPeriodChange and is kept in startDate
 * and endDate, which the queries and the chart window read. Text views are bound in onCreateView,
 * where showData fills the labels; the chart is built later in onActivityCreated, so chart filling
 * is skipped until sleepChartDataSet exists. Chart data goes to Corona as nested tables of
 * 10-minute bars and is only delivered once the chart has reported it is initialized, which also
 * triggers a delayed refill.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ansca.corona.CoronaView;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.IPeriodDateListener;
import com.bribenia.gnc_fitness.ui.MyChartFactory;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.SleepTimeProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.UnitMeasureProvider;
import com.bribenia.zalbefen_fitness.R;
import com.naef.jnlua.JavaModule;
import com.zalbefen.bledevice.GncUtils;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SleepInfoFragment extends SyncFragment implements IPeriodDateListener {
    private static final String TAG = SyncFragment.class.getSimpleName();
    /**
     * Two alternative stat panels; showSleepPanel makes exactly one of them visible depending on
     * the supported device set.
     */
    View gncSleepPanel;
    View zalbeFenSleepPanel;
    ViewGroup chartHost = null;
    /**
     * Created in initChart only when the layout has a chart host, so it may stay null;
     * isInitialized turns true once the Corona side sends chart-initialized, and until then
     * sendStepsToChart builds data but does not send it.
     */
    CoronaView chart = null;
    boolean isInitialized = false;

    /**
     * Created in initChart; while null, showData and onPeriodChange take it to mean the chart is
     * not built yet and skip fillChart.
     */
    XYMultipleSeriesDataset sleepChartDataSet = null;
    XYMultipleSeriesRenderer sleepChartRenderer = null;

    ProgressBar goalProgressBar;
    private SleepTimeProvider sleepTimeProvider;
    TextView goalProgressTextView;
    TextView sleepQualityTextView;
    TextView goalTargetTextView;

    TextView deepSleepLabel = null;
    TextView lightSleepLabel = null;
    TextView awakeLabel = null;

    TextView fallAsleepLabel = null;
    TextView inBedLabel = null;
    TextView wakeUpLabel = null;

    /**
     * Default to the bounds of the current day until onPeriodChange supplies the selected period;
     * startDate alone picks the day for most queries and for the chart window.
     */
    Calendar startDate = Converter.getBeginOfDay(Calendar.getInstance());
    Calendar endDate = Converter.getEndOfDay(Calendar.getInstance());

    TextView sleepStartDateTextView;
    TextView sleepStartTimeTextView;
    TextView sleepEndDateTextView;
    TextView sleepEndTimeTextView;

    /**
     * Fetched once in onCreateView; several methods below fetch their own local DAO instead of
     * using this field.
     */
    private SessionDAO sessionDao;


    @Override
    public void onPause() {
        // Pauses the Corona chart along with the fragment; onResume resumes it.
        super.onPause();
        if (chart != null) {
            chart.pause();
        }
    }

    /** The chart made for this view, and its queued refill, end with the view. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        coronaHandler.removeCallbacksAndMessages(null);
        if (chart != null) {
            chart.destroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing a fresh LinearLayout with attachToRoot false only gives the inflated root
        // LinearLayout layout params; the view is not added to it, and the container argument is
        // not used.
        View view = inflater.inflate(R.layout.daily_sleep_activity, new LinearLayout(getActivity()), false);

        this.unitMeasureProvider = new UnitMeasureProvider(getActivity());

        fallAsleepLabel = (TextView)view.findViewById(R.id.fallAsleepTextView);
        inBedLabel = (TextView)view.findViewById(R.id.inBedTextView);
        wakeUpLabel = (TextView)view.findViewById(R.id.wakeUpTextView);

        deepSleepLabel = (TextView)view.findViewById(R.id.deepSleepTextView);
        lightSleepLabel = (TextView)view.findViewById(R.id.lightSleepTextView);
        awakeLabel = (TextView)view.findViewById(R.id.awakeForTextView);
        sleepStartDateTextView = (TextView)view.findViewById(R.id.sleepStartDateTextView);
        sleepStartTimeTextView = (TextView)view.findViewById(R.id.sleepStartTimeTextView);
        sleepEndDateTextView = (TextView)view.findViewById(R.id.sleepEndDateTextView);
        sleepEndTimeTextView = (TextView)view.findViewById(R.id.sleepEndTimeTextView);

        try {
            // If the DAO cannot be obtained the stack trace is printed and sessionDao stays null.
            sessionDao = (SessionDAO)DatabaseSingleton.getDAO(Session.class);
        }  catch (SQLException e) {
            e.printStackTrace();
        };

        assert view != null;
        gncSleepPanel = view.findViewById(R.id.gnc_sleep_stats_layout);
        zalbeFenSleepPanel = view.findViewById(R.id.sleep_stats_layout);
        chartHost = (ViewGroup)view.findViewById(R.id.chart_host);

        goalProgressTextView = (TextView) view.findViewById(R.id.sleepTimeValue);
        goalTargetTextView =  (TextView) view.findViewById(R.id.sleepTimePercentOfGoal);
        sleepQualityTextView = (TextView) view.findViewById(R.id.sleep_quality);
        goalProgressBar = (ProgressBar) view.findViewById(R.id.sleep_progress_bar);
        sleepTimeProvider = new SleepTimeProvider(getActivity());
        // Runs before onActivityCreated, so the chart dataset is still null here and only the text
        // stats are filled; the chart gets its first data from initChart.
        showData();
        return view;
    }

    /**
     * INVISIBLE hides the unused panel but keeps its layout space, so both panels still take room.
     */
    private void showSleepPanel() {
        GncUtils.DeviceSet deviceSet = GncUtils.getSupportedDeviceSet(getActivity());
        if (deviceSet == GncUtils.DeviceSet.ZalbeFen) {
            gncSleepPanel.setVisibility(View.INVISIBLE);
            zalbeFenSleepPanel.setVisibility(View.VISIBLE);
        } else {
            gncSleepPanel.setVisibility(View.VISIBLE);
            zalbeFenSleepPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Truncates to whole minutes and adds hours only when there is at least one: 27,000,000 ms is
     * 27,000 s, 450 min, so 7 h and 30 min; 1,500,000 ms gives 25 min alone. Seconds are dropped,
     * so anything under 60,000 ms shows as 0 minutes.
     */
    protected String formatGoalTimeFromMillis(long goalTimeMillis) {
        String goalTime;
        long goalTimeSeconds = goalTimeMillis / 1000;
        long goalTimeMinutes = goalTimeSeconds / 60;
        long goalTimeHours = goalTimeMinutes / 60;

        goalTimeMinutes = goalTimeMinutes % 60;
        goalTime = String.format(getString(R.string.format_sleep_time_minutes), goalTimeMinutes);
        if (goalTimeHours > 0) {
            goalTime = String.format("%s %s", String.format(getString(R.string.format_sleep_time_hours), goalTimeHours), goalTime);
        }

        return goalTime;
    }

    /**
     * Fills the total duration, goal progress and quality label for the day, then the stage
     * breakdown when the device set is ZalbeFen.
     */
    protected void showSleepInfo() {
        try {
            long sleepDuration = sessionDao.getSleepDurationForDateInMillis(getActivity(), startDate);

            if (goalProgressTextView != null) {
                goalProgressTextView.setText(formatGoalTimeFromMillis(sleepDuration));
            }
            // Percent of the stored sleep goal, truncated toward zero: 6 h against an 8 h goal
            // gives 21,600,000 / 28,800,000 * 100 = 75. Sleep beyond the goal gives values above
            // 100.
            int sleepGoalProgress = (int) ((double) sleepDuration/ sleepTimeProvider.load() * 100);

            if (goalProgressBar != null) {
                goalProgressBar.setProgress(sleepGoalProgress);
            }

            if (goalTargetTextView != null) {
                goalTargetTextView.setText(String.format(getString(R.string.format_sleep_goal_progress), sleepGoalProgress, formatGoalTimeFromMillis(new SleepTimeProvider(
                        getActivity()).load())));

            }

            // Both helpers return 0 when their query fails, which on its own leads to the
            // no-activity label below.
            long sleepSteps = getSleepSteps(startDate, endDate);
            long sleepDurationInPeriod = getSleepDurationInPeriodMillis(startDate, endDate);
            String sleepQuality;

            int color;
            // Normal needs some sleep time and 0 to 20 steps; both values zero means no activity;
            // anything else, for example 3,600,000 ms of sleep with 35 steps, or 0 ms with 5
            // steps, is labelled a disorder in red.
            if (sleepDurationInPeriod > 0 && (sleepSteps >= 0) && (sleepSteps <= 20)) {
                sleepQuality = getResources().getString(R.string.label_sleep_normal);
                color =R.color.gray;
            } else if(sleepDurationInPeriod == 0 && sleepSteps == 0) {
                sleepQuality = getResources().getString(R.string.label_no_sleep_activity);
                color = R.color.gray;
            } else {
                color = R.color.heart_rate_red;
                sleepQuality = getResources().getString(R.string.label_sleep_disorder);
            }
            if (sleepQualityTextView != null) {
                sleepQualityTextView.setText(sleepQuality);
                sleepQualityTextView.setTextColor(getResources().getColor(color));
            }
        } catch (NullPointerException e) {
        }

        GncUtils.DeviceSet deviceSet = GncUtils.getSupportedDeviceSet(getActivity());
        // Only ZalbeFen devices get the detailed stage breakdown; other device sets show just the
        // totals.
        switch (deviceSet) {
            case ZalbeFen:
                showZalbeFenSleepStats();
                break;
        }
    }

    /**
     * Splits the day's ZalbeFen sleep sessions into deep, light and awake time by the step count
     * of each Steps record, and fills the start and end of the largest session, the time in bed,
     * the fall-asleep time and the wake-up count.
     */
    private void showZalbeFenSleepStats() {
        try {
            SessionDAO sessionDao = (SessionDAO) DatabaseSingleton.getDAO(Session.class);

            List<Session> sessions = sessionDao.getSleepSessionsForDayZalbeFen(getActivity(), startDate);

            long deepSleepDuration = 0;
            long lightSleepDuration = 0;
            long awakeDuration = 0;
            long startSleep = 0;

            java.text.DateFormat longDateFormat = android.text.format.DateFormat.getLongDateFormat(this.getActivity());
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this.getActivity());

            // With no sessions the four date and time views show placeholders and all durations
            // stay 0, so the stage labels show 0 minutes and fall asleep shows --.
            if(sessions == null || sessions.isEmpty()) {
                sleepStartDateTextView.setText("--");
                sleepStartTimeTextView.setText("--");
                sleepEndDateTextView.setText("--");
                sleepEndTimeTextView.setText("--");
            } else {
                // The fall-asleep time is the start of the first session in the order the DAO
                // returns them.
                startSleep = sessions.get(0).getStartTimeMillis();

                Calendar cBegin = Calendar.getInstance();
                Calendar cEnd  = Calendar.getInstance();

                // The DAO fills cBegin and cEnd and reports success; when it returns false the
                // four date and time views keep whatever they showed before.
                if (sessionDao.getLargestSleepSession(sessions, cBegin, cEnd)) {
                    sleepStartDateTextView.setText(longDateFormat.format(cBegin.getTime()));
                    sleepStartTimeTextView.setText(timeFormat.format(cBegin.getTime()));
                    sleepEndDateTextView.setText(longDateFormat.format(cEnd.getTime()));
                    sleepEndTimeTextView.setText(timeFormat.format(cEnd.getTime()));

                }

                for(Session session : sessions) {
                    Collection<Steps> sessionSteps = session.getSteps();

                    for(Steps steps : sessionSteps) {
                        long durationInMillis = steps.getEndTimeMillis() - steps.getStartTimeMillis();

                        // Thresholds match the chart: 0 to 30 steps is deep, 31 to 100 light,
                        // above 100 awake; a 600,000 ms record with 45 steps adds 10 minutes of
                        // light sleep. A negative count is added to no total.
                        if ((steps.getNumberOfSteps() >= 0) && (steps.getNumberOfSteps() <= 30)) {
                            deepSleepDuration += durationInMillis;
                        } else if((steps.getNumberOfSteps() > 30) && (steps.getNumberOfSteps() <= 100)) {
                            lightSleepDuration += durationInMillis;
                        } else if(steps.getNumberOfSteps() > 100) {
                            awakeDuration += durationInMillis;
                        }
                    }
                }
            }

            if(deepSleepLabel != null) {
                deepSleepLabel.setText(formatGoalTimeFromMillis(deepSleepDuration));
            }

            if(lightSleepLabel != null) {
                lightSleepLabel.setText(formatGoalTimeFromMillis(lightSleepDuration));
            }

            if(awakeLabel != null) {
                awakeLabel.setText(formatGoalTimeFromMillis(awakeDuration));
            }

            if(inBedLabel != null) {
                // Time in bed is the sum of the three stage totals, so gaps between records are
                // not included.
                long timeInBed = deepSleepDuration + lightSleepDuration + awakeDuration;
                inBedLabel.setText(formatGoalTimeFromMillis(timeInBed));
            }

            Calendar c = Calendar.getInstance();

            if(fallAsleepLabel != null) {
                c.setTimeInMillis(startSleep);
                // 24-hour clock with two-digit minutes, such as 23:05; startSleep still at 0
                // because there were no sessions shows --.
                String fallAsleepTime = (startSleep != 0 ? String.format("%d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)) : "--");
                fallAsleepLabel.setText(fallAsleepTime);
            }
            if(wakeUpLabel != null) {
                // Counted over startDate to endDate through a separate query, not from the
                // sessions above; zero awakenings shows -- instead of 0 times.
                int awakeTimes = sessionDao.getAwakeTimes(startDate, endDate);
                String wakeUpTimes = (awakeTimes != 0 ? String.format("%d times", awakeTimes) : "--");
                wakeUpLabel.setText(wakeUpTimes);
            }
        } catch (SQLException e) {
            // A database error shows a toast; labels not reached before the error keep their
            // earlier text.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Database error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns 0 after a toast when the query fails, so callers see a failure the same way as a day
     * without sleep.
     */
    private long getSleepDurationInPeriodMillis(Calendar begin, Calendar end) {
        long result = 0;
        try {
            result = sessionDao.getDurationSleepInPeriodMillis(getActivity(), begin, end);
        } catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Database error", Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Same failure handling as getSleepDurationInPeriodMillis: a failed query yields 0 steps.
     */
    private long getSleepSteps(Calendar begin, Calendar end) {
        long result = 0;
        try {
            result = sessionDao.getSleepStepsInPeriod(begin, end);
        } catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Database error", Toast.LENGTH_LONG).show();
        }
        return result;
    }

    @Override
    public void onPeriodChange(Calendar begin, Calendar end, DatePickerFragmentBase.DateMode dateMode) {
        // The range is stored before refreshing so showSleepInfo and fillChart read it; isAdded
        // guards showSleepInfo, which needs the activity and resources, and the chart is refilled
        // only once initChart has built it.
        this.startDate = begin;
        this.endDate = end;
        if(this.isAdded()) {
            showSleepInfo();
        }
        if(sleepChartDataSet != null) {
            fillChart();
        }
    }

    @Override
    public boolean supportsMode(DatePickerFragmentBase.DateMode dateMode) {
        // Day is the only supported mode, so it is also the first one reported.
        return dateMode == DatePickerFragmentBase.DateMode.Day;
    }

    @Override
    public DatePickerFragmentBase.DateMode getFirstSupportedMode() {
        return DatePickerFragmentBase.DateMode.Day;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(chart != null) {
            chart.resume();
        }
        // The device set is re-read on every resume, so the visible panel follows the current
        // setting.
        showSleepPanel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The chart is built here, after onCreateView has set chartHost.
        this.initChart();
    }

    /**
     * Builds the achartengine dataset and renderer from the MyChartFactory series, then creates
     * the Corona chart, adds it to the host at full size and fills it once; nothing happens when
     * the layout has no chart host.
     */
    private void initChart() {

        if(chartHost != null) {
            sleepChartDataSet = new XYMultipleSeriesDataset();
            sleepChartRenderer = new XYMultipleSeriesRenderer();

            sleepChartRenderer.setShowLegend(false);

            // Labels, grid, axes, legend, pan and zoom are all turned off so only the series
            // remain visible.
            sleepChartRenderer.setLabelsTextSize(0);
            sleepChartRenderer.setShowGridY(false);
            sleepChartRenderer.setShowAxes(false);
            sleepChartRenderer.setLabelsColor(Color.BLACK);
            sleepChartRenderer.setYAxisColor(Color.TRANSPARENT);
            sleepChartRenderer.setYLabelsAlign(Paint.Align.LEFT);
            sleepChartRenderer.setYLabelsPadding(5000); // pushes the labels out of the visible area
            sleepChartRenderer.setApplyBackgroundColor(true);
            sleepChartRenderer.setMarginsColor(Color.TRANSPARENT);
            sleepChartRenderer.setBackgroundColor(Color.TRANSPARENT);
            sleepChartRenderer.setMargins(new int[] {4, 4, 0, 4});
            sleepChartRenderer.setPanEnabled(false);
            sleepChartRenderer.setZoomEnabled(false);

            TimeSeries[] series = MyChartFactory.getSleepTimeSeries(getActivity());
            XYSeriesRenderer[] renderer = MyChartFactory.getSleepTimeSeriesRenderers(getActivity());

            for (TimeSeries serie : series) {
                sleepChartDataSet.addSeries(serie);
            }

            for (XYSeriesRenderer aRenderer : renderer) {
                sleepChartRenderer.addSeriesRenderer(aRenderer);
            }

            // From here chart is non-null, which onPause, onResume, onDestroyView and
            // sendStepsToChart rely on.
            chart = initializeChart();
            chart.setMinimumHeight(80);
            chartHost.addView(chart, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // If Corona has not yet reported chart-initialized this fill sends nothing; the
            // delayed refill triggered by that message delivers the data.
            fillChart();
        }
    }

    /**
     * Creates the CoronaView and registers a listener for events sent from the Corona side before
     * init loads the Histogram/ content.
     */
    protected CoronaView initializeChart() {
        Log.d("Corona", "Creating CoronaView");
        CoronaView result = new CoronaView(getActivity());
        Log.d("Corona", "CoronaView created");

            result.setCoronaEventListener(new CoronaView.CoronaEventListener() {

                @Override
                public Object onReceivedCoronaEvent(CoronaView coronaView, Hashtable<Object, Object> event) {
                    String msg = (String)event.get("message");
                    if (msg != null) {
                        Log.d("Corona", msg);
                        // Marks the chart ready and asks the handler for a refill after 500 ms;
                        // that refill is what first delivers data built before the chart was
                        // ready.
                        if (msg.equalsIgnoreCase("chart-initialized")) {
                            isInitialized = true;
                            coronaHandler.sendEmptyMessageDelayed(1, 500);
                        }
                        if (msg.equalsIgnoreCase("touch-up")) {
                            coronaHandler.sendEmptyMessage(3);
                        }
                    } else  if(event.get("name").toString().equals("coronaView")) {
                        Object data = event.get("data");
                        Log.d(SleepInfoFragment.TAG, "data");
                        if (data instanceof Hashtable) {
                            Hashtable xyPair = (Hashtable)data;
                            Message m = new Message();
                            m.what = 2;
                            m.arg1 = Double.valueOf(xyPair.get("xLabel").toString()).intValue();
                            coronaHandler.sendMessage(m);
                        }
                    }
                    return "Nice to meet you CoronaCards!";
                }
            });
            Log.d("Corona", "registered corona event handler");



        result.init("Histogram/");
        Log.d("Corona", "Corona.init called");
        result.setZOrderMediaOverlay(true);
        Log.d("Corona", "Corona.setZOrderMediaOverlay called");
        return result;
    }


    /**
     * Clears the achartengine series, then loads the day's sleep steps, sorts them by start time
     * and hands them to sendStepsToChart, which builds the Corona bars.
     */
    private void fillChart() {
        for (XYSeries series : sleepChartDataSet.getSeries()) {
            series.clear();
        }

        List<Steps> stepsList = getSleepStepsForCurrentDate();

        Collections.sort(stepsList, new Comparator<Steps>() {
            @Override
            public int compare(Steps lhs, Steps rhs) {
                return (int)(lhs.getStartTimeMillis() - rhs.getStartTimeMillis());
            }
        });

        sendStepsToChart(stepsList);
    }

    /**
     * Bound to the looper of the thread that creates the fragment, so the delayed refill requested
     * from the Corona listener runs fillChart there; message 1 is the refill request.
     */
    protected Handler coronaHandler = new Handler(new Handler.Callback() {


        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    fillChart();
                    break;
            }
            return false;
        }
    });

    /**
     * Builds one bar per 10-minute slot from 12:00 on startDate to 12:00 the next day, 144 bars,
     * stretched to 18:00, 180 bars, when the latest step starts after the noon end. Each bar is a
     * table with a height, a colour for its sleep stage, its time in millis and an HH:mm label;
     * the bars are wrapped in a barChartSetData event that is sent only when isInitialized.
     */
    void sendStepsToChart(List<Steps> stepsList) {
        Hashtable chartBean = new Hashtable();
        Hashtable points = new Hashtable();
        JavaModule coronaEnv = JavaModule.getInstance();
        int CHART_STEP_MINUTES = 10;
        int startHour = 12;
        int duration = 6;
        Hashtable pairXY;
        // Bar keys start at 1 so the Corona side receives them as a Lua-style array.
        int dataIndex = 1;

        Calendar startDay = Converter.getBeginOfDay(startDate);
        Calendar endDay = Converter.getBeginOfDay(Converter.getNextDay(startDate));
        startDay.set(Calendar.HOUR_OF_DAY, startHour);
        endDay.set(Calendar.HOUR_OF_DAY, startHour);

        if (stepsList != null && !stepsList.isEmpty()) {
            // stepsList is sorted by start, so the last element holds the latest start.
            Steps lastStep = stepsList.get(stepsList.size() - 1);
            if (lastStep.getStartTimeMillis() > endDay.getTimeInMillis()) {
                endDay.add(Calendar.HOUR_OF_DAY, duration);
            }
        }

        // iDay is the same object as startDay and advances in place.
        Calendar iDay = startDay;
        double xValue;
        int yValue;

        LongSparseArray<Steps> timeStepsHash = new LongSparseArray<>();
        for (Steps s : stepsList) {
            // Keyed by exact start millis: a step only shows when its start falls exactly on a
            // slot boundary such as 23:10:00.000, and a later step with the same start replaces an
            // earlier one.
            timeStepsHash.put(s.getStartTimeMillis(), s);
        }

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        while (iDay.before(endDay)) {
            Steps s = null;
            s = timeStepsHash.get(iDay.getTimeInMillis());
            xValue = iDay.getTimeInMillis();
            if (s == null) {
                yValue = 0;
            } else {
                // Stage level 0 is no data, 1 deep (up to 30 steps), 2 light (31 to 100), 3 awake
                // (over 100), matching the thresholds in showZalbeFenSleepStats.
                if (s.getNumberOfSteps() <= 30) {
                    yValue = 1;
                }
                else if (s.getNumberOfSteps() <= 100) {
                    yValue = 2;
                }
                else {
                    yValue = 3;
                }
            }

            Hashtable colorTable = new Hashtable();
            byte[] chartColor = getChartColor(yValue);
            // After the colour is chosen the height collapses to 0 or 1, so every filled slot is
            // drawn the same height and the stage shows only through its colour.
            yValue = (yValue == 0?0:1);
            // getChartColor returns ARGB bytes; indices 1 to 3 are red, green and blue, and & 0xFF
            // turns the signed bytes into 0 to 255, so 0xA6 becomes 166 rather than -90.
            colorTable.put(1, chartColor[1] & 0xFF);
            colorTable.put(2, chartColor[2] & 0xFF);
            colorTable.put(3, chartColor[3] & 0xFF);

            pairXY = new Hashtable();
            pairXY.put("y", (double)yValue);
            // xLabel carries the slot time in epoch millis as a double.
            pairXY.put("xLabel", xValue);
            pairXY.put("time", timeFormat.format(iDay.getTime()));

            // Each Java Hashtable is converted through JavaModule into a Corona-side table before
            // it is nested in another.
            pairXY.put("color1", coronaEnv.toTable(colorTable).getObject());
            Log.d(TAG, String.format("X: %s; Y: %d", iDay.getTime().toString(), yValue));

            points.put(dataIndex, coronaEnv.toTable(pairXY).getObject());

            iDay.add(Calendar.MINUTE, CHART_STEP_MINUTES);
            dataIndex++;

        }
        chartBean.put("bars", coronaEnv.toTable(points).getObject());
        // The chart's current pixel size goes along with the data; before layout Android reports
        // these as 0.
        chartBean.put("containerWidth", chart.getWidth());
        chartBean.put("containerHeight", chart.getHeight());
        chartBean.put("chartType", "sleep");
        Log.d(TAG, "CONTROL WIDTH = " + chart.getWidth());
        Log.d(TAG, "CONTROL HEIGHT = " + chart.getHeight());
        Hashtable event = new Hashtable();
        event.put("name", "barChartSetData");
        event.put("otherKey", coronaEnv.toTable(chartBean).getObject());
        // Before chart-initialized the event is dropped; the listener's delayed refill rebuilds
        // and sends it.
        if (isInitialized) {
            chart.sendEvent(event);
        }
        chart.invalidate();
    }

    /**
     * Maps a stage level to a 4-byte big-endian ARGB array, so level 1 gives FF A6 A6 A6; levels
     * outside 1 to 3 give the same bytes as level 0.
     */
    byte[] getChartColor(int sleepLevel) {
        final int COLOR_NO_SLEEP = 0;
        final int COLOR_DEEP_SLEEP = 0xFFA6A6A6;
        final int COLOR_LIGHT_SLEEP = 0xFFD9D9D9;
        final int COLOR_AWAKE = 0xFFCCFFCC;
        int color = 0;
        switch (sleepLevel) {
            case 0:
                color = COLOR_NO_SLEEP;
                break;
            case 1:
                color = COLOR_DEEP_SLEEP;
                break;
            case 2:
                color = COLOR_LIGHT_SLEEP;
                break;
            case 3:
                color = COLOR_AWAKE;
                break;
        }
        return ByteBuffer.allocate(4).putInt(color).array();
    }

    /**
     * Adds two random test steps to the list of sleep steps
     * @param result list of sleep steps
     * @param begin begining of a day of test steps
     * @param end end of the day of test steps
     */
    private void addFakeSleepData(List<Steps> result, Calendar begin, Calendar end) {
        Random r = new Random();
        Steps s = new Steps();
        s.setNumberOfSteps(r.nextInt(10));
        s.setStartTimeMillis(begin.getTimeInMillis() + 23 * 3600 * 1000);
        s.setEndTimeMillis(begin.getTimeInMillis() + 600000 + 23 * 3600 * 1000);
        Steps s1 = new Steps();
        s1.setNumberOfSteps(r.nextInt(10));
        s1.setStartTimeMillis(end.getTimeInMillis() - 600000);
        s1.setEndTimeMillis(end.getTimeInMillis());
        result.add(s);
        result.add(s1);
    }

    /**
     * Adds a zero-valued point at the given time to each series of the achartengine dataset.
     */
    private void addTimeToAllSeries(Calendar time) {
        int seriesCount = sleepChartDataSet.getSeriesCount();
        for (int i = 0; i < seriesCount; i++) {
            TimeSeries timeSeries = (TimeSeries) sleepChartDataSet.getSeriesAt(i);
            timeSeries.add(time.getTime(), 0);
        }
    }


    /**
     * Collects the Steps of each sleep session for startDate, using the Gnc query for Gnc devices
     * and the ZalbeFen query otherwise; a database error yields an empty list rather than null, so
     * fillChart can sort it directly.
     */
    private List<Steps> getSleepStepsForCurrentDate() {
        List<Steps> result = new ArrayList<Steps>();
        GncUtils.DeviceSet deviceSet = GncUtils.getSupportedDeviceSet(getActivity());
        try {
            SessionDAO sessionDao = (SessionDAO) DatabaseSingleton.getDAO(Session.class);
            List<Session> sessionList;

            if (deviceSet == GncUtils.DeviceSet.Gnc) {
                sessionList = sessionDao.getSleepSessionsForDay(getActivity(), startDate);
            } else {
                sessionList = sessionDao.getSleepSessionsForDayZalbeFen(getActivity(), startDate);
            }

            if(sessionList != null) {
                for (Session session : sessionList) {
                    result.addAll(session.getSteps());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result.clear();
        }
        return result;
    }


    /**
     * Fetches the previous day's sessions and keeps those chosen by
     * getSleepSessionsForEndOfDayByList against the start of date; returns null on a database
     * error.
     */
    private List<Session> getSleepSessionsForEndOfPreviousDay(Calendar date) {
        List<Session> sessions = null;
        try {
            Calendar startDay = Converter.getBeginOfDay(date);
            SessionDAO sessionDao = (SessionDAO) DatabaseSingleton.getDAO(Session.class);
            sessions = sessionDao.getSleepSessionsForDay(getActivity(), Converter.getBeginOfDay(Converter.getPreviousDay(date)));
            sessions = getSleepSessionsForEndOfDayByList(sessions, startDay);
        } catch (SQLException e) {
            e.printStackTrace();
            sessions = null;
        }
        return sessions;
    }

    /**
     * Sorts the given list in place, latest start first, then returns null unless its last session
     * ends exactly at startDay; otherwise it collects sessions from the end of the list while each
     * ends exactly where the previously collected one began.
     */
    private List<Session> getSleepSessionsForEndOfDayByList(List<Session> sessions, Calendar startDay) {
        List<Session> result = null;
        if (sessions != null && !sessions.isEmpty()) {
            Comparator<Session> comparator = new Comparator<Session>() {
                @Override
                public int compare(Session c1, Session c2) {
                    return (int) (c2.getStartTimeMillis() - c1.getStartTimeMillis());
                }
            };
            Collections.sort(sessions, comparator);
            Session lastSession = sessions.get(sessions.size() - 1);
            if(startDay.getTimeInMillis() == lastSession.getEndTimeMillis()) {
                result = new ArrayList<>();
                long curMillis = startDay.getTimeInMillis();
                for (int i = sessions.size() - 1; i >= 0; i --) {
                    lastSession = sessions.get(i);
                    if (curMillis == lastSession.getEndTimeMillis()) {
                        result.add(lastSession);
                        curMillis = lastSession.getStartTimeMillis();
                    } else {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Draws one step record as a rectangular pulse: points at heights 0 and 2 at the start and 2
     * and 0 at the end, with milliseconds zeroed; records getSleepSeriesIndex cannot place are
     * skipped.
     */
    private void addStepsToChart(Steps steps) {
        if (steps != null) {
            int seriesNumber = getSleepSeriesIndex(steps);
            if (seriesNumber >= 0) {
                TimeSeries timeSeries = (TimeSeries) sleepChartDataSet.getSeriesAt(seriesNumber);
                if (timeSeries != null) {
                    Calendar startCalendar = Calendar.getInstance();
                    Calendar endCalendar = Calendar.getInstance();
                    startCalendar.setTimeInMillis(steps.getStartTimeMillis());
                    endCalendar.setTimeInMillis(steps.getEndTimeMillis());
                    startCalendar.set(Calendar.MILLISECOND, 0);
                    endCalendar.set(Calendar.MILLISECOND, 0);
                    timeSeries.add(startCalendar.getTime(), 0);
                    timeSeries.add(startCalendar.getTime(), 2);
                    timeSeries.add(endCalendar.getTime(), 2);
                    timeSeries.add(endCalendar.getTime(), 0);
                    Log.d(TAG, String.format("Displaying on chart [%s - %s]", startCalendar.getTime().toString(), endCalendar.getTime().toString()));
                }
            }
        }
    }

    /**
     * Return sleep series; returns -1 if number of steps more than any of defined steps numbers
     * @param steps Steps to check
     * @return number of a series for input step | -1 if here is no relative series(cannot display this step)
     */
    private int getSleepSeriesIndex(Steps steps) {
        int result = -1;
        if (steps != null) {
            if (steps.getNumberOfSteps() <= 30) {
                result = 0; // series 0: Deep sleep
            } else if (steps.getNumberOfSteps() <= 100) {
                result = 1; // series 1: Light sleep
            }
        }
        return result;
    }

    @Override
    protected Session.Type getSessionType() {
        // Tells the base class this fragment deals with sleep sessions.
        return Session.Type.Sleep;
    }

    @Override
    public void showData() {
        // Refreshes the text stats and, once the chart exists, the chart; onCreateView calls this
        // before the chart is built.
        showSleepInfo();
        if(sleepChartDataSet != null) {
            fillChart();
        }
    }
}
