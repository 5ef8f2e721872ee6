/*
 * Converts workouts between the local model, which the main constructor treats as meters with Date
 * timestamps, and the JSON record exchanged with the server, which uses miles, minutes per mile,
 * miles per hour and separate server-formatted day and time strings. Outbound, fromObject or the
 * MmdkWorkout constructor feeds the main constructor, which formats dates with FormatDay and
 * FormatTime and converts units on the way in. Inbound, Gson fills the fields directly through the
 * empty constructor, and toEntity rebuilds a WorkoutEntity by parsing the strings in the server
 * time zone and converting units back. Every value is nullable, and a null input leaves the
 * matching field null.
 */
package com.velvadex.mmdk.workout;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.data.Effort;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.Quality;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.FormatDay;
import com.velvadex.mmdk.data.api31.FormatTime;
import com.velvadex.mmdk.utils.Convert;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Network->DB translation.
 *
 */

class Workout31TransferObject {
    protected static final String USER_ID = "user_id";
    protected static final String WORKOUT_ID = "workout_id";
    protected static final String WORKOUT_KEY = "workout_key";
    protected static final String WORKOUT_NAME = "workout_description";
    protected static final String WORKOUT_PRIVACY = "workout_privacy_setting";
    protected static final String WORKOUT_CREATED_DATE_RAW = "created_date_raw";
    protected static final String WORKOUT_ACTIVITY_TYPE_ID = "activity_type_id";
    protected static final String WORKOUT_IS_MANUAL = "is_manual";
    protected static final String WORKOUT_ROUTE_ID = "route_id";
    protected static final String WORKOUT_ROUTE_NAME = "route_name";
    protected static final String WORKOUT_SHOE_ID = "shoe_id";
    protected static final String WORKOUT_WEIGHT_LBS = "weight";
    protected static final String WORKOUT_DATE = "workout_date";
    protected static final String WORKOUT_DATE_RAW = "raw_workout_date";
    protected static final String WORKOUT_START_TIME = "workout_start_time_cst";
    protected static final String WORKOUT_END_TIME = "workout_end_time_cst";
    protected static final String WORKOUT_TIME_SECONDS = "time_taken";
    protected static final String WORKOUT_DISTANCE_MILES = "distance";
    protected static final String WORKOUT_CALORIES = "calories_burned";
    protected static final String WORKOUT_REPETITIONS = "number_of_repetitions";
    protected static final String WORKOUT_EFFORT = "effort_level";
    protected static final String WORKOUT_QUALITY = "quality_level";
    protected static final String WORKOUT_HEARTRATE_MIN = "min_hr";
    protected static final String WORKOUT_HEARTRATE_AVG = "avg_hr";
    protected static final String WORKOUT_HEARTRATE_MAX = "max_hr";
    protected static final String WORKOUT_PACE_MIN = "min_pace";
    protected static final String WORKOUT_PACE_AVG = "avg_pace";
    protected static final String WORKOUT_PACE_MAX = "max_pace";
    protected static final String WORKOUT_SPEED_MIN = "min_speed";
    protected static final String WORKOUT_SPEED_AVG = "avg_speed";
    protected static final String WORKOUT_SPEED_MAX = "max_speed";
    protected static final String WORKOUT_CADENCE_MIN = "min_cadence";
    protected static final String WORKOUT_CADENCE_AVG = "avg_cadence";
    protected static final String WORKOUT_CADENCE_MAX = "max_cadence";
    protected static final String WORKOUT_POWER_MIN = "min_power";
    protected static final String WORKOUT_POWER_AVG = "avg_power";
    protected static final String WORKOUT_POWER_MAX = "max_power";
    protected static final String WORKOUT_STEPS = "number_of_steps";
    protected static final String WORKOUT_METS = "mets";

    @SerializedName(USER_ID)
    Long mUserId;

    /**
     * Created date as a server day string, written by FormatDay.formatServer and parsed back in
     * the server time zone by convertCreateDate.
     */
    @SerializedName(WORKOUT_CREATED_DATE_RAW)
    String mCreateDate;

    @SerializedName(WORKOUT_ID)
    Long mWorkoutId;

    Long mLocalId;

    @SerializedName(WORKOUT_KEY)
    String mWorkoutKey;

    @SerializedName(WORKOUT_NAME)
    String mName;

    @SerializedName(WORKOUT_ACTIVITY_TYPE_ID)
    Long mActivityTypeId;

    @SerializedName(WORKOUT_IS_MANUAL)
    Boolean mManual;

    @SerializedName(WORKOUT_ROUTE_ID)
    Long mRouteId;

    @SerializedName(WORKOUT_ROUTE_NAME)
    String mRouteName;

    /**
     * Day part of the start, in server day format; every start and end date this class rebuilds is
     * anchored on it.
     */
    @SerializedName(WORKOUT_DATE_RAW)
    String mStartDay;

    /**
     * Time of day of the start, joined to mStartDay with a space before it is parsed.
     */
    @SerializedName(WORKOUT_START_TIME)
    String mServerStartTime;

    /**
     * Time of day of the end only, with no day of its own; convertEndDate attaches it to
     * mStartDay, or to the following day when it falls before the start time.
     */
    @SerializedName(WORKOUT_END_TIME)
    String mServerEndTime;

    /**
     * Duration in seconds; convertEndDate adds it to the start when no end time is present.
     */
    @SerializedName(WORKOUT_TIME_SECONDS)
    Long mTimeTaken;

    /**
     * Distance in miles as sent on the wire; the constructor converts from meters and toEntity
     * converts back.
     */
    @SerializedName(WORKOUT_DISTANCE_MILES)
    Double mDistanceMiles;

    @SerializedName(WORKOUT_CALORIES)
    Integer mCaloriesBurned;

    @SerializedName(WORKOUT_REPETITIONS)
    Integer mNumberOfRepetitions;

    @SerializedName(WORKOUT_EFFORT)
    Effort mEffortLevel;

    @SerializedName(WORKOUT_QUALITY)
    Quality mQualityLevel;

    @SerializedName(WORKOUT_HEARTRATE_MIN)
    Integer mMinHr;

    @SerializedName(WORKOUT_HEARTRATE_AVG)
    Integer mAvgHr;

    @SerializedName(WORKOUT_HEARTRATE_MAX)
    Integer mMaxHr;

    /**
     * Pace fields are in minutes per mile, converted from and back to minutes per meter.
     */
    @SerializedName(WORKOUT_PACE_MIN)
    Double mMinPaceMinPerMile;

    @SerializedName(WORKOUT_PACE_AVG)
    Double mAvgPaceMinPerMile;

    @SerializedName(WORKOUT_PACE_MAX)
    Double mMaxPaceMinPerMile;

    /**
     * Speed fields are in miles per hour, converted from and back to meters per hour.
     */
    @SerializedName(WORKOUT_SPEED_MIN)
    Double mMinSpeedMilePerHour;

    @SerializedName(WORKOUT_SPEED_AVG)
    Double mAvgSpeedMilePerHour;

    @SerializedName(WORKOUT_SPEED_MAX)
    Double mMaxSpeedMilePerHour;

    /**
     * Power values are carried with no unit conversion in either direction.
     */
    @SerializedName(WORKOUT_POWER_MIN)
    Double mMinPower;

    @SerializedName(WORKOUT_POWER_AVG)
    Double mAvgPower;

    @SerializedName(WORKOUT_POWER_MAX)
    Double mMaxPower;

    @SerializedName(WORKOUT_PRIVACY)
    Privacy mPrivacy;

    @SerializedName(WORKOUT_CADENCE_AVG)
    Double mAvgCadence;

    /**
     * Left empty so that Gson deserialization can set the fields straight from JSON, already in
     * server units and formats.
     */
    public Workout31TransferObject() {
    }

    /**
     * Reads every value through the MmdkWorkout getters in the exact parameter order of the main
     * constructor, so distance, pace and speed must come in meter-based units to convert
     * correctly.
     */
    public Workout31TransferObject(MmdkWorkout workout) {
        this(workout.getId(), workout.getUserId(), workout.getWorkoutId(), workout.getWorkoutKey(),
                workout.getWorkoutName(), workout.getPrivacy(), workout.getCreateDate(),
                workout.getActivityTypeId(), workout.getManual(), workout.getRouteId(),
                workout.getRouteName(), workout.getStartTime(), workout.getEndTime(),
                workout.getTimeTaken(), workout.getDistance(), workout.getCaloriesBurned(),
                workout.getNumberOfRepetitions(), workout.getEffortLevel(), workout.getQualityLevel(),
                workout.getMinHr(), workout.getAvgHr(), workout.getMaxHr(),
                workout.getMinPace(), workout.getAvgPace(), workout.getMaxPace(),
                workout.getMinSpeed(), workout.getAvgSpeed(), workout.getMaxSpeed(),
                workout.getMinPower(), workout.getAvgPower(), workout.getMaxPower());
    }

    /**
     * @param id local instance id
     * @param userId user associated with workout
     * @param workoutId associated server id
     * @param createDate created date, formatted as server day
     * @param routeId route associated with workout
     * @param routeName name of route associated with workout
     */
    public Workout31TransferObject(Long id, Long userId, Long workoutId, String workoutKey,
            String name, Privacy privacy, Date createDate, Long activityTypeId, Boolean manual,
            Long routeId, String routeName, Date serverStartTime, Date serverEndTime,
            Long timeTaken, Double distanceMeters, Integer caloriesBurned,
            Integer numOfRepetitions, Effort effortLevel, Quality qualityLevel, Integer minHr,
            Integer avgHr, Integer maxHr, Double minPaceMinPerMeter, Double avgPaceMinPerMeter,
            Double maxPaceMinPerMeter, Double minSpeedMeterPerHour, Double avgSpeedMeterPerHour,
            Double maxSpeedMeterPerHour, Double minPower, Double avgPower, Double maxPower) {

        // New formatter instances are created on each call and are not shared between objects.
        FormatDay formatDay = new FormatDay();
        FormatTime formatTime = new FormatTime();

        mLocalId = id;
        mUserId = userId;
        mWorkoutId = workoutId;
        mWorkoutKey = workoutKey;
        mName = name;
        mPrivacy = privacy;
        // The created date keeps only its server day form; any time of day is not written.
        mCreateDate = (createDate != null) ? formatDay.formatServer(createDate) : null;

        mActivityTypeId = (activityTypeId != null) ? activityTypeId.longValue() : null;
        mManual = (manual != null) ? manual.booleanValue() : null;
        mRouteId = (routeId != null) ? routeId.longValue() : null;
        mRouteName = routeName;

        // Start day and both time strings are set only when a start time exists, so an end time
        // without a start time is dropped and all three fields stay null.
        if (serverStartTime != null) {
            mStartDay = formatDay.formatServer(serverStartTime);

            mServerStartTime = (serverStartTime != null) ? formatTime.format(serverStartTime) : null;
            // Only the time of day of the end is kept; its day is rebuilt later from the start
            // day.
            mServerEndTime = (serverEndTime != null) ? formatTime.format(serverEndTime) : null;
        }

        mTimeTaken = (timeTaken != null) ? timeTaken.longValue() : null;
        // Stored in miles, e.g. 1609.344 meters becomes about 1.0 mile if Convert uses the
        // standard mile.
        mDistanceMiles = (distanceMeters != null) ? Convert.meterToMile(distanceMeters) : null;

        mCaloriesBurned = (caloriesBurned != null) ? caloriesBurned.intValue() : null;
        mNumberOfRepetitions = (numOfRepetitions != null) ? numOfRepetitions.intValue() : null;
        mEffortLevel = effortLevel;
        mQualityLevel = qualityLevel;

        mMinHr = (minHr != null) ? minHr.intValue() : null;
        mAvgHr = (avgHr != null) ? avgHr.intValue() : null;
        mMaxHr = (maxHr != null) ? maxHr.intValue() : null;

        // Pace is converted from minutes per meter to minutes per mile for each of the three
        // values.
        mMinPaceMinPerMile = (minPaceMinPerMeter != null) ? Convert
                .minPerMeterToMinPerMile(minPaceMinPerMeter) : null;
        mAvgPaceMinPerMile = (avgPaceMinPerMeter != null) ? Convert
                .minPerMeterToMinPerMile(avgPaceMinPerMeter) : null;
        mMaxPaceMinPerMile = (maxPaceMinPerMeter != null) ? Convert
                .minPerMeterToMinPerMile(maxPaceMinPerMeter) : null;

        // Speed is converted from meters per hour to miles per hour.
        mMinSpeedMilePerHour = (minSpeedMeterPerHour != null) ? Convert
                .meterPerHourToMilePerHour(minSpeedMeterPerHour) : null;
        mAvgSpeedMilePerHour = (avgSpeedMeterPerHour != null) ? Convert
                .meterPerHourToMilePerHour(avgSpeedMeterPerHour) : null;
        mMaxSpeedMilePerHour = (maxSpeedMeterPerHour != null) ? Convert
                .meterPerHourToMilePerHour(maxSpeedMeterPerHour) : null;

        mMinPower = (minPower != null) ? minPower : null;
        mAvgPower = (avgPower != null) ? avgPower : null;
        mMaxPower = (maxPower != null) ? maxPower : null;
    }

    /* getters --------------------------------------------------------------------------------- */

    public Long getUserId() {
        // Getters return the stored values in server units and formats, with null passed through
        // unchanged.
        return (mUserId != null) ? mUserId.longValue() : null;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public Long getWorkoutId() {
        return (mWorkoutId != null) ? mWorkoutId.longValue() : null;
    }

    public String getWorkoutKey() {
        return mWorkoutKey;
    }

    public String getWorkoutName() {
        return mName;
    }

    public Long getActivityTypeId() {
        return (mActivityTypeId != null) ? mActivityTypeId.longValue() : null;
    }

    public Boolean getManual() {
        return (mManual != null) ? mManual.booleanValue() : null;
    }

    public Long getRouteId() {
        return (mRouteId != null) ? mRouteId.longValue() : null;
    }

    public String getRouteName() {
        return mRouteName;
    }

    public String getStartDay() {
        return mStartDay;
    }

    public String getStartTime() {
        return mServerStartTime;
    }

    public String getEndTime() {
        return mServerEndTime;
    }

    public Long getTimeTaken() {
        return (mTimeTaken != null) ? mTimeTaken.longValue() : null;
    }

    /**
     * In miles; toEntity converts it back to meters.
     */
    public Double getDistance() {
        return (mDistanceMiles != null) ? mDistanceMiles.doubleValue() : null;
    }

    public Integer getCaloriesBurned() {
        return (mCaloriesBurned != null) ? mCaloriesBurned.intValue() : null;
    }

    public Effort getEffortLevel() {
        return mEffortLevel;
    }

    public Quality getQualityLevel() {
        return mQualityLevel;
    }

    public Integer getMinHr() {
        return (mMinHr != null) ? mMinHr.intValue() : null;
    }

    public Integer getAvgHr() {
        return (mAvgHr != null) ? mAvgHr.intValue() : null;
    }

    public Integer getMaxHr() {
        return (mMaxHr != null) ? mMaxHr.intValue() : null;
    }

    public Double getMinPace() {
        return (mMinPaceMinPerMile != null) ? mMinPaceMinPerMile.doubleValue() : null;
    }

    public Double getAvgPace() {
        return (mAvgPaceMinPerMile != null) ? mAvgPaceMinPerMile.doubleValue() : null;
    }

    public Double getMaxPace() {
        return (mMaxPaceMinPerMile != null) ? mMaxPaceMinPerMile.doubleValue() : null;
    }

    public Double getMinSpeed() {
        return (mMinSpeedMilePerHour != null) ? mMinSpeedMilePerHour.doubleValue() : null;
    }

    public Double getAvgSpeed() {
        return (mAvgSpeedMilePerHour != null) ? mAvgSpeedMilePerHour.doubleValue() : null;
    }

    public Double getMaxSpeed() {
        return (mMaxSpeedMilePerHour != null) ? mMaxSpeedMilePerHour.doubleValue() : null;
    }

    public Double getMinPower() {
        return (mMinPower != null) ? mMinPower.doubleValue() : null;
    }

    public Double getAvgPower() {
        return (mAvgPower != null) ? mAvgPower.doubleValue() : null;
    }

    public Double getMaxPower() {
        return (mMaxPower != null) ? mMaxPower.doubleValue() : null;
    }

    public Double getAvgCadence() {
        return (mAvgCadence != null) ? mAvgCadence.doubleValue() : null;
    }

    public Privacy getPrivacy() {
        return mPrivacy;
    }

    public Integer getNumberOfRepetitions() {
        return (mNumberOfRepetitions != null) ? mNumberOfRepetitions.intValue() : null;
    }

    /* static ---------------------------------------------------------------------------------- */

    protected static Date convertCreateDate(Workout31TransferObject workout) {

        // Parses the created day in the server time zone and returns null when no created date was
        // set.
        FormatDay formatDay = new FormatDay();
        Date ans = null;

        if (workout.getCreateDate() != null)
            ans = formatDay.fromString(workout.getCreateDate(), Api.getServerTimeZone());

        return ans;
    }

    /**
     * Builds the start instant from day and time when both exist, from the day alone when only the
     * day exists, and returns null without a start day, even if a start time is present.
     */
    protected static Date convertStartDate(Workout31TransferObject workout) {

        FormatDay formatDay = new FormatDay();
        Date ans = null;

        if (workout.getStartDay() != null && workout.getStartTime() != null)
            ans = formatDay.fromString(workout.getStartDay() + " " + workout.getStartTime(),
                    Api.getServerTimeZone());
        else if (workout.getStartDay() != null)
            ans = formatDay.fromString(workout.getStartDay(), Api.getServerTimeZone());

        return ans;
    }

    /**
     * The end date is taken from the first of these that applies: the explicit end time on the
     * start day (the next day when it is before the start time); start plus time taken; the start
     * day alone. Without a start day it returns null.
     */
    public static Date convertEndDate(Workout31TransferObject workout) {

        // Each branch below parses in the server time zone so start and end are read on the same
        // clock.
        FormatDay formatDay = new FormatDay();
        Date ans = null;

        // The end time is joined to the start day, or to the next day when it comes before the
        // start time: the workout ended after midnight.
        if (workout.getStartDay() != null && workout.getEndTime() != null) {

            // Parses the end time as if it were on the start day.
            ans = formatDay.fromString(workout.getStartDay() + " " + workout.getEndTime(),
                    Api.getServerTimeZone());
            // The start is parsed again to tell whether the workout ended after midnight, e.g.
            // start 23:30 with end 00:15 first gives an end 23 hours 15 minutes before the start.
            Date start = convertStartDate(workout);
            if (ans != null && start != null && ans.before(start)) {
                // A calendar in the server zone adds one calendar day, turning the 00:15 example
                // into 00:15 of the next day and following that zone's day boundaries.
                Calendar cal = Calendar.getInstance(Api.getServerTimeZone(), Locale.US);
                cal.setTime(ans);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                ans = cal.getTime();
            }
            
        } else if (workout.getStartDay() != null && workout.getTimeTaken() != null) {

            // Reached only when there is no end time; the start is rebuilt the same way
            // convertStartDate does it.
            if (workout.getStartTime() != null) {
                ans = formatDay.fromString(workout.getStartDay() + " " + workout.getStartTime(),
                        Api.getServerTimeZone());
            } else {
                ans = formatDay.fromString(workout.getStartDay(), Api.getServerTimeZone());
            }

            // add time taken to the start
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
            // Seconds are added to an absolute instant, so the UTC calendar cannot shift the
            // result; e.g. a 5400-second time taken moves a 07:00 start to 08:30.
            cal.setTimeInMillis(ans.getTime());
            // Time taken is narrowed to int before it is added.
            cal.add(Calendar.SECOND, workout.getTimeTaken().intValue());
            ans = cal.getTime();

        } else if (workout.getStartDay() != null) {
            // With a start day but neither end time nor time taken, the end falls on the start day
            // itself.
            ans = formatDay.fromString(workout.getStartDay(), Api.getServerTimeZone());
        }

        return ans;
    }

    /* static methods -------------------------------------------------------------------------- */

    static WorkoutEntity toEntity(Workout31TransferObject workout) {
        // Builds an entity with no id, for a workout not yet stored locally.
        return toEntity(null, workout);
    }

    /**
     * Passes entityId as the entity id, parses created, start and end dates from the server
     * strings, and converts distance, pace and speed back to meter-based units; power, heart rate
     * and the rest are copied as they are.
     */
    static WorkoutEntity toEntity(Long entityId, Workout31TransferObject workout) {

        return new WorkoutEntity(entityId, workout.getUserId(), workout.getWorkoutId(), workout.getWorkoutKey(),
                workout.getWorkoutName(), workout.getPrivacy(), convertCreateDate(workout), workout.getActivityTypeId(),
                workout.getManual(), workout.getRouteId(), workout.getRouteName(), convertStartDate(workout),
                convertEndDate(workout), workout.getTimeTaken(), Convert.mileToMeter(workout.getDistance()),
                workout.getCaloriesBurned(), workout.getNumberOfRepetitions(), workout.getEffortLevel(), workout.getQualityLevel(),
                workout.getMinHr(), workout.getAvgHr(), workout.getMaxHr(),
                Convert.minPerMileToMinPerMeter(workout.getMinPace()),
                Convert.minPerMileToMinPerMeter(workout.getAvgPace()),
                Convert.minPerMileToMinPerMeter(workout.getMaxPace()),
                Convert.milePerHourToMeterPerHour(workout.getMinSpeed()),
                Convert.milePerHourToMeterPerHour(workout.getAvgSpeed()),
                Convert.milePerHourToMeterPerHour(workout.getMaxSpeed()), workout.getMinPower(),
                workout.getAvgPower(), workout.getMaxPower());
    }

    /**
     * Same as calling the MmdkWorkout constructor directly.
     */
    static Workout31TransferObject fromObject(MmdkWorkout workout) {
        return new Workout31TransferObject(workout);
    }
}
