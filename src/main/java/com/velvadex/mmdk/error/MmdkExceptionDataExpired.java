package com.velvadex.mmdk.error;

/**
 * The data asked for is on this device, but older than its lifetime: it is to be fetched again.
 */
public class MmdkExceptionDataExpired extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Matches DataState.EXPIRED, as MmdkExceptionDataMissing matches MISSING.
     */
    public MmdkExceptionDataExpired(String message) {
        super(message);
    }
}
