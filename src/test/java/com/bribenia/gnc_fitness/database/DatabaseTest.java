/*
 * Checks the DAOs' day totals, goal scoring, goal back-filling, sleep grouping and heart-rate
 * figures against rows the test writes itself. Every test works on a day three days before today,
 * so back-filling up to yesterday always adds a known number of rows. Sessions are created through
 * the session DAO, and step and heart-rate rows are attached to them. Hours past 23 given to at()
 * land on the following days. Tests that need the saved pedometer call start() first, because it
 * reopens the database and replaces the static pedometer id.
 */
package com.bribenia.gnc_fitness.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.bribenia.gnc_fitness.database.DAO.GoalDAO;
import com.bribenia.gnc_fitness.database.DAO.HrmDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DAO.StepsDAO;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.zalbefen_fitness.ui.activity.SplashActivity;
import com.zalbefen.bledevice.GncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

/**
 * Sessions, steps, heart rates and goals written and read through the DAOs as the app's screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private static final String BRACELET = "0A:0B";     // device id 10 + 11 = 21
    private static final String HEART_RATE = "01:02";   // device id 3
    /**
     * One minute in milliseconds; session times and expected durations are built from it.
     */
    private static final long MINUTE = 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();
    private SessionDAO sessions;
    private Calendar day;

    @Before
    public void setUp() throws Exception {
        // Opened here for the tests that never call start(); start() then reopens it the way the
        // app does.
        DatabaseSingleton.init(context);
        // The pedometer id is a static field that outlives a test, so it is reset here; start()
        // replaces it with the saved bracelet.
        GncUtils.pedometerUUID = "0";
        AccessPreferences.commit(context, "bracelet.uuid", BRACELET);
        AccessPreferences.commit(context, "device.heart_rate.uuid", HEART_RATE);
        sessions = DatabaseSingleton.getDAO(Session.class);
        // Midnight three days ago: the data stays on a past day, and back-filling up to yesterday
        // adds exactly two days after it.
        day = Converter.getBeginOfDay(Calendar.getInstance());
        day.add(Calendar.DAY_OF_MONTH, -3);
    }

    /** The app's start, which opens the database and takes the saved pedometer. */
    private void start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).create();
        sessions = DatabaseSingleton.getDAO(Session.class);
    }

    private long at(int hour, int minute) {
        // Adds milliseconds to the day's start, so hour 25 falls on the next morning and hour 36
        // at noon of the next day.
        return day.getTimeInMillis() + hour * 60 * MINUTE + minute * MINUTE;
    }

    private Session session(Session.Type type, String address, long start, long end, double calories) throws Exception {
        Session session = new Session();
        session.setType(type);
        session.setDeviceId(GncUtils.getDeviceId(address.split(":")));
        session.setStartTimeMillis(start);
        session.setEndTimeMillis(end);
        session.setCalories(calories);
        sessions.create(session);
        return session;
    }

    private void steps(Session session, long start, long minutes, int count, int meters, double calories) throws Exception {
        Steps step = new Steps();
        step.setSession(session);
        // The id is made from the bracelet address and the start time, so a second row with the
        // same start overwrites the first.
        step.setId(String.format("%s_%d", BRACELET, start));
        step.setStartTimeMillis(start);
        step.setEndTimeMillis(start + minutes * MINUTE);
        step.setNumberOfSteps(count);
        step.setDistanceInMeter(meters);
        step.setCalories(calories);
        ((StepsDAO) DatabaseSingleton.getDAO(Steps.class)).createOrUpdate(step);
    }

    /** Three hourly rows of a Gnc pedometer, whose calories are a running count. */
    private void walk() throws Exception {
        // Totals of these rows: 500 steps, 1500 m and 180 minutes; the calories total is the last
        // count minus the first, 45 - 5 = 40.
        Session walk = session(Session.Type.Steps, BRACELET, at(10, 0), at(13, 0), 0);
        steps(walk, at(10, 0), 60, 100, 80, 5);
        steps(walk, at(11, 0), 60, 200, 170, 20);
        steps(walk, at(12, 0), 60, 200, 1250, 45);
    }

    private void saveGoals(int steps, float kilometres, int calories) {
        AccessPreferences.commit(context, "steps", steps);
        AccessPreferences.commit(context, "distance", kilometres);
        AccessPreferences.commit(context, "calories", calories);
    }

    @Test
    public void freshInstallCreatesAllEightTables() throws Exception {
        start();
        TreeSet<String> tables = new TreeSet<>();
        Cursor c = DatabaseSingleton.getManager().getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (c.moveToNext()) tables.add(c.getString(0));
        c.close();
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList(
                "goals", "hrm", "sleep", "steps", "user", "session", "alarm", "device")));
    }

    @Test
    public void stepsSessionGivesTheDaysTotals() throws Exception {
        start();
        walk();
        // The heart-rate device's two sessions add 12 + 30 = 42 calories; the 99 of the session
        // tagged with the bracelet is not counted.
        session(Session.Type.HRM, HEART_RATE, at(18, 0), at(18, 30), 12);
        session(Session.Type.HRM, HEART_RATE, at(19, 0), at(19, 30), 30);
        session(Session.Type.HRM, BRACELET, at(20, 0), at(20, 30), 99);
        Calendar end = Converter.getEndOfDay(day);

        assertEquals(500, sessions.getStepsInPeriod(day, end));
        assertEquals(1500, sessions.getDistanceInPeriod(day, end));
        assertEquals(180 * MINUTE, sessions.getTimeTakenInPeriod(day, end));
        assertEquals(40.0, sessions.getCaloriesFromPeriod(context, Session.Type.Steps, day, end), 1e-9);
        assertEquals(42.0, sessions.getCaloriesFromPeriod(context, Session.Type.HRM, day, end), 1e-9);
        // another day, and another pedometer, count nothing
        assertEquals(0, sessions.getStepsInPeriod(Converter.getNextDay(day), Converter.getNextDay(end)));
        // The same rows now belong to a device that is not the pedometer, so no steps are counted.
        GncUtils.pedometerUUID = "0C:0D";
        assertEquals(0, sessions.getStepsInPeriod(day, end));
    }

    @Test
    public void dayActivityScoresTheDayAgainstItsStoredGoals() throws Exception {
        start();
        walk();
        Calendar end = Converter.getEndOfDay(day);
        // The first goals are stored for the day; the preferences are then lowered, and the score
        // still uses the stored row rather than the current preferences.
        saveGoals(1000, 2.0f, 100);
        GoalDAO goals = DatabaseSingleton.getDAO(Goals.class);
        goals.createOrUpdateGoal(new Goals(context, day));
        saveGoals(100, 0.5f, 10);

        // steps 50 %, distance 75 %, calories 40 %
        assertEquals(55, sessions.getDayActivity(context, day, end));
        // with today's lower goals each part is capped at 100 %
        goals.createOrUpdateGoal(new Goals(context, day));
        // The goals now hold 100 steps, 0.5 km and 10 calories against 500, 1500 m and 40, so
        // every part is above 100 % and capped.
        assertEquals(100, sessions.getDayActivity(context, day, end));
    }

    @Test
    public void goalsAreOneRowADayAndMissingDaysAreBackFilled() throws Exception {
        GoalDAO goals = DatabaseSingleton.getDAO(Goals.class);
        saveGoals(1000, 2.0f, 100);
        goals.createOrUpdateGoal(new Goals(context, day));
        saveGoals(3000, 4.0f, 300);
        Calendar later = (Calendar) day.clone();
        // Fifteen hours later on the same day, so the write replaces that day's row instead of
        // adding one.
        later.add(Calendar.HOUR_OF_DAY, 15);
        goals.createOrUpdateGoal(new Goals(context, later));
        assertEquals(1, goals.countOf());
        Goals stored = goals.getGoalsForDay(context, day);
        assertEquals(3000, (int) stored.getSteps());
        // The stored sleep goal is 480 even though this test never sets a sleep preference.
        assertEquals(480, (long) stored.getSleepTime());

        saveGoals(5000, 4.0f, 300);
        // Back-filling uses the goals passed in (5000 steps) only for the new days; the stored day
        // keeps its 3000.
        goals.addMissingGoals(new Goals(context, Calendar.getInstance()));
        // the two days after the stored one, up to yesterday
        assertEquals(3, goals.countOf());
        assertEquals(5000, (int) goals.getGoalsForDay(context, Converter.getNextDay(day)).getSteps());
        assertEquals(3000, (int) goals.getGoalsForDay(context, day).getSteps());
    }

    @Test
    public void withNoGoalsBackFillingStartsOnTheFirstSessionsDay() throws Exception {
        // There are no goals yet, so back-filling begins on this session's day, three days ago,
        // and covers it and the two days after it.
        session(Session.Type.Steps, BRACELET, at(10, 0), at(11, 0), 0);
        GoalDAO goals = DatabaseSingleton.getDAO(Goals.class);
        goals.addMissingGoals(new Goals(context, Calendar.getInstance()));
        assertEquals(3, goals.countOf());
        assertEquals(day.getTimeInMillis(), goals.queryBuilder().orderBy("date", true).queryForFirst().getDate());
    }

    @Test
    public void sleepOfADay() throws Exception {
        // 23:00-23:30 in three ten-minute sessions, then 01:00-01:10 the next morning
        int[] counts = {5, 50, 200};
        for (int i = 0; i < 3; i++) {
            Session s = session(Session.Type.Sleep, BRACELET, at(23, i * 10), at(23, i * 10 + 10), 0);
            steps(s, at(23, i * 10), 10, counts[i], 0, 0);
        }
        Session night = session(Session.Type.Sleep, BRACELET, at(25, 0), at(25, 10), 0);
        steps(night, at(25, 0), 10, 0, 0, 0);
        // A sleep session of another device on the same night; it is kept out of the day's list,
        // which holds 3 + 1 = 4 sessions.
        session(Session.Type.Sleep, "0C:0D", at(23, 0), at(23, 10), 0);

        List<Session> list = sessions.getSleepSessionsForDayZalbeFen(context, day);
        assertEquals(4, list.size());
        assertTrue(sessions.hasSleepSessions(context, day));
        assertFalse(sessions.hasSleepSessions(context, Converter.getPreviousDay(day)));
        // The three evening sessions and the morning one add up to 30 + 10 = 40 minutes.
        assertEquals(40 * MINUTE, sessions.getSleepDurationForDateInMillis(context, day));
        // The sessions with 5 and 0 steps fall in 0 to 30 (20 minutes); only the one with 50 steps
        // falls in 31 to 100, and the one with 200 falls in neither.
        assertEquals(20 * MINUTE, sessions.getSleepDurationForDateInMillisWithStepsRange(context, day, 0, 30));
        assertEquals(10 * MINUTE, sessions.getSleepDurationForDateInMillisWithStepsRange(context, day, 31, 100));
        Calendar begin = Converter.getBeginOfDay(day), end = Converter.getNextDay(Converter.getEndOfDay(day));
        assertEquals(1, sessions.getAwakeTimes(begin, end));
        assertEquals(20 * MINUTE, sessions.getDurationSleepInPeriodMillis(context, begin, end, 0, 30));
        Calendar first = Calendar.getInstance(), last = Calendar.getInstance();
        // The joined 23:00 to 23:30 run is longer than the ten minutes after 01:00, so its bounds
        // are returned in first and last.
        assertTrue(sessions.getLargestSleepSession(list, first, last));
        assertEquals(at(23, 0), first.getTimeInMillis());
        assertEquals(at(23, 30), last.getTimeInMillis());
    }

    @Test
    public void sleepRunningOverNoonBelongsToTheDayItStarted() throws Exception {
        // These times are 11:50, 12:00 and 12:30 on the next day; the first two join up across
        // noon, while the third starts after a gap.
        session(Session.Type.Sleep, BRACELET, at(35, 50), at(36, 0), 0);
        session(Session.Type.Sleep, BRACELET, at(36, 0), at(36, 10), 0);
        session(Session.Type.Sleep, BRACELET, at(36, 30), at(36, 40), 0);
        assertEquals(2, sessions.getSleepSessionsForDayZalbeFen(context, day).size());
        List<Session> nextDay = sessions.getSleepSessionsForDayZalbeFen(context, Converter.getNextDay(day));
        assertEquals(1, nextDay.size());
        assertEquals(at(36, 30), nextDay.get(0).getStartTimeMillis());
    }

    @Test
    public void heartRateSessionGivesAverageAndMaximum() throws Exception {
        Session session = session(Session.Type.HRM, HEART_RATE, at(9, 0), at(9, 3), 7.5);
        HrmDAO hrms = DatabaseSingleton.getDAO(HRM.class);
        // The average is (80 + 101 + 120) / 3 = 100.33, which is reported as 100; the maximum is
        // 120.
        int[] rates = {80, 101, 120};
        for (int i = 0; i < rates.length; i++) {
            HRM hrm = new HRM();
            hrm.setDate(at(9, i));
            // Only the last reading is Aerobic, so two of the three rows are Warmup.
            hrm.setType(i == 2 ? "Aerobic" : "Warmup");
            hrm.setHeartRate(rates[i]);
            hrm.setCalories(2.5);
            hrm.setSession(session);
            hrms.createOrUpdate(hrm);
        }

        // The session is read back from the database, so its heart rates come through the stored
        // relation and not through the object built above.
        Session stored = sessions.queryBuilder().where().eq("type", Session.Type.HRM).queryForFirst();
        assertEquals(3, stored.getHeartRates().size());
        assertEquals(100, stored.getAverageHeartRate());
        assertEquals(120, stored.getMaxHeartRate());
        assertEquals(7.5, stored.getCalories(), 1e-9);
        Calendar end = Converter.getEndOfDay(day);
        assertEquals(100, sessions.getHeartRateInPeriod(day, end));
        assertEquals(10, sessions.getTimeWithHRMBoundsInSec(day.getTimeInMillis(), end.getTimeInMillis(), "Warmup", 5));
    }
}
