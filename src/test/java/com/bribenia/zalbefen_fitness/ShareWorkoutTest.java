/*
 * Drives the share flow through the real activities under Robolectric. Preferences mark the wizard
 * done, name the bracelet and pick metric units, AppHost launches to Home, and recordYesterday
 * stores a two-hour steps session and a short heart-rate session for the previous day.
 * ShareActivity.show then lands on WorkoutManager, whose screen text must show the day's totals.
 * Clicking its upload button must toast and then put one workout JSON into the CloudRule server's
 * list. A second show, after switching to US units, checks the distance in miles.
 */
package com.bribenia.zalbefen_fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bribenia.gnc_fitness.database.DAO.HrmDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DAO.StepsDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.zalbefen_fitness.ui.activity.HomeActivity;
import com.bribenia.zalbefen_fitness.ui.activity.ShareActivity;
import com.bribenia.zalbefen_fitness.ui.activity.WorkoutManager;
import com.google.gson.JsonObject;
import com.zalbefen.bledevice.GncUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Sharing from Home: sign in to the cloud stand-in, see yesterday's totals and upload them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareWorkoutTest {

    /**
     * The bracelet's address. Its parts, split on ':', make the steps session's device id, and the
     * same string goes into bracelet.uuid, so the stored session and the paired bracelet match.
     */
    private static final String BRACELET = "0A:0B";
    private static final long MINUTE = 60 * 1000;

    @Rule
    public final CloudRule cloud = new CloudRule();
    private final AppHost host = new AppHost();

    /** Yesterday 10:00-12:00: 300 steps, 1500 m and 40 kcal on the bracelet; heart rates 90 and 110. */
    private static void recordYesterday() throws Exception {
        long day = Converter.getBeginOfDay(Converter.getPreviousDay(Calendar.getInstance())).getTimeInMillis();
        SessionDAO sessions = DatabaseSingleton.getDAO(Session.class);
        Session walk = new Session();
        walk.setType(Session.Type.Steps);
        walk.setDeviceId(GncUtils.getDeviceId(BRACELET.split(":")));
        walk.setStartTimeMillis(day + 600 * MINUTE);
        walk.setEndTimeMillis(day + 720 * MINUTE);
        sessions.create(walk);
        StepsDAO steps = DatabaseSingleton.getDAO(Steps.class);
        // Two hourly rows, 10:00-11:00 and 11:00-12:00, of 150 steps and 750 m each, give the 300
        // steps and 1500 m checked later. Their calories are 10 and 50, and the 40 cal expected is
        // their difference, as for running totals like those in HistoryTest.walked.
        for (int hour = 0; hour < 2; hour++) {
            Steps step = new Steps();
            step.setSession(walk);
            // A distinct id per hour, so createOrUpdate stores two rows instead of replacing the
            // first.
            step.setId(BRACELET + "_" + hour);
            step.setStartTimeMillis(walk.getStartTimeMillis() + hour * 60 * MINUTE);
            step.setEndTimeMillis(step.getStartTimeMillis() + 60 * MINUTE);
            step.setNumberOfSteps(150);
            step.setDistanceInMeter(750);
            step.setCalories(10 + hour * 40.0);
            steps.createOrUpdate(step);
        }
        Session pulse = new Session();
        pulse.setType(Session.Type.HRM);
        pulse.setStartTimeMillis(day + 900 * MINUTE);
        pulse.setEndTimeMillis(day + 902 * MINUTE);
        sessions.create(pulse);
        HrmDAO hrms = DatabaseSingleton.getDAO(HRM.class);
        for (int rate : new int[] {90, 110}) {
            HRM hrm = new HRM();
            // Each reading is stamped rate seconds after the session start (90 s and 110 s), so
            // the two timestamps differ; their mean, 100, is the avg_hr checked below.
            hrm.setDate(pulse.getStartTimeMillis() + rate * 1000);
            hrm.setType("Warmup");
            hrm.setHeartRate(rate);
            hrm.setCalories(1.0);
            hrm.setSession(pulse);
            hrms.createOrUpdate(hrm);
        }
    }

    @Test
    public void shareSignsInShowsYesterdayAndUploadsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Committed before launch so start-up goes to Home rather than the wizard, as StartTest
        // shows.
        AccessPreferences.commit(app, "wizard_complete", true);
        AccessPreferences.commit(app, "bracelet.uuid", BRACELET);
        AccessPreferences.commit(app, "measure_unit", "Metric");
        // The 600 ms settle lets the splash's delay pass before Home is expected.
        host.launch();
        Activity home = host.settle(600);
        assertTrue(home instanceof HomeActivity);
        recordYesterday();

        ShareActivity.show(home);
        Activity upload = host.settle();
        assertTrue(upload instanceof WorkoutManager);
        String text = host.screenText();
        assertTrue(text, text.contains("300 steps") && text.contains("40 cal") && text.contains("1.50  km"));

        ArrayList<View> button = new ArrayList<>();
        upload.getWindow().getDecorView().findViewsWithText(button, "Upload as a workout", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        CloudRule.await(() -> cloud.server.workouts.size() == 1);
        JsonObject sent = cloud.server.workouts.get(0);
        // Distance is sent in miles: 1500 m / 1609.344 m per mile, about 0.932.
        assertEquals(1500 / 1609.344, sent.get("distance").getAsDouble(), 1e-9);
        assertEquals(40, sent.get("calories_burned").getAsInt());
        // 7200 s is the steps session's two hours, 10:00 to 12:00.
        assertEquals(7200, sent.get("time_taken").getAsInt());
        assertEquals(100, sent.get("avg_hr").getAsInt());
        assertEquals(9, sent.get("activity_type_id").getAsInt());

        // signed in already, and in US units
        AccessPreferences.commit(app, "measure_unit", "US");
        // Sharing again from the upload screen picks up the new unit: 1500 m shows as 0.93 mi.,
        // the 0.932 above to two places.
        ShareActivity.show(upload);
        assertTrue(host.settle() instanceof WorkoutManager);
        assertTrue(host.screenText().contains("0.93  mi."));
    }
}
