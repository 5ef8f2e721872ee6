package com.velvadex.mmdk.route;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a new route, in meters. Each build gives a new route from what is set so far.
 */
public class MmdkRouteBuilder {

    /**
     * Kept across builds: each build makes a new RouteEntity from it, and setters add to what
     * earlier calls set.
     */
    private final RouteEntity mRoute = new RouteEntity();

    public void setRouteName(String name) {
        mRoute.mRouteName = name;
    }

    public void setRouteDistance(Double meters) {
        mRoute.mDistance = meters;
    }

    public void setLocationPoints(List<Location> points) {
        mRoute.setLocationPoints(points);
    }

    /**
     * Adds to the ids set so far; earlier ids stay for the next build.
     */
    public void addActivityId(Long activityId) {
        mRoute.addActivityId(activityId);
    }

    /** @return a new route, with neither a local nor a server id */
    public MmdkRouteData build() {
        return new RouteEntity(mRoute);
    }
}
