package com.velvadex.mmdk.data.api31;

import com.google.gson.Gson;

/**
 * The Gson shared by the transport and the stored retry states.
 */
public final class GsonFactory {

    /**
     * Gson instances are thread-safe, so all callers share this one.
     */
    private static final Gson sGson = new Gson();

    private GsonFactory() {
    }

    public static Gson getInstance() {
        return sGson;
    }
}
