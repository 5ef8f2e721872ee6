package com.velvadex.mmdk.record.event;

/**
 * The distance recorded so far, in meters, pauses left out.
 */
public class DistanceEvent {

    private final double mMeters;

    public DistanceEvent(double meters) {
        mMeters = meters;
    }

    @Override
    public String toString() {
        // Rounded to whole meters only for display; the field keeps the fraction.
        return "DistanceEvent[distance=" + Math.round(mMeters) + " m]";
    }
}
