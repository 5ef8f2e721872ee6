/*
 * Reads and aggregates stored sleep, step and heart-rate sessions through ORMLite. It combines
 * session rows with their child steps or hrm rows using raw SQL and query builders. Most period
 * methods turn two Calendars into millis, some through GncUtils.toCorrectMillis, then filter by
 * session type and often by a device id. That id comes from splitting a colon-separated UUID taken
 * from preferences or from GncUtils.pedometerUUID. Day progress scores steps, distance and
 * calories against the day's goals inside one transaction, and the year methods repeat the daily
 * work one day at a time. Sleep-day lookups use a noon-to-noon window: they drop a leading run
 * already counted for the previous day and follow continuous sessions past the next noon.
 */
package com.bribenia.gnc_fitness.database.DAO;

import android.content.Context;
import android.util.Log;

import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.zalbefen.bledevice.GncUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class SessionDAO extends BaseDaoImpl<Session, Integer> {
    /**
     * Fetched once in the constructor and read by DayActivityCallable to get the goals for a day.
     */
    private final GoalDAO goalDAO;

    public static final int STEPS_LIGHT_SLEEP = 100;
    public static final int STEPS_DEEP_SLEEP = 30;
    /**
     * One sleep slot is 600,000 ms, so a 24-hour noon-to-noon window holds 86,400,000 / 600,000 =
     * 144 slots. The sleep-day methods compare a window's session count against that figure.
     */
    static final int SLEEP_SESSION_LENGTH = 10 * 60 * 1000; //10 minutes

    public SessionDAO(ConnectionSource connectionSource, Class<Session> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
        // Building this DAO requires that DatabaseSingleton can already supply the Goals DAO. A
        // failure there escapes the constructor.
        goalDAO = DatabaseSingleton.getDAO(Goals.class);
    }

    /**
     * Returns the sum in metres of distanceInMeter over steps rows whose own start and end both
     * fall inside the period. Only rows joined to Steps-type sessions of the pedometer device id
     * are counted. The device id is computed from GncUtils.pedometerUUID, not from preferences.
     */
    public long getDistanceInPeriod(Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum) throws SQLException {
        Session.Type type = Session.Type.Steps;
        return queryRawValue("SELECT SUM(distanceInMeter) FROM steps INNER JOIN session ON steps.session_id = session.id"
                        + " WHERE steps.startTimeMillis >= ? AND steps.endTimeMillis <= ?"
                        + " AND session.type = ? AND session.deviceId = ?",
                String.valueOf(GncUtils.toCorrectMillis(begin_of_period_for_sum.getTimeInMillis())),
                String.valueOf(GncUtils.toCorrectMillis(end_of_period_for_sum.getTimeInMillis())),
                type.toString(),
                String.valueOf(GncUtils.getDeviceId(GncUtils.pedometerUUID.split(":"))));
    }

    /**
     * The callable's four reads (steps, distance, calories and goals) run in a single transaction
     * on this DAO's connection source. The result is the 0..100 day score built in call().
     */
    public int getDayActivity(final Context context, final Calendar begin_of_period_for_sum, final Calendar end_of_period_for_sum) throws SQLException {

        return TransactionManager.callInTransaction(this.getConnectionSource(), new DayActivityCallable(context, begin_of_period_for_sum, end_of_period_for_sum));

    }

    /**
     * A non-static inner class, so call() can reach the outer DAO's query methods and its cached
     * goalDAO.
     */
    class DayActivityCallable implements Callable<Integer> {
        Context context;
        Calendar startDate;
        Calendar endDate;

        public DayActivityCallable(Context context, Calendar startDate, Calendar endDate) {
            this.context = context;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        @Override
        public Integer call() throws Exception {
            // Steps and distance come from the joined steps/session SQL, and calories from the
            // Steps-type path of getCaloriesFromPeriod. All three use the same start and end
            // calendars.
            long steps = getStepsInPeriod(startDate, endDate);
            long distance = getDistanceInPeriod(startDate, endDate);
            double calories = getCaloriesFromPeriod(context, Session.Type.Steps, startDate, endDate);

            Goals todaysGoal = goalDAO.getGoalsForDay(context, startDate);
            // 100 * steps / goal is worked out in integer arithmetic before rounding, so the
            // fraction is dropped first. For example, 4,567 steps against a 10,000 goal gives
            // 456,700 / 10,000 = 45.
            int stepsProgress = Math.round(100 * steps / todaysGoal.getSteps());
            // Distance is in metres and is first divided by 1000 in integer arithmetic, which
            // implies a goal in kilometres. For example, 3,456 m with a 5 km goal gives 345,600 /
            // 1000 = 345, then 345 / 5.0 = 69.
            int distanceProgress = Math.round(100 * distance / 1000 / todaysGoal.getDistance());
            // Calories stay a double until rounding. For example, 250.4 kcal against a 2,000 goal
            // gives 12.52, which rounds to 13.
            int caloriesProgress = (int) Math.round(100 * calories / todaysGoal.getCalories());
            //do not add up percentage above 100
            stepsProgress = getValidPercent(stepsProgress);
            distanceProgress = getValidPercent(distanceProgress);
            caloriesProgress = getValidPercent(caloriesProgress);


            // Each part is clamped first, so no single metric can lift the day above 100. Integer
            // division truncates the mean: 100 + 69 + 13 = 182, and 182 / 3 = 60.
            int dayPercent = (stepsProgress + distanceProgress + caloriesProgress) / 3;

            return Math.round(dayPercent);

        }
    }

    /**
     * Walks one day at a time from begin while the day is still before end, calling getDayActivity
     * for each day, so each day runs in its own transaction. It averages only over days scoring
     * above zero. For scores 60, 0 and 90 the sum is 150 over 2 active days, giving 75.0. With no
     * active day the floating division 0.0 / 0 yields NaN.
     */
    public double getYearActivity(final Context context, final Calendar begin_of_period_for_sum, final Calendar end_of_period_for_sum) throws SQLException {
        // Works on a clone so the caller's begin calendar is not moved by the loop.
        Calendar iterator = (Calendar) begin_of_period_for_sum.clone();
        int sum = 0;
        int daysSum = 0;

        while (iterator.before(end_of_period_for_sum)) {
            int dayActivity = getDayActivity(context, iterator, Converter.getNextDay(iterator));

            if (dayActivity > 0)
                daysSum++;

            sum += dayActivity;
            // Calendar.add carries over month and year ends, so the loop crosses them correctly.
            iterator.add(Calendar.DAY_OF_MONTH,1);
        }

        iterator.getActualMaximum(Calendar.DAY_OF_MONTH);

        return (double)sum/daysSum;
    }

    /**
     * Uses the same day-by-day walk as getYearActivity, but over getCaloriesFromPeriod with the
     * given type. It returns the plain total of all daily values.
     */
    public double getYearCalories(final Context context, Session.Type type, final Calendar begin_of_period_for_sum, final Calendar end_of_period_for_sum) throws SQLException {
        Calendar iterator = (Calendar) begin_of_period_for_sum.clone();
        int daysSum = 0;
        double sum = 0.0;

        while (iterator.before(end_of_period_for_sum)) {
            double dayCalories = getCaloriesFromPeriod(context, type, iterator, Converter.getNextDay(iterator));

            if (dayCalories > 0) {
                daysSum++;
            }

            sum += dayCalories;
            iterator.add(Calendar.DAY_OF_MONTH,1);
        }

        iterator.getActualMaximum(Calendar.DAY_OF_MONTH);

        return sum;
    }

    /**
     * Clamps a percentage into 0..100. For example, 145 becomes 100, -3 becomes 0 and 57 is left
     * as it is.
     */
    private int getValidPercent(int percentage) {
        if (percentage < 0) {
            percentage = 0;
        } else if (percentage >= 100) {
            percentage = 100;
        }
        return percentage;
    }

    /**
     * Returns Sleep sessions of the bracelet device whose start lies between the calendar day's
     * begin and end, both ends included by BETWEEN. Unlike the ZalbeFen variants it uses midnight
     * bounds and does no trimming or extension. On SQLException it prints the trace and returns
     * null.
     */
    public List<Session> getSleepSessionsForDay(Context context, Calendar date) {
        String pedometerUUID = AccessPreferences.get(context, "bracelet.uuid", "");

        List<Session> sessions = null;
        try {
            sessions = queryBuilder()
                                        .where()
                                        .eq("deviceId", GncUtils.getDeviceId(pedometerUUID.split(":")))
                                            .and()
                                        .eq("type", Session.Type.Sleep)
                                            .and()
                            .between("startTimeMillis", Converter.getBeginOfDay(date).getTimeInMillis(),
                                                        Converter.getEndOfDay(date).getTimeInMillis())
                                        .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return sessions;
    }


    /**
     * Adds up end minus start over the noon-to-noon list. A null or empty list gives 0.
     */
    public long getSleepDurationForDateInMillis(Context context, Calendar date) {
        List<Session> sessionsForDay = getSleepSessionsForDayZalbeFen(context, date);

        long diffSum = 0;
        if (sessionsForDay != null && !sessionsForDay.isEmpty()) {
            for (Session s : sessionsForDay) {
                // Sums the raw length of each session. The list may include sessions carried into
                // the next day by getSleepSessionsForDayZalbeFen.
                diffSum += (s.getEndTimeMillis()-s.getStartTimeMillis());
            }
        }

        return diffSum;
    }

    /**
     * Adds up the lengths of the steps intervals inside the day's sleep sessions whose step count
     * is within range. When the minimum is 0 the lower test is >= 0; when it is positive the test
     * is strictly greater. The upper test is <=. For min 30 and max 100, counts of 30 are skipped
     * and 31 to 100 are counted. A negative minimum matches nothing.
     */
    public long getSleepDurationForDateInMillisWithStepsRange(Context context, Calendar date, int minStepsInclusive, int maxStepsExclusive) {
        List<Session> sessionsForDay = getSleepSessionsForDayZalbeFen(context, date);

        long diffSum = 0;
        if (sessionsForDay != null && !sessionsForDay.isEmpty()) {
            // This calendar is only used to format the start time in the log line for each counted
            // interval.
            Calendar debug = Calendar.getInstance();
            for (Session s : sessionsForDay) {
                for (Steps steps : s.getSteps()) {
                    if (minStepsInclusive == 0 && steps.getNumberOfSteps() >= minStepsInclusive || minStepsInclusive > 0 && steps.getNumberOfSteps() > minStepsInclusive) {
                        if (steps.getNumberOfSteps() <= maxStepsExclusive) {
                            debug.setTimeInMillis(steps.getStartTimeMillis());
                            Log.d("SessionDAO", String.format("Steps for %s -> %d", debug.getTime().toString(), steps.getNumberOfSteps()));
                            diffSum += (steps.getEndTimeMillis()-steps.getStartTimeMillis());
                        }
                    }
                }
            }
        }

        return diffSum;
    }

    /**
     * True only when the trimmed and extended noon-to-noon list has at least one session. Null
     * from an error counts as false.
     */
    public boolean hasSleepSessions(Context context, Calendar date) {
        List<Session> sessionsForDay = getSleepSessionsForDayZalbeFen(context, date);
        return sessionsForDay != null && !sessionsForDay.isEmpty();
    }

    //Finds the longest run of continuous sessions and writes its begin and end into the given calendars; returns false if there are no sessions
    public boolean getLargestSleepSession(List<Session> sleepSessions, Calendar beginOfLargestSession, Calendar endOfLargestSession) {
        // A null or empty list returns false and leaves both calendars unchanged.
        if (!(sleepSessions != null && !sleepSessions.isEmpty())) {
            return false;
        }

        // Groups sessions into runs, in list order, where each session starts exactly where the
        // previous one ended. The map sends the first session of each run to the last one.
        List<Session> runStarts = new ArrayList<>();
        HashMap<Session, Session> map = new HashMap<>();

        Session previous = sleepSessions.get(0);

        runStarts.add(previous);
        for (int i = 1; i < sleepSessions.size(); i++) {
            Session current = sleepSessions.get(i);
            // Any gap or overlap closes the current run, mapping its start to the previous
            // session, and opens a new run at the current session.
            if (current.getStartTimeMillis() != previous.getEndTimeMillis()) {
                map.put(runStarts.get(runStarts.size() - 1), previous);
                runStarts.add(current);
            }
            previous = current;
        }

        // Closes the final run, which the loop never closes itself. For 22:00-22:10, 22:10-22:20
        // and 23:00-23:10 the runs are 22:00 to 22:20 and 23:00 to 23:10.
        map.put(runStarts.get(runStarts.size()-1), previous);

        long maxSessionTimeMillis = 0;
        Session longestRunStart = null;

        Calendar debugCal = Calendar.getInstance();
        Calendar debugCal2 = Calendar.getInstance();
        // HashMap iteration order is unspecified. When two runs have equal length, whichever comes
        // first in that order is kept.
        for (Session s : map.keySet()) {
            Session runEnd = map.get(s);
            debugCal.setTimeInMillis(s.getStartTimeMillis());
            debugCal2.setTimeInMillis(runEnd.getEndTimeMillis());

            Log.d("", String.format("Sleep session: (%s - %s)", debugCal.getTime().toString(), debugCal2.getTime().toString()));

            // A run's length is measured from its first start to its last end. In the example
            // above, the 20-minute run from 22:00 to 22:20 wins over the 10-minute one.
            long diff = runEnd.getEndTimeMillis() - s.getStartTimeMillis();
            // A strict comparison means a run of zero length is never chosen. If every run has
            // zero or negative length, longestRunStart stays null.
            if (diff > maxSessionTimeMillis) {
                longestRunStart = s;
                maxSessionTimeMillis = diff;
            }
        }

        // Writes the winning run's bounds into the caller's calendars, which act as output
        // parameters.
        beginOfLargestSession.setTimeInMillis(longestRunStart.getStartTimeMillis());
        endOfLargestSession.setTimeInMillis(map.get(longestRunStart).getEndTimeMillis());

        return true;
    }

    /**
     * This method returns a list of continuous sequential sleep sessions, starting from 12 o'clock of the specified day till 12 o'clock of the next day,
     * extended by the following sessions that continue past that time
     * @param context The app context
     * @param date Date for which the sleep session should be retrieved
     * @return The sleep sessions for the specified date, or null if none remain or on a database error
     */
    public List<Session> getSleepSessionsForDayZalbeFen(Context context, Calendar date) {
        // The device id comes from the colon-separated bracelet UUID stored in preferences.
        String pedometerUUID = AccessPreferences.get(context, "bracelet.uuid", "");

        List<Session> sessions = null;
        try {
            int deviceId = GncUtils.getDeviceId(pedometerUUID.split(":"));
            // The window runs from noon of the given day to noon of the next day. Starting from
            // begin-of-day and then setting HOUR_OF_DAY to 12 gives exactly 12:00 with no minutes
            // left over.
            Calendar startDate = Converter.getBeginOfDay(date);
            Calendar endDate = Converter.getBeginOfDay(Converter.getNextDay(date));

            startDate.set(Calendar.HOUR_OF_DAY, 12);
            endDate.set(Calendar.HOUR_OF_DAY, 12);

            // The number of 10-minute slots in the window, usually 144. It differs on days whose
            // length is not 24 hours.
            long maxSessionsPerDateRange = (endDate.getTimeInMillis() - startDate.getTimeInMillis())/SLEEP_SESSION_LENGTH;
            boolean isFirstDefaultForDay = false;
            boolean isLastDefaultForDay = false;


            // A Sleep session ending exactly at this window's opening noon means the previous
            // day's window had a run reaching that noon. Any sessions continuing from it were
            // already appended to the previous day.
            long previousDaySimilarSession = queryRawValue("SELECT COUNT(*) " +
                    "FROM session " +
                    "WHERE endTimeMillis = ? " +
                    "AND deviceId = ? " +
                    "AND type = ?" ,
                    String.valueOf(startDate.getTimeInMillis()),
                    Integer.valueOf(deviceId).toString(),
                    Session.Type.Sleep.toString());

            if (previousDaySimilarSession > 0) {
                isFirstDefaultForDay = true;
            }

            // A Sleep session starting exactly at the closing noon means the night carries on into
            // the next window. This flag allows the extension loop below to run.
            long nextDaySimilarSession = queryRawValue("SELECT COUNT(*) " +
                            "FROM session " +
                            "WHERE startTimeMillis = ? " +
                            "AND deviceId = ? " +
                            "AND type = ?" ,
                    String.valueOf(endDate.getTimeInMillis()),
                    Integer.valueOf(deviceId).toString(),
                    Session.Type.Sleep.toString());

            if (nextDaySimilarSession > 0) {
                isLastDefaultForDay = true;
            }


            // The end bound is reduced by 1 ms, so a session starting at the closing noon belongs
            // to the next window, not this one.
            sessions = queryBuilder()
                    .where()
                    .eq("deviceId", deviceId)
                    .and()
                    .eq("type", Session.Type.Sleep)
                    .and()
                    .between("startTimeMillis", startDate.getTimeInMillis(),
                            endDate.getTimeInMillis() - 1) //subtract 1 to exclude sessions starting exactly at endDate
                    .query();

            // A window filled in every slot that continues a run from the previous day is treated
            // as wholly carried into that day, so null is returned. For example, 144 sessions with
            // isFirstDefaultForDay set gives null.
            if (sessions.size() == maxSessionsPerDateRange && isFirstDefaultForDay) {
                sessions = null;
            } else {
                // The trimming and extension below take list index 0 as the earliest session and
                // the last index as the latest.
                if (!sessions.isEmpty()) {
                    //check that the last session of previous day is the same session as the first session of this day
                    //If so, the steps from that previous day last sleep session is already used in the get method, and we can exclude it from the results
                    if (sessions.get(0).getStartTimeMillis() == startDate.getTimeInMillis() && isFirstDefaultForDay) {
                        List<Session> itemsToRemove = new ArrayList<>();
                        // Collects sessions from index 0 while each next one starts where the
                        // current one ends. It stops after adding the last session of that leading
                        // run. For 12:00-12:10, 12:10-12:20 and 13:00-13:10 it removes the first
                        // two and keeps 13:00-13:10.
                        for (int i = 0; i < sessions.size(); i++) {
                            Session sessionForSame;
                            if (i < sessions.size() - 1) {
                                Session nextSession = sessions.get(i + 1);
                                sessionForSame = sessions.get(i);
                                itemsToRemove.add(sessionForSame);
                                if (nextSession.getStartTimeMillis() != sessionForSame.getEndTimeMillis()) {
                                    break;
                                }
                            } else {
                                sessionForSame = sessions.get(i);
                                itemsToRemove.add(sessionForSame);
                            }
                        }
                        sessions.removeAll(itemsToRemove);
                        // When the whole window was the carried run, null is returned rather than
                        // an empty list, the same as for a full window.
                        if (sessions.isEmpty()) {
                            sessions = null;
                        }
                    }

                    //if the last session ends at 12 o'clock of the next day -> continue to append sessions of the next day as long as the NEXT session start time is equal to THIS session end time
                    if (sessions != null && !sessions.isEmpty()) {
                        // Extends only when the last kept session ends exactly at the closing noon
                        // and a session is known to start there.
                        if (sessions.get(sessions.size()-1).getEndTimeMillis() == endDate.getTimeInMillis() && isLastDefaultForDay) {
                            long findStartTime = endDate.getTimeInMillis();
                            List<Session> candidates = null;
                            // Each pass fetches Sleep sessions starting at findStartTime, appends
                            // them, and moves findStartTime to the end of the last one fetched.
                            // The loop ends when a pass finds nothing. For example, 12:00-12:10
                            // then 12:10-12:20 are appended, and a query at 12:20 returns nothing.
                            do {
                                candidates = queryBuilder()
                                        .where()
                                            .eq("deviceId", deviceId)
                                            .and()
                                            .eq("type", Session.Type.Sleep)
                                            .and()
                                            .eq("startTimeMillis", Long.valueOf(findStartTime).toString())
                                        .query();
                                if (candidates != null && !candidates.isEmpty()) {
                                    sessions.addAll(candidates);
                                    findStartTime = candidates.get(candidates.size()-1).getEndTimeMillis();
                                }
                            } while (candidates != null && !candidates.isEmpty());
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // Any database error discards partial results and returns null, just as for an empty
            // or fully carried window.
            e.printStackTrace();
            sessions = null;
        }

        return sessions;
    }


    /**
     * Integer division floors partial slots. For example, 25 minutes gives 1,500,000 / 600,000 =
     * 2.
     */
    public long getMaxSleepSessionsForPeriod(Calendar startDate, Calendar endDate) {
        return (endDate.getTimeInMillis() - startDate.getTimeInMillis()) / SLEEP_SESSION_LENGTH;
    }

    /**
     * Counts sessions of the type, for the bracelet device, lying wholly between the two calendars
     * inclusive. A database error prints the trace and returns 0, which looks the same as no
     * sessions.
     */
    public long getSessionsForPeriodByType(Context context, Calendar selectedDate, Calendar nextDay, Session.Type type) {
        String pedometerUUID = AccessPreferences.get(context, "bracelet.uuid", "");
        int deviceId = GncUtils.getDeviceId(pedometerUUID.split(":"));

        long countSessionType = 0;
        try {
            countSessionType = queryRawValue("SELECT COUNT(*) " +
                    "FROM session " +
                    "WHERE startTimeMillis >= ? " +
                    "AND endTimeMillis <= ? " +
                    "AND deviceId = ? " +
                    "AND type = ?",
                    String.valueOf(selectedDate.getTimeInMillis()),
                    String.valueOf(nextDay.getTimeInMillis()),
                    Integer.valueOf(deviceId).toString(),
                    type.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return countSessionType;
    }

    /**
     * Same trimming and extension as getSleepSessionsForDayZalbeFen, but the window starts at noon
     * of the day before selectedDate and ends at noon of nextDay's date. For a selectedDate of day
     * D and a nextDay of D+1 it covers D-1 12:00 to D+1 12:00: 48 hours, or 288 slots.
     */
    public List<Session> getSleepSessionsForPeriodZalbeFen(Context context, Calendar selectedDate, Calendar nextDay) {
        String pedometerUUID = AccessPreferences.get(context, "bracelet.uuid", "");

        List<Session> sessions = null;
        try {
            int deviceId = GncUtils.getDeviceId(pedometerUUID.split(":"));
            Calendar startDate = Converter.getBeginOfDay(Converter.getPreviousDay(selectedDate));
            Calendar endDate = Converter.getBeginOfDay(nextDay);

            startDate.set(Calendar.HOUR_OF_DAY, 12);
            endDate.set(Calendar.HOUR_OF_DAY, 12);

            // The same slot count as in the single-day method, here computed through
            // getMaxSleepSessionsForPeriod for the longer window.
            long maxSessionsPerDateRange = getMaxSleepSessionsForPeriod(startDate, endDate);
            boolean isFirstDefaultForDay = false;
            boolean isLastDefaultForDay = false;


            long previousDaySimilarSession = queryRawValue("SELECT COUNT(*) " +
                            "FROM session " +
                            "WHERE endTimeMillis = ? " +
                            "AND deviceId = ? " +
                            "AND type = ?" ,
                    String.valueOf(startDate.getTimeInMillis()),
                    Integer.valueOf(deviceId).toString(),
                    Session.Type.Sleep.toString());

            if (previousDaySimilarSession > 0) {
                isFirstDefaultForDay = true;
            }

            long nextDaySimilarSession = queryRawValue("SELECT COUNT(*) " +
                            "FROM session " +
                            "WHERE startTimeMillis = ? " +
                            "AND deviceId = ? " +
                            "AND type = ?" ,
                    String.valueOf(endDate.getTimeInMillis()),
                    Integer.valueOf(deviceId).toString(),
                    Session.Type.Sleep.toString());

            if (nextDaySimilarSession > 0) {
                isLastDefaultForDay = true;
            }


            sessions = queryBuilder()
                    .where()
                    .eq("deviceId", deviceId)
                    .and()
                    .eq("type", Session.Type.Sleep)
                    .and()
                    .between("startTimeMillis", startDate.getTimeInMillis(),
                            endDate.getTimeInMillis() - 1)
                    .query();

            // A window filled in every slot that continues from the earlier window yields null.
            if (sessions.size() == maxSessionsPerDateRange && isFirstDefaultForDay) {
                sessions = null;
            } else {
                List<Session> itemsToRemove = new ArrayList<>();
                if (!sessions.isEmpty()) {
                    //check that the last session of previous day is the same session as the first session of this day
                    if (sessions.get(0).getStartTimeMillis() == startDate.getTimeInMillis() && isFirstDefaultForDay) {
                        // Adds each session first, then stops at the first gap. The leading
                        // continuous run is therefore removed, including its last member, exactly
                        // as in the single-day method.
                        for (int i = 0; i < sessions.size(); i++) {
                            Session sessionForSame;
                            sessionForSame = sessions.get(i);
                            itemsToRemove.add(sessionForSame);
                            if (i < sessions.size() - 1) {
                                Session nextSession = sessions.get(i + 1);
                                if (nextSession.getStartTimeMillis() != sessionForSame.getEndTimeMillis()) {
                                    break;
                                }
                            }
                        }
                        sessions.removeAll(itemsToRemove);
                        if (sessions.isEmpty()) {
                            sessions = null;
                        }
                    }

                    if (sessions != null && !sessions.isEmpty()) {
                        if (sessions.get(sessions.size()-1).getEndTimeMillis() == endDate.getTimeInMillis() && isLastDefaultForDay) {
                            // Appends the sessions that chain on from the closing noon, one start
                            // time at a time, until a lookup comes back empty.
                            long findStartTime = endDate.getTimeInMillis();
                            List<Session> candidates = null;
                            do {
                                candidates = queryBuilder()
                                        .where()
                                        .eq("deviceId", deviceId)
                                        .and()
                                        .eq("type", Session.Type.Sleep)
                                        .and()
                                        .eq("startTimeMillis", Long.valueOf(findStartTime).toString())
                                        .query();
                                if (candidates != null && !candidates.isEmpty()) {
                                    sessions.addAll(candidates);
                                    findStartTime = candidates.get(candidates.size()-1).getEndTimeMillis();
                                }
                            } while (candidates != null && !candidates.isEmpty());
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // Errors return null, not the partial list.
            e.printStackTrace();
            sessions = null;
        }

        return sessions;
    }

    /**
     * Steps and Sleep share one path that reads steps rows and aggregates by the supported device
     * set. HRM sums session calories for the heart-rate device. Any other type returns 0.0.
     */
    public double getCaloriesFromPeriod(Context context, Session.Type activitySessionType, Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum) throws SQLException {

        switch (activitySessionType) {
            case Steps:
            case Sleep:
                AccessPreferences.get(context, "bracelet.uuid", "").split(":");

                // Reads steps rows through the Steps DAO, so this path does not use the session
                // table.
                StepsDAO stepsDAO = DatabaseSingleton.getDAO(Steps.class);

                QueryBuilder<Steps, Integer> queryBuilder = stepsDAO.queryBuilder();
                // Filters on start time only, from the begin up to (not at) the end, across all
                // devices and session types.
                List<Steps> stepsList = queryBuilder.where().ge("startTimeMillis", String.valueOf(begin_of_period_for_sum.getTimeInMillis()))
                        .and().lt("startTimeMillis", String.valueOf(end_of_period_for_sum.getTimeInMillis())).query();

                // No steps rows in range returns 0 before any device-specific logic.
                if (stepsList.isEmpty()) return 0;
                Comparator<Steps> comparator = new Comparator<Steps>() {
                    @Override
                    public int compare(final Steps c1, final Steps c2) {
                        // Sorts by ascending start time, so index 0 is the earliest record and the
                        // last index is the latest. Casting the difference to int can wrap when
                        // starts are more than about 24.8 days apart.
                        return (int) (c1.getStartTimeMillis() - c2.getStartTimeMillis());
                    }
                };

                Collections.sort(stepsList, comparator);
                // The supported device set decides whether calories are added up per interval,
                // taken as a difference of two readings, or read from sessions.
                GncUtils.DeviceSet deviceSet = GncUtils.getSupportedDeviceSet(context);
                switch (deviceSet) {
                    case ZalbeFen:
                        double caloriesSum = 0;

                        // ZalbeFen stores calories per interval, so the period total is their sum.
                        for (Steps steps : stepsList) {
                            caloriesSum += steps.getCalories();
                        }

                        return caloriesSum;
                    case Gnc:
                        // For Gnc, calories appear to be a running counter, so the total is a
                        // difference of two readings. The element at the last index has the
                        // latest start because of the ascending sort.
                        Steps lastStepsForPeriod = stepsList.get(stepsList.size() - 1);
                        // firstStepsForPeriod starts as the earliest record and is kept if no
                        // record has positive calories.
                        Steps firstStepsForPeriod = stepsList.get(0);

                        // Scanning from index 0, the earliest record, this picks the first entry
                        // with positive calories.
                        for (Steps steps : stepsList) {
                            if (steps.getCalories() > 0) {
                                firstStepsForPeriod = steps;
                                break;
                            }
                        }

                        // The subtraction only happens when "last" starts after "first"; otherwise
                        // 0 is returned.
                        if (lastStepsForPeriod.getStartTimeMillis() > firstStepsForPeriod.getStartTimeMillis()) {
                            return lastStepsForPeriod.getCalories() - firstStepsForPeriod.getCalories();
                        }

                        return 0.0f;
                    // Any other device set sums the calories column of sessions of this type
                    // belonging to the heart-rate device that lie fully inside the period.
                    default:
                        String heartRateUUID = AccessPreferences.get(context, "device.heart_rate.uuid", "");
                        return queryRawValue("SELECT SUM(calories) FROM session"
                                        + " WHERE startTimeMillis >= ? AND endTimeMillis <= ?"
                                        + " AND deviceId = ? AND type = ?",
                                String.valueOf(GncUtils.toCorrectMillis(begin_of_period_for_sum.getTimeInMillis())),
                                String.valueOf(GncUtils.toCorrectMillis(end_of_period_for_sum.getTimeInMillis())),
                                String.valueOf(GncUtils.getDeviceId(heartRateUUID.split(":"))),
                                activitySessionType.toString());
                }
            // Not reached by fall-through, because every branch of the inner switch returns. HRM
            // sessions are summed the same way for the heart-rate device.
            case HRM:
                String heartRateUUID = AccessPreferences.get(context, "device.heart_rate.uuid", "");
                return queryRawValue("SELECT SUM(calories) FROM session"
                                + " WHERE startTimeMillis >= ? AND endTimeMillis <= ?"
                                + " AND deviceId = ? AND type = ?",
                        String.valueOf(GncUtils.toCorrectMillis(begin_of_period_for_sum.getTimeInMillis())),
                        String.valueOf(GncUtils.toCorrectMillis(end_of_period_for_sum.getTimeInMillis())),
                        String.valueOf(GncUtils.getDeviceId(heartRateUUID.split(":"))),
                        activitySessionType.toString());
        }

        // Reached only for a session type not handled by the switch.
        return 0.0;
    }

    /**
     * Total numberOfSteps over steps rows inside the period that belong to Steps sessions of the
     * pedometer device, under the same join and bounds as getDistanceInPeriod.
     */
    public long getStepsInPeriod(Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum) throws SQLException {
        Session.Type type = Session.Type.Steps;
        return queryRawValue("SELECT SUM(numberOfSteps) FROM steps INNER JOIN session ON steps.session_id = session.id"
                        + " WHERE steps.startTimeMillis >= ? AND steps.endTimeMillis <= ?"
                        + " AND session.type = ? AND session.deviceId = ?",
                String.valueOf(GncUtils.toCorrectMillis(begin_of_period_for_sum.getTimeInMillis())),
                String.valueOf(GncUtils.toCorrectMillis(end_of_period_for_sum.getTimeInMillis())),
                type.toString(),
                String.valueOf(GncUtils.getDeviceId(GncUtils.pedometerUUID.split(":"))));
    }

    /**
     * The total time in milliseconds covered by steps intervals of the pedometer's Steps sessions.
     * Each interval counts only if it lies fully in the period.
     */
    public long getTimeTakenInPeriod(Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum) throws SQLException {
        Session.Type type =  Session.Type.Steps;
        return queryRawValue("SELECT SUM(steps.endTimeMillis-steps.startTimeMillis) FROM steps INNER JOIN session ON steps.session_id = session.id"
                        + " WHERE steps.startTimeMillis >= ? AND steps.endTimeMillis <= ?"
                        + " AND session.type = ? AND session.deviceId = ?",
                String.valueOf(GncUtils.toCorrectMillis(begin_of_period_for_sum.getTimeInMillis())),
                String.valueOf(GncUtils.toCorrectMillis(end_of_period_for_sum.getTimeInMillis())),
                type.toString(),
                String.valueOf(GncUtils.getDeviceId(GncUtils.pedometerUUID.split(":"))));
    }

    /**
     * Sums numberOfSteps for steps rows of Sleep sessions inside the period across every device,
     * because there is no deviceId condition.
     */
    public long getSleepStepsInPeriod(Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum) throws SQLException {
        Session.Type type = Session.Type.Sleep;
        return queryRawValue("SELECT SUM(numberOfSteps) FROM steps INNER JOIN session ON steps.session_id = session.id"
                        + " WHERE steps.startTimeMillis >= ? AND steps.endTimeMillis <= ?"
                        + " AND type = ?",
                String.valueOf(GncUtils.toCorrectMillis(begin_of_period_for_sum.getTimeInMillis())),
                String.valueOf(GncUtils.toCorrectMillis(end_of_period_for_sum.getTimeInMillis())),
                type.toString());
    }


    /**
     * The period bounds are bound as raw millis without toCorrectMillis. Neither query filters by
     * device.
     */
    public long getDurationSleepInPeriodMillis(Context context, Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum) throws SQLException {
        Session.Type type = Session.Type.Sleep;
        GncUtils.DeviceSet deviceSet = GncUtils.getSupportedDeviceSet(context);

        String query;
        long durationSleepInPeriod;
        // The ZalbeFen query joins steps and keeps only intervals below STEPS_DEEP_SLEEP steps. A
        // session's full length is added once per matching steps row.
        if (deviceSet == GncUtils.DeviceSet.ZalbeFen) {
            query = "SELECT SUM(session.endTimeMillis - session.startTimeMillis) " +
                        "FROM session " +
                        "INNER JOIN steps ON session.id = steps.session_id " +
                        "WHERE session.startTimeMillis >= ? AND session.endTimeMillis <= ? " +
                            "AND (session.endTimeMillis - session.startTimeMillis) >=0 " +
                            "AND session.type = ? " +
                            "AND steps.numberOfSteps < " + String.valueOf(STEPS_DEEP_SLEEP);
            durationSleepInPeriod = queryRawValue(query,
                                        String.valueOf(begin_of_period_for_sum.getTimeInMillis()),
                                        String.valueOf(end_of_period_for_sum.getTimeInMillis()),
                                        type.toString());
        } else {
            // For other device sets, adds up the length of each Sleep session with non-negative
            // length that lies wholly inside the period.
            query = "SELECT SUM(endTimeMillis - startTimeMillis)" +
                                " FROM session" +
                                " WHERE startTimeMillis >= ? AND endTimeMillis <= ?" +
                                " AND (endTimeMillis - startTimeMillis) >=0" +
                                " AND type = ?";
            durationSleepInPeriod = queryRawValue(query,
                                        String.valueOf(begin_of_period_for_sum.getTimeInMillis()),
                                        String.valueOf(end_of_period_for_sum.getTimeInMillis()),
                                        type.toString());
        }


        return durationSleepInPeriod;
    }

    /**
     * Counts the breaks between consecutive sleep steps intervals, in the order
     * getSleepStepsForPeriod returns them. Fewer than two intervals gives 0, and a database error
     * also gives 0.
     */
    public int getAwakeTimes(Calendar startTime, Calendar endTime) {
            try {
                StepsDAO stepsDAO = DatabaseSingleton.getDAO(Steps.class);

                List<Steps> sleepSteps = stepsDAO.getSleepStepsForPeriod(startTime, endTime);
                int awakeTimes = 0;

                if (sleepSteps.size() < 2) {
                    return 0;
                } else {
                    Steps previous = sleepSteps.get(0);
                    for (int i = 1; i < sleepSteps.size(); i++) {
                        Steps current = sleepSteps.get(i);
                        // Any mismatch between one end and the next start counts as one awakening.
                        // For 01:00-01:10, 01:10-01:20 and 02:00-02:10 the result is 1.
                        if (previous.getEndTimeMillis() != current.getStartTimeMillis()) {
                            awakeTimes++;
                        }
                        previous = current;
                    }

                    return awakeTimes;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return 0;
    }

    /**
     * Adds up the lengths of Sleep sessions of the bracelet device that have a steps row with a
     * count in [begin, end). Because of the join, a session is counted once per matching steps
     * row. For example, a 10-minute session with three rows in range adds 30 minutes.
     */
    public long getDurationSleepInPeriodMillis(Context context, Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum, Integer beginStepValueRange, Integer endStepValueRange) throws SQLException {
        String pedometerUUID = AccessPreferences.get(context, "bracelet.uuid", "");
        Integer deviceId = GncUtils.getDeviceId(pedometerUUID.split(":"));
        Session.Type type = Session.Type.Sleep;

        long durationSleepInPeriod = queryRawValue("SELECT SUM(session.endTimeMillis - session.startTimeMillis)" +
                " FROM session" +
                " INNER JOIN steps ON session.id = steps.session_id" +
                " WHERE session.startTimeMillis >= ? AND session.endTimeMillis <= ?" +
                " AND (session.endTimeMillis - session.startTimeMillis) >= 0" +
                " AND steps.numberOfSteps >= ?" +
                " AND steps.numberOfSteps <  ?" +
                " AND session.type = ?" +
                " AND session.deviceId = ?",
                String.valueOf(begin_of_period_for_sum.getTimeInMillis()),
                String.valueOf(end_of_period_for_sum.getTimeInMillis()),
                beginStepValueRange.toString(),
                endStepValueRange.toString(),
                type.toString(),
                deviceId.toString());

        return durationSleepInPeriod;
    }

    //min of session.startTimeMillis
    public long getSleepStartInPeriodMillis(Context context, Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum) throws SQLException {
        String pedometerUUID = AccessPreferences.get(context, "bracelet.uuid", "");
        Integer deviceId = GncUtils.getDeviceId(pedometerUUID.split(":"));
        Session.Type type = Session.Type.Sleep;

        // The inner join keeps only sessions that have at least one steps row. The result is the
        // earliest such start among the bracelet's Sleep sessions of non-negative length inside
        // the period.
        long minSleepStartInPeriodMillis = queryRawValue("SELECT MIN(session.startTimeMillis) " +
                                                        "FROM session " +
                                                        "INNER JOIN steps ON session.id = steps.session_id " +
                                                        "WHERE session.startTimeMillis >= ? AND session.endTimeMillis <= ? " +
                                                        "AND (session.endTimeMillis - session.startTimeMillis) >= 0 " +
                                                        "AND session.type = ? " +
                                                        "AND session.deviceId = ?",

                                                        String.valueOf(begin_of_period_for_sum.getTimeInMillis()),
                                                        String.valueOf(end_of_period_for_sum.getTimeInMillis()),
                                                        type.toString(),
                                                        deviceId.toString());
        return minSleepStartInPeriodMillis;
    }

    public long getSleepEndInPeriodMillis(Context context, Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum) throws SQLException {
        String pedometerUUID = AccessPreferences.get(context, "bracelet.uuid", "");
        Integer deviceId = GncUtils.getDeviceId(pedometerUUID.split(":"));
        Session.Type type = Session.Type.Sleep;

        // Mirrors getSleepStartInPeriodMillis with MAX of end time. Together the two give the
        // outer bounds of the night's recorded sleep.
        long maxSleepEndInPeriodMillis = queryRawValue("SELECT MAX(session.endTimeMillis) " +
                "FROM session " +
                "INNER JOIN steps ON session.id = steps.session_id " +
                "WHERE session.startTimeMillis >= ? AND session.endTimeMillis <= ? " +
                "AND (session.endTimeMillis - session.startTimeMillis) >= 0 " +
                "AND session.type = ? " +
                "AND session.deviceId = ?",

                String.valueOf(begin_of_period_for_sum.getTimeInMillis()),
                String.valueOf(end_of_period_for_sum.getTimeInMillis()),
                type.toString(),
                deviceId.toString());
        return maxSleepEndInPeriodMillis;
    }

    public long getAverageSumPercent(Context context, Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum) throws SQLException {
        // The goals come from the day of begin only, even when the period spans several days.
        GoalDAO goalDAO = DatabaseSingleton.getDAO(Goals.class);
        Goals dayGoal = goalDAO.getGoalsForDay(context, begin_of_period_for_sum);
        Integer maxCalories = dayGoal.getCalories();
        // The distance goal is scaled by 1000 so it can be compared with distanceInMeter. For
        // example, a goal of 5 gives 5000.
        Float maxDistance = dayGoal.getDistance() * 1000;
        Integer maxSteps = dayGoal.getSteps();

        Session.Type type = Session.Type.Steps;

        // Each of the three inner selects reduces to one row holding the mean per-interval value
        // for a metric as a percentage of the goal. The outer AVG takes the mean of those rows.
        // For example, 500 average steps against a 10,000 goal gives 5 for that row. The
        // parameters are bound in order: goal, begin, end and type for each of the three selects.
        return queryRawValue("SELECT AVG(value) FROM (" +
                "SELECT steps.endTimeMillis, steps.startTimeMillis, AVG(steps.calories)/?*100 as value " +
                    "FROM Steps " +
                "INNER JOIN session ON steps.session_id = session.id " +
                "WHERE steps.startTimeMillis >= ? " +
                "AND steps.endTimeMillis <= ? " +
                "AND type = ? " +
                "UNION SELECT steps.endTimeMillis, steps.startTimeMillis, AVG(steps.distanceInMeter)/?*100 as value" +
                    " FROM Steps " +
                "INNER JOIN session ON steps.session_id = session.id " +
                "WHERE steps.startTimeMillis >= ? " +
                "AND steps.endTimeMillis <= ? " +
                "AND type = ? " +
                "UNION SELECT steps.endTimeMillis, steps.startTimeMillis, AVG(steps.numberOfSteps)/?*100 as value" +
                    " FROM Steps " +
                "INNER JOIN session ON steps.session_id = session.id " +
                "WHERE steps.startTimeMillis >= ? " +
                "AND steps.endTimeMillis <= ? " +
                "AND type = ? ) AS activities",


                String.valueOf(maxCalories),
                String.valueOf(begin_of_period_for_sum.getTimeInMillis()),
                String.valueOf(end_of_period_for_sum.getTimeInMillis()),
                type.toString(),
                String.valueOf(maxDistance),
                String.valueOf(begin_of_period_for_sum.getTimeInMillis()),
                String.valueOf(end_of_period_for_sum.getTimeInMillis()),
                type.toString(),
                String.valueOf(maxSteps),
                String.valueOf(begin_of_period_for_sum.getTimeInMillis()),
                String.valueOf(end_of_period_for_sum.getTimeInMillis()),
                type.toString());
    }

    /**
     * Mean heartRate of hrm rows whose HRM session lies fully inside the period, across all
     * devices.
     */
    public long getHeartRateInPeriod(Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum) throws SQLException {
        Session.Type type = Session.Type.HRM;
        return queryRawValue("SELECT AVG(heartRate) FROM hrm INNER JOIN session ON hrm.session_id = session.id"
                        + " WHERE session.startTimeMillis >= ? AND session.endTimeMillis <= ?"
                        + " AND session.type = ?",
                String.valueOf(GncUtils.toCorrectMillis(begin_of_period_for_sum.getTimeInMillis())),
                String.valueOf(GncUtils.toCorrectMillis(end_of_period_for_sum.getTimeInMillis())),
                type.toString());

    }

    /**
     * Counts hrm rows of the given hrm type inside HRM sessions in the period and scales by the
     * sampling step. For example, 42 rows at 5 s gives 210 s.
     */
    public long getTimeWithHRMBoundsInSec(long begin_of_period_for_sum, long end_of_period_for_sum, String type, int time_step_in_sec) throws SQLException {
        return time_step_in_sec * queryRawValue("SELECT COUNT(*) FROM hrm INNER JOIN session ON hrm.session_id = session.id"
                        + " WHERE session.startTimeMillis >= ? AND session.endTimeMillis <= ?"
                        + " AND session.type = ? AND hrm.type = ? ",
                String.valueOf(GncUtils.toCorrectMillis(begin_of_period_for_sum)),
                String.valueOf(GncUtils.toCorrectMillis(end_of_period_for_sum)),
                Session.Type.HRM.toString(),
                type.toString());
    }

    /**
     * True when any session of any type or device ends at or before the given time.
     */
    public boolean thereIsSessionBefore(Calendar end_of_period) throws SQLException {
        return queryRawValue("SELECT COUNT(*) FROM session WHERE session.endTimeMillis <= ? ",
                String.valueOf(GncUtils.toCorrectMillis(end_of_period.getTimeInMillis()))) >= 1;
    }

    /**
     * True when any session of any type or device starts at or after the given time.
     */
    public boolean thereIsSessionAfter(Calendar start_of_period) throws SQLException {
        return queryRawValue("SELECT COUNT(*) FROM session WHERE session.startTimeMillis >= ? ",
                String.valueOf(GncUtils.toCorrectMillis(start_of_period.getTimeInMillis()))) >= 1;
    }

    /**
     * True when at least one session of any type or device lies wholly between the two times.
     */
    public boolean thereIsSessionBetweenDate(Calendar start_of_period, Calendar end_of_period) throws SQLException {
        return queryRawValue("SELECT COUNT(*) FROM session WHERE session.startTimeMillis >= ? AND session.endTimeMillis <= ? ",
                String.valueOf(GncUtils.toCorrectMillis(start_of_period.getTimeInMillis())),
                String.valueOf(GncUtils.toCorrectMillis(end_of_period.getTimeInMillis()))) >= 1;
    }

    /**
     * Removes the sessions with the given start time and device id, if any.
     * Errors are ignored.
     * @param startTime   sessions start time
     * @param deviceId    sessions device id
     * @throws SQLException
     */
    public void deleteSameSessionsIfExists(long startTime, Integer deviceId) throws SQLException {
        try {
            DeleteBuilder<Session, Integer> deleteBuilder = deleteBuilder();

            // Both startTimeMillis and deviceId must match. startTime is compared as passed,
            // without toCorrectMillis.
            deleteBuilder.
                    where()
                    .eq("startTimeMillis", startTime)
                    .and()
                    .eq("deviceId", deviceId);

            deleteBuilder.delete();
        } catch (Exception e) {

        }
    }

    public long getFirstSessionTime() {
        try {
            // Orders by start time ascending and takes the first row, giving the earliest session
            // of any type or device. An empty table or a database error returns 0.
            Session session = queryBuilder().orderBy("startTimeMillis", true).queryForFirst();

            if (session != null) {
                return session.getStartTimeMillis();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }
}
