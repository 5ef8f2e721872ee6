/*
 * Drives GncMainBleService through Robolectric against the devices added to a freshly installed
 * Devices. bind() installs Devices, binds the service and initializes it. Each test then registers
 * a receiver for the actions it checks, calls a service method and advances the main looper so the
 * device callbacks and broadcasts run. The collected intents are checked in delivery order.
 */
package com.zalbefen.bledevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bribenia.zalbefen_fitness.devices.Devices;
import com.bribenia.zalbefen_fitness.devices.FreerunDevice;
import com.bribenia.zalbefen_fitness.devices.HeartRateDevice;
import com.bribenia.zalbefen_fitness.devices.PelridexDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GncMainBleServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receivers that listen() registers, in delivery order; JUnit makes a new
     * instance per test, so each test starts with an empty list.
     */
    private final List<Intent> received = new ArrayList<Intent>();
    private Devices devices;
    private GncMainBleService service;

    @Before
    public void bind() {
        // Must come before bindService: install() enables the adapter, sets the BLE feature and
        // maps the service intent to a binder, without which the connection below never fires and
        // service stays null.
        devices = Devices.install();
        app.bindService(new Intent(app, GncMainBleService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((GncMainBleService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is posted to the main looper, so service is only set once the looper
        // runs; calling initialize() earlier would hit null.
        ShadowLooper.idleMainLooper();
        assertTrue(service.initialize());
    }

    /**
     * Each call adds one more receiver, which stays registered for the rest of the test.
     */
    private void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @Test
    public void scanReportsSupportedDevicesOnly() {
        devices.add(new PelridexDevice("00:11:22:33:44:01", "1234"));
        devices.add(new FreerunDevice("ZalbeFen PT-2600", "00:11:22:33:44:02"));
        listen(GncConstants.ACTION_SCAN_DEVICES_REPORT, GncConstants.ACTION_SCAN_DEVICES_COMPLETE);
        service.startScanBleDevice();
        // One second of looper time lets the advertising loop that install() posted, repeating
        // every 500 ms, deliver the added devices to the running scan at least once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        service.stopScanBleDevice();
        // A repeated stop must not broadcast a second completion: any completion before the last
        // intent would fail the address check in the loop below.
        service.stopScanBleDevice();
        ShadowLooper.idleMainLooper();
        // The expected device depends on the configured set: with ZalbeFen only the FreerunDevice
        // at 00:11:22:33:44:02 may be reported, otherwise only the PelridexDevice at
        // 00:11:22:33:44:01.
        boolean zalbeFen = GncUtils.getSupportedDeviceSet(app) == GncUtils.DeviceSet.ZalbeFen;
        String reported = zalbeFen ? "00:11:22:33:44:02" : "00:11:22:33:44:01";
        int reports = 0;
        // Every intent but the last must be a report carrying the expected device; the last must
        // be the completion.
        for (Intent intent : received.subList(0, received.size() - 1)) {
            BluetoothDevice device = intent.getParcelableExtra(GncConstants.EXTRA_DATA);
            assertEquals(reported, device.getAddress());
            reports++;
        }
        assertTrue(reports > 0);
        assertEquals(GncConstants.ACTION_SCAN_DEVICES_COMPLETE, received.get(received.size() - 1).getAction());
    }

    @Test
    public void heartRateArrivesOncePerSecond() {
        // The sensor posts rate i at (i + 1) seconds after its notifications are turned on, so 72
        // arrives at 1 s and 180 at 2 s.
        HeartRateDevice sensor = devices.add(new HeartRateDevice("00:11:22:33:44:03", 72, 180));
        listen(GncConstants.ACTION_HEART_RATE_DATA_AVAILABLE);
        service.connect(sensor.getAddress());
        // Three seconds cover both posts, so exactly two broadcasts are expected, in rate order.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, received.size());
        assertEquals("72", received.get(0).getStringExtra(GncConstants.EXTRA_DATA));
        assertEquals("180", received.get(1).getStringExtra(GncConstants.EXTRA_DATA));
        assertTrue(GncConstants.isHRMConnected);
    }

    @Test
    public void batteryLevelWithTheAddress() {
        // The expected extra is the sensor's address, a semicolon, then the level 55 given to
        // battery().
        HeartRateDevice sensor = devices.add(new HeartRateDevice("00:11:22:33:44:04").battery(55));
        listen(GncConstants.ACTION_BATTERY_LEVEL_RECEIVED);
        service.connect(sensor.getAddress());
        ShadowLooper.idleMainLooper();
        // Called only after the idle above has let connect() finish.
        assertTrue(service.readHeartRateBattery());
        ShadowLooper.idleMainLooper();
        assertEquals("00:11:22:33:44:04;55", received.get(0).getStringExtra(GncConstants.EXTRA_DATA));
    }

    @Test
    public void personalInfoReadsBackAsWritten() {
        PelridexDevice bracelet = devices.add(new PelridexDevice("00:11:22:33:44:05", "1234"));
        listen(GncConstants.ACTION_PELRIDEX_PERSONAL_AVAILABLE);
        service.connect(bracelet.getAddress());
        ShadowLooper.idleMainLooper();
        // Write and read are issued back to back with no idle between them; after idling, the read
        // must return the written values in the same order.
        assertTrue(service.writePersonalInfo(170, 65, 40, 2, 1000));
        assertTrue(service.readPersonalInfo());
        ShadowLooper.idleMainLooper();
        // height, weight, age, gender, goal
        assertEquals("170,65,40,2,1000", received.get(0).getStringExtra(GncConstants.EXTRA_DATA));
    }
}
