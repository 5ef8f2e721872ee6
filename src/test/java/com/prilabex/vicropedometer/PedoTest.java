/*
 * Runs Pedo under Robolectric against a simulated heart-rate sensor and a Prilabex pedometer that
 * has a set step count, seven daily totals and a battery level. Setup scans, and the callback
 * connects the first listed device once the scan ends; "found 1" with two devices present shows
 * the heart-rate sensor is not listed. Each callback the tests watch appends a short text to
 * events, so a test checks the order and content of what Pedo reported after running the main
 * looper.
 */
package com.prilabex.vicropedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bribenia.zalbefen_fitness.devices.Devices;
import com.bribenia.zalbefen_fitness.devices.HeartRateDevice;
import com.bribenia.zalbefen_fitness.devices.PrilabexDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PedoTest {
    /**
     * Callback results in arrival order; setup clears it so each test sees only its own.
     */
    private final List<String> events = new ArrayList<String>();
    private Pedo pedo;

    /** Scans, and connects the pedometer that the scan found, as the connect screen does. */
    @Before
    public void scanAndConnect() {
        Devices devices = Devices.install();
        devices.add(new HeartRateDevice("00:11:22:33:44:05", 70));
        devices.add(new PrilabexDevice("00:11:22:33:44:06").count(10000).days(100, 200, 300, 400, 500, 600, 700).battery(64));
        pedo = new Pedo(RuntimeEnvironment.getApplication(), new PedoCallback() {
            public void pedoBatteryLevel(int level) {
                events.add("battery " + level);
            }

            public void pedoCountUpdated(int steps) {
                events.add("count " + steps);
            }

            // Time reads and disconnects add no event, so they never change what a test expects.
            public void pedoGetCurrentTime(Date time) {
            }

            public void pedoConnected() {
                events.add("connected");
            }

            public void pedoDisconnected() {
            }

            public void pedoServiceDiscovered() {
                events.add("discovered");
            }

            // Runs when the scan period ends; connecting the first listed pedometer here leads to
            // the connected and discovered events.
            public void scanPedoFinished() {
                events.add("found " + pedo.getPedoList().size());
                pedo.connectPedoBLEDevice(pedo.getPedoList().get(0));
            }

            public void pedoReceiveOfflineData(Date date, int minuteSecond, int steps) {
                events.add(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date) + " " + steps);
            }

            public void pedoHardwareVersion(byte[] version) {
                events.add("version " + new String(version));
            }
        });
        assertTrue(pedo.initializePedo());
        pedo.scanPedoBLEDevice();
        // Two seconds of looper time cover the scan period, so the scan ends, the connect runs and
        // discovery finishes within this call.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("[found 1, connected, discovered]", events.toString());
        events.clear();
    }

    @Test
    public void liveCountAndBattery() {
        pedo.enablePedometer(true);
        pedo.enableBatteryLevel(true);
        ShadowLooper.idleMainLooper();
        // The count comes before the battery, matching the order in which the two were enabled.
        assertEquals("[count 10000, battery 64]", events.toString());
    }

    @Test
    public void sevenOfflineDays() {
        pedo.enableOfflineData(true);
        ShadowLooper.idleMainLooper();
        // One event per stored day: the oldest, 100, is dated six days before today at 00:00, and
        // the newest, 700, is today.
        assertEquals(7, events.size());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -6);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()) + " 00:00 100", events.get(0));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " 00:00 700", events.get(6));
    }

    @Test
    public void hardwareVersion() {
        pedo.getHardwareVersion();
        ShadowLooper.idleMainLooper();
        // The version bytes are turned into text with the platform's default charset.
        assertEquals("[version 1.0]", events.toString());
    }

    @Test
    public void aScanStartedAgainEndsAfterItsOwnPeriod() {
        pedo.scanPedoBLEDevice();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pedo.scanPedoBLEDevice();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[]", events.toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("found 1", events.get(0));
    }
}
