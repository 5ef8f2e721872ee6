package com.velvadex.mmdk.workout;

/**
 * What a list of activity types holds: the children of a parent type, or the types the user has
 * used, and in which order.
 */
public class MmdkActivitySearch {

    public enum MmdkActivityType {
        /** The types the user has used. */
        USER_ACCESSED
    }

    public enum MmdkActivitySort {
        /** The most recently used first. */
        RECENT
    }

    /**
     * All three start null: no parent filter, all types rather than only the used ones, and no
     * order.
     */
    private Long mParentId;
    private MmdkActivityType mActivityType;
    private MmdkActivitySort mActivitySort;

    /**
     * Package-private. Applications get a search from getActivitySerach.
     */
    MmdkActivitySearch() {
    }

    /**
     * The setters return this so that a search can be built in one chain. Null clears the setting.
     */
    public MmdkActivitySearch setParentId(Long parentId) {
        mParentId = parentId;
        return this;
    }

    public MmdkActivitySearch setActivityType(MmdkActivityType activityType) {
        mActivityType = activityType;
        return this;
    }

    public MmdkActivitySearch setActivitySort(MmdkActivitySort activitySort) {
        mActivitySort = activitySort;
        return this;
    }

    Long getParentId() {
        return mParentId;
    }

    MmdkActivityType getActivityType() {
        return mActivityType;
    }

    MmdkActivitySort getActivitySort() {
        return mActivitySort;
    }
}
