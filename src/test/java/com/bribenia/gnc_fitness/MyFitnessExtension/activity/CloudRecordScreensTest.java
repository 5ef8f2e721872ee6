/*
 * Each test starts signed in on the home ActionList and drives the screens as a user would: it
 * taps list rows, types into dialogs and reads the screen's text log, then checks that log against
 * the routes held by the CloudRule's server. GPS fixes come from fix, and host.settle advances
 * time so that recording and timer events are produced. Server answers arrive later than the tap
 * that asks for them, so those checks poll with await instead of reading the log once.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import static com.bribenia.zalbefen_fitness.CloudRule.await;
import static com.velvadex.mmdk.CloudRecordTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribenia.zalbefen_fitness.AppHost;
import com.bribenia.zalbefen_fitness.CloudRule;
import com.bribenia.zalbefen_fitness.R;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.velvadex.mmdk.CloudRecordTest;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.record.event.ServiceEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The record and route windows of the fitness cloud's list, as a user taps them, against the
 * cloud stand-in and Robolectric's GPS.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudRecordScreensTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    private final AppHost host = new AppHost();
    /**
     * Stays null until the test registers this object with the record manager, after which
     * onService keeps the latest state.
     */
    private ServiceEvent.ServiceState service;

    @Subscribe
    public void onService(ServiceEvent event) {
        service = event.getServiceState();
    }

    /**
     * Signing in comes first, then the home list is started, so every test opens on the same
     * screen with a session.
     */
    @Before
    public void openTheCloudList() throws Exception {
        CloudRecordTest.signIn();
        host.start(new Intent(RuntimeEnvironment.getApplication(), ActionList.class)
                .putExtra("listType", ActionList.ListType.HOME));
    }

    /**
     * Clicks the row on whatever activity is on top; settle then runs pending work, so host.top()
     * afterwards is any screen the click opened.
     */
    private void tap(int row) {
        ((ListView) host.top().findViewById(R.id.listView)).performItemClick(null, row, row);
        host.settle();
    }

    private String log() {
        return ((TextView) host.top().findViewById(R.id.textView)).getText().toString();
    }

    private void awaitLog(String text) throws InterruptedException {
        await(() -> log().contains(text));
    }

    /** Types the text into the open dialog and presses its button. */
    private void answerDialog(String text) {
        // Takes the most recently shown dialog, so it must follow right after the tap that opened
        // it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    @Test
    public void recordEventsShowsARunWithPauseResumeAndStop() throws Exception {
        tap(0);
        assertSame(RecordManagerRecordEvents.class, host.top().getClass());
        assertTrue(log().contains("ServiceEvent[SERVICE_STARTED]"));
        tap(1);
        assertTrue(log().contains("TimeEvent[state=RECORDING, saveId=1, time=0 s]"));
        // Two fixes 0.001° of latitude and 2 seconds apart: about 111 m north, which the
        // DistanceEvent shows as 111 m and the timer as 2 s.
        fix(39.75, -105.0);
        host.settle(2000);
        fix(39.751, -105.0);
        assertTrue(log().contains("LocationEvent[time="));
        assertTrue(log().contains("DistanceEvent[distance=111 m]"));
        assertTrue(log().contains("TimeEvent[state=RECORDING, saveId=1, time=2 s]"));
        // Pause, wait 30 s, resume, wait 1 s, stop: the clock stays at 2 s while paused and reads
        // 3 s at the stop, so paused time is not counted.
        tap(2);
        host.settle(30000);
        tap(3);
        host.settle(1000);
        tap(4);
        assertTrue(log().contains("TimeEvent[state=PAUSED, saveId=1, time=2 s]"));
        assertTrue(log().endsWith("TimeEvent[state=STOPPED, saveId=1, time=3 s]\n"));
        tap(0);
        assertTrue(log().contains("Last Known Location: Location[gps 39.751"));

        // Registers only now, so the SERVICE_STOPPED event sent on leaving with back is the one
        // caught.
        Mmdk.getFactory().getRecordManager().registerForRecordingData(this);
        host.back();
        assertSame(ActionList.class, host.top().getClass());
        assertSame(ServiceEvent.ServiceState.SERVICE_STOPPED, service);
    }

    @Test
    public void routeManagerCreatesGetsUpdatesListsAndDeletesARoute() throws Exception {
        tap(3);
        assertSame(RouteManager.class, host.top().getClass());
        tap(0);
        awaitLog("\tId: 1\n");
        assertEquals(25, cloud.server.routes.get(0).getAsJsonArray("points").size());

        // Three lookups: text that is not a number is rejected before any request, unknown id 42
        // returns a server error, and id 1 succeeds; a split into 3 pieces means "\tId: 1\n"
        // appears twice, once from the create and once from this get.
        tap(2);
        answerDialog("one");
        assertTrue(log().contains("Can't make request for 'one'. Not a valid Route Id Value"));
        tap(2);
        answerDialog("42");
        awaitLog("Error Type: SERVER_ERROR");
        tap(2);
        answerDialog("1");
        await(() -> log().split("\tId: 1\n").length == 3);

        tap(4);
        awaitLog("\tBookmarked: true");
        JsonObject route = cloud.server.routes.get(0);
        assertTrue(route.get("bookmarked").getAsBoolean());
        assertTrue(log().contains("Update name from 'Route Name"));
        String name = route.get("route_name").getAsString();

        tap(3);
        assertSame(RouteManagerGetRouteList.class, host.top().getClass());
        awaitLog("MmdkRouteList[1 routes]\n" + name + "\n\tRoute Id: 1\n\tOwner Id: 1\n");
        host.back();

        tap(1);
        awaitLog("Deleted: " + name);
        assertEquals(0, cloud.server.routes.size());

        // a delete that cannot reach the server says so
        tap(0);
        awaitLog("\tId: 2\n");
        // With the server stopped after route 2 is created, the delete must report NETWORK_ERROR.
        cloud.server.stop();
        tap(1);
        awaitLog("Delete failed: NETWORK_ERROR");
    }

    @Test
    public void runRecordedOnTheMapIsSavedFromTheRecordedDataListAndListedAmongTheSavedWorkouts() throws Exception {
        tap(1);
        assertSame(RecordManagerRecord.class, host.top().getClass());
        tap(0);
        fix(39.75, -105.0);
        host.settle(2000);
        fix(39.751, -105.0);
        tap(3);
        host.back();

        tap(2);
        tap(2);
        await(() -> "Saved: SUCCESS".equals(ShadowToast.getTextOfLatestToast()));
        // The saved route holds exactly the 2 points from the two fixes above.
        assertEquals(2, cloud.server.routes.get(0).getAsJsonArray("points").size());
        host.back();
        tap(6);
        assertSame(WorkoutManagerGetWorkoutList.class, host.top().getClass());
        awaitLog("\tRecording 1\n");
    }
}
