/*
 * Sends a workout to the server as JSON and turns the server's answer into a new WorkoutEntity.
 * The request is built fresh each call and sent by Api.doRequestJson with the given signature; an
 * error recorded there, or an answer without a workout id, ends the call with null.
 */
package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.error.MmdkErrorType;

/**
 * Creates a workout on the server.
 * @return the server's workout, with its server id and no local id, or null on failure
 */
class Workout31CreateRetriever extends MmdkWorkoutManager.AbstractWorkoutCreateRetriever {

    protected static final String CREATE_WORKOUT_URL = "/3.1/workouts/create_workout";

    private final MmdkSignature mSignature;

    Workout31CreateRetriever(MmdkSignature signature, int flags) {
        super(flags);
        mSignature = signature;
    }

    @Override
    protected MmdkWorkout retrieveData(MmdkWorkout workout) {
        MmdkSignature.Request request = new MmdkSignature.Request("http://",
                "api.workouts.example", CREATE_WORKOUT_URL);
        // The body is the workout's transfer form, not the workout object itself.
        request.setJsonBody(Workout31TransferObject.fromObject(workout));
        CreateWorkoutResponse resp = Api.doRequestJson(this, mSignature, request, CreateWorkoutResponse.class);
        // The retriever itself is passed to the request, so an error recorded on it during the
        // request is seen here and the answer is not read.
        if (hasError()) {
            return null;
        }
        // An answer without data, or whose data lacks a server id, counts as a server error, so no
        // workout is returned from it.
        if (resp == null || resp.getData() == null || resp.getData().getWorkoutId() == null) {
            setError(MmdkErrorType.SERVER_ERROR, new IllegalStateException("No workout in the answer"));
            return null;
        }
        // The result comes from the server's answer, not from the workout passed in.
        return Workout31TransferObject.toEntity(resp.getData());
    }

    /**
     * A concrete subclass fixes the generic data type so the JSON reader knows what to build.
     */
    private static class CreateWorkoutResponse extends Response<Workout31TransferObject> {

    }
}
