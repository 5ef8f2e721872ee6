/*
 * Checks two things the SDK does at app start against CloudRule's test server: activity types are
 * fetched once and not again while current, and a workout created while the server is down is kept
 * and then sent on a later start. Because of LazyApplication, the application is created on the
 * first getApplication call, after the rule has set the server's address; calling onCreate on it
 * again plays a later start.
 */
package com.velvadex.mmdk;

import static com.bribenia.zalbefen_fitness.CloudRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bribenia.zalbefen_fitness.CloudRule;
import com.google.gson.JsonObject;
import com.velvadex.mmdk.data.DataState;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.request.RetrieverState;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.MmdkWorkoutBuilder;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Date;

/**
 * The SDK at the app's start and in the workout create, against the cloud stand-in. The app
 * starts on its first use, after the cloud's address is set.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudSdkTest {

    /**
     * The server path counted to see how often activity types were fetched.
     */
    private static final String ACTIVITY_TYPES = "/3.1/workouts/get_activity_types";

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void activityTypesAreFetchedAtStartAndNotAgainWhileCurrent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MmdkWorkoutManager workouts = Mmdk.getFactory().getWorkoutManager();
        // The first start fetches the types; await polls until they are stored and current.
        await(() -> workouts.getActivityDataState() == DataState.CURRENT);
        assertEquals(1, cloud.server.requests(ACTIVITY_TYPES));

        app.onCreate();
        // The sleep gives any second fetch time to reach the server; the count staying at 1 shows
        // none was made.
        Thread.sleep(300);
        assertEquals(1, cloud.server.requests(ACTIVITY_TYPES));
    }

    @Test
    public void workoutKeptWhileTheCloudIsDownIsSentOnALaterStart() throws Exception {
        // The server is stopped before the app starts, so every request here fails until
        // cloud.start().
        cloud.server.stop();
        Application app = RuntimeEnvironment.getApplication();
        Mmdk.setUserToken("token");
        MmdkWorkoutBuilder builder = Mmdk.getFactory().getWorkoutManager().getWorkoutBuilder();
        builder.setName("Evening walk");
        builder.setActivityTypeId(9L);
        builder.setStartTime(new Date());
        builder.setTimeTaken(1800L);
        builder.setDistance(2000.0);
        MmdkWorkout[] kept = new MmdkWorkout[1];
        MmdkError[] error = new MmdkError[1];
        // createWorkout still answers: the callback gets the workout with no server id and a
        // NETWORK_ERROR, and one retriever state is kept for later.
        MmdkRequest request = Mmdk.getFactory().getWorkoutManager().createWorkout(builder.build(),
                (data, e) -> { kept[0] = data; error[0] = e; });
        assertTrue(request != null);
        await(() -> kept[0] != null);
        assertNull(kept[0].getWorkoutId());
        assertSame(MmdkErrorType.NETWORK_ERROR, error[0].getErrorType());
        assertEquals(1, RetrieverState.list(app).size());

        cloud.start();
        app.onCreate();
        // Waits for both the upload and the removal of the kept state.
        await(() -> cloud.server.workouts.size() == 1 && RetrieverState.list(app).isEmpty());
        JsonObject sent = cloud.server.workouts.get(0);
        // The builder's name is sent as workout_description.
        assertEquals("Evening walk", sent.get("workout_description").getAsString());
        // The server takes distance in miles: 2000 m / 1609.344 is about 1.2427.
        assertEquals(2000 / 1609.344, sent.get("distance").getAsDouble(), 1e-9);
    }
}
