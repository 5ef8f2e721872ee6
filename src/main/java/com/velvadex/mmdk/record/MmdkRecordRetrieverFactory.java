package com.velvadex.mmdk.record;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.request.RetrieverRetriable;

/**
 * Builds the record retrievers by key: 1 saves a recording (retried until it is done), 2 deletes
 * it, 3 and 4 give its route and its workout. The save is also built by the name under which its
 * retries are stored.
 */
public class MmdkRecordRetrieverFactory {

    /** The factory name that Mmdk31_RecordRequestSaveRetry stores with its retries. */
    public static final String NAME = "MmdkRecordRetrieverFactory";

    private final Context mAppContext;
    private final MmdkSignature mSignature;
    private final int mFlags;

    public MmdkRecordRetrieverFactory(Context context, MmdkSignature signature, int flags) {
        // The application context is kept so that retrievers built later hold no Activity.
        mAppContext = context.getApplicationContext();
        mSignature = signature;
        mFlags = flags;
    }

    /** @return the retriever of the key, or null for an unknown key */
    public Retriever<?, ?, ?> getRetriever(long key) {
        // Callers pass these fixed keys, so changing a number breaks every caller that uses it.
        if (key == 1L) {
            return new Mmdk31_RecordRequestSaveRetry(mAppContext, mSignature, mFlags);
        } else if (key == 2L) {
            return new Mmdk31_RecordRequestDelete(mAppContext, mFlags);
        } else if (key == 3L) {
            return new Mmdk31_RecordRequestGetRoute(mAppContext, mFlags);
        } else if (key == 4L) {
            return new Mmdk31_RecordRequestGetWorkout(mAppContext, mFlags);
        }
        // Callers must check for null.
        return null;
    }

    /** @return the retriable retriever of the name, or null for an unknown name */
    public RetrieverRetriable<?, ?, ?> getRetriever(String name) {
        // Rebuilds a retry stored earlier. The stored name must equal the class's NAME for the
        // retry to be rebuilt.
        if (Mmdk31_RecordRequestSaveRetry.NAME.equals(name)) {
            return new Mmdk31_RecordRequestSaveRetry(mAppContext, mSignature, mFlags);
        }
        return null;
    }
}
