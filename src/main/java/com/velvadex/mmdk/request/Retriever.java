package com.velvadex.mmdk.request;

import android.os.Handler;
import android.os.Looper;

import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.error.MmdkErrorType;

/**
 * One unit of SDK work: takes P, produces R and hands both the result and the error to a
 * callback C. execute runs the work on a thread of its own and calls back on the caller's Looper
 * (the main Looper when the caller has none, or when it has quit by then). With flag bit 1 it
 * runs on the calling thread and calls back before execute returns.
 */
public abstract class Retriever<P, R, C extends MmdkCallback<R>> {

    /** Run on the calling thread, calling back before execute returns. */
    protected static final int FLAG_SYNCHRONOUS = 1;

    /**
     * Bit flags; only FLAG_SYNCHRONOUS is read here.
     */
    private final int mRetrieverFlags;
    private C mCallback;
    private volatile boolean mRunning;
    private volatile boolean mCancelled;
    private MmdkErrorType mErrorType;
    private Exception mException;

    public Retriever(int flags) {
        mRetrieverFlags = flags;
    }

    protected abstract R retrieveData(P param);

    /** The callback may be null, when nobody waits for the result. */
    public void setCallback(C callback) {
        mCallback = callback;
    }

    public void execute(final P param) {
        // Set before the work starts, so isRunning is true while it runs; deliver or cancel clears
        // it.
        mRunning = true;
        if ((mRetrieverFlags & FLAG_SYNCHRONOUS) != 0) {
            // Synchronous: the callback runs before execute returns, on the caller's thread, and
            // no Looper is needed.
            deliver(retrieveData(param));
            return;
        }
        Looper looper = Looper.myLooper();
        // Made on the caller's thread before the worker starts, because the worker cannot find the
        // caller's Looper from its own thread.
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final R result = retrieveData(param);
                Runnable delivery = new Runnable() {
                    @Override
                    public void run() {
                        deliver(result);
                    }
                };
                // A caller's Looper that has quit since, as on a reused pool thread, takes no more
                // messages: the main Looper delivers instead.
                if (!handler.post(delivery)) {
                    new Handler(Looper.getMainLooper()).post(delivery);
                }
            }
        }, "mmdk-request");
        worker.setDaemon(true);
        worker.start();
    }

    /** Runs the work on the calling thread and returns its result; the error stays on this object. */
    public R executeSync(P param) {
        // No callback and no cancel check; the caller reads any error through hasError and
        // getMmdkErrorType.
        return retrieveData(param);
    }

    private void deliver(R result) {
        // A cancel made before delivery drops the result; cancel has already cleared mRunning.
        if (mCancelled) {
            return;
        }
        mRunning = false;
        if (mCallback != null) {
            // The error passed is the one setError left on this object, or null if none was set.
            mCallback.onCallback(result, mErrorType != null ? new MmdkError(mErrorType, mException) : null);
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    /** The result of a cancelled request is dropped: its callback is not called. */
    public void cancel() {
        // Only the delivery is stopped; work already running goes on to its end.
        mCancelled = true;
        mRunning = false;
    }

    public void setError(MmdkErrorType type, Exception exception) {
        mErrorType = type;
        mException = exception;
    }

    public boolean hasError() {
        return mErrorType != null;
    }

    public MmdkErrorType getMmdkErrorType() {
        return mErrorType;
    }

    public Exception getException() {
        return mException;
    }
}
