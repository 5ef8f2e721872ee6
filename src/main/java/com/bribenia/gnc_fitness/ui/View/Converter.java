/*
 * Stateless helpers. Day, month and year boundaries are built by cloning the argument and then
 * setting or adding Calendar fields. Unit conversions multiply or divide by exact fixed factors,
 * and TFloat values are handled through their double value.
 */
package com.bribenia.gnc_fitness.ui.View;

import com.bribenia.gnc_fitness.types.TFloat;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic and conversions between US and metric units. Each method returns a new object and leaves its argument
 * unchanged.
 */
public class Converter {

    /**
     * Calendar.add carries into larger fields and keeps the day in range, e.g. adding one month to
     * the 31st gives the last day of a shorter month.
     */
    private static Calendar shifted(Calendar date, int field, int amount) {
        Calendar result = (Calendar) date.clone();
        result.add(field, amount);
        return result;
    }

    public static Calendar getBeginOfDay(Calendar date) {
        Calendar result = (Calendar) date.clone();
        // HOUR_OF_DAY is used rather than HOUR so that a PM time also goes back to midnight
        // instead of noon.
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    public static Date getBeginOfDay(Date date) {
        // Calendar.getInstance uses the default time zone, so "day" here means the device's local
        // day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return getBeginOfDay(calendar).getTime();
    }

    /** The date as the user's locale writes a date. */
    public static String getDateFrom(android.content.Context context, Date date) {
        return android.text.format.DateFormat.getDateFormat(context).format(date);
    }

    /** The label of a cloud screen's action; an action without a label resource shows its name. */
    public static String myFitnessActionToString(android.content.Context context,
            com.bribenia.gnc_fitness.MyFitnessExtension.Action action) {
        int resource = action.getResourceId();
        return (resource != 0) ? context.getString(resource) : action.name();
    }

    /** The last millisecond of the day. */
    public static Calendar getEndOfDay(Calendar date) {
        // Steps to the next midnight and back one millisecond, which also gives the right result
        // on days that are not 24 hours long. Example: day D at 15:20 becomes D+1 at 15:20, then
        // D+1 at 00:00:00.000, then D at 23:59:59.999.
        return shifted(getBeginOfDay(getNextDay(date)), Calendar.MILLISECOND, -1);
    }

    public static Calendar getBeginOfMonth(Calendar date) {
        Calendar result = getBeginOfDay(date);
        // The day boundary is taken first so the result is midnight, and then the day is moved to
        // the 1st.
        result.set(Calendar.DAY_OF_MONTH, 1);
        return result;
    }

    public static Calendar getBeginOfYear(Calendar date) {
        Calendar result = getBeginOfDay(date);
        // DAY_OF_YEAR 1 is the first day of the calendar year, whatever the month was.
        result.set(Calendar.DAY_OF_YEAR, 1);
        return result;
    }

    public static Calendar getNextHour(Calendar date) {
        return shifted(date, Calendar.HOUR_OF_DAY, 1);
    }

    public static Calendar getNextDay(Calendar date) {
        return shifted(date, Calendar.DAY_OF_MONTH, 1);
    }

    public static Calendar getPreviousDay(Calendar date) {
        return shifted(date, Calendar.DAY_OF_MONTH, -1);
    }

    public static Calendar getNextMonth(Calendar date) {
        // Keeps the time of day and, as in shifted, pins an overflowing day to the month's last
        // day.
        return shifted(date, Calendar.MONTH, 1);
    }

    public static Calendar getPreviousMonth(Calendar date) {
        return shifted(date, Calendar.MONTH, -1);
    }

    public static Calendar getNextYear(Calendar date) {
        return shifted(date, Calendar.YEAR, 1);
    }

    public static Calendar getPreviousYear(Calendar date) {
        return shifted(date, Calendar.YEAR, -1);
    }

    /**
     * These are exact definitions: the international mile, pound and inch.
     */
    private static final double KM_PER_MILE = 1.609344;
    private static final double KG_PER_LB = 0.45359237;
    private static final double CM_PER_INCH = 2.54;

    /**
     * Example: 10 km / 1.609344 ≈ 6.2137 mi, then narrowed to float.
     */
    public static float milesFromKm(float km) {
        return (float) (km / KM_PER_MILE);
    }

    public static double mphFromKmh(double kmh) {
        return kmh / KM_PER_MILE;
    }

    /**
     * Example: 5 mi × 1.609344 = 8.04672 km.
     */
    public static float kmFromMiles(float miles) {
        return (float) (miles * KM_PER_MILE);
    }

    /**
     * Example: 150 lb × 0.45359237 ≈ 68.04 kg.
     */
    public static TFloat KgFromLbs(TFloat lbs) {
        return new TFloat(lbs.getDouble() * KG_PER_LB);
    }

    public static TFloat LbsFromKg(TFloat kg) {
        return new TFloat(kg.getDouble() / KG_PER_LB);
    }

    /**
     * Example: 70 in × 2.54 = 177.8 cm.
     */
    public static TFloat CmFromInches(TFloat inches) {
        return new TFloat(inches.getDouble() * CM_PER_INCH);
    }

    public static TFloat InchesFromCm(TFloat cm) {
        return new TFloat(cm.getDouble() / CM_PER_INCH);
    }
}
