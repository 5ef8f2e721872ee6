package com.velvadex.mmdk.route;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.request.Retriever;

/**
 * Builds the route retrievers by key: 101, 102 and 105 create, delete and get the routes kept on
 * this device; 201, 202, 205 and 206 create, delete, get and update them on the server, and 207
 * lists them.
 */
public class MmdkRouteRetrieverFactory {

    /**
     * Public, unlike the other keys, so code outside the package can ask for the server create.
     */
    public static final long SERVER_CREATE = 201L;
    static final long SERVER_DELETE = 202L;
    static final long SERVER_GET = 205L;
    static final long SERVER_UPDATE = 206L;
    static final long SERVER_LIST = 207L;

    private final Context mAppContext;
    private final MmdkSignature mSignature;
    private final int mFlags;

    public MmdkRouteRetrieverFactory(Context context, MmdkSignature signature, int flags) {
        mAppContext = context.getApplicationContext();
        mSignature = signature;
        mFlags = flags;
    }

    /** @return the retriever of the key, or null for an unknown key */
    public Retriever<?, ?, ?> getRetriever(long key) {
        // Every call builds a new retriever, so no state is shared between requests.
        if (key == 101L) {
            return new RouteLocalRetriever.Create(mAppContext, mFlags);
        } else if (key == 102L) {
            return new RouteLocalRetriever.Delete(mAppContext, mFlags);
        } else if (key == 105L) {
            return new RouteLocalRetriever.Get(mAppContext, mFlags);
        } else if (key == SERVER_CREATE || key == SERVER_UPDATE) {
            // One class serves both keys; the boolean tells it to update rather than create.
            return new Route31Retriever.Create(mSignature, key == SERVER_UPDATE, mFlags);
        } else if (key == SERVER_DELETE) {
            return new Route31Retriever.Delete(mAppContext, mSignature, mFlags);
        } else if (key == SERVER_GET) {
            return new Route31Retriever.Get(mSignature, mFlags);
        } else if (key == SERVER_LIST) {
            return new Route31Retriever.List31(mAppContext, mSignature, mFlags);
        }
        // Unknown keys give null, so callers that cast the result must pass a known key.
        return null;
    }
}
