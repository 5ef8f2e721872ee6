package com.velvadex.mmdk.route;

import android.location.Location;

/**
 * Which routes a route list holds: the routes of a type on the server, with their distance from
 * the location when one is given, and the routes kept on this device that the server does not
 * hold yet when unsaved ones are included.
 */
public class MmdkRouteFilter {

    public enum MmdkRouteType {
        /** The routes the signed-in user made. */
        USER_ROUTES
    }

    /**
     * False by default, so only routes the server holds are listed.
     */
    private boolean mIncludeUnsaved;
    /**
     * USER_ROUTES is both the default and the only type.
     */
    private MmdkRouteType mRouteType = MmdkRouteType.USER_ROUTES;
    /**
     * Null by default, so the routes come without a distance away.
     */
    private Location mLocation;

    /**
     * Each setter returns this, so calls can be chained on one filter.
     */
    public MmdkRouteFilter setIncludeUnsaved(boolean includeUnsaved) {
        mIncludeUnsaved = includeUnsaved;
        return this;
    }

    public MmdkRouteFilter setRouteType(MmdkRouteType routeType) {
        mRouteType = routeType;
        return this;
    }

    public MmdkRouteFilter setLocation(Location location) {
        mLocation = location;
        return this;
    }

    boolean getIncludeUnsaved() {
        return mIncludeUnsaved;
    }

    MmdkRouteType getRouteType() {
        return mRouteType;
    }

    Location getLocation() {
        return mLocation;
    }
}
