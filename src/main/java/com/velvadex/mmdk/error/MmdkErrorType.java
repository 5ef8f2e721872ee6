package com.velvadex.mmdk.error;

/**
 * Api sets only NETWORK_ERROR and SERVER_ERROR. A missing recording is a REQUEST_ERROR.
 */
public enum MmdkErrorType {
    /** The request itself is wrong, such as creating what already exists. */
    REQUEST_ERROR,
    /** The server could not be reached. */
    NETWORK_ERROR,
    /** The server refused the request or answered with something unreadable. */
    SERVER_ERROR,
    /** The SDK's local store failed. */
    DATABASE_ERROR
}
