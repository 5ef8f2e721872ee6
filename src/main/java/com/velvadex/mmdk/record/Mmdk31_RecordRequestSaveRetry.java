/*
 * Saves one recorded run as a resumable job: it creates local route and workout records from the
 * recorded data, then sends route, workout and time series to the server in that order. Progress
 * is kept in a SaveState that is serialized to JSON by getState and restored by loadState, so a
 * later run starts from where the last one stopped. It reuses stored route or workout ids instead
 * of creating new records, and it skips any stage already marked as sent. A failure to build local
 * records ends the job as FAILED. A failed server send returns PENDING and schedules a retry. Once
 * everything is sent, the job deletes the saved info and time-series rows for the record.
 */
package com.velvadex.mmdk.record;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.api31.GsonFactory;
import com.velvadex.mmdk.request.RequestStatus;
import com.velvadex.mmdk.route.MmdkRoute;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.route.MmdkRouteRetrieverFactory;
import com.velvadex.mmdk.user.MmdkUserInfo;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.workout.ActivityRetrieverFactory;
import com.velvadex.mmdk.workout.MmdkActivity;
import com.velvadex.mmdk.workout.MmdkActivityManager;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;
import com.velvadex.mmdk.workout.WorkoutRetrieverFactory;

import java.util.Date;
import java.util.List;

public class Mmdk31_RecordRequestSaveRetry extends MmdkRecordManager.MmdkRecordRequestSaveRetry {

    /**
     * getRetriever reports this value, and getFactory reports the record factory's name alongside
     * it.
     */
    public static final String NAME = "Mmdk31_RecordResultSaveRetry";

    /**
     * The only state carried between retries. The setter values below are not in it, so they are
     * only used when a run reaches the step that reads them.
     */
    private SaveState mSaveState = new SaveState();
    private MmdkUserInfo mUserInfo;
    private MmdkActivity mActivity;
    private String mName;
    private Privacy mPrivacy;
    /**
     * Linked into a newly created local workout. A retry that already has a stored workout id does
     * not read it.
     */
    private Long mRouteId;

    private MmdkSignature mSignature;

    /**
     * All four factories are built from the same context, signature and flags. Their requests are
     * run with executeSync, so each call returns its result directly.
     */
    private MmdkRouteRetrieverFactory mRouteFactory;
    private WorkoutRetrieverFactory mWorkoutFactory;
    private MmdkRecordRetrieverFactory mRecordFactory;
    private ActivityRetrieverFactory mActivityFactory;

    public Mmdk31_RecordRequestSaveRetry(Context context, MmdkSignature signature, int flags) {
        super(context, flags);
        mSignature = signature;
        mRouteFactory = new MmdkRouteRetrieverFactory(context, signature, flags);
        mWorkoutFactory = new WorkoutRetrieverFactory(context, signature, flags);
        mRecordFactory = new MmdkRecordRetrieverFactory(context, signature, flags);
        mActivityFactory = new ActivityRetrieverFactory(context, signature, flags);
    }

    // Internal - required helper functions
    //////////////////////////////////////////////////////////////////////

    @Override
    protected String getState() {
        Gson gson = GsonFactory.getInstance();
        return gson.toJson(mSaveState);
    }

    @Override
    protected String getFactory() {
        return MmdkRecordRetrieverFactory.NAME;
    }

    @Override
    protected String getRetriever() {
        return NAME;
    }

    @Override
    protected boolean loadData(Long id) {
        // Starts a fresh save from a record id with no route or workout ids, so the first run
        // creates both. It returns false only for a null id.
        mSaveState.setRecordId(id);

        return (mSaveState != null && mSaveState.getRecordId() != null);
    }

    @Override
    protected boolean loadState(String state) {
        Gson gson = GsonFactory.getInstance();
        // Restores the progress written by getState. A null result or a missing record id reports
        // failure.
        mSaveState = gson.fromJson(state, SaveState.class);

        return (mSaveState != null && mSaveState.getRecordId() != null);
    }

    // Setters
    //////////////////////////////////////////////////////////////////////

    @Override
    public void setUserInfo(MmdkUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    @Override
    public void setActivity(MmdkActivity activity) {
        mActivity = activity;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public void setPrivacy(Privacy privacy) {
        mPrivacy = privacy;
    }

    @Override
    public void setRouteId(Long routeId) {
        mRouteId = routeId;
    }

    // Main retrieval
    //////////////////////////////////////////////////////////////////////

    @Override
    protected MmdkRecordResultSave retrieve() {
        // The result always carries the record id, including when it ends FAILED or PENDING.
        Mmdk31_RecordResultSave result = new Mmdk31_RecordResultSave(mSaveState.getRecordId());

        MmdkRouteData route;
        MmdkWorkout workout;

        // Takes location data and creates a route with it
        route = createOrGetRoute();
        // With no route, local or stored, nothing can be sent, so the job ends as FAILED and is
        // not retried.
        if (route == null) {
            result.setRequestStatus(RequestStatus.FAILED);
            setComplete();
        } else {
            mSaveState.setRouteId(route.getId());
            // The id is persisted before the workout is created, so a retry fetches this route
            // instead of creating a second one.
            saveState();

            // Takes user info and creates a workout from the route (if available)
            workout = createOrGetWorkout();
            if (workout == null) {
                result.setRequestStatus(RequestStatus.FAILED);
                setComplete();
            } else {
                mSaveState.setWorkoutId(workout.getId());
                saveState();

                // Send the route
                if (route.getRouteId() != null) {
                    Log.debug("Route " + route.getRouteId() + " already saved");
                } else {
                    route = sendRouteToServer(mSaveState, route);
 
                    // PENDING together with setRetry keeps the job alive. The saved route and
                    // workout ids let the next run skip straight back to this send.
                    if (route == null) {
                        result.setRequestStatus(RequestStatus.PENDING);
                        setRetry();
                        return result;
                    }
 
                    mSaveState.setRouteId(route.getId());
                }
                result.setRoute(route);

                if (workout.getWorkoutId() != null) {
                    Log.debug("Workout " + workout.getWorkoutId() + " already saved");
                } else {
                    // A workout that has no route yet is linked to the route's getRouteId. That id
                    // can still be null when sendRouteToServer returned the route unsent.
                    if (workout.getRouteId() == null) {
                        workout.setRoute(route.getRouteId());
                    }

                    workout = sendWorkoutToServer(mSaveState, workout);
                    if (workout == null) {
                        result.setRequestStatus(RequestStatus.PENDING);
                        setRetry();
                        return result;
                    }

                    mSaveState.setWorkoutId(workout.getId());
                }
                result.setWorkout(workout);

                // A null flag counts as not sent, so a restored state written before any upload
                // still uploads the time series.
                if (mSaveState.getTimeSeriesSent()) {
                    Log.debug("Timeseries already saved");
                } else {
                    Boolean timeSeriesResult = sendTimeseriesToServer(mSaveState, workout);
                    result.setTimeSeriesComplete(timeSeriesResult);
                    // A null or false outcome both leave the flag unset, so the next retry uploads
                    // the time series again.
                    if (timeSeriesResult == null || !timeSeriesResult) {
                        result.setRequestStatus(RequestStatus.PENDING);
                        setRetry();
                        return result;
                    }

                    mSaveState.setTimeSeriesSent(true);
                }

                result.setRequestStatus(RequestStatus.SUCCESS);
                // The local rows are cleared only after every stage has succeeded, and the job is
                // then marked complete so it does not run again.
                clearDbs();
                setComplete();
            }
        }
        return result;
    }

    public void clearDbs() {
        // Remove from DB
        if (mSaveState.getRecordId() != null) {
            Mmdk31_SaveInfoDao saveInfoDao = new Mmdk31_SaveInfoDao(mAppContext);
            Mmdk31_TimeSeriesDao timeSeriesDao = new Mmdk31_TimeSeriesDao(mAppContext);

            saveInfoDao.delete(mSaveState.getRecordId());
            timeSeriesDao.deleteFromSaveId(mSaveState.mRecordId);
        }
    }

    // Create methods for route, workout, and timeseries
    //////////////////////////////////////////////////////////////////////

    protected MmdkRouteData createOrGetRoute() {
        MmdkRouteData routeObj;

        // A stored route id means an earlier run already created the route, so it is fetched by id
        // with retriever 105. Otherwise the recorded route is read with record retriever 3,
        // decorated, and created with retriever 101.
        if (mSaveState.getRouteId() != null) {
            MmdkRouteManager.MmdkRouteRequestGet routeRequestGet = (MmdkRouteManager.MmdkRouteRequestGet) mRouteFactory.getRetriever(105L);
            routeObj = routeRequestGet.executeSync(mSaveState.getRouteId());
        } else {
            MmdkRecordManager.MmdkRecordRequestGetRoute routeRequestLocal = (MmdkRecordManager.MmdkRecordRequestGetRoute) mRecordFactory.getRetriever(3L);
            routeObj = routeRequestLocal.executeSync(mSaveState.getRecordId());
            // No recorded route means the save cannot go on, and retrieve marks it FAILED.
            if (routeObj == null) {
                return null;
            }
            if (mActivity != null) {
                routeObj.addActivityId(mActivity.getActivityId());
            }
            routeObj.setRouteName(mName);
            routeObj.setRoutePrivacy(mPrivacy);

            MmdkRouteManager.MmdkRouteRequestCreate routeRequestCreate = (MmdkRouteManager.MmdkRouteRequestCreate) mRouteFactory.getRetriever(101L);
            routeObj = routeRequestCreate.executeSync(routeObj);
        }

        return routeObj;
    }

    protected MmdkWorkout createOrGetWorkout() {
        MmdkWorkout workoutObj;

        // Same pattern as createOrGetRoute: retriever 105 when a workout id is stored, otherwise
        // record retriever 4 builds one from the recorded data, and retriever 101 creates it.
        if (mSaveState.getWorkoutId() != null) {
            MmdkWorkoutManager.AbstractWorkoutGetRetriever workoutRequestGet = (MmdkWorkoutManager.AbstractWorkoutGetRetriever) mWorkoutFactory.getRetriever(105L);
            workoutObj = workoutRequestGet.executeSync(mSaveState.getWorkoutId());
        } else {
            MmdkRecordManager.MmdkRecordRequestGetWorkout workoutRequestLocal = (MmdkRecordManager.MmdkRecordRequestGetWorkout) mRecordFactory.getRetriever(4L);
            workoutObj = workoutRequestLocal.executeSync(mSaveState.getRecordId());
            if (workoutObj == null) {
                return null;
            }
            if (mActivity != null) {
                workoutObj.setActivityTypeId(mActivity.getActivityId());
            }
            // Links the workout to the routeId passed to setRouteId, not to the route created
            // above. retrieve sets the route link later only when this is null.
            workoutObj.setRoute(mRouteId);
            workoutObj.setName(mName);
            workoutObj.setPrivacy(mPrivacy);
            workoutObj.setManual(false);
            updateCalories(workoutObj);

            MmdkWorkoutManager.AbstractWorkoutCreateRetriever workoutRequestCreate = (MmdkWorkoutManager.AbstractWorkoutCreateRetriever) mWorkoutFactory.getRetriever(101L);
            workoutObj = workoutRequestCreate.executeSync(workoutObj);

            // After a successful create, the activity id is passed to the activity factory's
            // retriever 6.
            if (workoutObj != null && mActivity != null) {
                MmdkActivityManager.AbstractActivitySetAccessed activitySetAccessed = (MmdkActivityManager.AbstractActivitySetAccessed) mActivityFactory.getRetriever(6L);
                activitySetAccessed.executeSync(mActivity.getActivityId());
            }
        }

        return workoutObj;
    }

    /**
     * Unlike the single-pass save, this checks mActivity itself, because createOrGetWorkout calls
     * it with or without an activity. Missing user info or activity only logs, and calories stay
     * unset.
     */
    private void updateCalories(MmdkWorkout workout) {
        if (mUserInfo == null) {
            Log.debug("UserInfo is missing, calories not calculated.");
        } else if (mActivity == null) {
            Log.debug("Activity is missing, calories not calculated.");
        } else {
            Long kcalEstimate = mActivity.calculateCalories(workout.getTimeTaken(), workout.getDistance(), mUserInfo.getBirthdate(), mUserInfo.getSex(), mUserInfo.getHeight(), mUserInfo.getWeight());
            if (kcalEstimate != null) {
                workout.setCaloriesBurned(kcalEstimate.intValue());
            }
        }
    }

    protected MmdkRouteData sendRouteToServer(SaveState saveState, MmdkRouteData route) {
        MmdkRouteManager.MmdkRouteRequestCreate routeRequestCreate;
        MmdkRouteManager.MmdkRouteRequestDelete routeRequestDelete;

        List<Location> locationPoints = route.getLocationPoints();
        // Zero or one point gives the route back unchanged, not null, so retrieve goes on as if it
        // were sent, while getRouteId stays null.
        if (locationPoints == null || locationPoints.size() <= 1) {
            Log.exception("Not enough location points to save for route.");
            return route;
        }

        // Check first for location change
        double distanceFromStart = 0;
        Location startLocation = locationPoints.get(0);
        // The start point is skipped by reference. A later copy at the same spot measures 0 and
        // the loop goes on. For points A, A', B, where A' repeats A, the loop measures A' as 0,
        // then B as more than 0 and stops.
        for(Location location : locationPoints){
            if(startLocation == location){
                continue;
            }
            distanceFromStart = startLocation.distanceTo(location);
            if(distanceFromStart > 0.0){
                break;
            }
        }

        // A route whose points never move away from the start is not sent
        if (distanceFromStart <= 0) {
            Log.exception("Route does not have any distance associated with it, server cannot create route.");
            return route;
        }

        routeRequestCreate = (MmdkRouteManager.MmdkRouteRequestCreate) mRouteFactory.getRetriever(MmdkRouteRetrieverFactory.SERVER_CREATE);
        // The server copy is created first, then stored locally with retriever 101. The original
        // local route is deleted with retriever 102 only if both calls succeed, so a failed send
        // keeps it for the retry.
        MmdkRouteData routeData = routeRequestCreate.executeSync(route);

        if (routeData != null) {
            routeRequestCreate = (MmdkRouteManager.MmdkRouteRequestCreate) mRouteFactory.getRetriever(101L);
            routeData = routeRequestCreate.executeSync(routeData);

            if (routeData != null) {
                // Delete route from local DB
                routeRequestDelete = (MmdkRouteManager.MmdkRouteRequestDelete) mRouteFactory.getRetriever(102L);
                routeRequestDelete.executeSync(new MmdkRoute[]{route});
            }
        }

        // Null if either create failed, which retrieve turns into PENDING.
        return routeData;
    }

    protected MmdkWorkout sendWorkoutToServer(SaveState saveState, MmdkWorkout workout){
        MmdkWorkoutManager.AbstractWorkoutCreateRetriever workoutRequestCreate;
        MmdkWorkoutManager.AbstractWorkoutDeleteRetriever workoutRequestDelete;

        workoutRequestCreate = (MmdkWorkoutManager.AbstractWorkoutCreateRetriever)mWorkoutFactory.getRetriever(WorkoutRetrieverFactory.SERVER_CREATE);
        // Same order as the route: server create, local store, then deletion of the original local
        // workout, which only happens after both succeed.
        MmdkWorkout createdWorkout = workoutRequestCreate.executeSync(workout);

        if (createdWorkout != null) {
            workoutRequestCreate = (MmdkWorkoutManager.AbstractWorkoutCreateRetriever)mWorkoutFactory.getRetriever(101L);
            createdWorkout = workoutRequestCreate.executeSync(createdWorkout);

            if (createdWorkout != null) {
                // Delete workout from local DB
                workoutRequestDelete = (MmdkWorkoutManager.AbstractWorkoutDeleteRetriever)mWorkoutFactory.getRetriever(102L);
                workoutRequestDelete.executeSync(workout);
            }
        }

        return createdWorkout;
    }

    protected Boolean sendTimeseriesToServer(SaveState saveState, MmdkWorkout workout) {
        Date startTime = workout.getStartTime();
        Long workoutId = workout.getWorkoutId();
        // A null workout id or start time becomes 0, and a null distance becomes 0.0.
        Long startTimeMillis = startTime.getTime();
        Double distance = workout.getDistance();
        Mmdk31_RecordRequestCreateTimeSeries timeSeriesRequest = new Mmdk31_RecordRequestCreateTimeSeries(mAppContext,
                                                                    mSignature,
                                                                    workoutId == null ? 0L : workoutId,
                                                                    startTimeMillis == null ? 0L : startTimeMillis,
                                                                    distance == null ? 0L : distance,
                                                                    mFlags);

        // The record id selects which recorded time series is uploaded.
        return timeSeriesRequest.retrieveData(saveState.getRecordId());
    }

    //
    // Class used for mapping to DB object information
    //////////////////////////////////////////////////////////////////////

    protected static class SaveState {
        /**
         * These JSON keys are the stored form of the progress. Renaming one means older saved
         * states load with that field null.
         */
        @SerializedName("record_id")
        private Long mRecordId;
        @SerializedName("route_id")
        private Long mRouteId;
        @SerializedName("workout_id")
        private Long mWorkoutId;
        @SerializedName("time_series_sent")
        private Boolean mTimeSeriesSent;
        @SerializedName("cache_updated")
        private Boolean mCacheUpdated;

        public Long getRecordId() {
            // Getters and setters hand out new boxed copies, so callers never share the stored
            // instances.
            return mRecordId == null ? null : new Long(mRecordId);
        }

        public void setRecordId(Long mRecordId) {
            this.mRecordId = mRecordId == null ? null : new Long(mRecordId);
        }

        public Long getRouteId() {
            return mRouteId == null ? null : new Long(mRouteId);
        }

        public Long getWorkoutId() {
            return mWorkoutId == null ? null : new Long(mWorkoutId);
        }

        public boolean getTimeSeriesSent() {
            // Null reads as false for both flags.
            return mTimeSeriesSent == null ? false : new Boolean(mTimeSeriesSent);
        }

        public boolean getCacheUpdated() {
            return mCacheUpdated == null ? false : new Boolean(mCacheUpdated);
        }

        public void setRouteId(Long mRouteId) {
            this.mRouteId = mRouteId == null ? null : new Long(mRouteId);
        }

        public void setWorkoutId(Long mWorkoutId) {
            this.mWorkoutId = mWorkoutId == null ? null : new Long(mWorkoutId);
        }

        public void setTimeSeriesSent(Boolean mTimeSeriesSent) {
            this.mTimeSeriesSent = mTimeSeriesSent == null ? null : new Boolean(mTimeSeriesSent);
        }

        public void setCacheUpdated(Boolean mCacheUpdated) {
            this.mCacheUpdated = mCacheUpdated == null ? null : new Boolean(mCacheUpdated);
        }
    }
}
