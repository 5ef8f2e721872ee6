package com.velvadex.mmdk.record.event;

import com.velvadex.mmdk.record.RecordState;

/**
 * The recording's clock: its state, its save id and the time recorded so far, pauses left out.
 * Sent every second while recording and at each change of state.
 */
public class TimeEvent {

    private final RecordState mRecordState;
    private final Long mSaveId;
    /**
     * In milliseconds, with pauses left out; toString rounds down to whole seconds, so 1999 ms
     * shows as 1 s.
     */
    private final long mActiveMillis;

    public TimeEvent(RecordState recordState, Long saveId, long activeMillis) {
        mRecordState = recordState;
        mSaveId = saveId;
        mActiveMillis = activeMillis;
    }

    public RecordState getRecordState() {
        return mRecordState;
    }

    public Long getSaveId() {
        return mSaveId;
    }

    @Override
    public String toString() {
        return "TimeEvent[state=" + mRecordState + ", saveId=" + mSaveId + ", time="
                + mActiveMillis / 1000 + " s]";
    }
}
