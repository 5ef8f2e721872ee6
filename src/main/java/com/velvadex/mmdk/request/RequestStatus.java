package com.velvadex.mmdk.request;

/**
 * Where a request of several steps stands: running, done, failed for good, or waiting for a
 * retry.
 */
public enum RequestStatus {
    IN_PROGRESS,
    SUCCESS,
    FAILED,
    /**
     * Unlike FAILED, the request will be tried again.
     */
    PENDING
}
