/*
 * Talks to the server's version 3.1 route paths to create, update, read, delete and list routes,
 * each through a nested retriever whose retrieveData runs one request. Every request is built by
 * request() on one fixed host with a JSON body, and the single-route calls share send(), which
 * turns an answer with no data into a SERVER_ERROR. Outgoing routes are copies with the local id
 * cleared. Delete and List31 also use the local route table through RouteEntityDao, after their
 * server call.
 */
package com.velvadex.mmdk.route;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.request.Retriever;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The retrievers of the routes on the server: create, get, update, delete and list. The routes
 * go as RouteEntity's JSON, without their local ids.
 */
final class Route31Retriever {

    /**
     * Paths on the API host; request() joins each to the host, and Create picks between the create
     * and update paths when it is built.
     */
    static final String CREATE_ROUTE_URL = "/3.1/routes/create_route";
    static final String GET_ROUTE_URL = "/3.1/routes/get_route";
    static final String UPDATE_ROUTE_URL = "/3.1/routes/update_route";
    static final String DELETE_ROUTE_URL = "/3.1/routes/delete_route";
    static final String GET_ROUTES_URL = "/3.1/routes/get_routes";

    private Route31Retriever() {
    }

    /** @return the server's route, with no local id, or null with the caller's error set */
    private static RouteEntity send(Retriever<?, ?, ?> caller, MmdkSignature signature, String path,
            Object body) {
        // An error already on the caller after the request is returned unchanged, and only an
        // answer with no data sets SERVER_ERROR here, so a null result always comes with an error
        // set.
        RouteResponse resp = Api.doRequestJson(caller, signature, request(path, body), RouteResponse.class);
        if (caller.hasError()) {
            return null;
        }
        if (resp == null || resp.getData() == null) {
            caller.setError(MmdkErrorType.SERVER_ERROR, new IllegalStateException("No route in the answer"));
            return null;
        }
        return resp.getData();
    }

    private static MmdkSignature.Request request(String path, Object body) {
        MmdkSignature.Request request = new MmdkSignature.Request("http://", "api.workouts.example", path);
        request.setJsonBody(body);
        return request;
    }

    /** The route without its local id, which only this device knows. */
    private static RouteEntity withoutLocalId(MmdkRouteData route) {
        // The route must be a RouteEntity or the cast throws ClassCastException; copying leaves
        // the caller's object with its id while the sent one has none.
        RouteEntity sent = new RouteEntity((RouteEntity) route);
        sent.setId(null);
        return sent;
    }

    /** The route id, and the location when there is one. */
    private static JsonObject query(Long routeId, Location location) {
        JsonObject body = new JsonObject();
        // Absent values are left out rather than sent as null: query(42, null) gives
        // {"route_id":42}, and List31 passes a null id so only the location goes.
        if (routeId != null) {
            body.addProperty("route_id", routeId);
        }
        if (location != null) {
            body.addProperty("latitude", location.getLatitude());
            body.addProperty("longitude", location.getLongitude());
        }
        return body;
    }

    /** Creates the route, or with update, changes the route of its route id. */
    static class Create extends MmdkRouteManager.MmdkRouteRequestCreate {

        private final MmdkSignature mSignature;
        private final String mPath;

        Create(MmdkSignature signature, boolean update, int flags) {
            super(flags);
            mSignature = signature;
            // Update only swaps the path; the body is the same id-less copy of the route either
            // way, carrying its route_id when it has one.
            mPath = update ? UPDATE_ROUTE_URL : CREATE_ROUTE_URL;
        }

        @Override
        protected MmdkRouteData retrieveData(MmdkRouteData route) {
            return send(this, mSignature, mPath, withoutLocalId(route));
        }
    }

    static class Get extends MmdkRouteManager.MmdkRouteRequestGet {

        private final MmdkSignature mSignature;
        /**
         * Read when retrieveData runs, so setLocation must come before the request executes; while
         * null, the coordinates are left out of the body.
         */
        private Location mLocation;

        Get(MmdkSignature signature, int flags) {
            super(flags);
            mSignature = signature;
        }

        /** The route's distance away is measured from the location. */
        void setLocation(Location location) {
            mLocation = location;
        }

        @Override
        protected MmdkRouteData retrieveData(Long routeId) {
            return send(this, mSignature, GET_ROUTE_URL, query(routeId, mLocation));
        }
    }

    /**
     * Deletes each route from the server when it is there and from this device when it is here.
     * Returns the last route, its ids cleared, or as it was when its delete failed.
     */
    static class Delete extends MmdkRouteManager.MmdkRouteRequestDelete {

        private final MmdkSignature mSignature;
        private final RouteEntityDao mDao;

        Delete(Context context, MmdkSignature signature, int flags) {
            super(flags);
            mSignature = signature;
            mDao = new RouteEntityDao(context);
        }

        @Override
        protected MmdkRoute retrieveData(MmdkRoute[] routes) {
            // Null for an empty array; each pass first sets it to the incoming route, so a route
            // whose delete fails is returned as given.
            MmdkRoute last = null;
            for (MmdkRoute route : routes) {
                last = route;
                RouteEntity deleted = new RouteEntity((RouteEntity) route);
                // Only routes with a server id are sent; a null from send means the server delete
                // failed, so the local row is kept and the loop goes on to the next route with the
                // error left set.
                if (deleted.mRouteId != null
                        && send(this, mSignature, DELETE_ROUTE_URL, query(deleted.mRouteId, null)) == null) {
                    continue;
                }
                try {
                    // A route with route_id 7 and local id 3 is deleted on the server and from row
                    // 3; one with only local id 5 goes straight to removing row 5.
                    if (deleted.getId() != null) {
                        mDao.delete(deleted.getId());
                    }
                } catch (SQLException e) {
                    setError(MmdkErrorType.DATABASE_ERROR, e);
                    continue;
                }
                // Both ids are cleared only after both deletes succeeded, so the returned copy
                // shows the route is gone from both places.
                deleted.mRouteId = null;
                deleted.setId(null);
                last = deleted;
            }
            return last;
        }
    }

    /** The filter's routes on the server, then the unsaved ones kept here when it asks for them. */
    static class List31 extends Retriever<MmdkRouteFilter, MmdkRouteList, MmdkRouteManager.MmdkRouteListCallback> {

        private final MmdkSignature mSignature;
        private final RouteEntityDao mDao;

        List31(Context context, MmdkSignature signature, int flags) {
            super(flags);
            mSignature = signature;
            mDao = new RouteEntityDao(context);
        }

        @Override
        protected MmdkRouteList retrieveData(MmdkRouteFilter filter) {
            JsonObject body = query(null, filter.getLocation());
            body.addProperty("route_type", filter.getRouteType().name());
            RouteListResponse resp = Api.doRequestJson(this, mSignature, request(GET_ROUTES_URL, body),
                    RouteListResponse.class);
            if (hasError()) {
                return null;
            }
            if (resp == null || resp.getData() == null || resp.getData().mRoutes == null) {
                setError(MmdkErrorType.SERVER_ERROR, new IllegalStateException("No routes in the answer"));
                return null;
            }
            // Server routes come first and local unsaved ones are appended; a database failure
            // drops the whole result though the server answered.
            List<RouteEntity> routes = new ArrayList<RouteEntity>(resp.getData().mRoutes);
            if (filter.getIncludeUnsaved()) {
                try {
                    routes.addAll(mDao.listUnsaved());
                } catch (SQLException e) {
                    setError(MmdkErrorType.DATABASE_ERROR, e);
                    return null;
                }
            }
            return new MmdkRouteList(routes);
        }
    }

    private static class RouteResponse extends Response<RouteEntity> {
    }

    private static class RouteListData {
        @SerializedName("routes")
        List<RouteEntity> mRoutes;
    }

    private static class RouteListResponse extends Response<RouteListData> {
    }
}
