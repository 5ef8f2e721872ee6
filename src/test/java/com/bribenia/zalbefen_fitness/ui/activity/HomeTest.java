/*
 * Drives the home activity through Robolectric the way a user would: it launches the activity
 * through AppHost, clicks views and menu items, waits on the main looper, and then checks the
 * shown fragment, texts, dialogs and stored database rows. Before each test, setUp clears static
 * connection and lock flags, opens the database, installs Devices and writes a metric user profile
 * to preferences. A test then pairs a pedometer in preferences, adds devices to Devices or stores
 * sessions, and only after that starts the activity. The await helper runs the main looper against
 * the wall clock, so work the app schedules with delays has real time to finish. Native graphics
 * mode lets the last test draw the sleep chart into a bitmap and read its pixels.
 */
package com.bribenia.zalbefen_fitness.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ansca.corona.CoronaView;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.ActionList;
import com.bribenia.gnc_fitness.database.DAO.GoalDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.fragments.CaldroidSampleCustomFragment;
import com.bribenia.gnc_fitness.ui.fragments.DailyFragment;
import com.bribenia.gnc_fitness.ui.fragments.GoalsTabFragment;
import com.bribenia.gnc_fitness.ui.fragments.HeartRateMeasureFragment;
import com.bribenia.gnc_fitness.ui.fragments.HomeTabFragment;
import com.bribenia.gnc_fitness.ui.fragments.SleepActivityFragment;
import com.bribenia.gnc_fitness.ui.fragments.SleepMeasureFragment;
import com.bribenia.gnc_fitness.ui.fragments.StepsMeasureFragment;
import com.bribenia.zalbefen_fitness.AppHost;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.devices.Devices;
import com.bribenia.zalbefen_fitness.devices.HeartRateDevice;
import com.bribenia.zalbefen_fitness.devices.MillionDevice;
import com.bribenia.zalbefen_fitness.devices.PelridexDevice;
import com.bribenia.zalbefen_fitness.devices.PrilabexDevice;
import com.zalbefen.bledevice.GncConstants;
import com.zalbefen.bledevice.GncUtils;
import com.zennevia.pedometer.db.DayDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The home screen's jobs as a user does them, with stand-in devices near the phone: the home
 * tab, the daily screen and its goals, sync from each pedometer, live steps, a heart-rate
 * workout, a night recorded and a day's sleep.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Address that pair() writes as the bracelet's uuid. stored() splits it on colons to build the
     * device id its sessions carry, so stored sessions belong to the paired bracelet.
     */
    public static final String BRACELET = "00:11:22:33:44:01";
    /**
     * Address of the heart-rate sensor, written to preferences by the heart-rate test and given to
     * its device.
     */
    static final String SENSOR = "00:11:22:33:44:02";

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * Midnight at the start of today, taken once when the test object is built. The date texts and
     * stored hours are compared against this one value.
     */
    private final Calendar today = Converter.getBeginOfDay(Calendar.getInstance());
    private Devices devices;
    private HomeActivity home;

    @Before
    public void setUp() {
        // The live-steps tests assert on these static flags, and the code under test sets them.
        // Clearing them first means an await on a connection sees only this test's device.
        GncConstants.isPelridexConnected = false;
        GncConstants.isPrilabexConnected = false;
        HomeActivity.m_bLocked = false;
        // The database must be open before stored() and the DAO queries run, and before the
        // activity starts.
        DatabaseSingleton.init(app);
        // Each test installs Devices anew and adds the devices it needs before start().
        devices = Devices.install();
        profile();
    }

    /** A user set up by the wizard: metric, a 70 cm stride, 70 kg, goals of 10000 steps, 500 cal and 5 km. */
    public static void profile() {
        put("wizard_complete", true);
        put("measure_unit", "Metric");
        put("stride_length", 70f);
        put("weight", 70f);
        // These three goals are the marks the daily screen's percentages are taken against, e.g.
        // 5000 steps giving 50% of 10000.
        put("steps", 10000);
        put("calories", 500);
        put("distance", 5f);
    }

    public static void put(String key, Object value) {
        AccessPreferences.commit(RuntimeEnvironment.getApplication(), key, value);
    }

    /** The pedometer as the set-up screens pair it. */
    public static void pair(String name, GncUtils.GncDeviceType type) {
        put("bracelet.uuid", BRACELET);
        put("bracelet.name", name);
        // The type is stored as the enum constant's toString(). The tests pair a different type
        // for each pedometer kind they sync or count from.
        put("device.type", type.toString());
    }

    private void start() {
        host.launch();
        // settle returns the activity in front once the launch has run, and the tests reach every
        // view through it.
        home = (HomeActivity) host.settle(600);
    }

    /** Runs the app, its timers in real time, until the condition holds. */
    public static void await(String what, Callable<Boolean> done, int seconds) throws Exception {
        // The deadline is a long in milliseconds, so seconds * 1000L cannot overflow an int. Each
        // pass checks the condition, fails if the deadline has passed, idles 100 ms of looper time
        // and sleeps 20 ms of real time. A condition already true on entry returns without idling.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.call(); Thread.sleep(20)) {
            assertTrue(what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The user leaves the app for another screen and comes back. */
    public static void leaveAndReturn(AppHost host, HomeActivity home) {
        // Opening the goals screen puts another activity in front, and back returns to the home
        // activity, so it goes to the background and comes back while any connecting work is under
        // way.
        shadowOf(home).clickMenuItem(R.id.menu_goals);
        host.settle();
        host.back();
    }

    private Fragment shown() {
        // Tabs place their fragment in the TabHost's tabcontent container, so this returns the
        // fragment of the current tab or of the screen opened inside it.
        return home.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    private void click(int id) {
        // performClick runs the listener at once; settle then lets posted work and any started
        // activity run before the test reads views.
        home.findViewById(id).performClick();
        host.settle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private List<Session> sessions(Session.Type type) throws Exception {
        // Sessions are filtered on the type column. The tests index 0 only where a single session
        // of that type exists.
        SessionDAO dao = DatabaseSingleton.getDAO(Session.class);
        return dao.queryForEq("type", type);
    }

    /** A session of the pedometer with one Steps row, at hours from today's midnight. */
    public static Session stored(Session.Type type, int fromHour, int toHour, int... steps) throws Exception {
        // Hours count from today's midnight and may be negative: -5 * 24 + 9 = -111 is 09:00 five
        // days ago, and -2 is 22:00 yesterday.
        Calendar day = Converter.getBeginOfDay(Calendar.getInstance());
        Session session = new Session();
        session.setType(type);
        session.setDeviceId(GncUtils.getDeviceId(BRACELET.split(":")));
        session.setStartTimeMillis(day.getTimeInMillis() + fromHour * 3600000L);
        session.setEndTimeMillis(day.getTimeInMillis() + toHour * 3600000L);
        // The session is created first so each Steps row can point at a stored session.
        DatabaseSingleton.getDAO(Session.class).create(session);
        for (int i = 0; i < steps.length; i++) {
            Steps row = new Steps();
            // Ids combine fromHour and the index, so two calls in one test need different fromHour
            // values to keep the ids distinct.
            row.setId("row" + fromHour + "_" + i);
            row.setSession(session);
            row.setNumberOfSteps(steps[i]);
            // Rows fill consecutive ten-minute slots (600000 ms) from the session's start, so
            // three rows from 22:00 cover 22:00 to 22:30.
            row.setStartTimeMillis(session.getStartTimeMillis() + i * 600000L);
            row.setEndTimeMillis(session.getStartTimeMillis() + (i + 1) * 600000L);
            DatabaseSingleton.getDAO(Steps.class).create(row);
        }
        return session;
    }

    @Test
    public void homeTabButtonsGoalsTabAndMenu() {
        pair("GNC GP-5568", GncUtils.GncDeviceType.ZENCRO);
        start();
        // With a pedometer paired but no heart-rate sensor address in preferences, the home tab
        // enables the daily and sleep buttons and disables the heart-rate one.
        assertTrue(shown() instanceof HomeTabFragment);
        assertTrue(home.findViewById(R.id.dailyActivityButton).isEnabled());
        assertFalse(home.findViewById(R.id.heartRateButton).isEnabled());
        assertTrue(home.findViewById(R.id.sleepActivityButton).isEnabled());

        // Tab 1 is the goals tab; with this pedometer type it shows the sleep panel and hides the
        // sync panel.
        home.mTabHost.setCurrentTab(1);
        host.settle();
        assertTrue(shown() instanceof GoalsTabFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.sleep_display_panel).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.sync_panel).getVisibility());

        // The two arrays are parallel: the menu item at each index must start the screen class at
        // the same index. getNextStartedActivity takes each intent off the queue, so each pass
        // sees only its own click.
        int[] items = {R.id.menu_personal_data, R.id.menu_goals, R.id.menu_bluetooth_devices, R.id.menu_alarms,
                R.id.menu_share_workout, R.id.menu_fitness_cloud};
        Class<?>[] screens = {PersonalDataFragmentActivity.class, GoalsOptionFragmentActivity.class, BluetoothOptionFragmentActivity.class,
                AlarmOptionFragmentActivity.class, ShareActivity.class, ActionList.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void dailyScreenStepsToTheDaysWithDataAndShowsTheirGoals() throws Exception {
        pair("GNC GP-5568", GncUtils.GncDeviceType.ZENCRO);
        // Only five and two days ago hold data (2000 and 5000 steps), so the arrows skip yesterday
        // and three and four days ago.
        stored(Session.Type.Steps, -5 * 24 + 9, -5 * 24 + 10, 2000);
        stored(Session.Type.Steps, -2 * 24 + 9, -2 * 24 + 10, 5000);
        // The goals row for two days ago is saved while the steps goal is still 10000. Raising it
        // to 20000 afterwards changes only today, giving 50% on that day and 0% of 20000 today.
        Calendar twoDaysAgo = Converter.getBeginOfDay(Converter.getPreviousDay(Converter.getPreviousDay(today)));
        ((GoalDAO) DatabaseSingleton.getDAO(Goals.class)).createOrUpdateGoal(new Goals(app, twoDaysAgo));
        put("steps", 20000);
        start();
        click(R.id.dailyActivityButton);
        assertTrue(shown() instanceof DailyFragment);
        SimpleDateFormat format = new SimpleDateFormat(app.getString(R.string.format_full_date), Locale.getDefault());
        assertEquals(format.format(today.getTime()), text(R.id.currentDate));
        // Next is hidden on today, since there is no later day to step to.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.btnNext).getVisibility());

        // Previous goes to the nearest earlier day with a session, two days ago, skipping
        // yesterday.
        click(R.id.btnPrevious);
        assertEquals(format.format(twoDaysAgo.getTime()), text(R.id.currentDate));
        // the goals of that day: 10000 steps, 500 cal, 5 km; 5000 steps of 70 cm by 70 kg
        assertEquals("5000", text(R.id.stepsValue));
        // 5000 of 10000 steps is 50%.
        assertEquals("50% of goal (10000)", text(R.id.stepsPercentOfGoal));
        // 5000 strides of 70 cm make 350000 cm, or 3.50 km, which is 70% of the 5 km goal.
        assertEquals("3.50 km", text(R.id.distanceValue));
        assertEquals("70% of goal (5.00 km)", text(R.id.distancePercentOfValue));
        assertEquals("191.0 ", text(R.id.caloriesValue));
        // 191 of 500 calories is 38.2%, shown as 38%.
        assertEquals("38% of goal (500)", text(R.id.caloriesPercentOfGoal));
        assertEquals("52%", text(R.id.activityLevelValue));

        click(R.id.btnPrevious);
        assertEquals("2000", text(R.id.stepsValue));
        // Five days ago is the earliest day with data, so Previous is hidden there.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.btnPrevious).getVisibility());
        click(R.id.btnNext);
        assertEquals(format.format(twoDaysAgo.getTime()), text(R.id.currentDate));
        click(R.id.btnNext);
        assertEquals(format.format(today.getTime()), text(R.id.currentDate));
        assertEquals("0% of goal (20000)", text(R.id.stepsPercentOfGoal));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.btnNext).getVisibility());

        // after stepping through the days, Back goes to the history calendar
        host.back();
        assertTrue(shown() instanceof CaldroidSampleCustomFragment);
    }

    /** Opens the daily screen and syncs; the day's steps show when the history is stored. */
    private void syncDay(String steps, int seconds) throws Exception {
        start();
        click(R.id.dailyActivityButton);
        click(R.id.sync);
        // The wait ends only when the steps text matches and no dialog is left, so the sync's own
        // dialog must have closed too.
        await("steps " + steps, () -> text(R.id.stepsValue).equals(steps) && host.dialog() == null, seconds);
    }

    @Test
    public void syncFromTheGP5568() throws Exception {
        pair("GNC GP-5568", GncUtils.GncDeviceType.ZENCRO);
        int[][] steps = new int[7][24], distance = new int[7][24];
        // Day 0's first two hours give 300 + 450 = 750 steps for today, while steps[1][10] falls
        // on another day and stays out of that total.
        steps[0][0] = 300;
        steps[0][1] = 450;
        steps[1][10] = 999;
        devices.add(new PelridexDevice(BRACELET, "1234").history(steps, distance));
        syncDay("750", 20);
        // One Steps session is stored for each of the seven days of history, including days whose
        // hours are all zero.
        assertEquals(7, sessions(Session.Type.Steps).size());
    }

    @Test
    public void syncFromTheGP5560() throws Exception {
        pair("GNC GP-5560", GncUtils.GncDeviceType.PRILABEX);
        // Seven daily totals; the test expects the last one, 3456, to be today's, and one session
        // per day.
        devices.add(new PrilabexDevice(BRACELET).days(6100, 7200, 5400, 8800, 9100, 4300, 3456));
        syncDay("3456", 20);
        assertEquals(7, sessions(Session.Type.Steps).size());
    }

    @Test
    public void syncFromTheGP5562() throws Exception {
        pair("GNC GP-5562", GncUtils.GncDeviceType.MILLION_PEDOMETER);
        // 600000 ms is ten minutes, inside the half hour in which opening the daily screen does
        // not sync again.
        long tenMinutesAgo = System.currentTimeMillis() - 600000;
        put("million_last_sync_time", tenMinutesAgo);
        // Cloned so that today stays at midnight for the date format used below.
        Calendar halfHour = (Calendar) today.clone();
        devices.add(new MillionDevice(BRACELET).record(halfHour, 640, 30, 450));
        start();
        click(R.id.dailyActivityButton);
        // no sync on opening within half an hour of the last one; the button's sync counts too
        assertNull(host.dialog());
        click(R.id.sync);
        // The sync from the button moves the stored time past the value written above.
        assertTrue((Long) AccessPreferences.get(app, "million_last_sync_time", 0L) > tenMinutesAgo);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today.getTime());
        // Done when the pedometer day table holds 640 for today's yyyy-MM-dd date and the dialog
        // has closed.
        await("synced", () -> "640".equals(new DayDAO(app).getValueByDate(day, 1)) && host.dialog() == null, 20);
        assertEquals("640", text(R.id.stepsValue));
    }

    /**
     * Taps the daily screen's button with the GP-5568 paired; the user leaves while it connects
     * and comes back. @return the connecting dialog
     */
    private Dialog leaveWhileConnecting(int button) {
        pair("GNC GP-5568", GncUtils.GncDeviceType.ZENCRO);
        start();
        click(R.id.dailyActivityButton);
        click(button);
        // Kept before leaving so the tests can check this dialog object after the return, whatever
        // dialog is in front by then.
        Dialog connecting = host.dialog();
        assertNotNull(connecting);
        leaveAndReturn(host, home);
        return connecting;
    }

    @Test
    public void syncWithNoDeviceInRangeEndsInCouldNotConnect() throws Exception {
        // the sync's timeout still comes
        Dialog connecting = leaveWhileConnecting(R.id.sync);
        // No device is added, so the connection cannot succeed; the wait allows 50 s for the alert
        // with the could-not-connect title.
        String title = app.getString(R.string.dialog_title_could_not_connect);
        await("could not connect", () -> host.dialog() != null && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 50);
        // Confirming the alert returns to the home tab, and the connecting dialog from before the
        // leave is no longer showing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.settle() instanceof HomeActivity);
        assertTrue(shown() instanceof HomeTabFragment);
        assertFalse(connecting.isShowing());
    }

    @Test
    public void liveStepsFromTheGP5568WithLockAndReset() throws Exception {
        pair("GNC GP-5568", GncUtils.GncDeviceType.ZENCRO);
        // devices.add returns the device so the test can change what it reports with later
        // current() calls.
        PelridexDevice bracelet = devices.add(new PelridexDevice(BRACELET, "1234").current(1000, 5000, 3000));
        start();
        click(R.id.dailyActivityButton);
        click(R.id.activityMonitor);
        assertTrue(shown() instanceof StepsMeasureFragment);
        // While measuring, the tab widget is disabled so the user cannot switch tabs.
        assertFalse(home.mTabHost.getTabWidget().isEnabled());
        await("connected", () -> GncConstants.isPelridexConnected && host.dialog() == null, 15);

        click(R.id.start);
        // Start locks the screen: m_bLocked turns true, and reset stays disabled until the lock is
        // lifted.
        assertTrue(HomeActivity.m_bLocked);
        assertFalse(home.findViewById(R.id.reset).isEnabled());
        // 0.00 km shows once the first reading arrives, and that reading becomes the baseline.
        await("first reading", () -> text(R.id.tvDistanceValue).equals("0.00 km."), 10);
        bracelet.current(1250, 5300, 3500);
        // 1250 - 1000 = 250 steps above the baseline.
        await("250 steps", () -> text(R.id.stepsIndicator).equals("250"), 10);
        assertEquals("0.03 km.", text(R.id.tvDistanceValue));

        click(R.id.lock_block);
        assertFalse(HomeActivity.m_bLocked);
        // Reset zeroes the count. The next reading, 1300, becomes the new baseline, which the
        // timer reaching 00:00:01 marks.
        click(R.id.reset);
        assertEquals("0", text(R.id.stepsIndicator));
        bracelet.current(1300, 5350, 3600);
        await("new baseline", () -> text(R.id.tvTimeValue).equals("00:00:01"), 10);
        bracelet.current(1340, 5400, 3700);
        // 1340 - 1300 = 40 steps.
        await("40 steps", () -> text(R.id.stepsIndicator).equals("40"), 10);
        // The second tap on start ends the measurement. Back then returns to the daily screen,
        // which shows the 40 steps with the tabs enabled again.
        click(R.id.start);
        host.back();
        assertTrue(home.mTabHost.getTabWidget().isEnabled());
        assertEquals("40", text(R.id.stepsValue));
    }

    @Test
    public void liveStepsConnectToABraceletThatComesAfterTheUserLeftAndReturned() throws Exception {
        Dialog connecting = leaveWhileConnecting(R.id.activityMonitor);
        // The bracelet appears only after the return, so connecting must still be running for the
        // wait below to succeed.
        devices.add(new PelridexDevice(BRACELET, "1234"));
        await("connected", () -> GncConstants.isPelridexConnected && !connecting.isShowing(), 15);
    }

    @Test
    public void liveStepsFromTheGP5560() throws Exception {
        pair("GNC GP-5560", GncUtils.GncDeviceType.PRILABEX);
        // The first count read becomes the baseline, so the indicator starts at 0 rather than
        // 3456.
        devices.add(new PrilabexDevice(BRACELET).count(3456));
        start();
        click(R.id.dailyActivityButton);
        click(R.id.activityMonitor);
        await("connected", () -> GncConstants.isPrilabexConnected && host.dialog() == null, 15);
        click(R.id.start);
        await("first count", () -> text(R.id.tvDistanceValue).equals("0.00 km."), 10);
        assertEquals("0", text(R.id.stepsIndicator));
    }

    @Test
    public void heartRateWorkoutSavedAndAnotherDiscarded() throws Exception {
        put("device.heart_rate.uuid", SENSOR);
        // A critical rate of 200 is above every reading below, the highest being 180.
        put("critical_heart_rate", 200);
        devices.add(new HeartRateDevice(SENSOR, 100, 110, 130, 150, 170, 180));
        start();
        click(R.id.heartRateButton);
        assertTrue(shown() instanceof HeartRateMeasureFragment);
        assertFalse(home.mTabHost.getTabWidget().isEnabled());
        click(R.id.heartRateControl);
        await("six readings", () -> text(R.id.tvHeartRate).equals("180"), 20);
        // (100 + 110 + 130 + 150 + 170 + 180) / 6 = 840 / 6 = 140.
        assertEquals("140 bpm", text(R.id.stat_heart_average));
        assertEquals("180 bpm", text(R.id.stat_heart_max));
        assertEquals("Athletic", text(R.id.heart_rate_workout_type_name));

        // Back during the workout asks to cancel it. The positive button keeps the six readings as
        // one HRM session and returns to the home tab.
        host.back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_title_workout_cancellation), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(shown() instanceof HomeTabFragment);
        assertTrue(home.mTabHost.getTabWidget().isEnabled());
        Session workout = sessions(Session.Type.HRM).get(0);
        assertEquals(6, workout.getHeartRates().size());

        click(R.id.heartRateButton);
        click(R.id.heartRateControl);
        host.back();
        // The second workout is left at once with the negative button. Afterwards there is still
        // one HRM session with six HRM rows, so nothing of it was stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle();
        assertTrue(shown() instanceof HomeTabFragment);
        assertEquals(1, sessions(Session.Type.HRM).size());
        assertEquals(6, DatabaseSingleton.getDAO(HRM.class).countOf());
    }

    @Test
    public void aNightRecordedWithTheSleepScreen() throws Exception {
        pair("GNC GP-5568", GncUtils.GncDeviceType.ZENCRO);
        PelridexDevice bracelet = devices.add(new PelridexDevice(BRACELET, "1234").current(500, 100, 100));
        // the bracelet stays connected from its pairing
        devices.pelridexService().initialize();
        devices.pelridexService().connectBracelet(BRACELET);
        // Waits for the connection so the sleep screen finds the bracelet already connected.
        assertTrue(devices.awaitConnection(bracelet));
        start();
        click(R.id.sleepActivityButton);
        assertTrue(shown() instanceof SleepMeasureFragment);
        assertFalse(home.mTabHost.getTabWidget().isEnabled());
        click(R.id.sleepControl);
        // Pressing the control stamps the went-to-bed time in place of the placeholder.
        assertFalse(text(R.id.sleep_went_to_bed).equals(app.getString(R.string.time_placeholder)));
        await("went to bed", () -> text(R.id.sleepTimeIndicator).equals("00:00:01"), 10);
        bracelet.current(512, 100, 100);
        // Timer texts are zero-padded HH:MM:SS, so comparing the strings orders them as times.
        await("moved", () -> text(R.id.sleepTimeIndicator).compareTo("00:00:03") >= 0, 10);
        // The second press ends the night, which is then stored as a Sleep session.
        click(R.id.sleepControl);
        host.back();
        assertTrue(shown() instanceof DailyFragment);
        assertTrue(home.mTabHost.getTabWidget().isEnabled());
        Session night = sessions(Session.Type.Sleep).get(0);
        // 512 - 500 = 12 steps of movement in the night's first Steps row.
        assertEquals(12, (int) night.getSteps().iterator().next().getNumberOfSteps());
    }

    @Test
    public void aDaysSleepWithItsBars() throws Exception {
        pair("GNC GP-5568", GncUtils.GncDeviceType.ZENCRO);
        // last night 22:00 to 06:00; its first half hour deep, light, then awake
        stored(Session.Type.Sleep, -2, 6, 5, 50, 150);
        start();
        click(R.id.dailyActivityButton);
        // the sleep tab left at once, before its chart's first refill, and opened again
        click(R.id.SleepActivity);
        click(R.id.dailyActivity);
        click(R.id.SleepActivity);
        // The sleep view sits in the daily screen's inner fragment container, not in the tab
        // content.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof SleepActivityFragment);
        click(R.id.btnPrevious);
        // One second of looper time lets the chart load and draw before the texts and pixels are
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 22:00 to 06:00 is 8 h, the whole 8 h goal.
        assertEquals("8 h 0 min", text(R.id.sleepTimeValue));
        assertEquals("100% of goal (8 h 0 min)", text(R.id.sleepTimePercentOfGoal));
        assertEquals("Restless sleep", text(R.id.sleep_quality));
        assertEquals(View.VISIBLE, home.findViewById(R.id.gnc_sleep_stats_layout).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.sleep_stats_layout).getVisibility());

        // 144 bars of ten minutes from noon; 22:00 is the 61st
        View chart = ((ViewGroup) home.findViewById(R.id.chart_host)).getChildAt(0);
        assertTrue(chart instanceof CoronaView);
        // A bitmap of the chart's size to draw into, so pixel colours can be read back.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        int[] colours = new int[4];
        // (59.5 + i) / 144 of the width is the middle of bar 59 + i, read on the bottom pixel row.
        // Bar 59 covers 21:50 to 22:00, just before the night, and bars 60 to 62 are the night's
        // three rows.
        for (int i = 0; i < 4; i++) colours[i] = bitmap.getPixel((int) ((59.5 + i) * chart.getWidth() / 144), chart.getHeight() - 1);
        // The four colours are compared as one string; the bar before the night differs from the
        // three night bars.
        assertEquals("[0, -5855578, -2500135, -3342388]", java.util.Arrays.toString(colours));
    }
}
