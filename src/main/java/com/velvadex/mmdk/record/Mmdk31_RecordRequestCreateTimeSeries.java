package com.velvadex.mmdk.record;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.request.Retriever;

/**
 * Sends the fixes kept under a save id to the server as the time series of a server workout:
 * each fix's seconds from the workout's start, its latitude and longitude and the distance in
 * meters up to it.
 * @return TRUE when the server took it, else FALSE with the error set; never null
 */
class Mmdk31_RecordRequestCreateTimeSeries extends Retriever<Long, Boolean, MmdkCallback<Boolean>> {

    protected static final String ADD_TIME_SERIES_URL = "/3.1/workouts/add_time_series";

    private final Mmdk31_TimeSeriesDao mDao;
    private final MmdkSignature mSignature;
    private final long mWorkoutId;
    private final long mStartTimeMillis;
    private final double mDistance;

    Mmdk31_RecordRequestCreateTimeSeries(Context context, MmdkSignature signature, long workoutId,
            long startTimeMillis, double distance, int flags) {
        super(flags);
        mDao = new Mmdk31_TimeSeriesDao(context);
        mSignature = signature;
        mWorkoutId = workoutId;
        mStartTimeMillis = startTimeMillis;
        mDistance = distance;
    }

    @Override
    protected Boolean retrieveData(Long saveId) {
        JsonArray points = new JsonArray();
        // The fixes come oldest first. A failed read gives an empty list, so an empty series is
        // still sent.
        for (Mmdk31_TimeSeriesDao.TimePoint fix : mDao.listFromSaveId(saveId)) {
            JsonObject point = new JsonObject();
            // Milliseconds become fractional seconds: a fix 2500 ms after the start gives offset
            // 2.5. A fix before the start gives a negative offset.
            point.addProperty("offset", (fix.mTime - mStartTimeMillis) / 1000.0);
            point.addProperty("latitude", fix.mLatitude);
            point.addProperty("longitude", fix.mLongitude);
            point.addProperty("distance", fix.mDistance);
            points.add(point);
        }
        JsonObject body = new JsonObject();
        body.addProperty("workout_id", mWorkoutId);
        // start_time goes as milliseconds since the epoch, while the offsets go as seconds.
        body.addProperty("start_time", mStartTimeMillis);
        body.addProperty("distance", mDistance);
        body.add("points", points);
        MmdkSignature.Request request = new MmdkSignature.Request("http://", "api.workouts.example",
                ADD_TIME_SERIES_URL);
        request.setJsonBody(body);
        AddTimeSeriesResponse resp = Api.doRequestJson(this, mSignature, request, AddTimeSeriesResponse.class);
        // Api has already set the error, so the answer is not looked at.
        if (hasError()) {
            return Boolean.FALSE;
        }
        // A 200 answer whose data is missing or not true still counts as refused.
        if (resp == null || !Boolean.TRUE.equals(resp.getData())) {
            setError(MmdkErrorType.SERVER_ERROR, new IllegalStateException("Time series refused"));
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * This names Boolean as the data type so Gson can read it; with the generic class alone,
     * erasure hides T.
     */
    private static class AddTimeSeriesResponse extends Response<Boolean> {
    }
}
