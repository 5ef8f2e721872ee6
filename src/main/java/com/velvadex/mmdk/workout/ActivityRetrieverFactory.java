package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.request.Retriever;

/**
 * Builds the activity-type retrievers by key: 1 updates the catalogue from the server, 6 marks
 * an activity type as used, 7 lists the stored types that a search finds.
 */
public class ActivityRetrieverFactory {

    private final Context mAppContext;
    private final MmdkSignature mSignature;
    private final int mFlags;

    public ActivityRetrieverFactory(Context context, MmdkSignature signature, int flags) {
        // The application context is passed on to every retriever built here.
        mAppContext = context.getApplicationContext();
        mSignature = signature;
        mFlags = flags;
    }

    /** @return the retriever of the key, or null for an unknown key */
    public Retriever<?, ?, ?> getRetriever(long key) {
        // MmdkWorkoutManagerImpl casts each result to a fixed type, so a key must keep returning
        // the same class.
        if (key == 1L) {
            return new Activity31UpdateRetriever(mAppContext, mSignature, mFlags);
        } else if (key == 6L) {
            return new Activity31SetAccessedRetriever(mAppContext, mFlags);
        } else if (key == 7L) {
            return new Activity31ListRetriever(mAppContext, mFlags);
        }
        // The callers in MmdkWorkoutManagerImpl pass the result on without a null check.
        return null;
    }
}
