package com.velvadex.mmdk.data;

/**
 * How current the locally stored data is: never fetched, older than its lifetime, or current.
 */
public enum DataState {
    MISSING,
    /**
     * Unlike MISSING data, EXPIRED data is still on the device.
     */
    EXPIRED,
    CURRENT
}
