/*
 * Deletes a recording locally, first its fixes and then its save row, and reports whether that row
 * existed.
 */
package com.velvadex.mmdk.record;

import android.content.Context;

/**
 * Deletes the recording with the save id from this device, with its fixes.
 */
class Mmdk31_RecordRequestDelete extends MmdkRecordManager.MmdkRecordRequestDelete {

    private final Mmdk31_SaveInfoDao mSaveInfoDao;
    private final Mmdk31_TimeSeriesDao mTimeSeriesDao;

    Mmdk31_RecordRequestDelete(Context context, int flags) {
        super(flags);
        mSaveInfoDao = new Mmdk31_SaveInfoDao(context);
        mTimeSeriesDao = new Mmdk31_TimeSeriesDao(context);
    }

    @Override
    protected MmdkRecordResultDelete retrieveData(Long saveId) {
        // This runs even when there is no save row, and a failure here is only logged, so the
        // result reflects the row delete alone.
        mTimeSeriesDao.deleteFromSaveId(saveId);
        return new Mmdk31_RecordResultDelete(saveId, mSaveInfoDao.delete(saveId));
    }
}
