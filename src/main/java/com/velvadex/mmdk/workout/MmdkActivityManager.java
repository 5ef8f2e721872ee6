package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.request.Retriever;

import java.util.List;

/**
 * The types of the activity-type catalogue's requests.
 */
public interface MmdkActivityManager {

    /** Told whether the catalogue was updated. */
    public interface MmdkActivityMapCallback extends MmdkCallback<Boolean> {
    }

    /** Told whether the activity type was marked as used. */
    public interface MmdkActivitySetAccessedCallback extends MmdkCallback<Boolean> {
    }

    /** Given the activity types that a search found. */
    public interface MmdkActivityListCallback extends MmdkCallback<List<MmdkActivity>> {
    }

    /** Fetches the catalogue and stores it. */
    public static abstract class AbstractActivityUpdateRetriever extends
            Retriever<Void, Boolean, MmdkActivityMapCallback> {
        /**
         * The input is Void. The Boolean tells whether the catalogue was stored.
         */
        public AbstractActivityUpdateRetriever(int flags) {
            super(flags);
        }
    }

    /** Marks an activity type, given by its id, as used now. */
    public static abstract class AbstractActivitySetAccessed extends
            Retriever<Long, Boolean, MmdkActivitySetAccessedCallback> {
        /**
         * The Long is the server's activity id, which is what ActivityEntityDao.setAccessed
         * matches on.
         */
        public AbstractActivitySetAccessed(int flags) {
            super(flags);
        }
    }
}
