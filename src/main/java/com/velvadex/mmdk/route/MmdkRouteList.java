/*
 * Serializable, read-only holder for the routes a list request returned, read by count and index.
 */
package com.velvadex.mmdk.route;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The routes a route list request found.
 */
public class MmdkRouteList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<MmdkRouteData> mRoutes;

    MmdkRouteList(List<? extends MmdkRouteData> routes) {
        // Copies into its own ArrayList, so later changes to the caller's list do not show here; a
        // null list throws.
        mRoutes = new ArrayList<MmdkRouteData>(routes);
    }

    public int getCount() {
        return mRoutes.size();
    }

    public MmdkRouteData getRoute(int index) {
        return mRoutes.get(index);
    }

    @Override
    public String toString() {
        return "MmdkRouteList[" + mRoutes.size() + " routes]";
    }
}
