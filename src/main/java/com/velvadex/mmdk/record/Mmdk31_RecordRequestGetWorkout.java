package com.velvadex.mmdk.record;

import android.content.Context;

import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.WorkoutEntity;

/**
 * The workout of a recording: an unsaved workout with the recording's start and end, the time
 * recorded in seconds and the distance in meters.
 * @return the workout, or null when no recording has the save id
 */
class Mmdk31_RecordRequestGetWorkout extends MmdkRecordManager.MmdkRecordRequestGetWorkout {

    private final Mmdk31_SaveInfoDao mDao;

    Mmdk31_RecordRequestGetWorkout(Context context, int flags) {
        super(flags);
        mDao = new Mmdk31_SaveInfoDao(context);
    }

    @Override
    protected MmdkWorkout retrieveData(Long saveId) {
        Mmdk31_SaveInfoDao.SaveInfo info = mDao.get(saveId);
        // A missing row and a failed read both end up here, since get gives null for both.
        if (info == null) {
            setError(MmdkErrorType.REQUEST_ERROR, new IllegalArgumentException("No recording " + saveId));
            return null;
        }
        // Only start, end, active seconds and distance are filled; the rest stays null or false.
        // Integer division drops the milliseconds: 90500 ms gives 90 seconds.
        return new WorkoutEntity(null, null, null, null, null, null, null, null, false, null, null,
                info.mStartTime, info.mEndTime, info.mActiveMillis / 1000, info.mDistance, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }
}
