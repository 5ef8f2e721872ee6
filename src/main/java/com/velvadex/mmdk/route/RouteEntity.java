/*
 * Holds one route in two forms at once: ORMLite columns for the local "route" table and Gson names
 * for the server's JSON, so the same object is both stored and sent. The list fields are stored as
 * serialized Java objects, which is why they are ArrayLists of Serializable points. Callers see
 * points as android Location objects built on each read, while the entity keeps only latitude,
 * longitude and time.
 */
package com.velvadex.mmdk.route;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.mmdk.data.AbstractEntity;
import com.velvadex.mmdk.data.Privacy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A route as the SDK keeps it, and as the server sends it (the Gson names, distances in
 * meters). Its points are kept as plain values, so that it can be serialized; "unsaved" routes
 * have no route_id.
 */
@DatabaseTable(tableName = "route")
public class RouteEntity extends AbstractEntity implements MmdkRouteData {

    private static final long serialVersionUID = 1L;

    /**
     * Shared with RouteEntityDao, whose unsaved query selects rows with a null value in this
     * column.
     */
    static final String ROUTE_ID = "route_id";

    /** One point of a route, as kept and as sent. */
    public static class RoutePoint implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * These names match the point JSON; time is whatever Location.getTime gave, milliseconds
         * since the epoch.
         */
        @SerializedName("latitude")
        double mLatitude;
        @SerializedName("longitude")
        double mLongitude;
        @SerializedName("time")
        long mTime;
    }

    @DatabaseField(columnName = ROUTE_ID)
    @SerializedName("route_id")
    Long mRouteId;
    @DatabaseField(columnName = "route_name")
    @SerializedName("route_name")
    String mRouteName;
    @DatabaseField(columnName = "owner_id")
    @SerializedName("owner_id")
    Long mOwnerId;
    @DatabaseField(columnName = "privacy")
    @SerializedName("privacy")
    Privacy mPrivacy;
    @DatabaseField(columnName = "bookmarked")
    @SerializedName("bookmarked")
    Boolean mBookmarked;
    /** In meters. */
    @DatabaseField(columnName = "distance")
    @SerializedName("distance")
    Double mDistance;
    /**
     * DataType.SERIALIZABLE writes the whole list as one blob, so ArrayList and RoutePoint must
     * both stay Serializable.
     */
    @DatabaseField(columnName = "activity_ids", dataType = DataType.SERIALIZABLE)
    @SerializedName("activity_ids")
    ArrayList<Long> mActivityIds = new ArrayList<Long>();
    @DatabaseField(columnName = "points", dataType = DataType.SERIALIZABLE)
    @SerializedName("points")
    ArrayList<RoutePoint> mPoints = new ArrayList<RoutePoint>();
    /** Given by the server for the location asked with; not kept. */
    @SerializedName("distance_away")
    Double mDistanceAway;

    public RouteEntity() {
        // Required by ORMLite
    }

    /** A copy, with the same local id. */
    RouteEntity(RouteEntity route) {
        // The lists are new, so adding to one copy's activity ids leaves the other's alone, but
        // the RoutePoint objects inside are shared between them.
        setId(route.getId());
        mRouteId = route.mRouteId;
        mRouteName = route.mRouteName;
        mOwnerId = route.mOwnerId;
        mPrivacy = route.mPrivacy;
        mBookmarked = route.mBookmarked;
        mDistance = route.mDistance;
        mActivityIds = new ArrayList<Long>(route.mActivityIds);
        mPoints = new ArrayList<RoutePoint>(route.mPoints);
        mDistanceAway = route.mDistanceAway;
    }

    void setLocationPoints(List<Location> points) {
        // Replaces any earlier points; altitude, speed and the other Location values are dropped.
        mPoints = new ArrayList<RoutePoint>();
        for (Location location : points) {
            RoutePoint point = new RoutePoint();
            point.mLatitude = location.getLatitude();
            point.mLongitude = location.getLongitude();
            point.mTime = location.getTime();
            mPoints.add(point);
        }
    }

    @Override
    public Long getRouteId() {
        return mRouteId;
    }

    @Override
    public String getRouteName() {
        return mRouteName;
    }

    @Override
    public void setRouteName(String name) {
        mRouteName = name;
    }

    @Override
    public Long getOwnerId() {
        return mOwnerId;
    }

    @Override
    public List<Location> getLocationPoints() {
        // Builds new Location objects on each call with provider "route", so editing them leaves
        // the stored points unchanged.
        List<Location> locations = new ArrayList<Location>();
        for (RoutePoint point : mPoints) {
            Location location = new Location("route");
            location.setLatitude(point.mLatitude);
            location.setLongitude(point.mLongitude);
            location.setTime(point.mTime);
            locations.add(location);
        }
        return locations;
    }

    @Override
    public Location getRouteStartLocation() {
        // Converts every point to take the first one; a route with no points gives null.
        List<Location> points = getLocationPoints();
        return points.isEmpty() ? null : points.get(0);
    }

    @Override
    public Double getRouteDistance() {
        return mDistance;
    }

    @Override
    public void addActivityId(Long activityId) {
        // No check for null or duplicate ids; both are kept as given.
        mActivityIds.add(activityId);
    }

    @Override
    public List<Long> getActivityIds() {
        // A copy, so callers can change the stored list only through addActivityId.
        return new ArrayList<Long>(mActivityIds);
    }

    @Override
    public void setRoutePrivacy(Privacy privacy) {
        mPrivacy = privacy;
    }

    @Override
    public Privacy getPrivacy() {
        return mPrivacy;
    }

    @Override
    public Boolean getBookmarked() {
        return mBookmarked;
    }

    @Override
    public void setBookmarked(Boolean bookmarked) {
        mBookmarked = bookmarked;
    }

    @Override
    public Double getDistanceAway() {
        return mDistanceAway;
    }
}
