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

    /**
     * Runs the retriever with the callback.
     * @return a handle on the request while it runs, or null when it finished at once
     */
    public static <P, R, C extends MmdkCallback<R>> MmdkRequest execute(Retriever<P, R, C> retriever,
            C callback, P param) {
        // The callback is set first, since the request may finish inside execute itself.
        retriever.setCallback(callback);
        retriever.execute(param);
        // A request no longer running gets no handle, so callers must allow for null.
        return retriever.isRunning() ? new MmdkRequest(retriever) : null;
    }

    /** Stops waiting for the request: its callback is not called. */
    public void cancel() {
        mRetriever.cancel();
    }
}
