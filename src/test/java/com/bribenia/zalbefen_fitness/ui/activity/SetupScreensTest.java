/*
 * Robolectric tests that drive the set-up screens through an AppHost the way a user would: typing
 * into fields, clicking views found by their text, answering dialogs and feeding activity results.
 * They then check what the screens show and what ends up in preferences, the Goals table and the
 * fake Bluetooth devices. The static helpers type, click, choose and ok act on the current
 * activity or on the latest dialog. The helpers await and checkRows repeatedly settle the host in
 * real time until a background result appears. Each test starts from a database initialised in
 * database(), and the wizard test walks its steps from launch to the home screen.
 */
package com.bribenia.zalbefen_fitness.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribenia.gnc_fitness.database.DAO.GoalDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ImageViewParametr;
import com.bribenia.gnc_fitness.wizard.photo.Base64;
import com.bribenia.zalbefen_fitness.AppHost;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.devices.Devices;
import com.bribenia.zalbefen_fitness.devices.HeartRateDevice;
import com.bribenia.zalbefen_fitness.devices.PelridexDevice;
import com.bribenia.zalbefen_fitness.devices.PrilabexDevice;
import com.bribenia.zalbefen_fitness.ui.activity.photo.PhotoPickerActivity;
import com.bribenia.zalbefen_fitness.ui.activity.photo.ShowImageActivity;
import com.bribenia.zalbefen_fitness.ui.activity.wizard.WizardConnectDevicesActivity;
import com.bribenia.zalbefen_fitness.ui.activity.wizard.WizardPersonalData1Activity;
import com.bribenia.zalbefen_fitness.ui.activity.wizard.WizardPersonalData2Activity;
import com.bribenia.zalbefen_fitness.ui.activity.wizard.WizardSetGoalsActivity;
import com.zalbefen.bledevice.GncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The set-up screens, each job as a user does it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetupScreensTest {

    /**
     * JUnit builds a new test instance for each test method, so each test drives its own AppHost;
     * the wizard test makes a second one to see what a fresh launch opens.
     */
    private final AppHost host = new AppHost();

    @Before
    public void database() {
        // Runs before each test so that storedGoals and the screens that save goals find an
        // initialised database manager.
        DatabaseSingleton.init(RuntimeEnvironment.getApplication());
    }

    /**
     * The view must be a TextView or the cast fails; the field is focused first, as a user tapping
     * it would do.
     */
    static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        field.requestFocus();
        ((TextView) field).setText(text);
        // Moving focus away from the field lets handlers that react to it losing focus run; the
        // goals test relies on this when "5" becomes "5 mi".
        activity.getWindow().getDecorView().requestFocus();
    }

    /**
     * Clicks the first view in the window whose text contains the given text, compared
     * case-insensitively as findViewsWithText does; with no match, found.get(0) throws
     * IndexOutOfBoundsException, so a missing button fails the test right there.
     */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Reads every Goals row and asserts there is exactly one, so a screen that inserted a second
     * row instead of updating the first would fail here.
     */
    static Goals storedGoals() throws Exception {
        List<Goals> rows = ((GoalDAO) DatabaseSingleton.getManager().getDAO(Goals.class)).queryForAll();
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks an item of the list dialog shown. */
    static void choose(int item) {
        // Works only on list dialogs: item is a zero-based position in the latest dialog's list,
        // so choose(1) picks the second entry.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    /**
     * Presses the positive button of the latest dialog; DatePickerDialog and TimePickerDialog
     * extend AlertDialog, so the cast also serves the picker dialogs.
     */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Writes a 600 by 400 picture of one solid colour as a lossless PNG and returns its file;
     * every call reuses the name picture.png in the cache dir, so a later call overwrites an
     * earlier picture.
     */
    static File picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The picture shown is of that colour, give or take the JPEG it was kept as. */
    static void assertShows(int colour, ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Only the centre pixel is sampled, so edges and scaling do not matter; each channel may
        // differ by up to 8, e.g. an expected red of 255 still passes when shown as 247.
        int shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(Color.red(colour), Color.red(shown), 8);
        assertEquals(Color.green(colour), Color.green(shown), 8);
        assertEquals(Color.blue(colour), Color.blue(shown), 8);
    }

    /** Runs the app's looper and, in real time, its threads' timers until done. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds, each settling the host and then sleeping 50 ms of real time so that
        // other threads' timers can fire; the condition is checked before each round, so one that
        // is already true costs no settling.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            host.settle(500);
            Thread.sleep(50);
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    /** Ticks the check box of each device row that the list shows. */
    private void checkRows(Activity screen, int list, int rows) throws InterruptedException {
        final ListView devices = screen.findViewById(list);
        // Devices appear from a background scan, so this waits until the list has exactly rows
        // children before clicking the enabled check box in each of them from the top.
        await(() -> devices.getChildCount() == rows);
        for (int i = 0; i < rows; i++) devices.getChildAt(i).findViewById(R.id.enabled).performClick();
    }

    /**
     * Depth-first search from view through nested ViewGroups, returning the first EditText it
     * meets or null when there is none; it reaches a dialog's text field without depending on the
     * dialog's view ids.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The default is "", so a key that was never written compares as empty.
     */
    private static String stored(String key) {
        return AccessPreferences.get(RuntimeEnvironment.getApplication(), key, "");
    }

    @Test
    public void wizardWalksANewUserThroughItsStepsToHome() throws Exception {
        // The bracelet is built with "1234", the same text that is later typed into the connection
        // dialog's field.
        Devices devices = Devices.install();
        PelridexDevice bracelet = devices.add(new PelridexDevice("00:11:22:33:44:68", "1234"));
        HeartRateDevice sensor = devices.add(new HeartRateDevice("00:11:22:33:44:61", 72));
        host.launch();
        click(host.settle(600), "Next");
        Activity step = host.settle();
        assertTrue(step instanceof WizardPersonalData1Activity);
        // With the name still empty, Next only shows a toast and the same activity stays on top.
        click(step, "Next");
        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
        assertSame(step, host.settle());
        type(step, R.id.personName, "Ann");
        // Opens the birthday picker; the month given to updateDate is zero-based, so 1985, 5, 15
        // is June 15, 1985, and ok confirms it.
        step.findViewById(R.id.personalBirthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1985, 5, 15);
        ok();
        step.findViewById(R.id.gender).performClick();
        choose(1);
        step.findViewById(R.id.btnAddPicture).performClick();
        click(host.settle(), "From the gallery");
        host.settle();
        // The host answers the pending gallery request with a file Uri of a red picture, as a
        // gallery app would, and the photo must show on the step.
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Color.RED))));
        assertShows(Color.RED, (ImageView) step.findViewById(R.id.imageViewForPhoto));
        click(step, "Next");
        // The critical heart rate saved on leaving this step is (int)(208 - 0.7 * age) + 5 from
        // the stored birthday; e.g. age 39 gives 208 - 27.3 = 180.7, cut to 180, plus 5 is 185.
        int age = GncUtils.getAge(new Date(AccessPreferences.get(step, "birthday", 0L)));
        assertEquals((int) (208 - 0.7 * age) + 5, (int) AccessPreferences.get(step, "critical_heart_rate", 0));

        step = host.settle();
        assertTrue(step instanceof WizardPersonalData2Activity);
        // Height starts out in US units, as inches.
        assertEquals("66.9 in", text(step, R.id.height));
        type(step, R.id.height, "66");
        type(step, R.id.weight, "130");
        type(step, R.id.stride, "27");
        // Goes back to the first personal data step with the typed values still held, switches its
        // unit to the second entry and comes forward again; the values typed in inches and pounds
        // must then show converted.
        step = host.back();
        step.findViewById(R.id.unitMeasureValue).performClick();
        choose(1);
        click(step, "Next");
        step = host.settle();
        // 66 in × 2.54 = 167.64 shows as 167.6 cm, 130 lb is about 58.97 kg and shows as 59 kg,
        // and 27 in × 2.54 = 68.58 shows as 68.6 cm.
        assertEquals("167.6 cm", text(step, R.id.height));
        assertEquals("59 kg", text(step, R.id.weight));
        assertEquals("68.6 cm", text(step, R.id.stride));
        click(step, "Next");

        step = host.settle();
        assertTrue(step instanceof WizardConnectDevicesActivity);
        // Before any row is ticked, the connect button reads Skip.
        assertEquals("Skip", text(step, R.id.btnConnect));
        checkRows(step, R.id.devicesListView, 2);
        click(step, "Connect");
        // Connecting runs in the background behind a progress dialog; the wait ends once a
        // different dialog, the one with a text field, has replaced it.
        await(() -> host.dialog() != null && !(host.dialog() instanceof ProgressDialog));
        editText(host.dialog().getWindow().getDecorView()).setText("1234");
        ok();
        step = host.settle();
        assertTrue(step instanceof WizardSetGoalsActivity);
        // Connecting stores each device's address under its preference key, sets the static
        // GncUtils.pedometerUUID to the bracelet and leaves the bracelet connected.
        assertEquals(bracelet.getAddress(), stored("bracelet.uuid"));
        assertEquals(bracelet.getAddress(), GncUtils.pedometerUUID);
        assertEquals(sensor.getAddress(), stored("device.heart_rate.uuid"));
        assertTrue(bracelet.isConnected());

        click(step, "Next");
        assertTrue(host.settle() instanceof HomeActivity);
        // A second AppHost launching the app from scratch lands on HomeActivity, so finishing the
        // wizard is remembered and the wizard is not shown again.
        AppHost again = new AppHost();
        again.launch();
        assertTrue(again.settle(600) instanceof HomeActivity);
    }

    @Test
    public void prilabexConnectShowsTheOfflineNoticeUntilDeclinedThenGoesStraightOn() throws Exception {
        Devices devices = Devices.install();
        devices.add(new PrilabexDevice("00:11:22:33:44:60"));
        // Starts directly on the connect step, with a single Prilabex device to find.
        Activity step = host.start(WizardConnectDevicesActivity.class);
        checkRows(step, R.id.devicesListView, 1);
        // Connecting shows a notice with a don't-show-again check box; ticking it before OK moves
        // on to the goals step and stores offline_record_mode as false.
        click(step, "Connect");
        ((CheckBox) host.dialog().findViewById(R.id.cbDontShowAgain)).setChecked(true);
        ok();
        assertTrue(host.settle() instanceof WizardSetGoalsActivity);
        assertFalse(AccessPreferences.get(step, "offline_record_mode", true));

        // After a second Prilabex device is added, back returns to the same step, whose list shows
        // one row again; this time Connect leads straight to the goals step without the notice,
        // and the new address replaces the stored bracelet.
        devices.add(new PrilabexDevice("00:11:22:33:44:61"));
        assertSame(step, host.back());
        checkRows(step, R.id.devicesListView, 1);
        click(step, "Connect");
        assertTrue(host.settle() instanceof WizardSetGoalsActivity);
        assertEquals("00:11:22:33:44:61", stored("bracelet.uuid"));
    }

    @Test
    public void connectStepScansAgainWhenTheUserComesBackToIt() throws Exception {
        // As on a phone: unbinding a service reports no disconnection.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        Devices devices = Devices.install();
        Activity step = host.start(WizardConnectDevicesActivity.class);
        // Skip leaves without connecting; back then returns the same activity, and a device added
        // only afterwards must still show up as a row, which needs a new scan on return.
        click(step, "Skip");
        assertTrue(host.settle() instanceof WizardSetGoalsActivity);
        assertSame(step, host.back());
        devices.add(new HeartRateDevice("00:11:22:33:44:61", 72));
        checkRows(step, R.id.devicesListView, 1);
    }

    @Test
    public void bluetoothScreenListsTheSavedDevicesWithTheirBatteryAndFindsOthers() throws Exception {
        Devices devices = Devices.install();
        PelridexDevice bracelet = devices.add(new PelridexDevice("00:11:22:33:44:68", "1234").battery(85));
        HeartRateDevice sensor = devices.add(new HeartRateDevice("00:11:22:33:44:61", 72));
        devices.add(new PrilabexDevice("00:11:22:33:44:60"));
        devices.add(new HeartRateDevice("00:11:22:33:44:62", 75));
        Context app = RuntimeEnvironment.getApplication();
        // Saved bracelet and heart-rate sensor, held in preferences that the screen reads to build
        // its connected list.
        AccessPreferences.commit(app, "bracelet.uuid", bracelet.getAddress());
        AccessPreferences.commit(app, "bracelet.name", "GNC GP-5568");
        AccessPreferences.commit(app, "device.type", "ZENCRO");
        AccessPreferences.commit(app, "device.heart_rate.uuid", sensor.getAddress());
        AccessPreferences.commit(app, "device.heart_rate.name", "GNC GB-8561");
        AccessPreferences.commit(app, "device.heart_rate.type", "HEART_RATE_SENSOR");

        Activity screen = host.start(BluetoothOptionFragmentActivity.class);
        final ListView connected = screen.findViewById(R.id.connectedDevicesListView);
        // The bracelet's saved name and the sensor's address appear at positions 1 and 2 of the
        // connected list.
        assertEquals("GNC GP-5568", ((Device) connected.getItemAtPosition(1)).getName());
        assertEquals(sensor.getAddress(), ((Device) connected.getItemAtPosition(2)).getAddress());
        // The battery level of 85 given to the fake bracelet appears as 85% only once the screen
        // has connected to it in the background.
        await(() -> "85%".contentEquals(((TextView) connected.getChildAt(1).findViewById(R.id.textPercentOfCharging)).getText()));
        assertTrue(bracelet.isConnected());

        click(screen, "Start scan");
        final ListView available = screen.findViewById(R.id.availableDevicesListView);
        // The scan lists the Prilabex device and the second sensor at positions 1 and 2, and while
        // it runs the button reads Stop.
        await(() -> available.getChildCount() == 3);
        assertEquals("Stop", text(screen, R.id.btnConnect));
        assertEquals("GNC GP-5560", ((Device) available.getItemAtPosition(1)).getName());
        assertEquals("00:11:22:33:44:62", ((Device) available.getItemAtPosition(2)).getAddress());

        // Picking a second heart-rate sensor while one is saved opens exactly one new dialog, a
        // warning; confirming it connects the new sensor, and a Connected dialog follows.
        int dialogs = ShadowDialog.getShownDialogs().size();
        available.performItemClick(available.getChildAt(2), 2, 2);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("A heart-rate sensor is already connected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ok();
        host.settle();
        assertEquals("Connected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ok();
        // Confirming Connected restarts the screen as a new BluetoothOptionFragmentActivity
        // instance, and the chosen sensor's address now replaces the saved one.
        Activity relaunched = host.settle();
        assertTrue(relaunched instanceof BluetoothOptionFragmentActivity);
        assertNotSame(screen, relaunched);
        assertEquals("00:11:22:33:44:62", stored("device.heart_rate.uuid"));
    }

    @Test
    public void bluetoothScreenSaysAPedometerIsConnectedOnceItIs() throws Exception {
        Devices.install().add(new PrilabexDevice("00:11:22:33:44:60"));
        Activity screen = host.start(BluetoothOptionFragmentActivity.class);
        click(screen, "Start scan");
        final ListView available = screen.findViewById(R.id.availableDevicesListView);
        await(() -> available.getChildCount() == 2);
        available.performItemClick(available.getChildAt(1), 1, 1);
        // Picking the found Prilabex shows a progress dialog first, and the Connected alert
        // replaces it once the background connection ends.
        assertTrue(host.dialog() instanceof ProgressDialog);
        await(() -> !(host.dialog() instanceof ProgressDialog));
        assertEquals("Connected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void personalDataScreenShowsAndSavesTheProfileAndItsPhoto() throws Exception {
        AccessPreferences.commit(RuntimeEnvironment.getApplication(), "personal_name", "Ann");
        Activity screen = host.start(PersonalDataFragmentActivity.class);
        assertEquals("Ann", text(screen, R.id.name));
        // With no unit stored the screen shows US units, and with no photo the add-picture button
        // is visible.
        assertEquals("US", text(screen, R.id.unit_measure));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnAddPicture).getVisibility());

        screen.findViewById(R.id.btnAddPicture).performClick();
        Activity picker = host.settle();
        assertTrue(picker instanceof PhotoPickerActivity);
        click(picker, "From the gallery");
        // The picker stays on top while the gallery request is pending; answering that request
        // with a red picture's Uri finishes the picker, and answer returns the personal data
        // screen.
        assertTrue(host.settle() instanceof PhotoPickerActivity);
        assertEquals(screen, host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Color.RED)))));
        ImageViewParametr photo = screen.findViewById(R.id.imageViewForPhoto);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // Once a photo is set, the image view shows in place of the add button.
        assertEquals(View.GONE, screen.findViewById(R.id.btnAddPicture).getVisibility());
        assertShows(Color.RED, photo);

        type(screen, R.id.height, "70");
        type(screen, R.id.weight, "154");
        screen.findViewById(R.id.unit_measure).performClick();
        choose(1);
        // Switching to the second unit converts the typed values: 70 in × 2.54 = 177.8 cm, and 154
        // lb is about 69.85 kg, shown as 69.9 kg.
        assertEquals("177.8 cm", text(screen, R.id.height));
        assertEquals("69.9 kg", text(screen, R.id.weight));

        // Back finishes the screen; a fresh instance then shows the metric unit, the converted
        // height and the photo, all read back from storage.
        host.back();
        assertTrue(screen.isFinishing());
        Activity again = host.start(PersonalDataFragmentActivity.class);
        assertEquals("Metric", text(again, R.id.unit_measure));
        assertEquals("177.8 cm", text(again, R.id.height));
        assertShows(Color.RED, (ImageView) again.findViewById(R.id.imageViewForPhoto));
    }

    @Test
    public void photoPickerReturnsTheCameraPicture() {
        PhotoPickerActivity picker = Robolectric.setupActivity(PhotoPickerActivity.class);
        click(picker, "Take a photo");
        // The camera request is answered with a 120 by 90 bitmap in the "data" extra; the picker
        // finishes and returns that bitmap as "photo", recognised by its width, with no "photoUri"
        // extra.
        Intent camera = shadowOf(picker).getNextStartedActivity();
        Bitmap taken = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", taken));
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(120, ((Bitmap) result.getParcelableExtra("photo")).getWidth());
        assertFalse(result.hasExtra("photoUri"));
    }

    @Test
    public void showImageShowsAPictureGivenByUriOrAsBase64() throws Exception {
        Intent byUri = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class)
                .putExtra("mImageCaptureUri", Uri.fromFile(picture(Color.GREEN)).toString());
        Activity shown = Robolectric.buildActivity(ShowImageActivity.class, byUri).setup().get();
        assertShows(Color.GREEN, (ImageView) shown.findViewById(R.id.iv_photo));

        Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The encoded intent copies byUri, so it carries both the green picture's Uri and the blue
        // PNG as Base64; blue being shown means the encoded image is used when both are given.
        Intent encoded = new Intent(byUri).putExtra("encodedImage", Base64.encodeBytes(png.toByteArray()));
        shown = Robolectric.buildActivity(ShowImageActivity.class, encoded).setup().get();
        assertShows(Color.BLUE, (ImageView) shown.findViewById(R.id.iv_photo));
    }

    @Test
    public void goalsScreenShowsAndSavesTheDaysGoals() throws Exception {
        Activity screen = host.start(GoalsOptionFragmentActivity.class);
        // Outside the wizard the goals screen hides its next button, and leaving with back is what
        // saves the goals.
        assertEquals(View.GONE, screen.findViewById(R.id.nextButton).getVisibility());
        type(screen, R.id.steps, "12000");
        type(screen, R.id.calories, "2500");
        type(screen, R.id.distance, "5");
        // Once focus leaves the distance field, the screen appends the unit, here mi.
        assertEquals("5 mi", text(screen, R.id.distance));
        // The sleep time picked as 7:30 is shown as hours and minutes.
        screen.findViewById(R.id.sleepTime).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 30);
        ok();
        assertEquals("7 h 30 min", text(screen, R.id.sleepTime));
        host.back();

        // The single Goals row holds the values: 5 mi is stored as 8.05 (5 × 1.609 = 8.047, within
        // 0.005), and 7 h 30 min is stored as 450, that is 7 × 60 + 30.
        Goals goals = storedGoals();
        assertEquals(12000, (int) goals.getSteps());
        assertEquals(2500, (int) goals.getCalories());
        assertEquals(8.05, goals.getDistance(), 0.005);
        assertEquals(450, (long) goals.getSleepTime());
        // A new instance reads the saved row back into its fields.
        Activity again = host.start(GoalsOptionFragmentActivity.class);
        assertEquals("12000", text(again, R.id.steps));
        assertEquals("7 h 30 min", text(again, R.id.sleepTime));
    }

    @Test
    public void setGoalsStepCompletesTheWizardAndOpensHome() throws Exception {
        Activity step = host.start(WizardSetGoalsActivity.class);
        assertEquals(View.VISIBLE, step.findViewById(R.id.textView1).getVisibility());
        type(step, R.id.steps, "9000");
        // In the wizard, Next leads to HomeActivity, sets wizard_complete and saves the typed
        // steps in the only Goals row.
        step.findViewById(R.id.nextButton).performClick();
        assertTrue(host.settle() instanceof HomeActivity);
        assertTrue(AccessPreferences.get(step, "wizard_complete", false));
        assertEquals(9000, (int) storedGoals().getSteps());
    }
}
