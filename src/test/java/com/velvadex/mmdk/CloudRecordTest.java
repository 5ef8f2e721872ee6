/*
 * Tests MmdkRecordManager and MmdkRouteManager against the test server that CloudRule holds, with
 * GPS locations fed through Robolectric's shadow LocationManager. setUp signs in with fresh
 * manager singletons; tests then start the recording service, feed locations with looper time
 * between them, stop the recording to get a save id, and save, read or delete it through callbacks
 * that await polls. The checks compare the JSON the server received, the states RetrieverState
 * keeps when an upload fails, and the recording left on the phone. stopService unregisters this
 * test and stops the service after every test.
 */
package com.velvadex.mmdk;

import static com.bribenia.zalbefen_fitness.CloudRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.bribenia.zalbefen_fitness.AppHost;
import com.bribenia.zalbefen_fitness.CloudRule;
import com.bribenia.zalbefen_fitness.Settings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;
import com.velvadex.mmdk.record.MmdkMock_RecordManager;
import com.velvadex.mmdk.record.MmdkRecordManager;
import com.velvadex.mmdk.record.MmdkRecordManagerImpl;
import com.velvadex.mmdk.record.MmdkRecordResultDelete;
import com.velvadex.mmdk.record.MmdkRecordResultSave;
import com.velvadex.mmdk.record.event.DistanceEvent;
import com.velvadex.mmdk.record.event.LocationEvent;
import com.velvadex.mmdk.request.RequestStatus;
import com.velvadex.mmdk.request.RetrieverState;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.route.MmdkRouteList;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.route.MmdkRouteRetrieverFactory;
import com.velvadex.mmdk.workout.MmdkWorkout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The recording and the routes of the SDK against the cloud stand-in, the GPS fed through
 * Robolectric's location provider.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudRecordTest {

    /**
     * The rule's server collects the routes and workouts sent, and can be stopped and then started
     * again with cloud.start().
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    private final AppHost host = new AppHost();
    private Application app;
    /**
     * The manager under test; setUp takes it from the default factory, and the replay tests swap
     * in the one from getFactory(2).
     */
    private MmdkRecordManager records;
    /** The recording's distance events, as text. */
    private final List<String> distances = new ArrayList<>();

    @Subscribe
    public void onDistance(DistanceEvent event) {
        distances.add(event.toString());
    }

    @Before
    public void setUp() throws Exception {
        app = signIn();
        records = Mmdk.getFactory().getRecordManager();
    }

    @After
    public void stopService() {
        // Unregisters first so no more distance events reach a finished test; clearing the track
        // setting keeps one test's track file from being replayed in the next.
        records.unregisterForRecordingData(this);
        records.stopRecordingService();
        host.followServices();
        Settings.mymapfitness_gps_track = "";
    }

    /**
     * Starts the app with a user signed in. The record managers are
     * one a process; each test's app gets new ones.
     */
    public static Application signIn() throws Exception {
        // The managers keep their instance in a static sInstance field that outlives a test;
        // clearing it through reflection makes the next getRecordManager build one bound to this
        // test's application.
        for (Class<?> manager : Arrays.asList(MmdkRecordManagerImpl.class, MmdkMock_RecordManager.class)) {
            Field instance = manager.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        Mmdk.setUserToken("token");
        return app;
    }

    /** Robolectric's GPS reports the fix, which the service takes. */
    public static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Stamps the location with the current wall time and elapsed-realtime time, matching the
        // moment of this looper step.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).simulateLocation(location);
        // Runs the main looper so the service's location listener handles the location before this
        // method returns.
        ShadowLooper.idleMainLooper();
    }

    private void startRecording() {
        records.registerForRecordingData(this);
        records.startRecordingService();
        host.followServices();
        records.startRecordingWorkout();
        ShadowLooper.idleMainLooper();
    }

    private long stopRecording() {
        long saveId = records.stopRecordingWorkout();
        ShadowLooper.idleMainLooper();
        return saveId;
    }

    /**
     * Three locations 0.001 degree of latitude apart, about 111 m a step, with five seconds
     * between them, so the saved run spans 10 seconds, about 222.1 m and three points.
     */
    private long recordRun() {
        startRecording();
        fix(39.75, -105.0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        fix(39.751, -105.0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        fix(39.752, -105.0);
        return stopRecording();
    }

    private MmdkWorkout recordedWorkout(long saveId) throws Exception {
        // One-element arrays let the lambda store its answer; the separate answered flag is needed
        // because a null workout is a real answer once the recording is gone.
        MmdkWorkout[] workout = new MmdkWorkout[1];
        boolean[] answered = new boolean[1];
        records.getWorkout(saveId, (data, error) -> { workout[0] = data; answered[0] = true; });
        await(() -> answered[0]);
        return workout[0];
    }

    private MmdkRecordResultSave save(long saveId) throws Exception {
        MmdkRecordResultSave[] result = new MmdkRecordResultSave[1];
        // Only the name is set; the null arguments are passed as they stand, and await polls until
        // the callback has delivered a result.
        records.saveRecordedData(saveId, null, "Morning run", null, (data, error) -> result[0] = data);
        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void savedRecordingBecomesARouteAndAWorkoutWithItsTimeSeries() throws Exception {
        long saveId = recordRun();
        MmdkRecordResultSave result = save(saveId);

        assertSame(RequestStatus.SUCCESS, result.getRequestState());
        JsonObject route = cloud.server.routes.get(0);
        assertEquals(result.getRoute().getRouteId().longValue(), route.get("route_id").getAsLong());
        assertEquals("Morning run", route.get("route_name").getAsString());
        assertEquals(3, route.getAsJsonArray("points").size());
        JsonObject workout = cloud.server.workouts.get(0);
        assertEquals(route.get("route_id"), workout.get("route_id"));
        assertEquals(workout.get("workout_id").getAsLong(), result.getWorkout().getWorkoutId().longValue());
        // 5 s + 5 s between the three locations gives 10.
        assertEquals(10, workout.get("time_taken").getAsLong());
        assertEquals(222.1, route.get("distance").getAsDouble(), 0.1);
        assertEquals(3, workout.getAsJsonArray("time_series").size());
        // the recording is gone from the phone
        assertNull(recordedWorkout(saveId));
        // A successful save leaves no upload state to resume later.
        assertEquals(0, RetrieverState.list(app).size());
        // and cannot be saved again
        assertSame(RequestStatus.FAILED, save(saveId).getRequestState());
    }

    @Test
    public void mockRecordManagerReplaysATrackFile() throws Exception {
        // With a track file set, getFactory(2) is expected to hand out MmdkMock_RecordManager,
        // which replays the file's points as the recording.
        Settings.mymapfitness_gps_track = getClass().getResource("/gps-track.csv").toString();
        records = Mmdk.getFactory(2).getRecordManager();
        assertTrue(records instanceof MmdkMock_RecordManager);
        startRecording();
        // The fourth distance event carries 167 m, worked out from the points of the track file.
        await(() -> distances.size() == 4);
        assertEquals("DistanceEvent[distance=167 m]", distances.get(3));
        long saveId = stopRecording();

        MmdkRouteData[] route = new MmdkRouteData[1];
        // The route request is sent without waiting for its answer; the test waits only for the
        // save and the delete.
        records.getRoute(saveId, (data, error) -> route[0] = data);
        MmdkRecordResultSave[] saved = new MmdkRecordResultSave[1];
        records.saveRecordedData(saveId, null, "Replay", null, (data, error) -> saved[0] = data);
        MmdkRecordResultDelete[] deleted = new MmdkRecordResultDelete[1];
        records.deleteRecordedData(saveId, (data, error) -> deleted[0] = data);
        await(() -> saved[0] != null && deleted[0] != null);
        assertSame(RequestStatus.SUCCESS, saved[0].getRequestState());
        assertTrue(deleted[0].isDeleted());
        // The replaying manager reports the save as done, yet nothing reaches the server.
        assertEquals(0, cloud.server.routes.size());
    }

    @Test
    public void mockReplayStartsAgainOnTheNextRecording() throws Exception {
        // An empty temporary file serves as the first track; the second part of the test writes
        // two points into it.
        File track = File.createTempFile("track", ".csv");
        Settings.mymapfitness_gps_track = track.toURI().toString();
        records = Mmdk.getFactory(2).getRecordManager();
        // an empty track, the recording stopped while it loads
        records.registerForRecordingData(this);
        records.startRecordingService();
        host.followServices();
        records.startRecordingWorkout();
        stopRecording();
        // The half-second sleep and the looper run give the load begun by the stopped recording
        // time to finish before the file is rewritten.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        // two points, the second an hour after the first: the recording stops before it comes
        Files.write(track.toPath(), "#Android lat,lon,time,accuracy\n39.75,-105.0,1000,5\n39.751,-105.0,3601000,5\n".getBytes());
        // Each recording yields two distance events before the point an hour later is due, so the
        // count reaching 4 shows that the second recording replayed the track from its start.
        records.startRecordingWorkout();
        await(() -> distances.size() == 2);
        stopRecording();
        records.startRecordingWorkout();
        await(() -> distances.size() == 4);
    }

    @Test
    public void timeAndDistanceStandStillWhilePaused() throws Exception {
        startRecording();
        fix(39.75, -105.0);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        fix(39.751, -105.0);
        records.pauseRecordingWorkout();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // This location arrives while the recording is paused and is left out.
        fix(39.76, -105.0);
        records.resumeRecordingWorkout();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the first fix after the pause starts a new stretch
        fix(39.77, -105.0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        fix(39.771, -105.0);
        MmdkWorkout workout = recordedWorkout(stopRecording());

        // Time counts the 2 seconds before the pause and the 2 after the resume, not the 60 paused
        // seconds: 4. Distance is two 0.001 degree steps, 39.75 to 39.751 and 39.77 to 39.771,
        // about 111 m each, with nothing counted across the pause.
        assertEquals(4, workout.getTimeTaken().longValue());
        assertEquals(222.1, workout.getDistance(), 0.1);
    }

    @Test
    public void failedUploadKeepsTheSaveForALaterStart() throws Exception {
        long saveId = recordRun();
        // With the server stopped the upload fails, so the save comes back as PENDING and its
        // state is stored.
        cloud.server.stop();
        MmdkRecordResultSave result = save(saveId);

        assertSame(RequestStatus.PENDING, result.getRequestState());
        List<RetrieverState> kept = RetrieverState.list(app);
        assertEquals(1, kept.size());
        // The kept state is JSON that names the recording and the route and workout ids it has
        // reached.
        JsonObject state = JsonParser.parseString(kept.get(0).getState()).getAsJsonObject();
        assertEquals(saveId, state.get("record_id").getAsLong());
        assertTrue(state.has("route_id") && state.has("workout_id"));
        // The recording itself stays on the phone until the upload succeeds.
        assertNotNull(recordedWorkout(saveId));

        cloud.start();
        // Calling onCreate again plays a later app start, which picks up the kept state and sends
        // it.
        app.onCreate();
        await(() -> RetrieverState.list(app).isEmpty());
        assertEquals(1, cloud.server.routes.size());
        assertEquals(3, cloud.server.workouts.get(0).getAsJsonArray("time_series").size());
        assertNull(recordedWorkout(saveId));
    }

    @Test
    public void routeListHoldsTheUsersRoutesAndTheUnsavedOnes() throws Exception {
        // A route owned by another user, which the user's own list must leave out.
        JsonObject others = new JsonObject();
        others.addProperty("route_id", 99);
        others.addProperty("route_name", "Someone else's");
        others.addProperty("owner_id", 2);
        cloud.server.routes.add(others);
        MmdkRouteManager routes = Mmdk.getFactory(1).getRouteManager();
        List<Location> points = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Location point = new Location("test");
            point.setLatitude(39.75 + i * 0.001);
            point.setLongitude(-105.0);
            points.add(point);
        }
        for (String name : Arrays.asList("Mine", "Not sent")) {
            com.velvadex.mmdk.route.MmdkRouteBuilder builder = routes.getRouteBuilder();
            builder.setRouteName(name);
            builder.setLocationPoints(points);
            // "Mine" goes to the server through createRoute, while "Not sent" is written by
            // running the create retriever directly with executeSync, and is later listed only as
            // unsaved, with no route id.
            if (name.equals("Mine")) {
                routes.createRoute(builder.build(), (data, error) -> { });
            } else {
                ((MmdkRouteManager.MmdkRouteRequestCreate) new MmdkRouteRetrieverFactory(app, null, 1)
                        .getRetriever(101L)).executeSync(builder.build());
            }
        }
        Location here = new Location("test");
        here.setLatitude(39.74);
        here.setLongitude(-105.0);

        // The lists are read without waiting, so both getRouteList calls must have answered by the
        // time they return.
        MmdkRouteList[] list = new MmdkRouteList[2];
        routes.getRouteList(routes.getRouteFilter().setLocation(here), (data, error) -> list[0] = data);
        routes.getRouteList(routes.getRouteFilter().setIncludeUnsaved(true), (data, error) -> list[1] = data);
        // The location filter yields only the user's saved route; the other owner's route and the
        // unsent one are left out.
        assertEquals(1, list[0].getCount());
        assertEquals("Mine", list[0].getRoute(0).getRouteName());
        assertEquals(1L, list[0].getRoute(0).getOwnerId().longValue());
        // 39.74 lies 0.01 degree of latitude south of the route's first point at 39.75, about 1112
        // m.
        assertEquals(1112, list[0].getRoute(0).getDistanceAway(), 1);
        // Including unsaved routes adds the unsent one after the saved one.
        assertEquals(2, list[1].getCount());
        assertEquals("Not sent", list[1].getRoute(1).getRouteName());
        assertNull(list[1].getRoute(1).getRouteId());
    }
}
