package com.velvadex.mmdk.record;

import com.velvadex.mmdk.request.RequestStatus;
import com.velvadex.mmdk.request.Retriever;

/**
 * The mock record manager's save: it sends nothing and reports the run as saved, with no route
 * and no workout.
 */
class MmdkMock_SaveRequest extends Retriever<Long, MmdkRecordResultSave, MmdkRecordManager.MmdkSaveInfoCallback> {

    private final long mRunId;

    MmdkMock_SaveRequest(long runId, int flags) {
        super(flags);
        mRunId = runId;
    }

    @Override
    protected MmdkRecordResultSave retrieveData(Long runId) {
        // Uses the constructor's run id, not the parameter. Only the status is set, so route,
        // workout and time series stay null.
        Mmdk31_RecordResultSave result = new Mmdk31_RecordResultSave(mRunId);
        result.setRequestStatus(RequestStatus.SUCCESS);
        return result;
    }
}
