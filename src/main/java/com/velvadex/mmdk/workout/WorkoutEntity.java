/*
 * Maps a workout to the ORMLite table workout, one column per value, and is the MmdkWorkout that
 * the builder, the retrievers and the database pass around. The local id lives in AbstractEntity
 * and is set through setId, apart from the server's workout_id column. Dates are copied both on
 * the way in, through the constructor, and on the way out, through their getters, so no caller's
 * Date can change a workout, and their columns store epoch milliseconds.
 */
package com.velvadex.mmdk.workout;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.mmdk.data.AbstractEntity;
import com.velvadex.mmdk.data.Effort;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.Quality;

import java.util.Date;

/**
 * A workout as the SDK stores it. The column names reuse the server's field names; "unsaved"
 * workouts have no workout_id.
 */
@DatabaseTable(tableName = "workout")
public class WorkoutEntity extends AbstractEntity implements MmdkWorkout {

    /**
     * Fixes the version of the serialized form, which MmdkWorkout requires by extending
     * Serializable.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "user_id")
    private Long mUserId;
    /**
     * Null until the server holds the workout; a row without it is what the SDK lists as unsaved.
     */
    @DatabaseField(columnName = "workout_id")
    private Long mWorkoutId;
    @DatabaseField(columnName = "workout_key")
    private String mWorkoutKey;
    /**
     * The workout's name is kept in the description column.
     */
    @DatabaseField(columnName = "workout_description")
    private String mName;
    /**
     * ORMLite stores an enum by its constant's name by default, so renaming a Privacy, Effort or
     * Quality constant affects rows already stored.
     */
    @DatabaseField(columnName = "workout_privacy_setting")
    private Privacy mPrivacy;
    /**
     * DATE_LONG keeps the date as epoch milliseconds, so it compares and sorts as a number.
     */
    @DatabaseField(columnName = "created_date", dataType = DataType.DATE_LONG)
    private Date mCreateDate;
    @DatabaseField(columnName = "activity_type_id")
    private Long mActivityTypeId;
    /**
     * True for workouts from the builder; null when the source never set it.
     */
    @DatabaseField(columnName = "is_manual")
    private Boolean mManual;
    @DatabaseField(columnName = "route_id")
    private Long mRouteId;
    @DatabaseField(columnName = "route_name")
    private String mRouteName;
    /**
     * Start and end are both stored, so end minus start need not equal time taken for workouts not
     * made by the builder.
     */
    @DatabaseField(columnName = "start_time", dataType = DataType.DATE_LONG)
    private Date mStartTime;
    @DatabaseField(columnName = "end_time", dataType = DataType.DATE_LONG)
    private Date mEndTime;
    /**
     * Seconds, as the builder sets them.
     */
    @DatabaseField(columnName = "time_taken")
    private Long mTimeTaken;
    @DatabaseField(columnName = "distance")
    private Double mDistance;
    @DatabaseField(columnName = "calories_burned")
    private Integer mCaloriesBurned;
    @DatabaseField(columnName = "number_of_repetitions")
    private Integer mNumberOfRepetitions;
    /**
     * Nullable enum; a workout from the builder leaves effort and quality unset.
     */
    @DatabaseField(columnName = "effort_level")
    private Effort mEffortLevel;
    @DatabaseField(columnName = "quality_level")
    private Quality mQualityLevel;
    /**
     * Heart rate values are whole numbers, boxed so that unknown stays null.
     */
    @DatabaseField(columnName = "min_hr")
    private Integer mMinHr;
    @DatabaseField(columnName = "avg_hr")
    private Integer mAvgHr;
    @DatabaseField(columnName = "max_hr")
    private Integer mMaxHr;
    /**
     * Pace is in minutes per meter, so a faster workout has a smaller value.
     */
    @DatabaseField(columnName = "min_pace")
    private Double mMinPace;
    @DatabaseField(columnName = "avg_pace")
    private Double mAvgPace;
    @DatabaseField(columnName = "max_pace")
    private Double mMaxPace;
    /**
     * Speed is in meters per hour, the inverse scale of pace.
     */
    @DatabaseField(columnName = "min_speed")
    private Double mMinSpeed;
    @DatabaseField(columnName = "avg_speed")
    private Double mAvgSpeed;
    @DatabaseField(columnName = "max_speed")
    private Double mMaxSpeed;
    /**
     * Power values have no unit fixed by the shown code and are only carried through.
     */
    @DatabaseField(columnName = "min_power")
    private Double mMinPower;
    @DatabaseField(columnName = "avg_power")
    private Double mAvgPower;
    @DatabaseField(columnName = "max_power")
    private Double mMaxPower;

    /**
     * Leaves every field of this class null until ORMLite fills them from a row.
     */
    public WorkoutEntity() {
        // Required by ORMLite
    }

    /** Copies the workout, its local id included. */
    public WorkoutEntity(MmdkWorkout w) {
        // Reads every value through the MmdkWorkout getters, so any implementation can become a
        // storable entity; for a WorkoutEntity source each date is copied twice, by its getter and
        // again below.
        this(w.getId(), w.getUserId(), w.getWorkoutId(), w.getWorkoutKey(), w.getWorkoutName(),
                w.getPrivacy(), w.getCreateDate(), w.getActivityTypeId(), w.getManual(),
                w.getRouteId(), w.getRouteName(), w.getStartTime(), w.getEndTime(),
                w.getTimeTaken(), w.getDistance(), w.getCaloriesBurned(), w.getNumberOfRepetitions(),
                w.getEffortLevel(), w.getQualityLevel(), w.getMinHr(), w.getAvgHr(),
                w.getMaxHr(), w.getMinPace(), w.getAvgPace(), w.getMaxPace(),
                w.getMinSpeed(), w.getAvgSpeed(), w.getMaxSpeed(), w.getMinPower(),
                w.getAvgPower(), w.getMaxPower());
    }

    public WorkoutEntity(Long id, Long userId, Long workoutId, String workoutKey,
            String name, Privacy privacy, Date createDate, Long activityTypeId,
            Boolean manual, Long routeId, String routeName, Date startTime,
            Date endTime, Long timeTaken, Double distance, Integer caloriesBurned,
            Integer numberOfRepetitions, Effort effortLevel, Quality qualityLevel, Integer minHr,
            Integer avgHr, Integer maxHr, Double minPace, Double avgPace,
            Double maxPace, Double minSpeed, Double avgSpeed, Double maxSpeed,
            Double minPower, Double avgPower, Double maxPower) {
        // The local id is kept by AbstractEntity, not by a field of this class.
        setId(id);
        mUserId = userId;
        mWorkoutId = workoutId;
        mWorkoutKey = workoutKey;
        mName = name;
        mPrivacy = privacy;
        // Date is mutable, so each one is copied and the caller may change its own Date later
        // without touching the workout; null stays null.
        mCreateDate = (createDate != null) ? new Date(createDate.getTime()) : null;
        mActivityTypeId = activityTypeId;
        // Boxed numbers, booleans, strings and enums are immutable, so they are shared as given,
        // nulls included.
        mManual = manual;
        mRouteId = routeId;
        mRouteName = routeName;
        mStartTime = (startTime != null) ? new Date(startTime.getTime()) : null;
        mEndTime = (endTime != null) ? new Date(endTime.getTime()) : null;
        mTimeTaken = timeTaken;
        mDistance = distance;
        mCaloriesBurned = caloriesBurned;
        mNumberOfRepetitions = numberOfRepetitions;
        mEffortLevel = effortLevel;
        mQualityLevel = qualityLevel;
        mMinHr = minHr;
        mAvgHr = avgHr;
        mMaxHr = maxHr;
        mMinPace = minPace;
        mAvgPace = avgPace;
        mMaxPace = maxPace;
        mMinSpeed = minSpeed;
        mAvgSpeed = avgSpeed;
        mMaxSpeed = maxSpeed;
        mMinPower = minPower;
        mAvgPower = avgPower;
        mMaxPower = maxPower;
    }

    @Override
    public Long getUserId() {
        return mUserId;
    }

    @Override
    public Long getWorkoutId() {
        return mWorkoutId;
    }

    @Override
    public String getWorkoutKey() {
        return mWorkoutKey;
    }

    @Override
    public String getWorkoutName() {
        return mName;
    }

    @Override
    public Privacy getPrivacy() {
        return mPrivacy;
    }

    @Override
    public Date getCreateDate() {
        // Returns a copy, so setTime on the result leaves the workout unchanged.
        return (mCreateDate != null) ? new Date(mCreateDate.getTime()) : null;
    }

    @Override
    public Long getActivityTypeId() {
        return mActivityTypeId;
    }

    @Override
    public Boolean getManual() {
        return mManual;
    }

    @Override
    public Long getRouteId() {
        return mRouteId;
    }

    @Override
    public String getRouteName() {
        return mRouteName;
    }

    @Override
    public Date getStartTime() {
        // Copied for the same reason as the create date.
        return (mStartTime != null) ? new Date(mStartTime.getTime()) : null;
    }

    @Override
    public Date getEndTime() {
        // Copied for the same reason as the create date.
        return (mEndTime != null) ? new Date(mEndTime.getTime()) : null;
    }

    @Override
    public Long getTimeTaken() {
        return mTimeTaken;
    }

    @Override
    public Double getDistance() {
        return mDistance;
    }

    @Override
    public Integer getCaloriesBurned() {
        return mCaloriesBurned;
    }

    @Override
    public Integer getNumberOfRepetitions() {
        return mNumberOfRepetitions;
    }

    @Override
    public Effort getEffortLevel() {
        return mEffortLevel;
    }

    @Override
    public Quality getQualityLevel() {
        return mQualityLevel;
    }

    @Override
    public Integer getMinHr() {
        return mMinHr;
    }

    @Override
    public Integer getAvgHr() {
        return mAvgHr;
    }

    @Override
    public Integer getMaxHr() {
        return mMaxHr;
    }

    @Override
    public Double getMinPace() {
        return mMinPace;
    }

    @Override
    public Double getAvgPace() {
        return mAvgPace;
    }

    @Override
    public Double getMaxPace() {
        return mMaxPace;
    }

    @Override
    public Double getMinSpeed() {
        return mMinSpeed;
    }

    @Override
    public Double getAvgSpeed() {
        return mAvgSpeed;
    }

    @Override
    public Double getMaxSpeed() {
        return mMaxSpeed;
    }

    @Override
    public Double getMinPower() {
        return mMinPower;
    }

    @Override
    public Double getAvgPower() {
        return mAvgPower;
    }

    @Override
    public Double getMaxPower() {
        return mMaxPower;
    }

    @Override
    public void setName(String name) {
        // Changes only this object; ORMLite writes the row again only on a later update or create.
        mName = name;
    }

    @Override
    public void setPrivacy(Privacy privacy) {
        mPrivacy = privacy;
    }

    @Override
    public void setActivityTypeId(Long activityTypeId) {
        mActivityTypeId = activityTypeId;
    }

    @Override
    public void setManual(boolean manual) {
        // A boolean argument can't be null, so once set the flag is never unknown again through
        // the setters.
        mManual = manual;
    }

    @Override
    public void setRoute(Long routeId) {
        // Only the route id changes; the route name keeps its old value.
        mRouteId = routeId;
    }

    @Override
    public void setCaloriesBurned(int caloriesBurned) {
        // An int can't be null, so calories can't be cleared back to unknown through this setter.
        mCaloriesBurned = caloriesBurned;
    }
}
