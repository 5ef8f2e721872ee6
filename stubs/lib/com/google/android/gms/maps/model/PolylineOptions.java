package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' line style: its width in pixels and its ARGB colour.
 */
public final class PolylineOptions {

    /**
     * When unset, width is 0 and colour 0 (transparent) here; Google Maps defaults to 10 pixels
     * and opaque black.
     */
    float mWidth;
    int mColor;

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }
}
