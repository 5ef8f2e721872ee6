package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.request.RetrieverRetriable;

/**
 * Builds the workout retrievers: by key, and the retriable ones also by the names under which
 * their retries are stored.
 */
public class WorkoutRetrieverFactory {

    /** The factory name that WorkoutCreateRetriable stores with its retries. */
    public static final String NAME = "MmdkWorkoutRetrieverFactory";

    /** Key of the server create; 101, 102, 105 and 106 are the local create, delete, get and update. */
    public static final long SERVER_CREATE = 201L;

    /** Key of the list of the server's workouts. */
    public static final long SERVER_LIST = 207L;

    private final Context mAppContext;
    private final MmdkSignature mSignature;
    private final int mFlags;

    /**
     * The same flags go to every retriever this factory builds.
     */
    public WorkoutRetrieverFactory(Context context, MmdkSignature signature, int flags) {
        mAppContext = context.getApplicationContext();
        mSignature = signature;
        mFlags = flags;
    }

    /** @return the retriever of the key, or null for an unknown key */
    public Retriever<?, ?, ?> getRetriever(long key) {
        // Local create and update share one class. Only key 106 turns on update.
        if (key == 101L || key == 106L) {
            return new WorkoutLocalRetriever(mAppContext, key == 106L, mFlags);
        } else if (key == 102L) {
            return new WorkoutLocalRetriever.Delete(mAppContext, mFlags);
        } else if (key == 105L) {
            return new WorkoutLocalRetriever.Get(mAppContext, mFlags);
        } else if (key == SERVER_CREATE) {
            // The server create is built from the signature alone, without a context.
            return new Workout31CreateRetriever(mSignature, mFlags);
        } else if (key == SERVER_LIST) {
            return new Workout31ListRetriever(mAppContext, mSignature, mFlags);
        }
        // Keys not listed here get null, not an exception.
        return null;
    }

    /** @return the retriable retriever of the name, or null for an unknown name */
    public RetrieverRetriable<?, ?, ?> getRetriever(String name) {
        // Stored retries are rebuilt by the name saved with them. WorkoutCreateRetriable.NAME must
        // stay the same while such retries exist.
        if (WorkoutCreateRetriable.NAME.equals(name)) {
            // A new retriever is built on every call.
            return new WorkoutCreateRetriable(mAppContext, mSignature, mFlags);
        }
        return null;
    }
}
