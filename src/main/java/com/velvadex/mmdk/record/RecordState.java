package com.velvadex.mmdk.record;

/**
 * The state of the workout recording. A paused workout is still being recorded.
 */
public enum RecordState {
    RECORDING,
    PAUSED,
    /**
     * The starting state; only here does a START begin a new recording.
     */
    STOPPED
}
