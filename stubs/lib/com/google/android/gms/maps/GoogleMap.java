package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' map, a library that no registry serves: it draws nothing and holds
 * what it is given, the lines added since it was last cleared and where the camera was sent.
 */
public class GoogleMap {

    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private LatLng mCameraTarget;

    public void clear() {
        mPolylines.clear();
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    public void animateCamera(CameraUpdate update) {
        mCameraTarget = update.mTarget;
    }
}
