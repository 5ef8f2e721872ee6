/*
 * Runs a full sync of a MillionDevice pedometer through GncMainBleService and
 * NewAndroidBleController. pedometer() adds the device with battery 77, saves its address and the
 * user's weight, step goal, stride and unit in AccessPreferences, and logs the broadcasts of the
 * sync stages. The tests check the profile frame uploaded to the device, the half-hour and day
 * totals written to HalfHourDAO and DayDAO, the device profile kept when no birthday is set, and a
 * disconnect during connection setup.
 */
package com.zennevia.pedometer.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.devices.Devices;
import com.bribenia.zalbefen_fitness.devices.MillionDevice;
import com.zalbefen.bledevice.GncMainBleService;
import com.zennevia.pedometer.db.ConfigDAO;
import com.zennevia.pedometer.db.DayDAO;
import com.zennevia.pedometer.db.HalfHourDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MillionSyncTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Each entry is the action, followed by a space and the EXTRA_DATA string when there is one.
     */
    private final List<String> received = new ArrayList<String>();
    private Devices devices;
    private MillionDevice pedometer;

    @Before
    public void pedometer() {
        devices = Devices.install();
        pedometer = devices.add(new MillionDevice("00:11:22:33:44:07").battery(77));
        AccessPreferences.commit(app, "bracelet.uuid", pedometer.getAddress());
        AccessPreferences.commit(app, "weight", 70.5f);
        AccessPreferences.commit(app, "steps", 8000);
        AccessPreferences.commit(app, "stride_length", 75f);
        AccessPreferences.commit(app, "measure_unit", "Metric");
        IntentFilter filter = new IntentFilter("million_services_discovered");
        filter.addAction("battery_level_recived");
        filter.addAction("action_refresh");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String extra = intent.getStringExtra("com.drarilio.bluetooth.le.EXTRA_DATA");
                received.add(intent.getAction() + (extra == null ? "" : " " + extra));
            }
        }, filter);
    }

    /**
     * awaitConnection runs the looper in half-second steps with real sleeps, for up to 200 rounds;
     * the following ten seconds of looper time let the indications carrying profile, size and
     * records finish.
     */
    private void sync() throws Exception {
        GncMainBleService service = devices.mainService();
        service.initialize();
        service.millionAutoconnect(1);
        assertTrue(devices.awaitConnection(pedometer));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    @Test
    public void syncUploadsTheProfileAndStoresTheRecords() throws Exception {
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.MARCH, 5, 10, 0);
        // Two half-hour records on 5 March 2024, at 10:00 and 10:30; the day totals expected below
        // are their sums: steps 500 + 700 = 1200, calories 20 + 30 = 50, distance 350 + 490 = 840.
        pedometer.record(time, 500, 20, 350);
        time.add(Calendar.MINUTE, 30);
        pedometer.record(time, 700, 30, 490);
        Calendar birthday = Calendar.getInstance();
        birthday.set(1990, Calendar.JUNE, 15);
        // With a birthday set, the app uploads its own profile; the next test shows that without
        // one nothing is uploaded.
        AccessPreferences.commit(app, "birthday", birthday.getTimeInMillis());

        sync();

        // Discovery comes first, then the battery as address;level, then the refresh once the
        // records are stored.
        assertEquals("[million_services_discovered, battery_level_recived 00:11:22:33:44:07;77, action_refresh]", received.toString());
        // born 1990 (0x07c6) in June, weight 700 tenths, goal 8000, stride 75, metric
        assertArrayEquals(new byte[] {(byte) 0xc6, 7, 6, (byte) 0xbc, 2, 0x40, 0x1f, 0, 0, 75, 0}, Arrays.copyOfRange(pedometer.uploaded(), 6, 17));
        HalfHourDAO halfHours = new HalfHourDAO(app);
        // Half-hour rows are keyed by the record's start time; type 1 holds steps and type 3
        // distance, so the 10:30 row reads 700 and 490.
        assertEquals("700", halfHours.getValueByDate("2024-03-05 10:30", 1));
        assertEquals("490", halfHours.getValueByDate("2024-03-05 10:30", 3));
        DayDAO days = new DayDAO(app);
        assertEquals("1200", days.getValueByDate("2024-03-05", 1));
        assertEquals("50", days.getValueByDate("2024-03-05", 2));
        assertEquals("840", days.getValueByDate("2024-03-05", 3));
    }

    @Test
    public void withNoBirthdayTheDevicesProfileIsKept() throws Exception {
        sync();

        // With no birthday, the app uploads nothing and uploaded() stays null.
        assertNull(pedometer.uploaded());
        // The device's default profile begins c0 07, that is 0x07c0 = 1984, and this birth year is
        // what the app stores.
        assertEquals("1984", new ConfigDAO(app).getValueByKey("birthday_year"));
        assertEquals("action_refresh", received.get(received.size() - 1));
    }

    @Test
    public void disconnectWhileTheIndicationsAreTurnedOn() throws Exception {
        // The controller is built directly so the test can call disconnect() on it at a chosen
        // moment.
        BleController million = new NewAndroidBleController(devices.mainService());
        million.autoconnect(1);
        assertTrue(devices.awaitConnection(pedometer));
        // Up to 50 steps of 100 ms, stopping once the first two broadcasts, discovery and battery,
        // have arrived.
        for (int i = 0; i < 50 && received.size() < 2; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // the battery is read; 0.8 s later indications of FF01 are turned on, and the next 0.5 s after
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        // The disconnect falls while the FF01 indications are being turned on, and the device must
        // still end up disconnected.
        million.disconnect();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(pedometer.isConnected());
    }
}
