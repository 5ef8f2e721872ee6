/*
 * Robolectric tests of the home screen with a ZalbeFen PT-5200 pedometer paired. launch() stores a
 * finished profile in preferences, pairs the device and settles the host on HomeActivity, while
 * each test installs fake devices first and then starts a sync with the daily activity button. One
 * test checks that records on the fake pedometer reach the screen; the other checks that a
 * pedometer clock far from the phone's raises a Clear data dialog that is rebuilt after a
 * rotation.
 */
package com.bribenia.zalbefen_fitness.ui.activity;

import static com.bribenia.zalbefen_fitness.ui.activity.HomeTest.BRACELET;
import static com.bribenia.zalbefen_fitness.ui.activity.HomeTest.await;
import static com.bribenia.zalbefen_fitness.ui.activity.HomeTest.pair;
import static com.bribenia.zalbefen_fitness.ui.activity.HomeTest.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.zalbefen_fitness.AppHost;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.devices.Devices;
import com.bribenia.zalbefen_fitness.devices.FreerunDevice;
import com.drarilio.bledevice.freerun.ActivityRecord.ActivityMode;
import com.zalbefen.bledevice.GncUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The ZalbeFen PT-5200's sync on the daily screen; .ci/run runs it in the ZalbeFen flavour too. */
@RunWith(RobolectricTestRunner.class)
public class ZalbeFenHomeTest {

    private final AppHost host = new AppHost();

    /** The home screen of a set-up profile with the PT-5200 paired. */
    private HomeActivity launch() {
        // Initialises the database and marks the wizard complete, so that launch opens home, then
        // stores the profile and step goal before pairing.
        DatabaseSingleton.init(RuntimeEnvironment.getApplication());
        put("wizard_complete", true);
        put("gender", "Female");
        put("height", 170f);
        put("weight", 65f);
        put("stride_length", 70f);
        put("steps", 9000);
        pair("ZalbeFen PT-5200", GncUtils.GncDeviceType.ZalbeFen5200);
        host.launch();
        return (HomeActivity) host.settle(600);
    }

    @Test
    public void openingTheDailyScreenSyncsThePT5200() throws Exception {
        Devices devices = Devices.install();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 10);
        yesterday.set(Calendar.MINUTE, 0);
        FreerunDevice pedometer = devices.add(new FreerunDevice("ZalbeFen PT-5200", BRACELET));
        // Two records yesterday at 10:00 and 10:10 with 120 and 80 steps; the previous day must
        // then show their sum, 200.
        pedometer.record(yesterday, ActivityMode.DailyMode, 120, 6, 84);
        yesterday.add(Calendar.MINUTE, 10);
        pedometer.record(yesterday, ActivityMode.SportsMode, 80, 4, 56);
        final HomeActivity home = launch();
        // only the ZalbeFen set measures sleep with this pedometer
        assertEquals(GncUtils.getSupportedDeviceSet(home) == GncUtils.DeviceSet.ZalbeFen,
                home.findViewById(R.id.sleepActivityButton).isEnabled());
        home.findViewById(R.id.dailyActivityButton).performClick();
        host.settle();
        // The sync counts as done once the latest dialog has closed and a last sync time has been
        // stored.
        await("synced", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && !dialog.isShowing() && GncUtils.getLastSyncTime(home) > 0;
        }, 40);
        // Steps back to yesterday, the day the two records belong to.
        home.findViewById(R.id.btnPrevious).performClick();
        host.settle();
        assertEquals("200", ((TextView) home.findViewById(R.id.stepsValue)).getText().toString());
    }

    @Test
    public void aPedometerClockFarOffAsksToClearItsDataAndATurnOfThePhoneBuildsTheAskAgain() throws Exception {
        Devices devices = Devices.install();
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        // The pedometer's clock is set an hour behind the phone, far enough off that opening the
        // daily screen asks to clear the device's data.
        devices.add(new FreerunDevice("ZalbeFen PT-5200", BRACELET)).clock(hourAgo);
        launch().findViewById(R.id.dailyActivityButton).performClick();
        await("asked", () -> host.dialog() != null && "Clear data".equals(shadowOf((AlertDialog) host.dialog()).getTitle()), 40);
        // Keeps the dialog shown before rotation so it can be compared with the one present
        // afterwards.
        Dialog asking = host.dialog();
        host.rotate();
        // rebuilt from its saved state (the daily screen then opens its tab afresh)
        Dialog rebuilt = ShadowDialog.getLatestDialog();
        assertNotSame(asking, rebuilt);
        assertEquals("Clear data", shadowOf((AlertDialog) rebuilt).getTitle());
    }
}
