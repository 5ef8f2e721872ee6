package com.velvadex.mmdk.record;

/**
 * The mock record manager's delete: it keeps no recordings, so it deletes nothing and reports
 * the run as deleted.
 */
class MmdkMock_RecordRequestDelete extends MmdkRecordManager.MmdkRecordRequestDelete {

    private final long mRunId;

    MmdkMock_RecordRequestDelete(long runId, int flags) {
        super(flags);
        mRunId = runId;
    }

    @Override
    protected MmdkRecordResultDelete retrieveData(Long runId) {
        // Reports the id given at construction, not the one passed in, and always reports it as
        // deleted.
        return new Mmdk31_RecordResultDelete(mRunId, true);
    }
}
