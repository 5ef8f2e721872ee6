package com.velvadex.mmdk.record;

import com.velvadex.mmdk.request.RequestStatus;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.workout.MmdkWorkout;

/**
 * Where the save of a recording stands: PENDING when an upload failed and the save is to be
 * repeated, with the route and the workout saved so far.
 */
public interface MmdkRecordResultSave {

    /**
     * PENDING means the save must be repeated. The mock save gives SUCCESS.
     */
    RequestStatus getRequestState();

    MmdkRouteData getRoute();

    MmdkWorkout getWorkout();
}
