package com.velvadex.mmdk.workout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One point of an activity's METs by speed table. The table is kept as text,
 * "mph:mets,mph:mets,...".
 */
class WorkoutMetsSpeed {

    private final double mSpeedMilesPerHour;
    private final Double mMets;

    WorkoutMetsSpeed(double speedMilesPerHour, Double mets) {
        mSpeedMilesPerHour = speedMilesPerHour;
        mMets = mets;
    }

    /** @return the points of the table sorted by speed, ascending; empty for no or bad text. */
    static List<WorkoutMetsSpeed> parseSpeedList(String text) {
        List<WorkoutMetsSpeed> list = new ArrayList<WorkoutMetsSpeed>();
        if (text != null) {
            // "2.0:2.5, 3.0:3.3" gives the points (2.0, 2.5) and (3.0, 3.3). Spaces around the
            // numbers are trimmed.
            for (String point : text.split(",")) {
                String[] values = point.split(":");
                try {
                    // A point without exactly one colon, such as "3.0" or "1:2:3", is skipped.
                    // Empty text gives one empty point, which is skipped too.
                    if (values.length == 2) {
                        list.add(new WorkoutMetsSpeed(Double.parseDouble(values[0].trim()),
                                Double.valueOf(values[1].trim())));
                    }
                } catch (NumberFormatException e) {
                    // A point that is not two numbers is left out.
                }
            }
        }
        // Sorting lets callers find the two points around a speed. Collections.sort is stable, so
        // equal speeds keep their text order.
        Collections.sort(list, new Comparator<WorkoutMetsSpeed>() {
            @Override
            public int compare(WorkoutMetsSpeed a, WorkoutMetsSpeed b) {
                return Double.compare(a.mSpeedMilesPerHour, b.mSpeedMilesPerHour);
            }
        });
        return list;
    }

    double getSpeedMilesPerHour() {
        return mSpeedMilesPerHour;
    }

    Double getMets() {
        return mMets;
    }

    /** @return the METs at the speed on the line through the two points. */
    static Double linearInterpolateMets(WorkoutMetsSpeed lower, WorkoutMetsSpeed higher, Double mph) {
        // With points (2, 2.5) and (4, 4.5), 3 mph gives slope 1 and 3.5 METs. Speeds outside the
        // two points extend the same line. Two points of equal speed make the divisor zero, which
        // gives an infinite or NaN result, not an exception.
        double slope = (higher.mMets - lower.mMets) / (higher.mSpeedMilesPerHour - lower.mSpeedMilesPerHour);
        return lower.mMets + slope * (mph - lower.mSpeedMilesPerHour);
    }
}
