/*
 * Immutable event pairing a caller-given timestamp with a Location; the recording service reads
 * only the location, and toString prints the time, latitude, longitude and accuracy.
 */
package com.velvadex.mmdk.record.event;

import android.location.Location;

/**
 * A location fix from the GPS.
 */
public class LocationEvent {

    private final long mTimeStamp;
    private final Location mLocation;

    public LocationEvent(long timeStamp, Location location) {
        mTimeStamp = timeStamp;
        mLocation = location;
    }

    public Location getCurrentLocation() {
        return mLocation;
    }

    @Override
    public String toString() {
        // The location is dereferenced here, so a null location makes toString throw.
        return "LocationEvent[time=" + mTimeStamp + ", lat=" + mLocation.getLatitude()
                + ", lon=" + mLocation.getLongitude() + ", accuracy=" + mLocation.getAccuracy() + "]";
    }
}
