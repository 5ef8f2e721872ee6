/*
 * Runs a search over the activity types stored on this device through ActivityEntityDao and
 * returns the matches as a new list.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.request.Retriever;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the activity types stored on this device that a search finds.
 */
class Activity31ListRetriever extends
        Retriever<MmdkActivitySearch, List<MmdkActivity>, MmdkActivityManager.MmdkActivityListCallback> {

    private final ActivityEntityDao mDao;

    Activity31ListRetriever(Context context, int flags) {
        super(flags);
        mDao = new ActivityEntityDao(context);
    }

    @Override
    protected List<MmdkActivity> retrieveData(MmdkActivitySearch search) {
        try {
            // Copied into a new list typed as MmdkActivity; a database failure returns null with
            // DATABASE_ERROR set.
            return new ArrayList<MmdkActivity>(mDao.list(search));
        } catch (SQLException e) {
            setError(MmdkErrorType.DATABASE_ERROR, e);
            return null;
        }
    }
}
