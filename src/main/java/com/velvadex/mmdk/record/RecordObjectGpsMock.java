/*
 * Replaces real GPS with a recorded track: it loads comma-separated fixes from a URL or content
 * URI, then replays them through a test location provider. Start loads the data on a background
 * task, whose completion calls startThread to begin a MockLocationDispatch. That dispatch pushes
 * each point to the provider and schedules the next one on a Timer at the original spacing,
 * re-timed to the current clock. The two flags dataIsLoading and mockLocationRunning stop a second
 * load or a second replay chain from starting. When the test provider is disabled the replay
 * pauses, and when it is enabled again the replay resumes.
 */
package com.velvadex.mmdk.record;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.velvadex.mmdk.record.event.LocationEvent;
import com.velvadex.mmdk.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

/**
 * Extension to the RecordObjectGps class that is used to mock GPS recordings against the app.
 */
public class RecordObjectGpsMock extends RecordObjectGps {
    /**
     * This is the platform's name for the GPS provider, so listeners for GPS receive the replayed
     * fixes.
     */
    private static final String MOCK_LOCATION_PROVIDER = "gps";

    private List<Location> data;
    private MockLocationDispatch mockLocationDispatch = null;
    /**
     * True from the moment a dispatch begins until it stops, runs out of points, or finds the
     * track empty. While true, startThread will not begin another dispatch.
     */
    private boolean mockLocationRunning = false;
    /**
     * Set while a loader task is in flight and cleared in onPostExecute, so repeated start calls
     * do not start parallel downloads.
     */
    private boolean dataIsLoading = false;
    private String mDataUrl;

    public RecordObjectGpsMock(Context appContext, String dataUrl) {
        super(appContext);
        mDataUrl = dataUrl;
    }

    @Override
    protected StatusListener createLocationListener(Context appContext) {
        return new MockStatusListener();
    }

    @Override
    protected LocationManager createLocationManager(Context context) {
        // Registers and enables the test provider before the base class uses the manager, so
        // setTestProviderLocation has a provider to write to.
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        lm.addTestProvider(MOCK_LOCATION_PROVIDER, false, false, false, false,
                true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
        lm.setTestProviderEnabled(MOCK_LOCATION_PROVIDER, true);

        return lm;
    }

    @Override
    protected void startLocationUpdates() {
        if (!dataIsLoading) {
            new MyMockGpsLoader(mAppContext, mDataUrl).execute();
            dataIsLoading = true;
        }
    }

    @Override
    protected void stopLocationUpdates() {
        // Cancels the pending replay step. A later start loads the data again from mDataUrl rather
        // than reusing the loaded list.
        if (mockLocationDispatch != null) {
            mockLocationDispatch.stop();
            mockLocationDispatch = null;
        }
    }

    /**
     * Runs on the main thread from onPostExecute. A null list is only logged, and an empty list
     * starts a dispatch that ends at once in begin.
     */
    protected void startThread() {
        if (data != null) {
            if (!mockLocationRunning) {
                mockLocationRunning = true;

                mockLocationDispatch = new MockLocationDispatch();
                mockLocationDispatch.begin();
            }
        } else {
            Log.exception("MOCK DATA IS NULL");
        }
    }

    private class MyMockGpsLoader extends AsyncTask<Void, Void, List<Location>> {
        private ContentResolver cr;
        private String dataUrl;

        public MyMockGpsLoader(Context context, String dataUrl) {
            cr = context.getContentResolver();
            this.dataUrl = dataUrl;
        }

        /**
         * Reads one fix per line. Any read or parse exception is logged and ends the loop, and the
         * fixes parsed before it are still returned. An empty stream makes the first readLine
         * null, so it fails at startsWith and yields an empty list.
         */
        @Override
        protected List<Location> doInBackground(Void... params) {
            List<Location> result = new ArrayList<Location>();

            URLConnection conn = null;
            InputStream is = null;
            try {
                // Returns the current data field, which may be null, and onPostExecute assigns it
                // back unchanged.
                if (dataUrl == null) {
                    Log.debug("Mock GPS URL is empty, aborting data mock data load.");
                    return data;
                }
                Log.debug("Importing mock data from URI " + dataUrl);
                // Anything starting with http is opened as a URL. Any other string is parsed as a
                // Uri and opened through the ContentResolver.
                if (dataUrl.startsWith("http")) {
                    URL url = new URL(dataUrl);
                    is = url.openConnection().getInputStream();
                } else {
                    is = cr.openInputStream(Uri.parse(dataUrl));
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is));
                int latIndex, lonIndex, accuracyIndex, timeIndex;
                String line = reader.readLine();

                // A #Android header line is skipped and selects the column order lat, lon, time,
                // accuracy. Without the header the first line is data in the order lon, lat,
                // accuracy, time. For example, "12.5, 40.1, 5.0, 1000" gives lon 12.5, lat 40.1,
                // accuracy 5.0 and time 1000.
                if (line.startsWith("#Android")) {
                    latIndex = 0;
                    lonIndex = 1;
                    accuracyIndex = 3;
                    timeIndex = 2;

                    line = reader.readLine();
                } else {
                    latIndex = 1;
                    lonIndex = 0;
                    accuracyIndex = 2;
                    timeIndex = 3;
                }

                // Each line needs at least four comma-separated numeric fields. A shorter line
                // throws and stops the load at that point.
                while (line != null) {
                    String[] parts = line.split(",");
                    Double lon = Double.valueOf(parts[lonIndex].trim());
                    Double lat = Double.valueOf(parts[latIndex].trim());
                    float acc = Float.valueOf(parts[accuracyIndex].trim());
                    long time = Long.valueOf(parts[timeIndex].trim());

                    Location loc = new Location(MOCK_LOCATION_PROVIDER);
                    loc.setLatitude(lat);
                    loc.setLongitude(lon);
                    loc.setAccuracy(acc);
                    loc.setTime(time);

                    result.add(loc);

                    line = reader.readLine();
                }
            } catch (Exception e) {
                Log.exception("Exception during Mock GPS URL load.", e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (conn instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) conn).disconnect();
                }
            }

            return result;
        }

        /**
         * AsyncTask runs this on the main thread, so data is assigned, and dispatch is begun, from
         * there.
         */
        @Override
        protected void onPostExecute(List<Location> result) {
            data = result;
            startThread();
            dataIsLoading = false;
        }
    }

    /**
     * Replays the list as a chain: each dispatch pushes the current point and then prepares and
     * schedules the next. There is at most one pending task at a time.
     */
    private class MockLocationDispatch {
        private Timer timer;
        /** The next dispatch scheduled, which pause-resume and stop cancel. */
        private TimerTask task;
        private boolean run = false;

        private int lineIndex = 0;
        private Location currentLocation = null;
        /**
         * Zero marks that no point has been prepared yet, so the first point is stamped with the
         * current time.
         */
        private long currentOriginalTime = 0;

        private boolean pause = false;

        /**
         * Prepares the first point and pushes it at once. Later points follow through the timer
         * chain.
         */
        public void begin() {
            run = true;
            timer = new Timer();
            if (lineIndex < data.size()) {
                updateLocation();
                dispatchCurrentLocation();
            } else {
                // No point to send, as with an empty track: no chain runs.
                mockLocationRunning = false;
            }
        }

        public void pause() {
            pause = true;
        }

        public void resume() {
            pause = false;
            if (currentLocation != null) {
                // The dispatch scheduled before the pause, if it has not run yet, would start a
                // second chain beside this one.
                if (task != null) {
                    task.cancel();
                }
                currentLocation.setTime(System.currentTimeMillis());
                dispatchCurrentLocation();
            }
        }

        public void stop() {
            run = false;
            if (task != null) {
                task.cancel();
            }
            // No chain runs now that its next dispatch is cancelled, so startThread may begin one.
            mockLocationRunning = false;
        }

        /**
         * While paused, a pending task that fires does nothing and schedules nothing, so the chain
         * stops until resume re-dispatches the current point.
         */
        public void dispatchCurrentLocation() {
            if (!pause) {
                Log.debug("MOCK DATA PROVIDED: " + lineIndex + " of "
                        + data.size());
                mLocationManager.setTestProviderLocation(
                        MOCK_LOCATION_PROVIDER, currentLocation);
                if (lineIndex < data.size() && run) {
                    updateLocation();
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            dispatchCurrentLocation();
                        }
                    };
                    // Scheduled at the absolute time given to the next point. Timer runs a task
                    // whose date has already passed immediately.
                    timer.schedule(task, new Date(currentLocation.getTime()));
                } else {
                    // When the data runs out, this clears the flag so startThread can begin a new
                    // dispatch.
                    mockLocationRunning = false;
                }
            }
        }

        /**
         * Re-times the point in place on the shared list before it is dispatched. For example,
         * original times 1000 then 4000 with the clock at T give the second point time T+3000, and
         * the timer fires it then. The LocationEvent is posted here, when the point is prepared,
         * one step before the provider receives it. This happens on the Timer thread for every
         * point after the first.
         */
        private void updateLocation() {
            long timeStamp = System.currentTimeMillis();
            Location location = data.get(lineIndex++);
            long nextOriginalTime = location.getTime();

            // shift the recorded time so the original spacing between points is kept
            if (currentOriginalTime != 0) {
                long adjustment = nextOriginalTime - currentOriginalTime;
                long adjustedTime = timeStamp + adjustment;
                location.setTime(adjustedTime);
            } else {
                location.setTime(timeStamp);
            }
            // A test provider takes only complete fixes, which carry their elapsed realtime.
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

            // send
            RecordWorkoutBus.getInstance().post(
                    new LocationEvent(timeStamp, location));

            currentLocation = location;
            currentOriginalTime = nextOriginalTime;
        }
    }

    /**
     * Toggling the GPS test provider pauses or resumes the replay before the base listener handles
     * the change.
     */
    protected class MockStatusListener extends MyStatusListener {

        @Override
        public void onProviderDisabled(String provider) {
            if (MOCK_LOCATION_PROVIDER.contentEquals(provider)) {
                if (mockLocationDispatch != null) {
                    mockLocationDispatch.pause();
                }
            }
            super.onProviderDisabled(provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (MOCK_LOCATION_PROVIDER.contentEquals(provider)) {
                if (mockLocationDispatch != null) {
                    mockLocationDispatch.resume();
                }
            }
            super.onProviderEnabled(provider);
        }
    }
}
