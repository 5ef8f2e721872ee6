package com.velvadex.mmdk.record;

/**
 * The result of the delete of the recording with the save id.
 */
class Mmdk31_RecordResultDelete implements MmdkRecordResultDelete {

    private final Long mSaveId;
    private final boolean mDeleted;

    Mmdk31_RecordResultDelete(Long saveId, boolean deleted) {
        mSaveId = saveId;
        mDeleted = deleted;
    }

    @Override
    public boolean isDeleted() {
        return mDeleted;
    }

    @Override
    public String toString() {
        // "not found" also covers a failed database delete, since delete then gives false.
        return "Recording " + mSaveId + (mDeleted ? " deleted" : " not found");
    }
}
