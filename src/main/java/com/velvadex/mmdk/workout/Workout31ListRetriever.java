/*
 * Fetches one page of workouts from the server, of the size the search holds, converts each to a
 * WorkoutEntity and, when the search asks, appends the workouts that WorkoutEntityDao.listUnsaved
 * returns. A request error, an answer without a workout list, or a database failure each end the
 * call with null and a recorded error, so a partial list is never returned.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.request.Retriever;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets a page of the server's workouts, the newest first, and, when the search asks for them, adds
 * the workouts kept on this device that the server does not hold yet.
 */
class Workout31ListRetriever extends Retriever<MmdkWorkoutSearch, MmdkWorkoutList, MmdkWorkoutManager.MmdkWorkoutListCallback> {

    protected static final String GET_WORKOUTS_URL = "/3.1/workouts/get_workouts";

    private final MmdkSignature mSignature;
    private final WorkoutEntityDao mDao;

    Workout31ListRetriever(Context context, MmdkSignature signature, int flags) {
        super(flags);
        mSignature = signature;
        mDao = new WorkoutEntityDao(context);
    }

    @Override
    protected MmdkWorkoutList retrieveData(MmdkWorkoutSearch search) {
        MmdkSignature.Request request = new MmdkSignature.Request("http://",
                "api.workouts.example", GET_WORKOUTS_URL + "?page_size=" + search.getPageSize());
        WorkoutListResponse resp = Api.doRequestJson(this, mSignature, request, WorkoutListResponse.class);
        if (hasError()) {
            return null;
        }
        // An empty list is a valid answer and gives an empty result; only a missing one is a
        // server error.
        if (resp == null || resp.getData() == null || resp.getData().mWorkouts == null) {
            setError(MmdkErrorType.SERVER_ERROR, new IllegalStateException("No workouts in the answer"));
            return null;
        }
        List<MmdkWorkout> workouts = new ArrayList<MmdkWorkout>();
        // The server's order is kept.
        for (Workout31TransferObject workout : resp.getData().mWorkouts) {
            workouts.add(Workout31TransferObject.toEntity(workout));
        }
        if (search.getIncludeUnsaved()) {
            try {
                // Device workouts come after the whole page and are not counted against the page
                // size, so with a page size of 20 the result can hold 20 server workouts plus
                // every unsaved one.
                workouts.addAll(mDao.listUnsaved());
            } catch (SQLException e) {
                // Even with the server page already read, a database failure discards it and
                // returns null.
                setError(MmdkErrorType.DATABASE_ERROR, e);
                return null;
            }
        }
        return new MmdkWorkoutList(workouts);
    }

    private static class WorkoutListResponse extends Response<WorkoutListData> {

    }

    /**
     * Only the workouts array of the answer's data is read; Gson skips any other keys.
     */
    private static class WorkoutListData {

        @SerializedName("workouts") List<Workout31TransferObject> mWorkouts;
    }
}
