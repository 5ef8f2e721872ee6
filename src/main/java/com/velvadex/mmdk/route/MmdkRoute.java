package com.velvadex.mmdk.route;

import java.io.Serializable;

/**
 * A route, as a route list or a delete gives it.
 */
public interface MmdkRoute extends Serializable {

    /** @return the server's id, null until the server holds the route. */
    Long getRouteId();

    /**
     * Set through the builder or through MmdkRouteData.setRouteName.
     */
    String getRouteName();

    /** @return the id of the user who made the route on the server. */
    Long getOwnerId();
}
