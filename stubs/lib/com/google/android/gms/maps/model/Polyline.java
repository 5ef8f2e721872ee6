package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a line on Google Maps' map: its style and the points it is given.
 */
public final class Polyline {

    private final PolylineOptions mOptions;
    private List<LatLng> mPoints = new ArrayList<LatLng>();

    public Polyline(PolylineOptions options) {
        mOptions = options;
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<LatLng>(points);
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getColor() {
        return mOptions.mColor;
    }

    public float getWidth() {
        return mOptions.mWidth;
    }
}
