package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' map, a library that no registry serves: it holds what it is given,
 * the lines added since it was last cleared and where the camera was sent; its MapView draws the
 * lines, again after each camera move.
 */
public class GoogleMap {

    final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private LatLng mCameraTarget;
    View mView;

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
        if (mView != null) {
            mView.invalidate();
        }
    }
}
