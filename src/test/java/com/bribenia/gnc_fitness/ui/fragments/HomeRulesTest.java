/*
 * Robolectric tests that launch the home activity through AppHost with a paired device and a
 * profile, then drive its tabs and fragments by clicks and by broadcasts handed straight to the
 * registered receivers, checking the shown text. setUp resets the database, devices and static
 * flags before each test. Each test stores its values with put or stored before start(), since the
 * screens read them. Values changed after start (unit, gender) are picked up by the next reading.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import static com.bribenia.zalbefen_fitness.ui.activity.HomeTest.pair;
import static com.bribenia.zalbefen_fitness.ui.activity.HomeTest.put;
import static com.bribenia.zalbefen_fitness.ui.activity.HomeTest.stored;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.zalbefen_fitness.AppHost;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.devices.Devices;
import com.bribenia.zalbefen_fitness.ui.activity.HomeActivity;
import com.bribenia.zalbefen_fitness.ui.activity.HomeTest;
import com.zalbefen.bledevice.GncConstants;
import com.zalbefen.bledevice.GncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;

/**
 * The rules that the home screen's jobs rest on: goal percentages and the activity level,
 * heart-rate zones and calories, the live steps' baseline and reset, the day navigation's bounds.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private HomeActivity home;

    @Before
    public void setUp() {
        DatabaseSingleton.init(app);
        Devices.install();
        // Set before every test so that each one starts from the same static values.
        HomeActivity.m_bLocked = false;
        GncConstants.isPelridexConnected = true;
        HomeTest.profile();
        pair("GNC GP-5568", GncUtils.GncDeviceType.ZENCRO);
    }

    /**
     * settle(600) runs 600 ms of looper time and follows what the app started; the cast needs the
     * launcher to end on HomeActivity.
     */
    private void start() {
        host.launch();
        home = (HomeActivity) host.settle(600);
    }

    /**
     * Settling after the click lets posted work, fragments and started activities finish before
     * the next assertion reads the views.
     */
    private void click(int id) {
        home.findViewById(id).performClick();
        host.settle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Hands the broadcast to the app's receivers at once, between two of its timer's ticks. */
    private void deliver(Intent intent) {
        // onReceive is called synchronously and the looper is not run, so the assertions after a
        // reading see only what the receivers changed themselves.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(intent.getAction())) {
                receiver.broadcastReceiver.onReceive(receiver.context, intent);
            }
        }
    }

    private void reading(int steps, int distance, int calories) {
        // The extra is one comma-separated string: a time field, then steps, distance in metres
        // and calories. For example, reading(1250, 700, 45) ends in "1250,700,45".
        deliver(new Intent("com.pelridex.bt.dq_DATA").putExtra("com.pelridex.bt.dq_DATA",
                "2026-1-1 10," + steps + "," + distance + "," + calories));
    }

    private void heartRate(int bpm) {
        deliver(new Intent("com.drarilio.bluetooth.le.heart_rate_sensor.HEART_RATE_MEASUREMENT_AVIABLE")
                .putExtra("com.drarilio.bluetooth.le.EXTRA_DATA", String.valueOf(bpm)));
    }

    @Test
    public void goalPercentagesTheActivityLevelAndUsUnits() throws Exception {
        put("measure_unit", "US");
        put("steps", 10000);
        put("calories", 1000);
        put("distance", 5f);
        put("sleep_time", 8 * 3600000L);
        // 15000 stored steps against a 10000 goal give 150%, while the bar is held at 100.
        stored(Session.Type.Steps, 0, 1, 15000);
        stored(Session.Type.Sleep, 1, 7);
        start();
        home.mTabHost.setCurrentTab(1);
        host.settle();
        // over the goal the text says so while the bar stops at its end
        assertEquals("150% of goal (10000)", text(R.id.stepsPercentOfGoal));
        assertEquals(100, ((ProgressBar) home.findViewById(R.id.stepsProgress)).getProgress());
        // 10.5 km in miles, of a 5 km goal
        assertEquals("6.52 mi.", text(R.id.distanceValue));
        assertEquals("209% of goal (3.11 mi.)", text(R.id.distancePercentOfValue));
        assertEquals("57% of goal (1000)", text(R.id.caloriesPercentOfGoal));
        // the mean of the calories, distance and steps bars
        assertEquals("85%", text(R.id.activityLevelValue));
        assertEquals("6h 0m", text(R.id.sleepTimeValue));
        assertEquals("75% of goal (8h 0m)", text(R.id.sleepTimePercentOfGoal));
    }

    @Test
    public void heartRateZonesByTheCriticalRateAndCaloriesByGender() {
        put("device.heart_rate.uuid", "00:11:22:33:44:02");
        put("critical_heart_rate", 200);
        // Forty years and one day back makes the age exactly 40 for the calorie formula.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -40);
        birthday.add(Calendar.DAY_OF_MONTH, -1);
        put("birthday", birthday.getTimeInMillis());
        put("weight", 80f);
        put("gender", "Male");
        start();
        click(R.id.heartRateButton);
        click(R.id.heartRateControl);
        HeartRateMeasureFragment workout = (HeartRateMeasureFragment) home.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        // With a critical rate of 200, 100 bpm (50%) still reads below 50%. 120 (60%) and 121
        // (60.5%) stay Warmup, and 122 (61%) moves to Weightloss. 150 (75%) and 170 (85%) stay in
        // the lower of their two zones, and 172 (86%) is Athletic.
        int[] rates = {100, 120, 121, 122, 150, 170, 172};
        String[] zones = {"< 50%", "Warmup 50-60%", "Warmup 50-60%", "Weightloss 60-75%", "Weightloss 60-75%", "Aerobic 75-85%", "Athletic >=85%"};
        for (int i = 0; i < rates.length; i++) {
            heartRate(rates[i]);
            assertEquals((text(R.id.heart_rate_workout_type_name) + " " + text(R.id.heart_rate_workout_type_percent)).trim(), zones[i]);
        }
        // The seven rates sum to 955; 955 / 7 = 136.4, shown as 136.
        assertEquals("136 bpm", text(R.id.stat_heart_average));
        assertEquals("172 bpm", text(R.id.stat_heart_max));
        double average = (100 + 120 + 121 + 122 + 150 + 170 + 172) / 7.0;
        // The elapsed time is read from the fragment itself, so the expected calories use the same
        // minutes as the display.
        double minutes = workout.time_in_sec / 60.0;
        assertEquals(String.format("%.2f", (0.2017 * 40 + 0.09036 * 80 + 0.6309 * average - 55.0969) / 4.184 * minutes),
                text(R.id.stat_heart_calories));
        // The gender changes mid-workout; the next reading recomputes over all eight rates with
        // the other formula.
        put("gender", "Female");
        heartRate(136);
        average = (average * 7 + 136) / 8;
        minutes = workout.time_in_sec / 60.0;
        assertEquals(String.format("%.2f", Math.abs((0.0740 * 40 - 0.05741 * 80 + 0.4472 * average - 20.4022) / 4.184 * minutes)),
                text(R.id.stat_heart_calories));
    }

    @Test
    public void aWorkoutKeepsItsReadingsWhenTheUserLeavesAndReturns() throws Exception {
        put("device.heart_rate.uuid", "00:11:22:33:44:02");
        start();
        home.findViewById(R.id.heartRateButton).performClick();
        // Runs the fragment transaction without settling, so the fragment exists before the
        // service binding is answered.
        home.getSupportFragmentManager().executePendingTransactions();
        // the sensor, still connected, measures before the service's binding answers
        heartRate(80);
        host.settle();
        click(R.id.heartRateControl);
        heartRate(100);
        heartRate(120);
        HomeTest.leaveAndReturn(host, home);
        host.back();
        // Confirming the dialog ends the workout. Only the two readings taken after the control
        // was clicked (100 and 120) are counted; the earlier 80 is not.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(2, DatabaseSingleton.getDAO(HRM.class).countOf());
    }

    @Test
    public void liveStepsCountFromTheFirstReadingAndResetTakesANewOne() {
        start();
        click(R.id.dailyActivityButton);
        click(R.id.activityMonitor);
        click(R.id.start);
        reading(1000, 500, 30);
        // The first reading (1000 steps, 500 m, 30 kcal) is the baseline, so everything shows
        // zero.
        assertEquals("0", text(R.id.stepsIndicator));
        assertEquals("0.00 km.", text(R.id.tvDistanceValue));
        reading(1250, 700, 45);
        // 1250 - 1000 = 250 steps, 700 - 500 = 200 m (0.20 km) and 45 - 30 = 15 kcal.
        assertEquals("250", text(R.id.stepsIndicator));
        assertEquals("0.20 km.", text(R.id.tvDistanceValue));
        assertEquals("15", text(R.id.tvCaloriesValue));
        put("measure_unit", "US");
        reading(1300, 1000, 50);
        // 1000 - 500 = 500 m is 0.31 miles once the unit is US.
        assertEquals("0.31 mi.", text(R.id.tvDistanceValue));

        click(R.id.lock_block);
        click(R.id.reset);
        assertEquals("0", text(R.id.stepsIndicator));
        assertEquals("0.00 mi.", text(R.id.tvDistanceValue));
        // After reset, the next reading (1400) becomes the new baseline, so 1410 shows 10.
        reading(1400, 1100, 60);
        assertEquals("0", text(R.id.stepsIndicator));
        reading(1410, 1110, 61);
        assertEquals("10", text(R.id.stepsIndicator));

        // the GP-5560's counts: distance by the stride, calories a tenth of the metres
        click(R.id.reset);
        put("measure_unit", "Metric");
        // 2000 is the baseline; 100 more steps give 70 m, shown as 0.07 km, and 7.00 calories.
        deliver(new Intent("pedo_count_updated").putExtra("pedo_count_updated_data", 2000));
        deliver(new Intent("pedo_count_updated").putExtra("pedo_count_updated_data", 2100));
        assertEquals("100", text(R.id.stepsIndicator));
        assertEquals("0.07 km.", text(R.id.tvDistanceValue));
        assertEquals("7.00", text(R.id.tvCaloriesValue));
    }

    @Test
    public void withNoDataTheDayStaysToday() {
        start();
        click(R.id.dailyActivityButton);
        // With nothing stored, Previous and then Next must land back on the same date text.
        String today = text(R.id.currentDate);
        click(R.id.btnPrevious);
        click(R.id.btnNext);
        assertEquals(today, text(R.id.currentDate));
    }
}
