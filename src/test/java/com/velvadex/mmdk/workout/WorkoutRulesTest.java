package com.velvadex.mmdk.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.data.DataState;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.FormatDay;
import com.velvadex.mmdk.error.MmdkExceptionDataExpired;
import com.velvadex.mmdk.error.MmdkExceptionDataMissing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The rules the workout jobs rest on: the server's units, days and times, METs by speed, and how
 * long the activity types stay current.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutRulesTest {

    /**
     * Meters in a mile, the factor between the server's units and the entity's.
     */
    private static final double MILE = 1609.344;
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static WorkoutEntity workout(Date start, Date end, Double meters, Double minPerMeter,
            Double meterPerHour) {
        // The time taken of 3600 s is what gives the one-hour end when only a day is known.
        return new WorkoutEntity(null, null, null, null, "w", null, null, 9L, true, null, null, start,
                end, 3600L, meters, 250, null, null, null, null, 120, null, null, minPerMeter, null,
                null, meterPerHour, null, null, null, null);
    }

    /** Through the server's JSON: miles, minutes per mile and mph out; meters and per meter back. */
    @Test
    public void transferObjectConvertsUnitsBothWays() {
        Gson gson = new Gson();
        String json = gson.toJson(Workout31TransferObject.fromObject(
                workout(new Date(), null, 5000.0, 0.01, 6000.0)));
        JsonObject wire = gson.fromJson(json, JsonObject.class);
        // 5000 m is about 3.107 mi; 0.01 min/m is about 16.09 min/mi; 6000 m/h is about 3.728 mph.
        assertEquals(5000 / MILE, wire.get("distance").getAsDouble(), 1e-9);
        assertEquals(0.01 * MILE, wire.get("avg_pace").getAsDouble(), 1e-9);
        assertEquals(6000 / MILE, wire.get("avg_speed").getAsDouble(), 1e-9);

        // Reading back restores meters, minutes per meter and meters per hour; the heart rate
        // passes unchanged.
        WorkoutEntity back = Workout31TransferObject.toEntity(gson.fromJson(json, Workout31TransferObject.class));
        assertEquals(5000.0, back.getDistance(), 1e-9);
        assertEquals(0.01, back.getAvgPace(), 1e-12);
        assertEquals(6000.0, back.getAvgSpeed(), 1e-9);
        assertEquals(120, (int) back.getAvgHr());
    }

    /** Days and times are US Central; the end time is joined to the start's day, or the next. */
    @Test
    public void serverDaysAndTimesAreUsCentral() {
        Date start = new Date(1421292600000L);          // 2015-01-15 03:30 UTC, 21:30 the day before in Chicago
        Date end = new Date(start.getTime() + 3600000L);
        Workout31TransferObject wire = Workout31TransferObject.fromObject(workout(start, end, null, null, null));
        assertEquals("2015-01-14", wire.getStartDay());
        assertEquals("21:30:00", wire.getStartTime());
        assertEquals("22:30:00", wire.getEndTime());
        assertEquals(start, Workout31TransferObject.convertStartDate(wire));
        assertEquals(end, Workout31TransferObject.convertEndDate(wire));
        // ended after midnight
        Date late = new Date(start.getTime() + 3 * 3600000L);
        // Three hours on is 00:30 the next day; its time alone is earlier than the start's, so it
        // must be joined to the following day.
        assertEquals(late, Workout31TransferObject.convertEndDate(
                Workout31TransferObject.fromObject(workout(start, late, null, null, null))));

        // a day alone is its midnight, and ends after the time taken
        wire.mServerStartTime = null;
        wire.mServerEndTime = null;
        Date midnight = new FormatDay().fromString("2015-01-14", Api.getServerTimeZone());
        // Midnight Central is 06:00 UTC, six hours behind.
        assertEquals(1421215200000L, midnight.getTime());
        // With no end time, the end is the start plus the time taken of 3600 s.
        assertEquals(new Date(midnight.getTime() + 3600000L), Workout31TransferObject.convertEndDate(wire));
    }

    /** METs between two speeds of the table lie on their line; above the fastest, the fastest's. */
    @Test
    public void metsAreInterpolatedBySpeed() {
        // Speed:METs pairs, written fastest first; 3.0 lies halfway between 2.0 (2.5) and 4.0
        // (5.0), giving 3.75.
        ActivityEntity walk = new ActivityEntity(9L, null, "Walk", true, null, "4.0:5.0, 2.0:2.5", null);
        assertEquals(3.75, walk.getMets(3.0), 1e-9);
        assertEquals(5.0, walk.getMets(6.0), 1e-9);
        // no speed: the first point of the table
        assertEquals(2.5, walk.getMets(0.0), 1e-9);
        // A table that cannot be read falls back to the fixed value 2.5.
        ActivityEntity yoga = new ActivityEntity(16L, null, "Yoga", false, 2.5, "bad", null);
        assertEquals(2.5, yoga.getMets(3.0), 1e-9);
    }

    /** An activity type is read from the catalogue fetched since the start, else from a current stored one. */
    @Test
    public void activityTypesExpireAfterAWeek() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MmdkWorkoutManager workouts = Mmdk.getFactory().getWorkoutManager();
        ActivityEntityDao dao = new ActivityEntityDao(context);
        // An empty catalogue since the start and nothing stored: the state is missing and a lookup
        // throws.
        MmdkWorkoutManager.updateActivityList(Collections.<ActivityEntity>emptyList());
        assertEquals(DataState.MISSING, workouts.getActivityDataState());
        assertThrows(MmdkExceptionDataMissing.class, () -> workouts.getActivity(9L));
        List<ActivityEntity> walk = Collections.singletonList(new ActivityEntity(9L, null, "Walk", true, 3.0, null, null));
        // Stored eight days ago, past the week: expired, and a lookup throws.
        dao.update(walk, new Date(System.currentTimeMillis() - 8 * DAY));
        assertEquals(DataState.EXPIRED, workouts.getActivityDataState());
        assertThrows(MmdkExceptionDataExpired.class, () -> workouts.getActivity(9L));
        // Stored six days ago: current, and an id it lacks gives null instead of throwing.
        dao.update(walk, new Date(System.currentTimeMillis() - 6 * DAY));
        assertEquals(DataState.CURRENT, workouts.getActivityDataState());
        assertEquals("Walk", workouts.getActivity(9L).getName());
        assertNull(workouts.getActivity(11L));

        // A catalogue fetched since the start is read in place of the stored one, so 9 is gone and
        // 11 is found.
        MmdkWorkoutManager.updateActivityList(
                Collections.singletonList(new ActivityEntity(11L, null, "Run", true, 8.0, null, null)));
        assertEquals("Run", workouts.getActivity(11L).getName());
        assertNull(workouts.getActivity(9L));
    }
}
