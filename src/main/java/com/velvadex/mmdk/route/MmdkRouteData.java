package com.velvadex.mmdk.route;

import android.location.Location;

import com.velvadex.mmdk.data.Privacy;

import java.util.List;

/**
 * A route with its points, in meters.
 */
public interface MmdkRouteData extends MmdkRoute {

    /** @return the local id, null unless the route is stored on this device. */
    Long getId();

    /**
     * Changes this object only; updateRoute sends the change to the server.
     */
    void setRouteName(String name);

    /** @return the route's points, oldest first; never null. */
    List<Location> getLocationPoints();

    /** @return the first point, or null for a route without points. */
    Location getRouteStartLocation();

    /** @return the route's length in meters, or null. */
    Double getRouteDistance();

    /**
     * Adds one activity type id to those that getActivityIds returns.
     */
    void addActivityId(Long activityId);

    /** @return the ids of the activity types the route is for. */
    List<Long> getActivityIds();

    void setRoutePrivacy(Privacy privacy);

    Privacy getPrivacy();

    Boolean getBookmarked();

    void setBookmarked(Boolean bookmarked);

    /** @return meters from the location the route was asked for to its start, or null. */
    Double getDistanceAway();
}
