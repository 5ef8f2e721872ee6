package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

/**
 * Stand-in for Google Maps' map view: it gives its map and draws the map's lines plainly on a
 * light ground, all their points fitted within the view's bounds (no tiles, no camera).
 */
public class MapView extends View {

    private static final int MARGIN = 16;

    private final GoogleMap mMap = new GoogleMap();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFE8E4D8);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mMap.mView = this;
    }

    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double north = -90, south = 90, east = -180, west = 180;
        for (Polyline line : mMap.mPolylines) {
            for (LatLng point : line.getPoints()) {
                north = Math.max(north, point.latitude);
                south = Math.min(south, point.latitude);
                east = Math.max(east, point.longitude);
                west = Math.min(west, point.longitude);
            }
        }
        if (north < south) {
            return;
        }
        // a degree of longitude is shorter than one of latitude by the cosine of the latitude
        double xScale = Math.cos(Math.toRadians((north + south) / 2));
        double span = Math.max(Math.max(north - south, (east - west) * xScale), 1e-6);
        double scale = Math.min(getWidth(), getHeight()) - 2 * MARGIN;
        float left = (float) (getWidth() - (east - west) * xScale / span * scale) / 2;
        float top = (float) (getHeight() - (north - south) / span * scale) / 2;
        for (Polyline line : mMap.mPolylines) {
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                float x = left + (float) ((point.longitude - west) * xScale / span * scale);
                float y = top + (float) ((north - point.latitude) / span * scale);
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                }
                path.lineTo(x, y);
            }
            mPaint.setColor(line.getColor());
            mPaint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, mPaint);
        }
    }
}
