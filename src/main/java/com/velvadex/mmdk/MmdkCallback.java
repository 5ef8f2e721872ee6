package com.velvadex.mmdk;

import com.velvadex.mmdk.error.MmdkError;

/**
 * Receives a request's result. When data is null, error says why.
 */
public interface MmdkCallback<T> {

    /**
     * Check data first; error only explains a null data.
     */
    void onCallback(T data, MmdkError error);
}
