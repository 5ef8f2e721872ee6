package com.velvadex.mmdk.record;

import android.content.Context;
import android.location.Location;

import com.velvadex.mmdk.route.MmdkRouteBuilder;
import com.velvadex.mmdk.route.MmdkRouteData;

import java.util.ArrayList;
import java.util.List;

/**
 * The route of a recording: an unsaved route through the fixes kept under the save id (none
 * when there are none), as long as the distance recorded.
 */
class Mmdk31_RecordRequestGetRoute extends MmdkRecordManager.MmdkRecordRequestGetRoute {

    private final Mmdk31_TimeSeriesDao mDao;

    Mmdk31_RecordRequestGetRoute(Context context, int flags) {
        super(flags);
        mDao = new Mmdk31_TimeSeriesDao(context);
    }

    @Override
    protected MmdkRouteData retrieveData(Long saveId) {
        List<Location> points = new ArrayList<Location>();
        // Stays 0 when there are no fixes or when reading them fails.
        double distance = 0;
        for (Mmdk31_TimeSeriesDao.TimePoint point : mDao.listFromSaveId(saveId)) {
            // toLocation carries time and position only, not the distance.
            points.add(point.toLocation());
            // Each fix holds the distance up to it, so the last one, read oldest first, gives the
            // whole length.
            distance = point.mDistance;
        }
        MmdkRouteBuilder builder = new MmdkRouteBuilder();
        builder.setLocationPoints(points);
        builder.setRouteDistance(distance);
        return builder.build();
    }
}
