/*
 * Marks a stored activity type as used at the current time, reporting true only when
 * ActivityEntityDao.setAccessed updated at least one row with that activity id.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.error.MmdkErrorType;

import java.sql.SQLException;
import java.util.Date;

/**
 * Marks an activity type as used now, on this device.
 */
class Activity31SetAccessedRetriever extends MmdkActivityManager.AbstractActivitySetAccessed {

    private final ActivityEntityDao mDao;

    Activity31SetAccessedRetriever(Context context, int flags) {
        super(flags);
        mDao = new ActivityEntityDao(context);
    }

    @Override
    protected Boolean retrieveData(Long activityId) {
        try {
            // An id that is not in the stored catalogue updates no row and gives false, with no
            // error set.
            return mDao.setAccessed(activityId, new Date());
        } catch (SQLException e) {
            // A database failure is recorded as DATABASE_ERROR and still answered with false, so
            // the value alone does not tell it apart from an unknown id.
            setError(MmdkErrorType.DATABASE_ERROR, e);
            return false;
        }
    }
}
