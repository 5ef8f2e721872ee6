package com.velvadex.mmdk.data;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A worker thread for database writes. It must be started before a task is queued, and it ends
 * once the tasks queued so far have run.
 */
public class BackgroundThread extends HandlerThread {

    public BackgroundThread() {
        super("mmdk-background");
    }

    public void executeTask(Runnable task) {
        // After quitSafely, later posts are dropped, so each thread serves one executeTask call.
        new Handler(getLooper()).post(task);
        quitSafely();
    }
}
