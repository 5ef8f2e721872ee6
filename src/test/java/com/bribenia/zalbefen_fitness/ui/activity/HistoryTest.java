/*
 * Exercises the history screens inside HomeActivity under Robolectric with native graphics, so
 * charts can be drawn to a bitmap and their pixels read. setUp clears two static flags,
 * initialises the database, installs the simulated devices and uses HomeTest's helpers for the
 * profile, heart sensor and paired bracelet. Data arrives either by syncing a PelridexDevice's
 * week through the daily screen or by writing sessions and rows straight to the DAOs. The view
 * helpers need home set first, by syncWeek or a launch. cell must run before a grid click, since
 * it stores the month page that pick clicks on.
 */
package com.bribenia.zalbefen_fitness.ui.activity;

import static com.bribenia.zalbefen_fitness.ui.activity.HomeTest.BRACELET;
import static com.bribenia.zalbefen_fitness.ui.activity.HomeTest.SENSOR;
import static com.bribenia.zalbefen_fitness.ui.activity.HomeTest.await;
import static com.bribenia.zalbefen_fitness.ui.activity.HomeTest.pair;
import static com.bribenia.zalbefen_fitness.ui.activity.HomeTest.put;
import static com.bribenia.zalbefen_fitness.ui.activity.HomeTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ansca.corona.CoronaView;
import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.LabelFormatters.DailyFormatFactory;
import com.bribenia.gnc_fitness.ui.LabelFormatters.HeartRateFormatFactory;
import com.bribenia.gnc_fitness.ui.LabelFormatters.IFormatFactory;
import com.bribenia.gnc_fitness.ui.LabelFormatters.SleepFormatFactory;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.fragments.CaldroidSampleCustomFragment;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;
import com.bribenia.gnc_fitness.ui.fragments.HeartRateMeasureFragment.HeartRateType;
import com.bribenia.gnc_fitness.ui.fragments.HeartRateTestFragment;
import com.bribenia.gnc_fitness.ui.fragments.HistoryDailyActivityFragment;
import com.bribenia.gnc_fitness.ui.fragments.HistoryDailyFragment;
import com.bribenia.gnc_fitness.ui.fragments.HistoryHeartRateFragment;
import com.bribenia.gnc_fitness.ui.fragments.HistorySleepActivityFragment;
import com.bribenia.gnc_fitness.ui.fragments.chart.ChartDailyActivityFragment;
import com.bribenia.gnc_fitness.ui.fragments.chart.ChartHeartRateFragment;
import com.bribenia.gnc_fitness.ui.fragments.chart.ChartTabFragment;
import com.bribenia.zalbefen_fitness.AppHost;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.devices.Devices;
import com.bribenia.zalbefen_fitness.devices.PelridexDevice;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.zalbefen.bledevice.GncConstants;
import com.zalbefen.bledevice.GncUtils;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import hirondelle.date4j.DateTime;

/**
 * The history and charts jobs as a user does them, with a week synced from the GP-5568, nights
 * and a heart-rate workout stored: the calendar, a past day and its tabs, one workout, and the
 * charts by day, month and year with a touched bar's label. Then their rules: the calendar's
 * colour bands, the labels' formats and a workout's time in each zone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * Start of today, taken when the test object is built; daysAgo works on copies and never
     * changes it.
     */
    private final Calendar today = Converter.getBeginOfDay(Calendar.getInstance());
    private Devices devices;
    private HomeActivity home;
    private GridView grid;

    @Before
    public void setUp() {
        // Static flags are set back before each test so a value left by another test cannot steer
        // the screens.
        GncConstants.isPelridexConnected = false;
        HomeActivity.m_bLocked = false;
        DatabaseSingleton.init(app);
        devices = Devices.install();
        HomeTest.profile();
        put("device.heart_rate.uuid", SENSOR);
        put("critical_heart_rate", 200);
        pair("GNC GP-5568", GncUtils.GncDeviceType.ZENCRO);
    }

    /** Syncs the bracelet's week from the daily screen: [days ago][hour] steps and metres. */
    private void syncWeek(int[][] steps, int[][] metres) throws Exception {
        // steps and metres are indexed [days ago][hour]; a seven-day history gives the seven
        // stored sessions the await below counts.
        devices.add(new PelridexDevice(BRACELET, "1234").history(steps, metres));
        host.launch();
        home = (HomeActivity) host.settle(600);
        click(R.id.dailyActivityButton);
        click(R.id.sync);
        // Waits until the sync dialog has gone and seven sessions are stored.
        await("synced", () -> host.dialog() == null && DatabaseSingleton.getDAO(Session.class).countOf() == 7, 30);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        host.settle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private Fragment shown(int container) {
        return home.getSupportFragmentManager().findFragmentById(container);
    }

    private void tab(int index) {
        home.mTabHost.setCurrentTab(index);
        host.settle(600);
    }

    /**
     * Clones today so the field is untouched; only the hour is set, and the minutes stay zero from
     * the start of day.
     */
    private Calendar daysAgo(int days, int hour) {
        Calendar day = (Calendar) today.clone();
        day.add(Calendar.DAY_OF_MONTH, -days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        return day;
    }

    /** A workout of one reading a second, as the heart-rate screen saves it. */
    private void workout(Calendar start, int seconds, double calories, int[] rates, HeartRateType[] zones) throws Exception {
        Session session = new Session();
        session.setType(Session.Type.HRM);
        session.setDeviceId(GncUtils.getDeviceId(SENSOR.split(":")));
        session.setStartTimeMillis(start.getTimeInMillis());
        session.setEndTimeMillis(start.getTimeInMillis() + seconds * 1000L);
        session.setCalories(calories);
        DatabaseSingleton.getDAO(Session.class).create(session);
        for (int i = 0; i < rates.length; i++) {
            HRM hrm = new HRM();
            hrm.setDate(start.getTimeInMillis() + i * 1000L);
            hrm.setHeartRate(rates[i]);
            hrm.setType(zones[i].toString());
            hrm.setSession(session);
            DatabaseSingleton.getDAO(HRM.class).create(hrm);
        }
    }

    /** The calendar's cell of the day, on its month's page, which is kept in grid. */
    private View cell(Calendar day) {
        CaldroidSampleCustomFragment calendar = (CaldroidSampleCustomFragment) shown(android.R.id.tabcontent);
        calendar.moveToDate(day.getTime());
        host.settle();
        // date4j months run from 1 and Calendar's from 0, hence the + 1, so the date can be found
        // in the adapter's list.
        DateTime date = new DateTime(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
        // Several month pages can exist at once, and a date near a month's edge also sits on a
        // neighbour's page as a leading or trailing cell; the check below keeps only its own
        // month's page.
        for (GridView page : grids(calendar.getView(), new ArrayList<GridView>())) {
            List<DateTime> dates = ((CaldroidGridAdapter) page.getAdapter()).getDatetimeList();
            // the page of the day's month: its second week is in that month
            if (dates.contains(date) && dates.get(10).getMonth().equals(date.getMonth())) {
                grid = page;
                // The date's index in the adapter list is taken as its child index in the grid.
                return page.getChildAt(dates.indexOf(date));
            }
        }
        throw new AssertionError("no cell for " + date);
    }

    /**
     * Walks the view tree depth-first, collecting every GridView backed by a Caldroid adapter, one
     * per month page.
     */
    private static List<GridView> grids(View view, List<GridView> found) {
        if (view instanceof GridView && ((GridView) view).getAdapter() instanceof CaldroidGridAdapter) found.add((GridView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) grids(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private int colour(View cell) {
        // Calendar cells are expected to have a plain colour background; any other drawable fails
        // the cast.
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    private void pick(Calendar day) {
        View cell = cell(day);
        // The cell's child index in the remembered grid is the click position; the id passed is 0.
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        host.settle();
    }

    @Test
    public void theCalendarAPastDayAndOneWorkout() throws Exception {
        int[][] steps = new int[7][24], metres = new int[7][24];
        // yesterday every goal met; two days ago most of them; three days ago a walk
        steps[1][8] = 6000; metres[1][8] = 4000; steps[1][18] = 6000; metres[1][18] = 6000;
        steps[2][8] = 1000; metres[2][8] = 500; steps[2][18] = 8000; metres[2][18] = 4000;
        steps[3][9] = 2000; metres[3][9] = 1400;
        syncWeek(steps, metres);
        // Two-hour nights, hours 21 to 23 counted back from today's start, one yesterday and one
        // four days ago; the latter gives that day sleep without steps.
        stored(Session.Type.Sleep, -24 + 21, -24 + 23, 5, 50);
        stored(Session.Type.Sleep, -4 * 24 + 21, -4 * 24 + 23, 5, 5);
        // A 90-second workout of six readings; the mean (100+110+130+150+170+180)/6 = 140 and the
        // top 180 are the average and max checked later.
        workout(daysAgo(1, 19), 90, 12.5, new int[]{100, 110, 130, 150, 170, 180}, new HeartRateType[]{
                HeartRateType.Under, HeartRateType.Warmup, HeartRateType.Weightloss, HeartRateType.Weightloss,
                HeartRateType.Aerobic, HeartRateType.Athletic});

        // the daily screen's calendar button opens the calendar
        click(R.id.btnCalendar);
        assertTrue(shown(android.R.id.tabcontent) instanceof CaldroidSampleCustomFragment);
        int gold = app.getResources().getColor(R.color.gold), silver = app.getResources().getColor(R.color.silver);
        int red = app.getResources().getColor(R.color.heart_rate_red), white = app.getResources().getColor(com.caldroid.R.color.caldroid_white);
        assertEquals(0xFF000000, colour(cell(today)));
        assertEquals(gold, colour(cell(daysAgo(1, 0))));
        assertEquals(silver, colour(cell(daysAgo(2, 0))));
        assertEquals(red, colour(cell(daysAgo(3, 0))));
        assertEquals(red, colour(cell(daysAgo(4, 0))));
        TextView empty = (TextView) cell(daysAgo(5, 0));
        assertEquals(white, colour(empty));
        assertEquals(app.getResources().getColor(com.caldroid.R.color.caldroid_darker_gray), empty.getCurrentTextColor());
        // an empty day does not open
        pick(daysAgo(5, 0));
        assertTrue(shown(android.R.id.tabcontent) instanceof CaldroidSampleCustomFragment);

        pick(daysAgo(1, 0));
        assertTrue(shown(android.R.id.tabcontent) instanceof HistoryDailyFragment);
        SimpleDateFormat format = new SimpleDateFormat(app.getString(R.string.format_full_date), Locale.getDefault());
        assertEquals(format.format(daysAgo(1, 0).getTime()), text(R.id.currentDate));
        assertTrue(shown(R.id.fragment) instanceof HistoryDailyActivityFragment);
        // 12000 is yesterday's two hours of 6000 steps added together.
        assertEquals("12000", text(R.id.stepsValue));
        // the goal screen reckons 459 cal by the stride and the weight
        assertEquals("97%", text(R.id.activityLevelValue));
        assertEquals(View.GONE, home.findViewById(R.id.sync_panel).getVisibility());
        click(R.id.SleepActivity);
        assertTrue(shown(R.id.fragment) instanceof HistorySleepActivityFragment);
        // The 21:00-23:00 night stored for yesterday.
        assertEquals("2 h 0 min", text(R.id.sleepTimeValue));
        click(R.id.heartRateActivity);
        assertTrue(shown(R.id.fragment) instanceof HistoryHeartRateFragment);
        ListView list = home.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The workout is listed by its start time, 19:00 yesterday, in the default time format.
        assertEquals(SimpleDateFormat.getTimeInstance().format(daysAgo(1, 19).getTime()),
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        list.performItemClick(null, 0, 0);
        host.settle();
        assertTrue(shown(android.R.id.tabcontent) instanceof HeartRateTestFragment);
        assertEquals(new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(daysAgo(1, 0).getTime()), text(R.id.title));
        assertEquals("19:00", text(R.id.time));
        assertEquals("Duration 00:01:30", text(R.id.session_time));
        assertEquals("140 bpm", text(R.id.average));
        assertEquals("180 bpm", text(R.id.max));
        assertEquals("12.5", text(R.id.calories));
        // Each zone's time is its count of one-second readings: one Warmup, two Weightloss, one
        // Aerobic, one Athletic. The Under reading shows in none of these fields.
        assertEquals("00:00:01", text(R.id.warm_up));
        assertEquals("00:00:02", text(R.id.weightloss));
        assertEquals("00:00:01", text(R.id.aerobic));
        assertEquals("00:00:01", text(R.id.athletic));
        assertTrue(((ViewGroup) home.findViewById(R.id.chart)).getChildAt(0) instanceof GraphicalView);

        // back to the day on the heart-rate tab, its calendar button back to the calendar alone; a
        // day with sleep alone
        host.back();
        assertTrue(shown(android.R.id.tabcontent) instanceof HistoryDailyFragment);
        assertTrue(((RadioButton) home.findViewById(R.id.heartRateActivity)).isChecked());
        assertTrue(shown(R.id.fragment) instanceof HistoryHeartRateFragment);
        assertEquals(1, ((ListView) home.findViewById(android.R.id.list)).getAdapter().getCount());
        click(R.id.btnCalendar);
        assertTrue(shown(android.R.id.tabcontent) instanceof CaldroidSampleCustomFragment);
        // No bpm text is left on screen, so the workout's view is gone.
        assertFalse(host.screenText().contains("bpm"));
        pick(daysAgo(4, 0));
        // Four days ago has only a night: no steps, the sleep tab enabled, and the heart-rate tab
        // disabled with no workout that day.
        assertEquals("0", text(R.id.stepsValue));
        assertTrue(home.findViewById(R.id.SleepActivity).isEnabled());
        assertFalse(home.findViewById(R.id.heartRateActivity).isEnabled());
    }

    /** The colour of a bar of the chart shown, at its foot; 0 where there is none. */
    private int bar(CoronaView chart, int index, int bars) {
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) ((index + 0.5) * chart.getWidth() / bars), chart.getHeight() - 1);
    }

    /** Touches the bar of the chart shown: its colour, then the label shown until the finger lifts. */
    private String touch(int index, int bars, int colour) {
        CoronaView chart = (CoronaView) ((ViewGroup) home.findViewById(R.id.chart)).getChildAt(0);
        assertEquals(colour, bar(chart, index, bars));
        // The same x as bar samples. y = 10 is near the chart's top, so the touch lands inside the
        // chart.
        float x = (index + 0.5f) * chart.getWidth() / bars;
        long now = SystemClock.uptimeMillis();
        // Down, then up 100 ms later: the label must be visible while pressed and become invisible
        // after the lift.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        host.settle();
        TextView label = home.findViewById(R.id.label);
        assertEquals(View.VISIBLE, label.getVisibility());
        String text = label.getText().toString();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 10, 0));
        host.settle();
        assertEquals(View.INVISIBLE, label.getVisibility());
        return text;
    }

    @Test
    public void theChartsByDayMonthAndYearWithATouchedBarsLabel() throws Exception {
        int[][] steps = new int[7][24], metres = new int[7][24];
        steps[1][8] = 6000; metres[1][8] = 4000; steps[1][18] = 6000; metres[1][18] = 6000;
        syncWeek(steps, metres);
        stored(Session.Type.Sleep, -24 + 21, -24 + 23, 5, 5);
        workout(daysAgo(1, 19), 90, 12.5, new int[]{100, 180}, new HeartRateType[]{HeartRateType.Under, HeartRateType.Athletic});
        // Tab 3 holds the charts; Previous steps back to yesterday, whose bars are read below.
        tab(3);
        assertTrue(shown(android.R.id.tabcontent) instanceof ChartTabFragment);
        click(R.id.btnPrevious);
        Calendar yesterday = daysAgo(1, 0);
        int[] modes = {R.id.day, R.id.month, R.id.year};
        // yesterday's bar: the hour given, its day of the month, its month of the year
        int[] bars = {24, yesterday.getActualMaximum(Calendar.DAY_OF_MONTH), 12};
        // Bar indexes: day mode uses each metric's own hour instead of this 0, month mode the day
        // of the month less one, and year mode Calendar's 0-based month.
        int[] bar = {0, yesterday.get(Calendar.DAY_OF_MONTH) - 1, yesterday.get(Calendar.MONTH)};
        String[] dates = {"", new SimpleDateFormat("MMM dd / ", Locale.getDefault()).format(yesterday.getTime()),
                new SimpleDateFormat("MMM yyyy / ", Locale.getDefault()).format(yesterday.getTime())};
        // each metric: its button, colour, hour, and the values of that hour, day and month
        Object[][] daily = {
                {R.id.activity_level, R.color.activity_level, 8, "46.0 %", "100.0 %", "100.0 %"},
                {R.id.steps, R.color.steps, 8, "6000.0", "12000.0", "12000.0"},
                {R.id.calories, R.color.calories, 8, "0.0", "600.0", "600.0"},
                {R.id.distance, R.color.distance, 18, "6 km.", "10 km.", "10 km."}};
        // Heart rate is the workout's mean, (100 + 180) / 2 = 140, in every period; calories show
        // the stored 12.5 as 12.
        Object[][] heart = {
                {R.id.heart_rate, android.R.color.holo_red_light, 19, "140 bpm", "140 bpm", "140 bpm"},
                {R.id.calories, android.R.color.holo_red_light, 19, "12", "12", "12"},
                {R.id.workout, android.R.color.holo_red_light, 19, "70 %", "70 %", "70 %"}};
        // The daily metrics run first; clicking heartRateActivity then switches the chart for the
        // heart-rate group.
        for (Object[][] metrics : new Object[][][]{daily, heart}) {
            for (int mode = 0; mode < 3; mode++) {
                click(modes[mode]);
                for (Object[] metric : metrics) {
                    click((Integer) metric[0]);
                    int index = mode == 0 ? (Integer) metric[2] : bar[mode];
                    String value = (String) metric[3 + mode];
                    // A zero value draws no bar, so the pixel at the bar's foot is expected to be
                    // 0.
                    int colour = value.startsWith("0") ? 0 : app.getResources().getColor((Integer) metric[1]);
                    // Day labels begin with the hour, so index 8 gives '08:00 / '; the other modes
                    // use the date prefixes above.
                    String date = mode == 0 ? String.format("%02d:00 / ", index) : dates[mode];
                    assertEquals(date + value, touch(index, bars[mode], colour));
                }
            }
            click(R.id.heartRateActivity);
            host.settle(600);
        }
        // sleep by month alone
        click(R.id.SleepActivity);
        host.settle(600);
        // Sleep has only a month chart, so the day and year buttons are hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.day).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.year).getVisibility());
        assertEquals(dates[1] + "2h 0m - Normal sleep", touch(bar[1], bars[1], app.getResources().getColor(R.color.sleep_color_awake)));
    }

    /** A day of the bracelet: its steps and metres at 08:00, and its running calories from 1 to 1 + burnt. */
    private void walked(int daysAgo, int steps, int metres, double burnt) throws Exception {
        // The session spans hours -24 * daysAgo to -24 * daysAgo + 23 from today's start, the
        // whole of that day.
        Session session = stored(Session.Type.Steps, -24 * daysAgo, -24 * daysAgo + 23);
        for (int hour = 8; hour < 10; hour++) {
            Steps row = new Steps();
            row.setId(daysAgo + "_" + hour);
            row.setSession(session);
            row.setStartTimeMillis(daysAgo(daysAgo, hour).getTimeInMillis());
            row.setEndTimeMillis(daysAgo(daysAgo, hour + 1).getTimeInMillis());
            row.setNumberOfSteps(hour == 8 ? steps : 0);
            row.setDistanceInMeter(hour == 8 ? metres : 0);
            // Calories are a running total, so the day's burn is the 09:00 row less the 08:00 row,
            // here burnt.
            row.setCalories(hour == 8 ? 1 : 1 + burnt);
            DatabaseSingleton.getDAO(Steps.class).create(row);
        }
    }

    @Test
    public void calendarColourBandsAtTheirEdges() throws Exception {
        // the activity level is the mean of the steps, distance and calories percentages
        walked(1, 10000, 5000, 500);
        walked(2, 10000, 5000, 485);
        walked(3, 10000, 5000, 200);
        walked(4, 10000, 5000, 185);
        walked(5, 300, 0, 0);
        host.launch();
        home = (HomeActivity) host.settle(600);
        // Tab 2 shows the calendar.
        tab(2);
        int[] levels = {100, 99, 80, 79, 1};
        // Band edges: 100 is gold, 99 and 80 are silver, 79 and 1 are red; six days ago, with
        // nothing stored, stays white.
        int[] colours = {R.color.gold, R.color.silver, R.color.silver, R.color.heart_rate_red, R.color.heart_rate_red};
        for (int i = 0; i < levels.length; i++) {
            assertEquals("level " + levels[i], app.getResources().getColor(colours[i]), colour(cell(daysAgo(i + 1, 0))));
        }
        assertEquals(app.getResources().getColor(com.caldroid.R.color.caldroid_white), colour(cell(daysAgo(6, 0))));
    }

    @Test
    public void labelFormatsForEachMetricAndPeriod() {
        // A fixed evening time, formatted by every label format below.
        Calendar date = new GregorianCalendar(2024, Calendar.MARCH, 5, 21, 7);
        // Columns: factory, button state (null for sleep), then the day, month and year labels in
        // metric and again in US units. A null label means no formatter is expected, as for
        // sleep's year.
        Object[][] labels = {
                // metric, its state, then the day, month and year labels in metric units, and in US units
                {new DailyFormatFactory(app), ChartDailyActivityFragment.buttons_state.activity_level,
                        "21:07 / * %", "Mar 05 / * %", "Mar 2024 / * %", "09:07 PM / * %", "Mar 05 / * %", "Mar 2024 / * %"},
                {new DailyFormatFactory(app), ChartDailyActivityFragment.buttons_state.steps,
                        "21:07 / *", "Mar 05 / *", "Mar 2024 / *", "09:07 PM / *", "Mar 05 / *", "Mar 2024 / *"},
                {new DailyFormatFactory(app), ChartDailyActivityFragment.buttons_state.calories,
                        "21:07 / *", "Mar 05 / *", "Mar 2024 / *", "09:07 PM / *", "Mar 05 / *", "Mar 2024 / *"},
                {new DailyFormatFactory(app), ChartDailyActivityFragment.buttons_state.distance,
                        "21:07 / * km.", "Mar 05 / * km.", "Mar 2024 / * km.", "09:07 PM / * mi.", "Mar 05 / * mi.", "Mar 2024 / * mi."},
                {new HeartRateFormatFactory(app), ChartHeartRateFragment.buttons_state.heart_rate,
                        "21:07 / * bpm", "Mar 05 / * bpm", "Mar 2024 / * bpm", "09:07 PM / * bpm", "Mar 05 / * bpm", "Mar 2024 / * bpm"},
                {new HeartRateFormatFactory(app), ChartHeartRateFragment.buttons_state.calories,
                        "21:07 / *", "Mar 05 / *", "Mar 2024 / *", "09:07 PM / *", "Mar 05 / *", "Mar 2024 / *"},
                {new HeartRateFormatFactory(app), ChartHeartRateFragment.buttons_state.workout,
                        "21:07 / * %", "Mar 05 / * %", "Mar 2024 / * %", "09:07 PM / * %", "Mar 05 / * %", "Mar 2024 / * %"},
                {new SleepFormatFactory(app), null,
                        "Mar 05, 21 / *", "Mar 05 / *", null, "Mar 05, 9 PM / *", "Mar 05 / *", null}};
        for (int unit = 0; unit < 2; unit++) {
            put("measure_unit", unit == 0 ? "Metric" : "US");
            for (Object[] label : labels) {
                for (DatePickerFragmentBase.DateMode mode : DatePickerFragmentBase.DateMode.values()) {
                    // the factory reads the unit as it makes each label's format
                    SimpleDateFormat format = ((IFormatFactory) label[0]).getFormatter(mode, label[1]);
                    // The column is 2 + 3 * unit + ordinal, so US units with the second mode give
                    // 2 + 3 + 1 = 6, the US month label.
                    assertEquals(label[2 + 3 * unit + mode.ordinal()], format == null ? null : format.format(date.getTime()));
                }
                // the hour that starts the day is 00 in metric units
                if (unit == 0 && label[1] != null) {
                    SimpleDateFormat format = ((IFormatFactory) label[0]).getFormatter(DatePickerFragmentBase.DateMode.Day, label[1]);
                    // Only the first five characters are checked: midnight reads 00, not 12 or 24.
                    assertEquals("00:07", format.format(new GregorianCalendar(2024, Calendar.MARCH, 5, 0, 7).getTime()).substring(0, 5));
                }
            }
        }
    }

    @Test
    public void zoneTimesOfASessionCountItsReadingsOfEachZone() throws Exception {
        // Yesterday also gets a steps session from 08:00 to 09:00.
        stored(Session.Type.Steps, -24 + 8, -24 + 9, 3000);
        int[] rates = new int[66];
        HeartRateType[] zones = new HeartRateType[66];
        for (int i = 0; i < 66; i++) {
            // a minute and a second warming up, two readings under every zone, three athletic
            rates[i] = i < 61 ? 110 : i < 63 ? 90 : 180;
            zones[i] = i < 61 ? HeartRateType.Warmup : i < 63 ? HeartRateType.Under : HeartRateType.Athletic;
        }
        // The session lasts 3725 s, 01:02:05, though only 66 readings exist: duration comes from
        // the session times and each zone from its readings, 61 s Warmup and 3 s Athletic. The
        // average, (61*110 + 2*90 + 3*180) / 66 = 7430 / 66, about 112.6, shows as 112.
        workout(daysAgo(1, 19), 3725, 80, rates, zones);
        host.launch();
        home = (HomeActivity) host.settle(600);
        tab(2);
        // Picks yesterday on the calendar, chooses the heart-rate tab, then opens its first
        // workout.
        pick(daysAgo(1, 0));
        click(R.id.heartRateActivity);
        ((ListView) home.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        host.settle();
        assertEquals("Duration 01:02:05", text(R.id.session_time));
        assertEquals("00:01:01", text(R.id.warm_up));
        assertEquals("00:00:00", text(R.id.weightloss));
        assertEquals("00:00:00", text(R.id.aerobic));
        assertEquals("00:00:03", text(R.id.athletic));
        assertEquals("112 bpm", text(R.id.average));
    }
}
