package com.velvadex.mmdk.utils;

/**
 * Unit conversions between the metric values the SDK keeps and the imperial values the server
 * sends. Each pair is an exact inverse. Boxed values may be null and stay null.
 */
public final class Convert {

    /** Meters in one international mile. */
    private static final double METERS_PER_MILE = 1609.344;

    private Convert() {
    }

    public static Double mileToMeter(Double miles) {
        // 1 mile gives 1609.344 m.
        return (miles != null) ? miles * METERS_PER_MILE : null;
    }

    public static Double meterToMile(Double meters) {
        // 5000 m / 1609.344 gives about 3.107 miles.
        return (meters != null) ? meters / METERS_PER_MILE : null;
    }

    public static Double minPerMeterToMinPerMile(Double minPerMeter) {
        // 0.00621 min/m × 1609.344 gives about 10 min/mile.
        return (minPerMeter != null) ? minPerMeter * METERS_PER_MILE : null;
    }

    public static Double minPerMileToMinPerMeter(Double minPerMile) {
        return (minPerMile != null) ? minPerMile / METERS_PER_MILE : null;
    }

    public static Double meterPerHourToMilePerHour(Double meterPerHour) {
        return (meterPerHour != null) ? meterPerHour / METERS_PER_MILE : null;
    }

    public static Double milePerHourToMeterPerHour(Double milePerHour) {
        return (milePerHour != null) ? milePerHour * METERS_PER_MILE : null;
    }

    public static double meterPerSecToMilePerHour(double meterPerSec) {
        // Primitive, so null is not accepted. 1 m/s × 3600 / 1609.344 gives about 2.237 mph.
        return meterPerSec * 3600.0 / METERS_PER_MILE;
    }
}
