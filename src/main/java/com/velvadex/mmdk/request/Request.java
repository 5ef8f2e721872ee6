package com.velvadex.mmdk.request;

import android.os.Handler;
import android.os.Looper;

/**
 * Work done on a thread of its own, like AsyncTask: onExecute runs there, then onPostExecute on
 * the thread that made the request (the main thread when that one has no Looper), unless the
 * request was cancelled first.
 */
public abstract class Request<Params, Progress, Result> {

    private final Handler mHandler;
    private volatile boolean mCancelled;

    public Request() {
        Looper looper = Looper.myLooper();
        // A thread without a Looper cannot take the result back, so the main thread takes it
        // instead.
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    protected abstract Result onExecute(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = onExecute(params);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the result's thread: a cancel made before this runs drops the
                        // result, but the work itself still runs to its end.
                        if (!mCancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        }, "mmdk-request");
        // A daemon thread, so unfinished work does not keep the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    /** onPostExecute is not called after this. */
    public void cancel() {
        mCancelled = true;
    }
}
