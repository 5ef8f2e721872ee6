/*
 * Stores one activity type as an ORMLite row and computes the calories burned for it.
 * calculateCalories checks its inputs and gets a MET value from getMets. getMets tries speed
 * interpolation over the parsed speed list first, then the stored MET, then the first speed entry.
 * The MET is then rescaled by the ratio of 3.5 mL/kg/min to the user's Harris-Benedict resting
 * oxygen use. The speed list is parsed lazily from the stored string and cached in memory.
 */
package com.velvadex.mmdk.workout;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.mmdk.data.AbstractEntity;
import com.velvadex.mmdk.data.Sex;
import com.velvadex.mmdk.utils.Convert;
import com.velvadex.mmdk.utils.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Represents an activity (eg: Walking, Running, Biking, etc..).
 */
@DatabaseTable(tableName = ActivityEntity.TABLE_NAME)
class ActivityEntity extends AbstractEntity implements MmdkActivity {

    private static final long serialVersionUID = 1L;

    protected static final String TABLE_NAME = "activity";
    protected static final String ACTIVITY_ID_KEY = "activity_type_id";
    protected static final String ACTIVITY_NAME_KEY = "activity_type_name";
    protected static final String ACCESSED_DATE = "accessed_date";
    protected static final String PARENT_ID_KEY = "parent_activity_type_id";
    protected static final String FOR_ROUTES_KEY = "for_routes";
    protected static final String METS_KEY = "mets";
    protected static final String METS_SPEED_KEY = "mets_speed";

    /**
     * Declared unique, so the table holds at most one row per activity id.
     */
    @DatabaseField(columnName = ACTIVITY_ID_KEY, unique = true)
    private Long mActivityId;
    @DatabaseField(columnName = PARENT_ID_KEY)
    private Long mParentActivityId;
    @DatabaseField(columnName = ACTIVITY_NAME_KEY)
    private String mName;
    @DatabaseField(columnName = FOR_ROUTES_KEY)
    private Boolean mForRoutes;
    @DatabaseField(columnName = METS_KEY)
    private Double mMets;
    /**
     * Raw speed-to-MET text, parsed only when getSpeedList is first called.
     */
    @DatabaseField(columnName = METS_SPEED_KEY)
    private String mMetsSpeed;
    @DatabaseField(columnName = ACCESSED_DATE, dataType = DataType.DATE_LONG)
    private Date mAccessed;
    /**
     * It has no DatabaseField annotation, so it is never persisted; it caches the parsed
     * mMetsSpeed and stays null until getSpeedList runs.
     */
    private List<WorkoutMetsSpeed> mSpeedList;

    public ActivityEntity() {
        // Required by ORMLite
    }

    /** Creates an activity from its field values. */
    protected ActivityEntity(
            Long activityId,
            Long parentActivityId,
            String name,
            Boolean forRoutes,
            Double mets,
            String metsSpeed,
            Date accessed) {
        // Encapsulate values with defensive copies
        mActivityId = null != activityId ? activityId.longValue() : null;
        mParentActivityId = null != parentActivityId ? parentActivityId.longValue() : null;
        mName = name;
        mForRoutes = null!= forRoutes ? forRoutes.booleanValue() : null;
        mMets = null != mets ? mets.doubleValue() : null;
        mMetsSpeed = metsSpeed;
        // Date is mutable, so it is copied here, in the setter and in the getter, and callers can
        // never change the stored time through a shared reference.
        mAccessed = null != accessed ? new Date(accessed.getTime()) : null;
    }

    @Override
    public Long getActivityId() {
        return null != mActivityId ? mActivityId.longValue() : null;
    }

    @Override
    public Long getParentActivityId() {
        return null != mParentActivityId ? mParentActivityId.longValue() : null;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Date getAccessedDate() {
        return null != mAccessed ? new Date(mAccessed.getTime()) : null;
    }

    public void setAccessedDate(Date accessed) {
        mAccessed = null != accessed ? new Date(accessed.getTime()) : null;
    }

    @Override
    public Boolean canHaveRoute() {
        return null != mForRoutes ? mForRoutes.booleanValue() : null;
    }

    @Override
    public Boolean canCalculateCalories() {

        // Only a positive stored MET counts; zero or negative falls through to the speed list
        // check.
        if (mMets != null && mMets.doubleValue() > 0) { // mets was defined on activity entity
            return true;

        } else if (getSpeedList().size() > 0) {

            return true;

        } else {
            return false;
        }
    }

    @Override
    public Long calculateCalories(Long timeSec, Date birthDate, Sex sex, Double heightMeters, Double weightKg) {
        // A distance of 0.0 gives zero speed, so getMets skips interpolation and uses the stored
        // MET or the first speed entry.
        return calculateCalories(timeSec, 0.0, birthDate, sex, heightMeters, weightKg);
    }

    @Override
    public Long calculateCalories(
            Long timeSec,
            Double distMeters,
            Date birthDate,
            Sex sex,
            Double heightMeters,
            Double weightKg
    ) {
        Long kCalOut = null;

        // Checks run in this order and stop at the first missing input, so only that one is logged
        // before null is returned.
        if (timeSec == null) {
            Log.debug("Time is missing, calories not calculated.");
        } else if (birthDate == null) {
            Log.debug("Birthdate is missing, calories not calculated.");
        } else if (sex == null) {
            Log.debug("Sex is missing, calories not calculated.");
        } else if (heightMeters == null) {
            Log.debug("Height is missing, calories not calculated.");
        } else if (weightKg == null) {
            Log.debug("Weight is missing, calories not calculated.");
        } else if (canCalculateCalories() == false) {
            Log.debug("Activity does not calculate calories, calories not calculated.");
        } else {

            Calendar birthCal = Calendar.getInstance(Locale.US);
            birthCal.setTimeInMillis(birthDate.getTime());
            // Age is the difference in calendar years only, so a birthday still to come this year
            // is counted early; the birth year uses a US calendar and the current year uses the
            // default one.
            int birthYear = birthCal.get(Calendar.YEAR);
            int nowYear = Calendar.getInstance().get(Calendar.YEAR);
            int ageYears = nowYear - birthYear;

            // Get Mets from speed if necessary
            double metersPerSec = distMeters / timeSec;
            // Zero distance gives zero speed, and getMets then skips speed interpolation.
            double mph = Convert.meterPerSecToMilePerHour(metersPerSec);
            double mets = getMets(mph);

            // Calculate Calories Burned.
            double restingKcalPerDay = getHarrisBenedictRmr(ageYears, sex, heightMeters, weightKg); // daily kcal
            // Daily kcal divided by 1440 minutes.
            double restingKcalPerMin = restingKcalPerDay / 1440.0;                                      // kcal/min
            // Dividing by 5.0 treats 5 kcal as the energy released per litre of oxygen consumed.
            double restingOxygenLitersPerMin = restingKcalPerMin / 5.0;                           // L/min
            // For the 1702 kcal/day, 70 kg example this gives about 3.38 mL/kg/min, just under the
            // 3.5 of one MET.
            double restingOxygenMlPerKgMin = restingOxygenLitersPerMin * 1000 / weightKg; // mlO2/kg/min

            // One MET is 3.5 mL/kg/min, so dividing by the user's own resting rate rescales the
            // activity's MET to this person; with 3.38, a 6 MET activity becomes about 6.22.
            double correctedMets = mets * (3.5 / restingOxygenMlPerKgMin);
            // kcal = kg × corrected METs × hours; for example, 70 kg × 6.22 × 0.5 h is about 218
            // kcal.
            double kCal = weightKg * correctedMets * (timeSec / 3600.00);

            // A non-positive result, such as from zero time or a 0.0 MET from getMets, is reported
            // as null rather than 0.
            kCalOut = kCal <= 0.0 ? null : Math.round(kCal);

            return kCalOut;
        }
        return null;
    }

    @Override
    public Double getMetsValue() {
        return null != mMets ? mMets.doubleValue() : null;
    }

    @Override
    public String getMetsSpeed() {
        return mMetsSpeed;
    }

    /** Harris benedict equation. */
    protected Double getHarrisBenedictRmr(Integer ageYears, Sex sex, Double heightMeters, Double weightKg) {
        if (sex == Sex.MALE) {
            // Height is in metres, so these height terms are per-centimetre coefficients times
            // 100. Example: male, 30 years, 70 kg, 1.75 m gives about 1702 kcal per day. Any sex
            // other than MALE takes the other branch.
            return 66.473 + (13.7516 * weightKg) + (500.33 * heightMeters) - (6.755 * ageYears);
        } else {
            return 655.0955 + (9.5634 * weightKg) + (184.96 * heightMeters) - (4.6756 * ageYears);
        }
    }

    /**
     * Get the current mets based on various input provided to the API.
     */
    protected Double getMets(Double mph) {
        Double mets = null;

        // Zero speed skips interpolation entirely and goes to the fallbacks.
        if (mph > 0) {
            mets = getSpeedAwareMets(mph);
        }

        // Not speed dependent then check if default MET on activity is defined.
        if (null == mets) {
            // A stored MET of zero or below counts as undefined.
            if (mMets != null && mMets > 0) {
                mets = mMets;
            } else {

                // Still not found. Use the first MET of the speed list.
                List<WorkoutMetsSpeed> list = getSpeedList();

                if (list.size() > 0) {
                    // This covers zero speed, lists with a single entry, and interpolations
                    // rejected as negative.
                    mets = list.get(0).getMets();
                }
            }
        }

        // Returns 0.0 when no source gives a MET, and calculateCalories then returns null.
        return null != mets ? mets.doubleValue() : 0.0;
    }

    protected Double getSpeedAwareMets(Double mph) {
        List<WorkoutMetsSpeed> list = getSpeedList();
        Double mets = null;

        // Fewer than two entries cannot form a pair, so null is returned and getMets falls back.
        if (list.size() >= 2) {
            WorkoutMetsSpeed lower = null;
            WorkoutMetsSpeed higher = list.get(0);
            // Walks adjacent pairs and stops at the first entry faster than mph, so the pair
            // brackets mph correctly only if entries ascend by speed.
            for (int i=1; i < list.size(); i++) {
                WorkoutMetsSpeed checkMetsSpeed = list.get(i);

                lower = higher;
                higher = checkMetsSpeed;

                if (higher.getSpeedMilesPerHour() > mph) {
                    break;
                }
            }

            // Example: with entries at 3 and 4 mph, 3.5 mph stops with lower at 3 and higher at 4
            // and is interpolated; 5 mph runs off the end and takes the 4 mph MET unchanged.
            if (higher.getSpeedMilesPerHour() < mph) {
                mets = higher.getMets();
            } else {
                // Only linearly interpolate mets between the two MET speeds.
                // Do NOT interpolate below or above them!
                mets = WorkoutMetsSpeed.linearInterpolateMets(lower, higher, mph);
            }

            // A negative result becomes null, so getMets tries the stored MET and then the first
            // speed entry.
            if (mets < 0) {
                // Disallow negative mets.
                mets = null;
            }
        }

        return mets;
    }

    public List<WorkoutMetsSpeed> getSpeedList() {
        // Parsed once and cached; callers call size() on the result, so parseSpeedList must return
        // a list and not null.
        if (mSpeedList == null) {
            mSpeedList = WorkoutMetsSpeed.parseSpeedList(mMetsSpeed);
        }
        return mSpeedList;
    }

}
