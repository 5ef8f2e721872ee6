package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.error.MmdkErrorType;

import java.sql.SQLException;

/**
 * Stores a workout on this device: a new row, or an update of the row with its local id.
 * @return the stored workout, or null on failure
 */
class WorkoutLocalRetriever extends MmdkWorkoutManager.AbstractWorkoutCreateRetriever {

    private final WorkoutEntityDao mDao;
    private final boolean mUpdate;

    WorkoutLocalRetriever(Context context, boolean update, int flags) {
        super(flags);
        mDao = new WorkoutEntityDao(context);
        mUpdate = update;
    }

    @Override
    protected MmdkWorkout retrieveData(MmdkWorkout workout) {
        // The entity, not the passed workout, is stored and returned. So after a create the result
        // carries the local id that the database assigned.
        WorkoutEntity entity = new WorkoutEntity(workout);
        try {
            // The factory sets mUpdate for key 106 only. Every other key creates a new row.
            if (mUpdate) {
                mDao.update(entity);
            } else {
                mDao.create(entity);
            }
            return entity;
        } catch (SQLException e) {
            // On failure the error is recorded here and null is the result.
            setError(MmdkErrorType.DATABASE_ERROR, e);
            return null;
        }
    }

    /** @return the workout with the local id, or null */
    static class Get extends MmdkWorkoutManager.AbstractWorkoutGetRetriever {

        private final WorkoutEntityDao mDao;

        Get(Context context, int flags) {
            super(flags);
            mDao = new WorkoutEntityDao(context);
        }

        @Override
        protected MmdkWorkout retrieveData(Long localId) {
            WorkoutEntity workout = mDao.get(localId);
            if (workout == null) {
                // A null id, a missing row and a failed query all arrive here as null, and all are
                // reported as a request error.
                setError(MmdkErrorType.REQUEST_ERROR, new IllegalArgumentException("No workout " + localId));
            }
            return workout;
        }
    }

    /** Deletes the workout's row; returns the workout, as it was. */
    static class Delete extends MmdkWorkoutManager.AbstractWorkoutDeleteRetriever {

        private final WorkoutEntityDao mDao;

        Delete(Context context, int flags) {
            super(flags);
            mDao = new WorkoutEntityDao(context);
        }

        @Override
        protected MmdkWorkout retrieveData(MmdkWorkout workout) {
            try {
                // The workout is returned even when the delete fails. Callers must check the
                // error, not the result.
                mDao.delete(workout.getId());
            } catch (SQLException e) {
                setError(MmdkErrorType.DATABASE_ERROR, e);
            }
            return workout;
        }
    }
}
