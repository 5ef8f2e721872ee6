package com.velvadex.mmdk.route;

import android.content.Context;

import com.velvadex.mmdk.error.MmdkErrorType;

import java.sql.SQLException;

/**
 * The retrievers of the routes kept on this device: create, get and delete.
 */
final class RouteLocalRetriever {

    private RouteLocalRetriever() {
    }

    /** Stores a copy of the route as a new row; returns the copy with its local id. */
    static class Create extends MmdkRouteManager.MmdkRouteRequestCreate {

        private final RouteEntityDao mDao;

        Create(Context context, int flags) {
            super(flags);
            mDao = new RouteEntityDao(context);
        }

        @Override
        protected MmdkRouteData retrieveData(MmdkRouteData route) {
            // The copy, not the caller's route, gets the new local id. The cast means only
            // RouteEntity routes are accepted.
            RouteEntity entity = new RouteEntity((RouteEntity) route);
            try {
                mDao.create(entity);
                return entity;
            } catch (SQLException e) {
                setError(MmdkErrorType.DATABASE_ERROR, e);
                return null;
            }
        }
    }

    /** @return the route with the local id, or null */
    static class Get extends MmdkRouteManager.MmdkRouteRequestGet {

        private final RouteEntityDao mDao;

        Get(Context context, int flags) {
            super(flags);
            mDao = new RouteEntityDao(context);
        }

        @Override
        protected MmdkRouteData retrieveData(Long localId) {
            try {
                RouteEntity route = mDao.get(localId);
                if (route == null) {
                    // A missing row sets REQUEST_ERROR and returns null; it is not a database
                    // error.
                    setError(MmdkErrorType.REQUEST_ERROR, new IllegalArgumentException("No route " + localId));
                }
                return route;
            } catch (SQLException e) {
                setError(MmdkErrorType.DATABASE_ERROR, e);
                return null;
            }
        }
    }

    /** Deletes the rows of the routes; returns the last route, as it was. */
    static class Delete extends MmdkRouteManager.MmdkRouteRequestDelete {

        private final RouteEntityDao mDao;

        Delete(Context context, int flags) {
            super(flags);
            mDao = new RouteEntityDao(context);
        }

        @Override
        protected MmdkRoute retrieveData(MmdkRoute[] routes) {
            MmdkRoute last = null;
            try {
                // Stops at the first failure: later routes are not deleted, and last is the route
                // whose delete failed.
                for (MmdkRoute route : routes) {
                    last = route;
                    // Unlike the server delete, the route is not copied or changed here; its ids
                    // stay as they were.
                    mDao.delete(((RouteEntity) route).getId());
                }
            } catch (SQLException e) {
                setError(MmdkErrorType.DATABASE_ERROR, e);
            }
            return last;
        }
    }
}
