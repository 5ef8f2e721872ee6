package com.velvadex.mmdk.error;

/**
 * The data asked for has never been fetched to this device.
 */
public class MmdkExceptionDataMissing extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike MmdkExceptionDataExpired, there is no stored copy to fall back on.
     */
    public MmdkExceptionDataMissing(String message) {
        super(message);
    }
}
