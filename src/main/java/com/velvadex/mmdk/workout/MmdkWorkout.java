package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.data.Effort;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.Quality;

import java.io.Serializable;
import java.util.Date;

/**
 * A workout, in metric units: distance in meters, time in seconds, pace in minutes per meter and
 * speed in meters per hour.
 */
public interface MmdkWorkout extends Serializable {

    /** @return the local id, null until the workout is stored on this device. */
    Long getId();

    Long getUserId();

    /** @return the server's id, null until the server holds the workout. */
    Long getWorkoutId();

    String getWorkoutKey();

    String getWorkoutName();

    Privacy getPrivacy();

    Date getCreateDate();

    Long getActivityTypeId();

    Boolean getManual();

    Long getRouteId();

    String getRouteName();

    Date getStartTime();

    Date getEndTime();

    /**
     * Seconds. MmdkWorkoutBuilder takes the end time as start plus this value times 1000 ms.
     */
    Long getTimeTaken();

    Double getDistance();

    Integer getCaloriesBurned();

    Integer getNumberOfRepetitions();

    Effort getEffortLevel();

    Quality getQualityLevel();

    Integer getMinHr();

    Integer getAvgHr();

    Integer getMaxHr();

    Double getMinPace();

    /**
     * Minutes per meter: 5 minutes per kilometer is 0.005.
     */
    Double getAvgPace();

    Double getMaxPace();

    Double getMinSpeed();

    /**
     * Meters per hour: 12 km/h is 12000.
     */
    Double getAvgSpeed();

    Double getMaxSpeed();

    Double getMinPower();

    Double getAvgPower();

    Double getMaxPower();

    void setName(String name);

    void setPrivacy(Privacy privacy);

    void setActivityTypeId(Long activityTypeId);

    /**
     * Takes a primitive, so once set, the value is true or false even though getManual may return
     * null.
     */
    void setManual(boolean manual);

    /** Links the workout to the route with that server id. */
    void setRoute(Long routeId);

    /**
     * Takes an int, so this cannot set the calories back to null.
     */
    void setCaloriesBurned(int caloriesBurned);
}
