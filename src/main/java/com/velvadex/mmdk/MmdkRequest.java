package com.velvadex.mmdk;

import com.velvadex.mmdk.request.Retriever;

/**
 * A handle on a request that is still running.
 */
public class MmdkRequest {

    private final Retriever<?, ?, ?> mRetriever;

    public MmdkRequest(Retriever<?, ?, ?> retriever) {
        mRetriever = retriever;
    }
}
