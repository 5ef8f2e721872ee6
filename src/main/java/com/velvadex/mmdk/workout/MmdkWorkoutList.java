/*
 * Holds a fixed copy of the workouts a search returned, read by count and by index.
 */
package com.velvadex.mmdk.workout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of workouts, as a search found them.
 */
public class MmdkWorkoutList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<MmdkWorkout> mWorkouts;

    MmdkWorkoutList(List<? extends MmdkWorkout> workouts) {
        // The list is copied, so later changes to the caller's list don't reach it, but the
        // workouts themselves are shared; a null list throws NullPointerException.
        mWorkouts = new ArrayList<MmdkWorkout>(workouts);
    }

    public int getCount() {
        return mWorkouts.size();
    }

    public MmdkWorkout getWorkout(int index) {
        // The index runs from 0 to getCount() - 1; outside that range ArrayList throws
        // IndexOutOfBoundsException.
        return mWorkouts.get(index);
    }

    @Override
    public String toString() {
        return "MmdkWorkoutList: " + mWorkouts.size() + " workouts";
    }
}
