package com.velvadex.mmdk.request;

import android.content.Context;

import com.velvadex.mmdk.MmdkCallback;

/**
 * A Retriever whose work can be stored and repeated later. The work runs as loadData then
 * retrieve; retrieve ends with setComplete, or with setRetry, which stores the factory name,
 * the retriever name, the state and the flags, so that a later start rebuilds the retriever
 * through its factory, loads the state and runs retrieve again.
 */
public abstract class RetrieverRetriable<P, R, C extends MmdkCallback<R>> extends Retriever<P, R, C> {

    protected Context mAppContext;
    protected int mFlags;

    /** The stored row of this work, once it has one. */
    private RetrieverState mStored;

    public RetrieverRetriable(Context context, int flags) {
        super(flags);
        // Kept as the application context, which outlives the caller's activity or service.
        mAppContext = context.getApplicationContext();
        mFlags = flags;
    }

    /** @return the state that loadState reads back, or null while there is none. */
    protected abstract String getState();

    /** @return the name of the factory that builds this retriever. */
    protected abstract String getFactory();

    /** @return the name the factory knows this retriever by. */
    protected abstract String getRetriever();

    protected abstract boolean loadData(P param);

    protected abstract boolean loadState(String state);

    protected abstract R retrieve();

    @Override
    protected R retrieveData(P param) {
        // When loadData returns false, retrieve is skipped and the result is null.
        return loadData(param) ? retrieve() : null;
    }

    /** Runs stored work again on the calling thread; it has no callback. */
    public R retry(RetrieverState stored) {
        // Set first, so setComplete or setRetry act on this stored row rather than adding a new
        // one.
        mStored = stored;
        // A state that cannot be loaded is dropped for good, so it is not retried on every start.
        if (!loadState(stored.getState())) {
            setComplete();
            return null;
        }
        return retrieve();
    }

    /** Stores the work as it stands, so that it can be resumed. */
    protected void saveState() {
        String state = getState();
        // A null state stores nothing, so work without state is never retried.
        if (state != null) {
            // One row per piece of work; later saves rewrite that row.
            if (mStored == null) {
                mStored = new RetrieverState(getFactory(), getRetriever(), mFlags);
            }
            mStored.save(mAppContext, state);
        }
    }

    /** The work is done, or can never be done: its stored row goes. */
    protected void setComplete() {
        if (mStored != null) {
            mStored.delete(mAppContext);
            mStored = null;
        }
    }

    /** The work is to be repeated on a later start. */
    protected void setRetry() {
        saveState();
    }
}
