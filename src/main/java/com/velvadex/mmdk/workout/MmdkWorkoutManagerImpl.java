/*
 * Implements the workout manager by taking a retriever from one of two factories for each request
 * and running it through MmdkRequest.execute with the callback and the request's input. The
 * catalogue's state comes from the time ActivityEntityDao saved at its last update, measured
 * against a seven-day lifetime. getActivity answers from memory when a catalogue was fetched since
 * the start, and from the database only when the stored one is current.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.DataState;
import com.velvadex.mmdk.error.MmdkExceptionDataExpired;
import com.velvadex.mmdk.error.MmdkExceptionDataMissing;

import java.util.Date;
import java.util.List;

/**
 * The Workout Manager over the SDK's retrievers.
 */
public class MmdkWorkoutManagerImpl extends MmdkWorkoutManager {

    /** How long a fetched catalogue of activity types stays current. */
    static final long ACTIVITIES_LIFETIME_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private final Context mAppContext;
    private final WorkoutRetrieverFactory mWorkoutFactory;
    private final ActivityRetrieverFactory mActivityFactory;

    public MmdkWorkoutManagerImpl(Context context, MmdkSignature signature, int flags) {
        // Both factories get the application context, not the context passed in.
        mAppContext = context.getApplicationContext();
        mWorkoutFactory = new WorkoutRetrieverFactory(mAppContext, signature, flags);
        mActivityFactory = new ActivityRetrieverFactory(mAppContext, signature, flags);
    }

    @Override
    public DataState getActivityDataState() {
        // A new DAO per call only stores the application context, so it costs little.
        Date updated = new ActivityEntityDao(mAppContext).getUpdated();
        if (updated == null) {
            return DataState.MISSING;
        }
        // The test is strictly greater: a catalogue stored exactly seven days ago is still
        // CURRENT, one stored seven days and one millisecond ago is EXPIRED.
        return (System.currentTimeMillis() - updated.getTime() > ACTIVITIES_LIFETIME_MILLIS)
                ? DataState.EXPIRED : DataState.CURRENT;
    }

    @Override
    public MmdkRequest updatActivities(MmdkActivityManager.MmdkActivityMapCallback callback) {
        // Key 1 builds the catalogue update, whose input type is Void, so null is its input.
        return MmdkRequest.execute((MmdkActivityManager.AbstractActivityUpdateRetriever)
                mActivityFactory.getRetriever(1L), callback, null);
    }

    @Override
    public MmdkActivity getActivity(Long activityId)
            throws MmdkExceptionDataMissing, MmdkExceptionDataExpired {
        // A catalogue fetched since the start is current, and may not be stored yet.
        List<ActivityEntity> fetched = getFetchedActivities();
        // An empty list can mean nothing was fetched since the start or that the fetched catalogue
        // was empty; either way the stored catalogue is used, and only when it is current.
        if (fetched.isEmpty()) {
            DataState state = getActivityDataState();
            if (state == DataState.MISSING) {
                throw new MmdkExceptionDataMissing("The activity types were never fetched");
            } else if (state == DataState.EXPIRED) {
                throw new MmdkExceptionDataExpired("The activity types are out of date");
            }
            // Gives null both when the id is not stored and when reading fails, since
            // ActivityEntityDao.get logs the failure and returns null.
            return new ActivityEntityDao(mAppContext).get(activityId);
        }
        for (ActivityEntity activity : fetched) {
            // equals is called on the entry's id, so a null activityId matches no entry and the
            // result is null.
            if (activity.getActivityId().equals(activityId)) {
                return activity;
            }
        }
        // The fetched catalogue is taken as complete: an id missing from it gives null without
        // looking in the database.
        return null;
    }

    @Override
    public MmdkRequest setActivityAccessed(Long activityId,
            MmdkActivityManager.MmdkActivitySetAccessedCallback callback) {
        // Key 6 builds the retriever that marks an activity type as used; its input is the
        // activity id.
        return MmdkRequest.execute((MmdkActivityManager.AbstractActivitySetAccessed)
                mActivityFactory.getRetriever(6L), callback, activityId);
    }

    @Override
    public MmdkActivitySearch getActivitySerach() {
        return new MmdkActivitySearch();
    }

    @Override
    public MmdkRequest getActivityList(MmdkActivitySearch search,
            MmdkActivityManager.MmdkActivityListCallback callback) {
        // Key 7 builds the list retriever, which takes the search as its input.
        return MmdkRequest.execute((Activity31ListRetriever) mActivityFactory.getRetriever(7L),
                callback, search);
    }

    @Override
    public MmdkWorkoutBuilder getWorkoutBuilder() {
        return new MmdkWorkoutBuilder();
    }

    @Override
    public MmdkRequest createWorkout(MmdkWorkout workout, MmdkWorkoutCallback callback) {
        // The create runs through the retriable base, the one that is documented as repeated on a
        // later start when the server can't be reached.
        return MmdkRequest.execute((AbstractWorkoutCreateRetriable)
                mWorkoutFactory.getRetriever(WorkoutCreateRetriable.NAME), callback, workout);
    }

    @Override
    public MmdkRequest getWorkout(long id, MmdkWorkoutCallback callback) {
        // The retriever is cast to the get base, whose input is a local id; the long is boxed to
        // Long.
        return MmdkRequest.execute((AbstractWorkoutGetRetriever) mWorkoutFactory.getRetriever(105L),
                callback, id);
    }

    @Override
    public MmdkWorkoutSearch getWorkoutSearch() {
        return new MmdkWorkoutSearch();
    }

    @Override
    public MmdkRequest getWorkoutList(MmdkWorkoutSearch search, MmdkWorkoutListCallback callback) {
        // The server list retriever takes the search, which carries the page size and whether to
        // add unsaved workouts.
        return MmdkRequest.execute((Workout31ListRetriever)
                mWorkoutFactory.getRetriever(WorkoutRetrieverFactory.SERVER_LIST), callback, search);
    }
}
