/*
 * Collects a save's outcome through package-private setters, while callers read it through the
 * public interface; every field except the save id stays null until its setter runs.
 */
package com.velvadex.mmdk.record;

import com.velvadex.mmdk.request.RequestStatus;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.workout.MmdkWorkout;

/**
 * The result of the save of the recording with the save id.
 */
class Mmdk31_RecordResultSave implements MmdkRecordResultSave {

    private final Long mSaveId;
    private RequestStatus mRequestStatus;
    private MmdkRouteData mRoute;
    private MmdkWorkout mWorkout;
    /**
     * The interface has no getter for this; it only appears in toString.
     */
    private Boolean mTimeSeriesComplete;

    Mmdk31_RecordResultSave(Long saveId) {
        mSaveId = saveId;
    }

    void setRequestStatus(RequestStatus status) {
        mRequestStatus = status;
    }

    @Override
    public RequestStatus getRequestState() {
        return mRequestStatus;
    }

    void setRoute(MmdkRouteData route) {
        mRoute = route;
    }

    @Override
    public MmdkRouteData getRoute() {
        return mRoute;
    }

    void setWorkout(MmdkWorkout workout) {
        mWorkout = workout;
    }

    @Override
    public MmdkWorkout getWorkout() {
        return mWorkout;
    }

    void setTimeSeriesComplete(Boolean complete) {
        mTimeSeriesComplete = complete;
    }

    @Override
    public String toString() {
        // A null route or workout prints as null in place of an id, so the summary can be built at
        // any stage of a save.
        return "Save " + mSaveId + ": " + mRequestStatus + ", route " + (mRoute != null ? mRoute.getRouteId() : null)
                + ", workout " + (mWorkout != null ? mWorkout.getWorkoutId() : null)
                + ", time series " + mTimeSeriesComplete;
    }
}
