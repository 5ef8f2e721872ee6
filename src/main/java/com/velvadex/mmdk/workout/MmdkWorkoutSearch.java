package com.velvadex.mmdk.workout;

/**
 * Which workouts a list holds: a page of the server's, and, when asked, those kept on this device
 * that the server does not hold yet.
 */
public class MmdkWorkoutSearch {

    /**
     * False by default, which lists only the server's workouts.
     */
    private boolean mIncludeUnsaved;
    /**
     * Stays 0 unless set, and is sent as the page_size parameter as it is.
     */
    private int mPageSize;

    MmdkWorkoutSearch() {
    }

    public MmdkWorkoutSearch setIncludeUnsaved(boolean includeUnsaved) {
        mIncludeUnsaved = includeUnsaved;
        return this;
    }

    public MmdkWorkoutSearch setPageSize(int pageSize) {
        mPageSize = pageSize;
        return this;
    }

    boolean getIncludeUnsaved() {
        return mIncludeUnsaved;
    }

    int getPageSize() {
        return mPageSize;
    }
}
