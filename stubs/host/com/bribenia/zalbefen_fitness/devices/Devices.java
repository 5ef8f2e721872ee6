/*
 * Stand-in for the phone's Bluetooth with devices near it, on Robolectric's shadows: turns the
 * adapter on, gives the phone the BLE feature, lets the app bind GncMainBleService and
 * Pelridex_BT_Service (Robolectric would hand it no binder), and, while the app scans, advertises
 * the added stand-in devices every half second of the main looper's time.
 *
 *     Devices devices = Devices.install();
 *     devices.add(new PelridexDevice("00:11:22:33:44:55", "1234").current(1234, 8765, 4321));
 */
package com.bribenia.zalbefen_fitness.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.drarilio.bledevice.freerun.ActivityRecord.ActivityMode;
import com.pelridex.bt.Pelridex_BT_Service;
import com.zalbefen.bledevice.GncMainBleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Devices {
    private final List<StandInDevice<?>> devices = new ArrayList<StandInDevice<?>>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private GncMainBleService mainService;
    private Pelridex_BT_Service pelridexService;

    private Devices() {
    }

    public static Devices install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Devices devices = new Devices();
        devices.mainService = bind(app, GncMainBleService.class);
        devices.pelridexService = bind(app, Pelridex_BT_Service.class);
        devices.main.post(devices::advertiseOften);
        return devices;
    }

    private static <S extends Service> S bind(Application app, Class<S> service) {
        S created = Robolectric.setupService(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), created.onBind(null));
        return created;
    }

    /** The service that binding GncMainBleService gives the app. */
    public GncMainBleService mainService() {
        return mainService;
    }

    /** The service that binding Pelridex_BT_Service gives the app. */
    public Pelridex_BT_Service pelridexService() {
        return pelridexService;
    }

    public <T extends StandInDevice<?>> T add(T device) {
        devices.add(device);
        return device;
    }

    /**
     * Adds devices with example data by model: GP-5568, GP-5560, GP-5562, GB-8561, GP-5566,
     * PT-2600, PT-5200, separated by commas.
     */
    public Devices addModels(String models) {
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        for (String model : models.split(",")) {
            switch (model.trim()) {
                case "GP-5568":
                    int[][] steps = new int[7][24], distance = new int[7][24];
                    for (int h = 8; h < 20; h++) {
                        for (int d = 0; d < 7; d++) {
                            steps[d][h] = 300 + 40 * d + 10 * h;
                            distance[d][h] = steps[d][h] * 7 / 10;
                        }
                    }
                    add(new PelridexDevice("00:11:22:33:55:68", "1234").current(2345, 16415, 9380).history(steps, distance));
                    break;
                case "GP-5560":
                    add(new PrilabexDevice("00:11:22:33:55:60").count(3456).days(6100, 7200, 5400, 8800, 9100, 4300, 3456));
                    break;
                case "GP-5562":
                    MillionDevice million = add(new MillionDevice("00:11:22:33:55:62"));
                    for (int i = 1; i <= 12; i++) {
                        Calendar time = (Calendar) hour.clone();
                        time.add(Calendar.MINUTE, -30 * i);
                        million.record(time, 400 + 25 * i, 20 + i, 280 + 15 * i);
                    }
                    break;
                case "GB-8561":
                    add(new HeartRateDevice("00:11:22:33:55:61", 72, 75, 78, 80, 84, 88, 86, 83, 79, 76));
                    break;
                default:
                    String name = model.trim().equals("GP-5566") ? "Freerun" : "ZalbeFen " + model.trim();
                    FreerunDevice freerun = add(new FreerunDevice(name, "00:11:22:33:55:" + model.trim().substring(5)));
                    for (int i = 1; i <= 36; i++) {
                        Calendar time = (Calendar) hour.clone();
                        time.add(Calendar.MINUTE, -10 * i);
                        freerun.record(time, ActivityMode.DailyMode, 60 + 5 * i, 3 + i / 6, 45 + 4 * i);
                    }
            }
        }
        return this;
    }

    /** Delivers one advertisement of each device to each scan the app runs. Any thread. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
            for (StandInDevice<?> device : new ArrayList<StandInDevice<?>>(devices)) {
                scan.onLeScan(device.getDevice(), -50, new byte[0]);
            }
        }
    }

    private void advertiseOften() {
        advertise();
        main.postDelayed(this::advertiseOften, 500);
    }

    /**
     * Runs the main looper, half a second at a time, until the app connected the device or ten
     * seconds passed; for the app's scans on threads of their own, which wait in real time.
     */
    public boolean awaitConnection(StandInDevice<?> device) throws InterruptedException {
        for (int i = 0; i < 200 && !device.isConnected(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return device.isConnected();
    }
}
