package com.bribenia.gnc_fitness.MyFitnessExtension.overlay;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.record.MmdkRecordManager;
import com.velvadex.mmdk.record.RecordState;
import com.velvadex.mmdk.record.event.LocationEvent;
import com.velvadex.mmdk.request.Request;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Class that listens for location events from the record manager and draws the route on the map based
 * on those points
 */
public class RouteOverlay {
    /**
     * Records location events and periodic route fetches into one list of points and redraws it as
     * a single polyline.
     */
    private final String TAG = getClass().getSimpleName();
    private GoogleMap mGoogleMap;
    private MmdkRecordManager mRecordManager;
    /**
     * Created lazily on the first append; stays null until a location or route arrives.
     */
    private List<LatLng> mFullPoints = null;
    private Polyline mPolyline = null;

    /**
     * Delay in milliseconds between the end of one route fetch and the start of the next.
     */
    private static final long REFRESH_PERIOD = 10000; // refreshes the route tracks every 10 seconds
    public static final int RED_SEMI_TRANSPARENT = 0x5DFF0000;
    /**
     * Only the first redraw zooms to level 16; later ones pan and keep the user's zoom.
     */
    private boolean mFirstGoogleCameraZoom = true;

    private Handler mHandler = null;

    // Whether the periodic route refresh is running
    boolean mIsRunning = false;

    private MyUpdateTrackingSchedule mCurrentSchedule = null;
    private MyUpdateTrackingRequest mCurrentRequest = null;

    private Handler mUiHandler;

    public RouteOverlay(Context ctx, GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Drawing is posted here because location events and route callbacks may arrive off the
        // main thread, and map calls must run on it.
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    @Subscribe
    public void receiveLocationEvent(LocationEvent locationEvent ) {
        if ( mRecordManager != null && mRecordManager.getIsRecordingWorkout() ) {
            Location loc = locationEvent.getCurrentLocation();
            final List<Location> locationList = new LinkedList<Location>();
            locationList.add(loc);
            // Points are added only in the RECORDING state, so locations received in any other
            // state are dropped. They are added on the main thread, which draws them and takes
            // the route callbacks, since the event may come on another.
            if ( mRecordManager.getRecordState() == RecordState.RECORDING ) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        appendLocationsToPath( locationList );
                    }
                });
            }
        }
    }

    /**
     * Registers this overlay to listen for location events on this record manager
     * @param recordManager the record manager to listen to
     */
    public void register( MmdkRecordManager recordManager ) {
        // Events can be delivered once this returns, but receiveLocationEvent ignores them until
        // mRecordManager is set on the next line.
        recordManager.registerForRecordingData(this);
        mRecordManager = recordManager;
        if ( mRecordManager != null && mRecordManager.getIsRecordingWorkout() ) {
            Long saveId = mRecordManager.getSaveId();
            if ( saveId != null ) {
                // Loads the route already recorded for the current save so the map shows the whole
                // path, not just new points.
                mRecordManager.getRoute(saveId, new MyMmdkRouteDataCallback());
            }
        }
    }

    /**
     * Unregisters this overlay from listening for location events
     * @param recordManager the record manager to stop listening to
     */
    public void unregister( MmdkRecordManager recordManager ) {
        recordManager.unregisterForRecordingData(this);
        // Clearing the manager makes later events and scheduled fetches do nothing.
        mRecordManager = null;
    }

    /**
     * Appends more locations to the route path that is being rendered
     * @param newPoints the locations to append
     */
    private void appendLocationsToPath( List<Location> newPoints ) {
        if ( mFullPoints == null ) {
            mFullPoints = new ArrayList<LatLng>();
        }
        for ( Location loc : newPoints ) {
            LatLng latLng = new LatLng( loc.getLatitude(), loc.getLongitude() );
            mFullPoints.add( latLng );
        }

        // Callers must pass a non-empty list; an empty one throws here after the loop adds
        // nothing.
        final Location lastLoc = newPoints.get(newPoints.size() - 1);

        if ( mGoogleMap != null ) {
            final PolylineOptions polyOptions = new PolylineOptions();
            polyOptions.width( 12 );
            polyOptions.color( RED_SEMI_TRANSPARENT );

            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // first, clear out the previous polylines
                    mGoogleMap.clear();

                    mPolyline = mGoogleMap.addPolyline(polyOptions);
                    // The list is passed by reference, so later appends and clears (all on this
                    // thread) change what this runnable draws if it has not yet run.
                    mPolyline.setPoints(mFullPoints);

                    if ( mFirstGoogleCameraZoom ) {
                        mFirstGoogleCameraZoom = false;
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude()), 16));
                    } else {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude())));
                    }
                }
            });
        }
    }

    public void startDrawingOverlay() {
        // Handler on the calling thread's looper; this must be called from a thread that has one.
        mHandler = new Handler();
        mIsRunning = true;
        // Stops any earlier cycle so two refresh loops never run at once.
        cancelCurrent();
        mCurrentRequest = new MyUpdateTrackingRequest();
        mCurrentRequest.execute();
    }

    public void stopDrawingOverlay() {
        mIsRunning = false;
        cancelCurrent();
        // Cleared after cancelCurrent, which still needs it to remove the scheduled runnable.
        mHandler = null;
    }

    private void cancelCurrent() {

        if (mCurrentSchedule != null) {
            mHandler.removeCallbacks(mCurrentSchedule);
            mCurrentSchedule = null;
        }

        if (mCurrentRequest != null) {
            mCurrentRequest.cancel();
            mCurrentRequest = null;
        }

    }

    private class MyMmdkRouteDataCallback implements MmdkRouteManager.MmdkRouteDataCallback {
        @Override
        public void onCallback(MmdkRouteData routeData, MmdkError error) {
            if ( routeData == null ) {
                return;
            }
            List<Location> newPoints = routeData.getLocationPoints();
            if ( newPoints.size() > 0 ) {
                // A fetched route replaces the stored points instead of being added to them, so
                // points are not doubled.
                if ( mFullPoints != null ) {
                    mFullPoints.clear();
                }
                appendLocationsToPath( newPoints );
            }
        }
    }

    /**
     * One route fetch; when it ends, onPostExecute schedules the next one, which forms the refresh
     * loop.
     */
    private class MyUpdateTrackingRequest extends Request<Void, Void, MmdkRequest> {

        public MyUpdateTrackingRequest() {
            super();
        }

        @Override
        protected MmdkRequest onExecute(Void... voids) {
            MmdkRequest request = null;
            // Skipped while no workout is being recorded, but the next fetch is still scheduled,
            // so the loop keeps polling.
            if (mRecordManager != null && mRecordManager.getIsRecordingWorkout()) {
                Long saveId = mRecordManager.getSaveId();
                if ( saveId != null) {
                    request = mRecordManager.getRoute(saveId, new MyMmdkRouteDataCallback());
                }
            }
            return request;
        }

        @Override
        protected void onPostExecute(MmdkRequest complete) {
            mCurrentSchedule = new MyUpdateTrackingSchedule();
            // Assumes stopDrawingOverlay has not nulled mHandler in the meantime.
            mHandler.postDelayed(mCurrentSchedule, REFRESH_PERIOD);
        }
    }

    private class MyUpdateTrackingSchedule implements Runnable {

        @Override
        public void run() {

            // A schedule that fires after stop does nothing, which ends the loop.
            if (mIsRunning) { // only do this if we are still running..
                if (mCurrentRequest != null) {
                    mCurrentRequest.cancel();
                    mCurrentRequest = null;
                }

                mCurrentRequest = new MyUpdateTrackingRequest();
                mCurrentRequest.execute();
            }

            // Cleared whether or not it ran, since this runnable has already been removed from the
            // queue.
            mCurrentSchedule = null;
        }
    }

}
