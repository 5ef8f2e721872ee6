/*
 * Collects the values of a workout entered by hand through setters, and build turns them into a
 * WorkoutEntity marked as manual, with an end time derived from start and duration. Any value
 * never set stays null in the workout.
 */
package com.velvadex.mmdk.workout;

import java.util.Date;

/**
 * Builds a workout entered by hand, in metric units (see MmdkWorkout). It ends at its start
 * plus the time taken.
 */
public class MmdkWorkoutBuilder {

    private String mName;
    private Long mActivityTypeId;
    private Date mStartTime;
    private Integer mAvgHr;
    private Double mAvgPace;
    private Double mAvgSpeed;
    private Long mTimeTaken;
    private Double mDistance;
    private Integer mCaloriesBurned;

    MmdkWorkoutBuilder() {
    }

    public void setName(String name) {
        mName = name;
    }

    public void setActivityTypeId(Long activityTypeId) {
        mActivityTypeId = activityTypeId;
    }

    /**
     * The Date is held by reference until build, where the WorkoutEntity constructor copies it; a
     * change to it before build shows in the workout.
     */
    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public void setAvgHr(Integer avgHr) {
        mAvgHr = avgHr;
    }

    public void setAvgPace(Double minPerMeter) {
        mAvgPace = minPerMeter;
    }

    public void setAvgSpeed(Double meterPerHour) {
        mAvgSpeed = meterPerHour;
    }

    public void setTimeTaken(Long seconds) {
        mTimeTaken = seconds;
    }

    public void setDistance(Double meters) {
        mDistance = meters;
    }

    public void setCaloriesBurned(Integer caloriesBurned) {
        mCaloriesBurned = caloriesBurned;
    }

    /** @return a new workout, with neither a local nor a server id */
    public MmdkWorkout build() {
        // The end is set only when both start and duration are known; seconds become milliseconds,
        // so a start of 10:00:00 and 1800 seconds gives 10:30:00.
        Date end = (mStartTime != null && mTimeTaken != null)
                ? new Date(mStartTime.getTime() + mTimeTaken * 1000) : null;
        // The four leading nulls leave local id, user id, server id and key unset, and true sets
        // the manual flag.
        return new WorkoutEntity(null, null, null, null, mName, null, null, mActivityTypeId, true,
                null, null, mStartTime, end, mTimeTaken, mDistance, mCaloriesBurned, null, null,
                null, null, mAvgHr, null, null, mAvgPace, null, null, mAvgSpeed, null, null, null,
                null);
    }
}
