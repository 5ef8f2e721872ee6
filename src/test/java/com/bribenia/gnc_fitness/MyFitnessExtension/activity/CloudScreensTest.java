/*
 * Drives the cloud screens through Robolectric and checks what each one writes to its text log.
 * Every test signs in through openCloudList, then moves between screens with tap, which clicks a
 * list row by its label and settles the host on whatever screen opens. Cloud answers arrive
 * asynchronously, so awaitLog and await poll until the expected text or state appears. The rule's
 * server object holds the user, picture, activity types and workouts that tests seed before
 * signing in and inspect afterwards. hold can make the server wait on a latch for chosen paths, so
 * a test can leave screens before their answers arrive.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import static com.bribenia.zalbefen_fitness.CloudRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribenia.zalbefen_fitness.ui.activity.WorkoutManager;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.AppHost;
import com.bribenia.zalbefen_fitness.CloudRule;
import com.bribenia.zalbefen_fitness.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

import org.junit.Rule;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The fitness cloud's screens from Home, signed in to the cloud stand-in: the action list, the
 * user manager, the activity types, the saved workouts and sign out; then the rules of the SDK's
 * requests that they rest on. The app starts on its first use, after the cloud's address is set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudScreensTest {

    /**
     * Path of the activity-types request; opening Activities sends it once, and the cancellation
     * test counts it and holds it.
     */
    private static final String ACTIVITY_TYPES = "/3.1/workouts/get_activity_types";

    /**
     * A new rule is made for each test; its server field is both seeded and inspected by the
     * tests.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();
    /**
     * Launches the app and settles it; top() is the visible screen that tap and answer work on.
     */
    private final AppHost host = new AppHost();

    /** Starts the app to Home, signs in to the cloud and opens the cloud's list from there. */
    private Activity openCloudList() {
        // Written before launch so that the start of the app already reads the wizard as complete.
        AccessPreferences.commit(RuntimeEnvironment.getApplication(), "wizard_complete", true);
        host.launch();
        Activity home = host.settle(600);
        // Signs in as user 1, the id that the user screen prints and that getProfilePicture(1L)
        // asks for.
        assertTrue(Mmdk.loginUser(1, home));
        host.settle();
        assertTrue(Mmdk.isUserLoggedIn());
        // Opens the HOME list with id 1 from Home; the test lists the rows it is expected to show.
        ActionList.show(ActionList.ListType.HOME, 1, home);
        return host.settle();
    }

    /** Taps the row of the visible screen's list that shows the label, and follows what it opens. */
    private Activity tap(String label) {
        // Only the top screen is searched, so the row must be on the screen that was last settled.
        ListView list = (ListView) host.top().findViewById(R.id.listView);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Matches a row only when its adapter item equals the label exactly, so adapter items
            // must be the label strings; the first match wins.
            if (label.equals(rows.getItem(i))) {
                // A null view is passed, and both position and id are the row index.
                list.performItemClick(null, i, i);
                return host.settle();
            }
        }
        // No matching row fails the test and names the screen, which helps when an earlier tap
        // opened something unexpected.
        throw new AssertionError("No row " + label + " on " + host.top());
    }

    /** Types into the open dialog's field and presses its button. */
    private static void answer(String text, int button) {
        // The dialog's custom view is cast to EditText, so this only works on dialogs whose view
        // is a single text field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(button).performClick();
        // The button's work is posted to the main looper, so it is run here before the caller
        // checks the log.
        ShadowLooper.idleMainLooper();
    }

    private static String log(Activity screen) {
        return ((TextView) screen.findViewById(R.id.textView)).getText().toString();
    }

    private static void awaitLog(Activity screen, String text) throws InterruptedException {
        try {
            // await fails with a bare AssertionError on timeout, so the failure is replaced with
            // one that carries the whole log.
            await(() -> log(screen).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("No \"" + text + "\" in:\n" + log(screen));
        }
    }

    @Test
    public void userManagerShowsTheUserUpdatesItAndSendsThePicture() throws Exception {
        Activity list = openCloudList();
        // Checks all nine rows and their order at once, because screenText joins them with
        // newlines.
        assertTrue(host.screenText().contains("Record a workout, with every event\nRecord a workout on the map\nRecorded data\n"
                + "Route manager\nUser manager\nWorkout manager\nSaved workouts\nActivities\nSign out\n"));

        Activity users = tap("User manager");
        assertTrue(users instanceof UserManager);
        tap("Get user info");
        // Waits for the sex line before checking the name, email, height and weight lines of the
        // same answer.
        awaitLog(users, "\tFEMALE");
        assertTrue(log(users), log(users).contains("rwalker 1\n\trobin.walker@example.com\n\tRobin Walker\n"));
        assertTrue(log(users), log(users).contains("\t1.68 m\n\t61.5 kg\n"));

        tap("Update user info");
        awaitLog(users, "Update was successful");
        // The update writes a fixed birthdate and MALE into the server's user, which the first
        // fetch showed as FEMALE.
        assertEquals("1972-07-04", cloud.server.user.get("birthdate").getAsString());
        assertEquals("MALE", cloud.server.user.get("sex").getAsString());
        tap("Get user info");
        awaitLog(users, "\tMALE");

        tap("Update profile picture");
        await(() -> cloud.server.picture != null);
        // Masking with 0xFF turns each signed byte into the range 0 to 255; 0xFF followed by 0xD8
        // is the JPEG start-of-image marker.
        assertEquals(0xFF, cloud.server.picture[0] & 0xFF);
        assertEquals(0xD8, cloud.server.picture[1] & 0xFF);
        tap("Get profile picture");
        awaitLog(users, "MyProfilePictureCallback: onCallback");
        assertFalse(log(users), log(users).contains("Failed"));
        Bitmap[] picture = new Bitmap[1];
        // Calls the SDK directly so that the decoded bitmap can be checked; the single-element
        // array lets the lambda store it.
        Mmdk.getFactory().getUserManager().getProfilePicture(1L, (data, error) -> picture[0] = data);
        await(() -> picture[0] != null);
        assertEquals(64, picture[0].getWidth());

        // a profile without its birthdate and height
        cloud.server.user.remove("birthdate");
        cloud.server.user.remove("height");
        tap("Get user info");
        // With both fields gone, the screen prints "null" and "null m" in their places instead of
        // failing.
        awaitLog(users, "\tnull\n\tMALE\n\tnull m\n\t61.5 kg\n");

        tap("Create user");
        // The answer is written at once, without a request, so the log is checked without waiting.
        assertTrue(log(users).contains("Create User Unavailable"));
        // Going back returns the same list instance, so the list was not rebuilt.
        assertSame(list, host.back());
    }

    @Test
    public void activitiesShowTheStateOneByIdTheRecentAndTheChildren() throws Exception {
        // A child of activity type 11 that can have routes; it is added before sign-in so that the
        // first load already includes it.
        JsonObject trail = new JsonObject();
        trail.addProperty("activity_type_id", 12);
        trail.addProperty("activity_type_name", "Trail run");
        trail.addProperty("parent_activity_type_id", 11);
        trail.addProperty("for_routes", true);
        cloud.server.activityTypes.add(trail);
        openCloudList();
        Activity activities = tap("Activities");
        assertTrue(activities instanceof WorkoutManagerActivityList);
        MmdkWorkoutManager workouts = Mmdk.getFactory().getWorkoutManager();
        // The taps below read loaded data, so they wait until the manager reports its activity
        // data as current.
        await(() -> workouts.getActivityDataState() == com.velvadex.mmdk.data.DataState.CURRENT);

        tap("Activity data state");
        assertTrue(log(activities).contains("DataState is CURRENT"));
        // Before any Get activity there is no loaded activity, so nothing is sent.
        tap("Set activity accessed");
        assertTrue(log(activities).contains("No activity loaded to update the accessed time on"));
        tap("Get activity");
        // Text that is not a number is rejected before any request; 99 is then an id that the
        // loaded types lack.
        answer("abc", AlertDialog.BUTTON_POSITIVE);
        assertTrue(log(activities).contains("Can't make request for 'abc'. Not a valid Activity Id Value"));
        tap("Get activity");
        answer("99", AlertDialog.BUTTON_POSITIVE);
        assertTrue(log(activities).contains("Activity ID 99 could not be found"));
        tap("Get activity");
        answer("11", AlertDialog.BUTTON_POSITIVE);
        assertTrue(log(activities).contains("Run - 11\n\tcanHaveRoute: true\n"));

        tap("Set activity accessed");
        awaitLog(activities, "Update Complete\n\tResponse is true\n");
        tap("Get activity list");
        // An empty id with the positive button lists the recent activities; only 11 has been
        // marked as accessed, so the list holds one entry.
        answer("", AlertDialog.BUTTON_POSITIVE);
        awaitLog(activities, "List size is 1\nRun - 11\n");
        tap("Get activity list");
        // The neutral button with id 11 lists the children of 11, which is the trail type seeded
        // above.
        answer("11", AlertDialog.BUTTON_NEUTRAL);
        awaitLog(activities, "List size is 1\nTrail run - 12\n");
    }

    /**
     * Builds one workout row in the shape the server returns; every row gets the same time_taken
     * of 1800.
     */
    private static JsonObject workout(long id, String name, String day, String start) {
        JsonObject workout = new JsonObject();
        workout.addProperty("workout_id", id);
        workout.addProperty("workout_description", name);
        workout.addProperty("raw_workout_date", day);
        workout.addProperty("workout_start_time_cst", start);
        workout.addProperty("time_taken", 1800);
        return workout;
    }

    @Test
    public void savedWorkoutsListTheNewestFiveThatTheServerHolds() throws Exception {
        // The day string is built by appending i, so it forms a valid day only while i stays below
        // 10; workout 6 is the newest.
        for (int i = 1; i <= 6; i++) {
            cloud.server.workouts.add(workout(i, "Walk " + i, "2024-05-0" + i, "07:30:00"));
        }
        Activity list = openCloudList();
        WorkoutManagerGetWorkoutList.show(1, list);
        Activity saved = host.settle();
        // The server holds six workouts but the screen shows five, newest first, so Walk 1 is
        // dropped and Walk 6 comes before Walk 2.
        awaitLog(saved, "MmdkWorkoutList: 5 workouts\n");
        String text = log(saved);
        assertTrue(text, text.contains("\tWalk 6\n\t+ID: 6\n\t+Start:"));
        assertTrue(text, text.indexOf("Walk 6") < text.indexOf("Walk 2") && !text.contains("Walk 1"));
    }

    @Test
    public void signOutClosesTheListAndAsksToSignInAgain() throws Exception {
        Activity list = openCloudList();
        // The token is read before sign-out so the test can show that signing in again issued a
        // different one.
        SharedPreferences sdk = list.getSharedPreferences(Mmdk.PREFERENCES, 0);
        String token = sdk.getString("user_token", null);
        Activity shown = tap("Sign out");
        // Signing out finishes the list screen while a sign-in flow opens in its place.
        assertTrue(list.isFinishing());
        // The stand-in sign-in screen grants a new token, then the upload screen opens.
        assertTrue(shown instanceof WorkoutManager);
        assertTrue(Mmdk.isUserLoggedIn());
        assertNotEquals(token, sdk.getString("user_token", null));
    }

    @Test
    public void callbacksComeOnTheCallersLooperOrElseOnTheMainOne() throws Exception {
        Activity list = openCloudList();
        ReproduceBugs.show(1, list);
        ReproduceBugs bugs = (ReproduceBugs) host.settle();
        // Each AsyncTask run appends one "Response in AsyncTask true" and one "AsyncTask
        // PostExecute" line.
        bugs.new AsyncTaskLooper().execute();
        awaitLog(bugs, "AsyncTask onPreExecute\nResponse in AsyncTask true\nAsyncTask PostExecute\n");
        // again, then without a Looper, on the pool thread whose Looper the first left behind, quit
        bugs.new AsyncTaskLooper().execute();
        bugs.new AsyncTaskNoLooper().execute();
        // split returns one more piece than there are matches (the trailing text after each match
        // is not empty), so a length of 4 means the three runs have each logged both lines.
        await(() -> log(bugs).split("Response in AsyncTask true").length == 4
                && log(bugs).split("AsyncTask PostExecute").length == 4);

        MmdkWorkoutManager workouts = Mmdk.getFactory().getWorkoutManager();
        Thread[] delivered = new Thread[2];
        // The first request is posted onto a thread that has a Looper, so its callback is expected
        // back on that same thread.
        HandlerThread caller = new HandlerThread("caller");
        caller.start();
        new Handler(caller.getLooper()).post(() ->
                workouts.updatActivities((data, error) -> delivered[0] = Thread.currentThread()));
        // A plain thread has no Looper, so the callback is expected on the main looper's thread
        // instead.
        new Thread(() -> workouts.updatActivities((data, error) -> delivered[1] = Thread.currentThread())).start();
        await(() -> delivered[0] != null && delivered[1] != null);
        assertSame(caller, delivered[0]);
        assertSame(Looper.getMainLooper().getThread(), delivered[1]);
        // Stops the handler thread's looper so the thread does not outlive the test.
        caller.quit();
    }

    /** The server answers the path only once the latch is let go. */
    private void hold(String path, boolean signed, CountDownLatch latch, String name, JsonElement answer) {
        // Replaces the server's answer for the path; the request blocks on the server side until
        // the latch opens or ten seconds pass, and the result of await is not checked, so it
        // answers even after a timeout.
        cloud.server.answer(path, signed, body -> {
            try {
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt while waiting fails the request with an IllegalStateException.
                throw new IllegalStateException(e);
            }
            // A null name sends the answer as the whole body; otherwise it is wrapped as the one
            // member of a new object.
            if (name == null) {
                return answer;
            }
            JsonObject data = new JsonObject();
            data.add(name, answer);
            return data;
        });
    }

    @Test
    public void aCancelledRequestDeliversNothing() throws Exception {
        openCloudList();
        Activity activities = tap("Activities");
        // Waits for the screen's own first request, so the hold set up below only affects the
        // update that follows.
        await(() -> cloud.server.requests(ACTIVITY_TYPES) == 1);
        // The server answers the update, and the screens left below, only once they are cancelled.
        CountDownLatch cancelled = new CountDownLatch(1);
        // All four paths wait on the same latch, so none of the screens can receive an answer
        // before the test releases them together.
        hold(ACTIVITY_TYPES, false, cancelled, "activity_types", cloud.server.activityTypes);
        hold("/3.1/workouts/get_workouts", true, cancelled, "workouts", new JsonArray());
        hold("/3.1/users/get_user", true, cancelled, null, cloud.server.user);
        hold("/3.1/routes/get_routes", true, cancelled, "routes", new JsonArray());
        tap("Update activity list");
        assertTrue(log(activities).contains("Update Started"));
        host.back();
        // Leaving the screen cancels the update that is still pending, and the screen writes that
        // to its log at once.
        assertTrue(log(activities).contains("Update Request Canceled"));
        // left while they load
        Activity saved = tap("Saved workouts");
        host.back();
        Activity users = tap("User manager");
        tap("Get user info");
        host.back();
        tap("Route manager");
        Activity routes = tap("List routes");
        host.back();
        // Releases every held answer together, after every screen has been left.
        cancelled.countDown();
        // The routes request was started last, so the test waits until the server has seen it
        // before checking.
        await(() -> cloud.server.requests("/3.1/routes/get_routes") == 1);
        // Gives late answers time to arrive and then runs anything they posted to the main looper,
        // so a callback that was not cancelled would show up in a log.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(log(activities).contains("Update Complete"));
        for (Activity left : Arrays.asList(saved, users, routes)) {
            assertFalse(log(left), log(left).contains("onCallback"));
        }
    }

    @Test
    public void errorsCarryTheirType() throws Exception {
        // The server is stopped before sign-in, so the activity types are never loaded and report
        // MISSING.
        cloud.server.stop();
        openCloudList();
        Activity activities = tap("Activities");
        tap("Activity data state");
        assertTrue(log(activities).contains("DataState is MISSING"));
        host.back();

        Activity users = tap("User manager");
        tap("Get user info");
        awaitLog(users, "Failed: NETWORK_ERROR");
        // The server is back, but the failed fetch left no user in memory, so the picture request
        // is refused without being sent.
        cloud.start();
        tap("Get profile picture");
        assertTrue(log(users).contains("No user info in memory to update"));
        tap("Get user info");
        awaitLog(users, "rwalker 1");
        tap("Get profile picture");
        // User 1 has no stored picture yet, so the server's error comes back typed as SERVER_ERROR
        // together with its message.
        awaitLog(users, "Failed: SERVER_ERROR No picture of user 1");
        // The server's user id no longer matches the signed-in user 1, and the update fails.
        cloud.server.user.addProperty("user_id", 2);
        tap("Update user info");
        awaitLog(users, "Update failed");
    }
}
