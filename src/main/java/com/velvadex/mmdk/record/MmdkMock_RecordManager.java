/*
 * Mock record manager that exists as a single shared instance. It runs mock delete and save
 * requests by run id, and it passes route and workout lookups on to the mock factory's managers.
 * Each call returns an MmdkRequest that wraps the request it started.
 */
package com.velvadex.mmdk.record;

import android.content.Context;

import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkFactory;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.user.MmdkUserInfo;
import com.velvadex.mmdk.workout.MmdkActivity;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

/**
 * Mock record manager
 */
public class MmdkMock_RecordManager extends MmdkRecordManagerImpl {

    private static MmdkMock_RecordManager sInstance = null;

    /**
     * Only the first call's context and flags are kept. Later calls return that same instance and
     * ignore their arguments.
     */
    public static synchronized MmdkMock_RecordManager getInstance(Context context, int flags){
        if(sInstance == null) {
            sInstance = new MmdkMock_RecordManager(context, flags);
        }
        return sInstance;
    }

    private MmdkMock_RecordManager(Context context, int flags){
        // The mock passes no signature to the base manager.
        super(context, null, flags);
    }

    @Override
    public MmdkRequest deleteRecordedData(long runId, MmdkRecordManager.MmdkDeleteLocalCallback callback) {
        MmdkMock_RecordRequestDelete requestDelete = new MmdkMock_RecordRequestDelete(runId, mFlags);
        requestDelete.setCallback(callback);
        requestDelete.execute(runId);
        return new MmdkRequest(requestDelete);
    }

    // Route manager request redirection
    //////////////////////////////////////////////////////////////
    @Override
    public MmdkRequest getRoute(long routeId, MmdkRouteManager.MmdkRouteDataCallback callback){
        // Masking with FLAGS_MOCK keeps only the mock bits of this manager's flags before the
        // factory is picked.
        return Mmdk.getFactory(mFlags & MmdkFactory.FLAGS_MOCK).getRouteManager().getRoute(routeId, callback);
    }

    // Workout manager request redirection
    //////////////////////////////////////////////////////////////
    @Override
    public MmdkRequest getWorkout(long workoutId, MmdkWorkoutManager.MmdkWorkoutCallback callback){
        return Mmdk.getFactory(mFlags & MmdkFactory.FLAGS_MOCK).getWorkoutManager().getWorkout(workoutId, callback);
    }

    @Override
    public MmdkRequest saveRecordedData(long runId, MmdkUserInfo mmdkUserInfo, String workoutName, MmdkActivity mmdkActivity, Privacy workoutPrivacy, Long routeId, MmdkRecordManager.MmdkSaveInfoCallback callback) {
        // Only the run id and flags reach the mock request. The user info, name, activity, privacy
        // and route id passed in are not used.
        MmdkMock_SaveRequest requestSave = new MmdkMock_SaveRequest(runId, mFlags);
        requestSave.setCallback(callback);
        requestSave.execute(runId);
        return new MmdkRequest(requestSave);
    }
}
