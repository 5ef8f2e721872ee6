/*
 * Runs a workout create as a retriable job whose saved state is only the local id string from
 * getState, so a later attempt reloads the stored row through loadState instead of the caller's
 * object. The first attempt starts from loadData, which wraps the given MmdkWorkout in a new
 * entity and rejects one that already has a server id. retrieve then runs local create, activity
 * usage update, server create and local update as synchronous retrievers from the two factories,
 * keeping mWorkout at the most recent good copy. The run completes once a server id is present, or
 * when the local create fails or there is nothing to retry; otherwise it schedules another
 * attempt.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.utils.Utility;

/**
 * Creates a workout:
 * <ol>
 * <li>Creates the workout locally if it has no local id, and marks its activity type as accessed.</li>
 * <li>Creates the workout on the server if it has no server id.</li>
 * <li>Persists the server result to the local workout.</li>
 * </ol>
 * If the server create fails, a retry is scheduled.
 */
class WorkoutCreateRetriable extends MmdkWorkoutManager.AbstractWorkoutCreateRetriable {
    /**
     * Returned by getRetriever, together with the workout factory name from getFactory.
     */
    public final static String NAME = "Workout_ReqeustCreate";

    private MmdkSignature mSignature;
    private WorkoutEntity mWorkout;
    private WorkoutRetrieverFactory mFactory;
    private ActivityRetrieverFactory mActivityFactory;

    /**
     * False after loadData and true after loadState; only the first attempt checks for a workout
     * already created on the server.
     */
    private Boolean mLoadedState;

    public WorkoutCreateRetriable(Context context, MmdkSignature signature, int actionFlags) {
        super(context, actionFlags);

        mSignature = signature;

        // factory
        mFactory = new WorkoutRetrieverFactory(mAppContext, mSignature, mFlags);
        mActivityFactory = new ActivityRetrieverFactory(mAppContext, mSignature, mFlags);
    }

    @Override
    protected String getState() {

        // Null until the workout has a local id, since the state stores only that id for loadState
        // to read back.
        Long id = mWorkout.getId();

        return (id != null) ? id.toString() : null;
    }

    @Override
    protected String getFactory() {
        return WorkoutRetrieverFactory.NAME;
    }

    @Override
    protected String getRetriever() {
        return NAME;
    }

    @Override
    protected boolean loadData(MmdkWorkout workout) {
        mLoadedState = false;
        // The caller's workout is wrapped in a new WorkoutEntity that this job then updates in
        // place of the original.
        mWorkout = new WorkoutEntity(workout);

        return mWorkout != null;
    }

    @Override
    protected boolean loadState(String state) {
        mLoadedState = true;

        // The state string is read back as a local id and the row is loaded from the DAO; a
        // missing row makes loading fail.
        Long localId = Utility.strToLong(state);
        WorkoutEntityDao dao = new WorkoutEntityDao(mAppContext);
        mWorkout = dao.get(localId);

        return mWorkout != null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected MmdkWorkout retrieve() {

        // start from the loaded workout
        WorkoutEntity data = mWorkout;

        // On a restored attempt a server id is allowed, and both create steps are then skipped, so
        // the job completes right away.
        if (!mLoadedState && data.getWorkoutId() != null) {
            
            // fail, workout already on server
            setError(MmdkErrorType.REQUEST_ERROR, new RuntimeException("Workout has already been created, " +
                    "use update."));
            setComplete();

            return null;
        }

        // check local persisted
        if (data != null && data.getId() == null) {

            // persist to local
            mWorkout = data;

            // create local workout
            MmdkWorkoutManager.AbstractWorkoutCreateRetriever request = getLocalCreate();
            // The local create returns the stored entity carrying its new local id; if it fails
            // the job completes with that error and no retry.
            data = (WorkoutEntity) request.executeSync(data);

            if (data == null) {
                setError(request.getMmdkErrorType(), request.getException());
                setComplete();

                return null;
            }

            // update usage for activity type
            if (data.getActivityTypeId() != null) {
                // Retriever 6 of the activity factory marks the activity type as accessed; its
                // result is not checked and does not affect the create.
                MmdkActivityManager.AbstractActivitySetAccessed accessed =
                        (MmdkActivityManager.AbstractActivitySetAccessed) mActivityFactory.getRetriever(6L);
                accessed.executeSync(data.getActivityTypeId());
            }
        }

        // check network
        if (data != null && data.getWorkoutId() == null) {
            // Keeps the locally stored copy so its local id remains available if the server call
            // fails.
            mWorkout = data;

            // create workout on server
            MmdkWorkoutManager.AbstractWorkoutCreateRetriever request = getServerCreate();
            data = (WorkoutEntity) request.executeSync(data);

            // error
            if (data == null) {
                // After a server failure mWorkout still holds the local copy, so the code below
                // schedules a retry instead of aborting.
                setError(request.getMmdkErrorType(), request.getException());
            }
            else {
                // keep local id on the server result
                data.setId(mWorkout.getId());

                // update local workout
                MmdkWorkoutManager.AbstractWorkoutCreateRetriever update = getLocalUpdate();

                // sync local update
                WorkoutEntity updated = (WorkoutEntity) update.executeSync(data);

                // If the local update fails, data keeps the server result, which already has the
                // server id, so the job still completes.
                if (updated != null) {
                    data = updated;
                    mWorkout = updated;
                }
            }
        }

        // make sure both completed successfully (else retry)
        if (data != null) {
            mWorkout = data;

            // Success is decided solely by the presence of a server id; a local-only workout is
            // retried later.
            if (mWorkout.getWorkoutId() != null) {
                Log.debug("WorkoutCreateRetriable success. local id=" + mWorkout.getId());
                setComplete();
            }
            else {
                Log.debug("WorkoutCreateRetriable retry scheduled. local id=" + mWorkout.getId());
                setRetry();
            }
        }
        else if (mWorkout == null) {
            // nothing to retry, abort
            Log.debug("WorkoutCreateRetriable failed. abort.");
            // Reached only when no workout copy is left at all, so there is nothing to retry from.
            setComplete();
        }
        else {
            Log.debug("WorkoutCreateRetriable retry scheduled. local id=" + mWorkout.getId());
            setRetry();
        }

        // Returns the latest copy held, which after a server failure is the local copy without a
        // server id.
        return mWorkout;
    }

    /* retrievers ------------------------------------------------------------------------------ */

    @SuppressWarnings("unchecked")
    protected MmdkWorkoutManager.AbstractWorkoutCreateRetriever getLocalCreate() {
        // Retriever ids 101 and 106 pick the local create and local update from the workout
        // factory; being protected, these getters can be overridden to supply other retrievers.
        return (MmdkWorkoutManager.AbstractWorkoutCreateRetriever) mFactory.getRetriever(101L);
    }

    @SuppressWarnings("unchecked")
    protected MmdkWorkoutManager.AbstractWorkoutCreateRetriever getLocalUpdate() {
        return (MmdkWorkoutManager.AbstractWorkoutCreateRetriever) mFactory.getRetriever(106L);
    }

    @SuppressWarnings("unchecked")
    protected MmdkWorkoutManager.AbstractWorkoutCreateRetriever getServerCreate() {
        return (MmdkWorkoutManager.AbstractWorkoutCreateRetriever) mFactory.getRetriever(WorkoutRetrieverFactory.SERVER_CREATE);
    }
}
