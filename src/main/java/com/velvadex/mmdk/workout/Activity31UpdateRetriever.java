/*
 * Fetches activity types from an unsigned JSON endpoint and converts them to activity entities.
 * The entities go to the workout manager's in-memory list and to the database. retrieveData
 * updates the manager first, then queues the database write on a newly started background thread
 * and returns true without waiting for it. A recorded error, a null response or a missing list
 * returns false and changes nothing.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.BackgroundThread;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.utils.Log;

import java.util.Date;
import java.util.List;

/**
 * Retrieves the list of activity types and stores them.
 */
class Activity31UpdateRetriever extends MmdkActivityManager.AbstractActivityUpdateRetriever {

    protected static final String GET_ACTIVITY_URL = "/3.1/workouts/get_activity_types";

    protected MmdkSignature mSignature;

    protected Database mDatabase;
    protected ActivityEntityDao mActivityDao;

    public Activity31UpdateRetriever(Context appContext, MmdkSignature signature, int flags) {
        super(flags);
        mSignature = signature;
        mActivityDao = new ActivityEntityDao(appContext);
    }

    @Override
    protected Boolean retrieveData(Void param) {
        MmdkSignature.Request request = new MmdkSignature.Request("http://",
                "api.workouts.example", GET_ACTIVITY_URL);
        // Only the signing step is skipped; the signature object is still passed to
        // Api.doRequestJson with the request.
        request.setShouldSign(false);
        GetActivityResponse resp = Api.doRequestJson(this, mSignature, request, GetActivityResponse.class);
        // hasError() is checked with the null tests, so a parsed body is discarded if the request
        // recorded an error.
        if (!hasError() && resp != null && resp.getData() != null &&
                resp.getData().getActivityList() != null) {
            List<ActivityEntity> entities = Activity31TransferObject
                    .toEntityList(resp.getData().getActivityList());
            // The in-memory list is updated before the database write is queued, so callers see
            // the new types while the write may still be pending.
            MmdkWorkoutManager.updateActivityList(entities);

            // Update database on a background thread.
            BackgroundThread update = new BackgroundThread();
            update.start();
            update.executeTask(new UpdateDatabase(mActivityDao, entities));
            return true;
        }
        return false;
    }

    private static class UpdateDatabase implements Runnable {

        private ActivityEntityDao mDao;
        List<ActivityEntity> mList;

        public UpdateDatabase(ActivityEntityDao dao, List<ActivityEntity> list) {
            mDao = dao;
            mList = list;
        }

        @Override
        public void run() {
            Log.debug("Updating Activity Database Started");
            // The whole list is passed with one timestamp, taken when the task runs rather than
            // when the response arrived.
            mDao.update(mList, new Date());
            Log.debug("Updating Activity Database Ended");
        }
    }

    private static class GetActivityResponse extends Response<GetActivityData> {

    }

    private static class GetActivityData {

        /**
         * Gson fills this from the activity_types array; if the key is missing it stays null,
         * which retrieveData treats as failure.
         */
        @SerializedName("activity_types") List<Activity31TransferObject> mActivities;

        public List<Activity31TransferObject> getActivityList() {
            return mActivities;
        }

    }
}
