package com.velvadex.mmdk.record;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.velvadex.mmdk.record.event.GpsStatusEvent;
import com.velvadex.mmdk.record.event.LocationEvent;

/**
 * The recording's GPS: while its updates run, each fix of the "gps" provider is posted on the
 * RecordWorkoutBus as a LocationEvent, and the provider being switched on or off as a
 * GpsStatusEvent.
 */
public class RecordObjectGps {

    /** Fixes are asked for every second. */
    private static final long MIN_TIME_MILLIS = 1000;

    protected Context mAppContext;
    protected LocationManager mLocationManager;
    private StatusListener mListener;

    public RecordObjectGps(Context appContext) {
        mAppContext = appContext;
        mLocationManager = createLocationManager(appContext);
        mListener = createLocationListener(appContext);
    }

    /**
     * Overridable for a subclass or test. It is called from the constructor, so an override runs
     * before the subclass's fields are set.
     */
    protected StatusListener createLocationListener(Context appContext) {
        return new MyStatusListener();
    }

    protected LocationManager createLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The fixes come on the main thread. */
    protected void startLocationUpdates() {
        // The current state is posted first, since the listener reports only later switches on or
        // off.
        RecordWorkoutBus.getInstance().post(new GpsStatusEvent(LocationManager.GPS_PROVIDER,
                mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)));
        // With a minimum distance of 0, a fix comes every second even when standing still. Through
        // the main looper, the listener and its posts run on the main thread.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MILLIS, 0,
                mListener, Looper.getMainLooper());
    }

    protected void stopLocationUpdates() {
        // Must be given the same listener that started the updates.
        mLocationManager.removeUpdates(mListener);
    }

    /** Listens to the provider's fixes and to it being switched on or off. */
    protected interface StatusListener extends LocationListener {
    }

    protected class MyStatusListener implements StatusListener {

        @Override
        public void onLocationChanged(Location location) {
            // The event carries the wall-clock time of arrival, which can differ from
            // location.getTime().
            RecordWorkoutBus.getInstance().post(new LocationEvent(System.currentTimeMillis(), location));
        }

        /**
         * Status changes other than on and off are not posted.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            RecordWorkoutBus.getInstance().post(new GpsStatusEvent(provider, false));
        }

        @Override
        public void onProviderEnabled(String provider) {
            RecordWorkoutBus.getInstance().post(new GpsStatusEvent(provider, true));
        }
    }
}
