package com.velvadex.mmdk.record;

/**
 * The result of the delete of a recording kept on this device.
 */
public interface MmdkRecordResultDelete {

    /** @return whether there was a recording to delete */
    boolean isDeleted();
}
