/*
 * Pairs a category of failure with the exception behind it; both are fixed when the error is built
 * and are only read afterwards.
 */
package com.velvadex.mmdk.error;

/**
 * Why a request failed, handed to its callback.
 */
public class MmdkError {

    private final MmdkErrorType mErrorType;
    private final Exception mException;

    public MmdkError(MmdkErrorType errorType, Exception exception) {
        mErrorType = errorType;
        mException = exception;
    }

    public MmdkErrorType getErrorType() {
        return mErrorType;
    }

    public Exception getException() {
        return mException;
    }
}
