package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.data.Sex;

import java.io.Serializable;
import java.util.Date;

/**
 * @publicpage Activity
 *
 * Activity represents a physical activity, such as walking, cycling, swimming, etc. The activity
 * Contains the MET values which can be used to calculate calories. In some cases the mets vs speed
 * chart is used. In addition, if calculateCalories is called to calculate calories, the supplied
 * user information will be used to calculate calories.
 */

/**
 * @publicpage Activity
 * @publicsection methods
 * @publicname Interface Methods
 *
 */
public interface MmdkActivity extends Serializable {

    /**
     * @return The Activity ID (this is used to identify the activity throughout the service).
     */
    Long getActivityId();

    /**
     * @return The Parent ID, mapped to this type of activity. Null if none.
     */
    Long getParentActivityId();

    /**
     * @return The name of this activity.
     */
    String getName();

    /**
     * @return The latest accessed date using this activity or <code>null</code> if never using this activity.
     */
    Date getAccessedDate();

    /**
     * @return True if this activity can have a route, false otherwise.
     */
    Boolean canHaveRoute();

    /**
     * Returns true if this activity should calculate calories when calculateCalories is called.
     *
     * Note: Usage of this method is not necessary, a null value returned from calculateCalories
     * indicates the same information.
     *
     * @return True if this activity can calculate calories when calculateCalories is called.
     */
    Boolean canCalculateCalories();

    /**
     * @publicsection methods
     *
     * Calculates the calories required to do this activity for the provided time and user
     * information.
     *
     * Note: If an activity does not have a speed map, the distance information is not necessary.
     *
     * @param timeSec The time (in seconds) to use for calculating calories.
     * @param distMeters The distance in meters to be used to calculate calories.
     * @param birthDate The birth date of the user that is doing this activity.
     * @param sex The sex of the user that is doing this activity.
     * @param heightMeters The height of the user that is doing this activity.
     * @param weightKgs The weight of the user that is doing this activity.
     * @return The amount of calories burned or null if calories could not be calculated.
     */
    Long calculateCalories(
            Long timeSec,
            Double distMeters,
            Date birthDate,
            Sex sex,
            Double heightMeters,
            Double weightKgs);
    /**
     * Calculates the calories required to do this activity for the provided time and user
     * information.
     *
     * @param timeSec The time (in seconds) to use for calculating calories.
     * @param birthDate The birth date of the user that is doing this activity.
     * @param sex The sex of the user that is doing this activity.
     * @param heightMeters The height of the user that is doing this activity.
     * @param weightKgs The weight of the user that is doing this activity.
     * @return The amount of calories burned or null if calories could not be calculated.
     */
    Long calculateCalories(
            Long timeSec,
            Date birthDate,
            Sex sex,
            Double heightMeters,
            Double weightKgs);

    /**
     * @return The MET value to use when calculating calories. This will be null if mets are speed
     * dependent or not available. DO NOT USE this method for calorie calculation in favor of
     * calculateCalories if the correct METS value will be interpolated for a given speed.
     */
    Double getMetsValue();

    /**
     * @return The MET speed string, null if none defined for this activity.
     */
    String getMetsSpeed();

}
