/*
 * Saves one recorded run in a single pass: its route, then a workout built from the recorded data,
 * then its time series, and finally deletes the recorded data. Each stage runs only while the
 * result status is still IN_PROGRESS, and a failing stage sets it to FAILED, which skips the later
 * stages. The stages pass data through shared fields: the route stored by the route callback is
 * linked into the workout, and the stored workout supplies the id, start time and distance for the
 * time series. Callbacks write those fields, so the code reads them right after each create call
 * returns.
 */
package com.velvadex.mmdk.record;

import android.content.Context;
import android.location.Location;

import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkFactory;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.request.RequestStatus;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.user.MmdkUserInfo;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.utils.Utility;
import com.velvadex.mmdk.workout.MmdkActivity;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

import java.util.Date;
import java.util.List;

class Mmdk31_RecordRequestSave extends MmdkRecordManager.MmdkRecordRequestSave {

    private Context mAppContext;

    private MmdkSignature mSignature;

    private int mFlags;

    private MmdkFactory mFactory;

    private MmdkUserInfo mUserInfo;
    private MmdkActivity mActivity;
    private String mName;

    /**
     * Set by both create callbacks and by a failed time-series upload. It is never cleared, but a
     * route error already marks the result FAILED, so a stale route error cannot make the workout
     * stage fail.
     */
    private MmdkError mError;

    /**
     * mRoute and mWorkout hold what the create callbacks returned, and mAddedTimeSeries holds the
     * upload outcome, so retrieveData can copy them into the result after each stage.
     */
    private MmdkRouteData mRoute;
    private MmdkWorkout mWorkout;
    private Boolean mAddedTimeSeries;

    public Mmdk31_RecordRequestSave(Context context, MmdkSignature signature, int flags) {
        super(flags);
        mAppContext = context;
        mSignature = signature;
        // The create calls report through callbacks, and the code reads mRoute and mError straight
        // after those calls return. Adding the synchronous flag is what those immediate reads rely
        // on.
        mFlags = flags | FLAG_SYNCHRONOUS;
        mFactory = Mmdk.getFactory(mFlags);
    }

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
    protected MmdkRecordResultSave retrieveData(Long id) {
        // A null id gives a null result, not a FAILED one.
        MmdkRecordResultSave result = null;
        if (id != null) {
            Mmdk31_RecordResultSave internalResult = new Mmdk31_RecordResultSave(id);
            // The status starts as IN_PROGRESS so that each following check passes until some
            // stage sets FAILED.
            internalResult.setRequestStatus(RequestStatus.IN_PROGRESS);

            if (internalResult.getRequestState() == RequestStatus.IN_PROGRESS) {
                // Takes location data and creates a route with it
                saveRoute(id, internalResult);
                internalResult.setRoute(mRoute);
            }

            if (internalResult.getRequestState() == RequestStatus.IN_PROGRESS) {
                // Takes user info and creates a workout from the route (if available)
                saveWorkout(id, internalResult);
                internalResult.setWorkout(mWorkout);
            }

            if (internalResult.getRequestState() == RequestStatus.IN_PROGRESS) {
                saveTimeSeries(id, internalResult, mFlags);
                internalResult.setTimeSeriesComplete(mAddedTimeSeries);
            }

            // The recorded data is removed only after every stage has succeeded, so a failed save
            // leaves it in place.
            if (internalResult.getRequestState() == RequestStatus.IN_PROGRESS) {
                // Delete the recorded data once everything is saved
                removeTimeSeries(id, mFlags);
                internalResult.setRequestStatus(RequestStatus.SUCCESS);
            } else {
                internalResult.setRequestStatus(RequestStatus.FAILED);
            }
            result = internalResult;
        }
        return result;
    }

    protected MmdkRouteData saveRoute(Long id, final Mmdk31_RecordResultSave internalResult) {
        // Route is only saved if it has any location data
        Mmdk31_RecordRequestGetRoute request = new Mmdk31_RecordRequestGetRoute(mAppContext, mFlags);
        MmdkRouteData routeData = request.retrieveData(id);
        List<Location> locationData = routeData.getLocationPoints();

        // Without location points no route is created, mRoute stays null and the status is
        // unchanged, so the workout is still saved, just with no route linked.
        if (!Utility.isEmpty(locationData)) {
            routeData.setRouteName(mName);

            MmdkRouteManager.MmdkRouteDataCallback callback = new MmdkRouteManager.MmdkRouteDataCallback() {
                @Override
                public void onCallback(MmdkRouteData response, MmdkError error) {
                    mRoute = response;
                    mError = error;
                }
            };
            mFactory.getRouteManager().createRoute(routeData, callback);

            // A callback error drops any route it returned and fails the request, which stops the
            // later stages.
            if (mError != null) {
                mRoute = null;
                internalResult.setRequestStatus(RequestStatus.FAILED);
            }
        }
        return mRoute;
    }

    protected MmdkWorkout saveWorkout(Long id, final Mmdk31_RecordResultSave internalResult) {
        Mmdk31_RecordRequestGetWorkout request = new Mmdk31_RecordRequestGetWorkout(mAppContext, mFlags);
        MmdkWorkout workout = request.retrieveData(id);

        workout.setName(mName);
        workout.setManual(false);

        // updateCalories reads mActivity without a null check of its own, so it is only called
        // from inside this guard.
        if (mActivity != null) {
            workout.setActivityTypeId(mActivity.getActivityId());
            updateCalories(workout);
        }

        // mRoute is set only when a route was created, so the workout links to a route only in
        // that case.
        if (mRoute != null) {
            workout.setRoute(mRoute.getRouteId());
        }

        MmdkWorkoutManager.MmdkWorkoutCallback callback = new MmdkWorkoutManager.MmdkWorkoutCallback() {
            @Override
            public void onCallback(MmdkWorkout response, MmdkError error) {
                mWorkout = response;
                mError = error;
            }
        };
        mFactory.getWorkoutManager().createWorkout(workout, callback);

        if (mError != null) {
            mWorkout = null;
            internalResult.setRequestStatus(RequestStatus.FAILED);
        }

        return mWorkout;
    }

    private void updateCalories(MmdkWorkout workout) {
        if (mUserInfo == null) {
            Log.debug("UserInfo is missing, calories not calculated.");
        } else {
            // The estimate uses the workout's time and distance with the user's birthdate, sex,
            // height and weight. A null estimate leaves the calories unset.
            Long kcalEstimate = mActivity.calculateCalories(workout.getTimeTaken(), workout.getDistance(), mUserInfo.getBirthdate(), mUserInfo.getSex(), mUserInfo.getHeight(), mUserInfo.getWeight());
            if (kcalEstimate != null) {
                workout.setCaloriesBurned(kcalEstimate.intValue());
            }
        }
    }

    /**
     * The workout id and start time come from the workout that was just stored, so this must run
     * after saveWorkout. A null id or start time in milliseconds becomes 0.
     */
    protected Boolean saveTimeSeries(Long id, Mmdk31_RecordResultSave internalResult, int flags) {
        Date startTime = mWorkout.getStartTime();
        Long workoutId = mWorkout.getWorkoutId();
        Long startTimeMillis = startTime.getTime();
        Double distance = mWorkout.getDistance();
        Mmdk31_RecordRequestCreateTimeSeries timeSeriesRequest = new Mmdk31_RecordRequestCreateTimeSeries(mAppContext,
                mSignature,
                workoutId == null ? 0L : workoutId,
                startTimeMillis == null ? 0L : startTimeMillis,
                distance == null ? 0L : distance,
                mFlags);
        mAddedTimeSeries = timeSeriesRequest.retrieveData(id);
        // A false outcome records the request's error type and exception in mError and fails the
        // request, which keeps the recorded data from being removed.
        if (!mAddedTimeSeries) {
            mError = new MmdkError(timeSeriesRequest.getMmdkErrorType(), timeSeriesRequest.getException());
            internalResult.setRequestStatus(RequestStatus.FAILED);
        }
        return mAddedTimeSeries;
    }

    protected MmdkRecordResultDelete removeTimeSeries(Long id, int flags) {
        Mmdk31_RecordRequestDelete request = new Mmdk31_RecordRequestDelete(mAppContext, flags);
        return request.retrieveData(id);
    }
}
