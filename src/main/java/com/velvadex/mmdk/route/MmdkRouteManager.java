package com.velvadex.mmdk.route;

import android.location.Location;

import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.MmdkManager;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.request.Retriever;

/**
 * The Route Manager creates, gets, updates, lists and deletes the user's routes on the server.
 * <p>
 * A request returns a MmdkRequest while it runs, or null when it finished at once; its result
 * always comes through the callback.
 */
public interface MmdkRouteManager extends MmdkManager {

    public interface MmdkRouteDataCallback extends MmdkCallback<MmdkRouteData> {
    }

    /** Told the route deleted, its server id cleared; on failure the route as it was. */
    public interface MmdkRouteCallback extends MmdkCallback<MmdkRoute> {
    }

    public interface MmdkRouteListCallback extends MmdkCallback<MmdkRouteList> {
    }

    /** Base of the gets: a route id in, the route out. */
    public static abstract class MmdkRouteRequestGet extends
            Retriever<Long, MmdkRouteData, MmdkRouteDataCallback> {
        public MmdkRouteRequestGet(int flags) {
            super(flags);
        }
    }

    /** Base of the creates and updates: a route in, the stored route out. */
    public static abstract class MmdkRouteRequestCreate extends
            Retriever<MmdkRouteData, MmdkRouteData, MmdkRouteDataCallback> {
        /**
         * Updates use this base too; their input is the changed route.
         */
        public MmdkRouteRequestCreate(int flags) {
            super(flags);
        }
    }

    /** Base of the deletes: routes in, the last of them out, deleted. */
    public static abstract class MmdkRouteRequestDelete extends
            Retriever<MmdkRoute[], MmdkRoute, MmdkRouteCallback> {
        /**
         * The delete takes an array, so one request can delete several routes.
         */
        public MmdkRouteRequestDelete(int flags) {
            super(flags);
        }
    }

    public MmdkRouteBuilder getRouteBuilder();

    /** Creates the route on the server; the callback gets it with its server id. */
    public MmdkRequest createRoute(MmdkRouteData route, MmdkRouteDataCallback callback);

    /** Deletes the route from the server and from this device. */
    public MmdkRequest deleteRoute(MmdkRouteData route, MmdkRouteCallback callback);

    /** Gets the route from the server, with its distance from the location when one is given. */
    public MmdkRequest getRoute(long routeId, Location location, MmdkRouteDataCallback callback);

    /**
     * The same as the get above with no location, so the route comes without a distance away.
     */
    public MmdkRequest getRoute(long routeId, MmdkRouteDataCallback callback);

    /** Sends the route as it now is to the server, which keeps its id and owner. */
    public MmdkRequest updateRoute(MmdkRouteData route, MmdkRouteDataCallback callback);

    /**
     * A fresh filter with the defaults: user routes, no unsaved ones and no location.
     */
    public MmdkRouteFilter getRouteFilter();

    /**
     * The list holds the server routes of the filter's type, plus this device's unsaved routes
     * when the filter asks for them.
     */
    public MmdkRequest getRouteList(MmdkRouteFilter filter, MmdkRouteListCallback callback);
}
