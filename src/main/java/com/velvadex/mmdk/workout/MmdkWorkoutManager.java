package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.data.DataState;
import com.velvadex.mmdk.error.MmdkExceptionDataExpired;
import com.velvadex.mmdk.error.MmdkExceptionDataMissing;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.request.RetrieverRetriable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Workout Manager creates workouts, on this device and on the server, lists the server's
 * workouts, and keeps the catalogue of activity types current.
 * <p>
 * A request returns a MmdkRequest while it runs, or null when it finished at once; its result
 * always comes through the callback.
 */
public abstract class MmdkWorkoutManager {

    /**
     * Used for a create, a get and a delete, each of which gives one workout.
     */
    public interface MmdkWorkoutCallback extends MmdkCallback<MmdkWorkout> {
    }

    public interface MmdkWorkoutListCallback extends MmdkCallback<MmdkWorkoutList> {
    }

    /** Base of the workout creates and updates: a workout in, the stored workout out. */
    public static abstract class AbstractWorkoutCreateRetriever extends
            Retriever<MmdkWorkout, MmdkWorkout, MmdkWorkoutCallback> {
        public AbstractWorkoutCreateRetriever(int flags) {
            super(flags);
        }
    }

    /** Base of the gets: a local id in, the workout kept on this device out. */
    public static abstract class AbstractWorkoutGetRetriever extends
            Retriever<Long, MmdkWorkout, MmdkWorkoutCallback> {
        public AbstractWorkoutGetRetriever(int flags) {
            super(flags);
        }
    }

    /** Base of the deletes: a workout in, the workout deleted out. */
    public static abstract class AbstractWorkoutDeleteRetriever extends
            Retriever<MmdkWorkout, MmdkWorkout, MmdkWorkoutCallback> {
        public AbstractWorkoutDeleteRetriever(int flags) {
            super(flags);
        }
    }

    /** Base of the create that is retried until the server holds the workout. */
    public static abstract class AbstractWorkoutCreateRetriable extends
            RetrieverRetriable<MmdkWorkout, MmdkWorkout, MmdkWorkoutCallback> {
        /**
         * Unlike the other bases, this one passes a Context on to RetrieverRetriable.
         */
        public AbstractWorkoutCreateRetriable(Context context, int flags) {
            super(context, flags);
        }
    }

    /** The catalogue as last fetched, ahead of the stored one. */
    private static List<ActivityEntity> sActivities = Collections.emptyList();

    /**
     * Stores an unmodifiable copy, so later changes to the caller's list have no effect. The list
     * is static: it lasts for the process and is shared by every manager. Both methods are
     * synchronized on the class.
     */
    static synchronized void updateActivityList(List<ActivityEntity> list) {
        sActivities = Collections.unmodifiableList(new ArrayList<ActivityEntity>(list));
    }

    /** @return the catalogue fetched since the start, empty when none was */
    static synchronized List<ActivityEntity> getFetchedActivities() {
        // Returns the shared list itself. It is only ever replaced, never changed, so no copy is
        // needed. An empty fetched list reads the same as none.
        return sActivities;
    }

    /** @return whether the stored catalogue of activity types is missing, expired or current */
    public abstract DataState getActivityDataState();

    /** Fetches the catalogue of activity types and stores it; the callback may be null. */
    public abstract MmdkRequest updatActivities(MmdkActivityManager.MmdkActivityMapCallback callback);

    /**
     * @return the activity type of the id, from the catalogue on this device, or null when the
     *         catalogue has no such type
     * @throws MmdkExceptionDataMissing when the catalogue was never fetched
     * @throws MmdkExceptionDataExpired when the catalogue is older than its lifetime
     */
    public abstract MmdkActivity getActivity(Long activityId)
            throws MmdkExceptionDataMissing, MmdkExceptionDataExpired;

    /** Marks the activity type as used now; the callback is told whether it was. */
    public abstract MmdkRequest setActivityAccessed(Long activityId,
            MmdkActivityManager.MmdkActivitySetAccessedCallback callback);

    /** @return a new search of the catalogue on this device, for getActivityList */
    public abstract MmdkActivitySearch getActivitySerach();

    /**
     * Searches only the catalogue stored on this device; nothing is fetched.
     */
    public abstract MmdkRequest getActivityList(MmdkActivitySearch search,
            MmdkActivityManager.MmdkActivityListCallback callback);

    /**
     * Each call gives a new, empty builder.
     */
    public abstract MmdkWorkoutBuilder getWorkoutBuilder();

    /**
     * Stores the workout on this device and creates it on the server. When the server cannot be
     * reached the callback gets the stored workout without a server id, and the create is
     * repeated on a later start.
     */
    public abstract MmdkRequest createWorkout(MmdkWorkout workout, MmdkWorkoutCallback callback);

    /** Gets the workout kept on this device with the local id. */
    public abstract MmdkRequest getWorkout(long id, MmdkWorkoutCallback callback);

    /** @return a new search of the workouts, for getWorkoutList */
    public abstract MmdkWorkoutSearch getWorkoutSearch();

    /**
     * One page of the server's workouts, with the unsaved local ones added when the search asks
     * for them.
     */
    public abstract MmdkRequest getWorkoutList(MmdkWorkoutSearch search, MmdkWorkoutListCallback callback);
}
