package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.DataState;

import java.util.Date;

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
        mAppContext = context.getApplicationContext();
        mWorkoutFactory = new WorkoutRetrieverFactory(mAppContext, signature, flags);
        mActivityFactory = new ActivityRetrieverFactory(mAppContext, signature, flags);
    }

    @Override
    public DataState getActivityDataState() {
        Date updated = new ActivityEntityDao(mAppContext).getUpdated();
        if (updated == null) {
            return DataState.MISSING;
        }
        return (System.currentTimeMillis() - updated.getTime() > ACTIVITIES_LIFETIME_MILLIS)
                ? DataState.EXPIRED : DataState.CURRENT;
    }

    @Override
    public MmdkRequest updatActivities(MmdkActivityManager.MmdkActivityMapCallback callback) {
        MmdkActivityManager.AbstractActivityUpdateRetriever rr =
                (MmdkActivityManager.AbstractActivityUpdateRetriever) mActivityFactory.getRetriever(1L);
        rr.setCallback(callback);
        rr.execute(null);
        return rr.isRunning() ? new MmdkRequest(rr) : null;
    }

    @Override
    public MmdkWorkoutBuilder getWorkoutBuilder() {
        return new MmdkWorkoutBuilder();
    }

    @Override
    public MmdkRequest createWorkout(MmdkWorkout workout, MmdkWorkoutCallback callback) {
        AbstractWorkoutCreateRetriable rr =
                (AbstractWorkoutCreateRetriable) mWorkoutFactory.getRetriever(WorkoutCreateRetriable.NAME);
        rr.setCallback(callback);
        rr.execute(workout);
        return rr.isRunning() ? new MmdkRequest(rr) : null;
    }

    @Override
    public MmdkRequest getWorkout(long id, MmdkWorkoutCallback callback) {
        AbstractWorkoutGetRetriever rr = (AbstractWorkoutGetRetriever) mWorkoutFactory.getRetriever(105L);
        rr.setCallback(callback);
        rr.execute(id);
        return rr.isRunning() ? new MmdkRequest(rr) : null;
    }
}
