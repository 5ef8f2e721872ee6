/*
 * Drives Pelridex_BT_Service under Robolectric against a simulated bracelet that Devices installs,
 * checking what the service broadcasts for each read and how it connects and pairs. Every test
 * starts from connect, which fills a week of hourly history, sets the bracelet's clock and
 * battery, connects, and waits for the services-discovered broadcast. Each test then registers a
 * receiver for one action, calls the service, and runs the main looper so the queued callbacks and
 * broadcasts are delivered before the asserts read received.
 */
package com.pelridex.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bribenia.zalbefen_fitness.devices.Devices;
import com.bribenia.zalbefen_fitness.devices.PelridexDevice;
import com.zalbefen.bledevice.GncConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Pelridex_BT_ServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Each broadcast the receivers got, in arrival order, as the text that listen records.
     */
    private final List<String> received = new ArrayList<String>();
    /**
     * Indexed [day][hour] for seven days of 24 hours; connect fills them so every entry can be
     * told apart in a report, e.g. steps[2][13] = 1000*2+13 = 2013 and distance[2][13] = 100*2+13
     * = 213.
     */
    private final int[][] steps = new int[7][24], distance = new int[7][24];
    private Devices devices;
    private PelridexDevice bracelet;
    private Pelridex_BT_Service service;

    @Before
    public void connect() {
        devices = Devices.install();
        for (int d = 0; d < 7; d++) {
            for (int h = 0; h < 24; h++) {
                steps[d][h] = 1000 * d + h;
                distance[d][h] = 100 * d + h;
            }
        }
        Calendar clock = Calendar.getInstance();
        clock.set(2024, Calendar.MARCH, 5, 14, 20);
        bracelet = devices.add(new PelridexDevice("00:11:22:33:44:01", "1234").current(1234, 8765, 4321)
                .history(steps, distance).clock(clock).battery(80));
        service = devices.pelridexService();
        assertTrue(service.initialize());
        // The receiver is registered before connecting so the discovery broadcast sent during the
        // looper run is caught; its entry is then removed so each test starts with received empty.
        listen(Pelridex_BT_Service.GATT_SERVICES_DISCOVERED);
        service.connectBracelet(bracelet.getAddress());
        // Runs the main looper's queued work so the connection and service discovery finish before
        // the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(Pelridex_BT_Service.GATT_SERVICES_DISCOVERED, received.remove(0));
        // A connected bracelet is also shown in the shared GncConstants flag.
        assertTrue(GncConstants.isPelridexConnected);
    }

    /**
     * Records a broadcast as its string extra stored under the action's own name, or as the action
     * itself when that extra is absent, as with GATT_SERVICES_DISCOVERED.
     */
    private void listen(String action) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String value = intent.getStringExtra(action);
                received.add(value == null ? action : value);
            }
        }, new IntentFilter(action));
    }

    @Test
    public void currentValue() {
        listen(Pelridex_BT_Service.dq_DATA);
        service.readCurrentValue();
        ShadowLooper.idleMainLooper();
        // The expected text holds the date and hour of the clock set in connect, then 1234 as
        // given, and the other two current values shortened to 876 and 43.
        assertEquals("[2024-03-05 14,1234,876,43]", received.toString());
    }

    @Test
    public void cutCurrentValueIsDropped() {
        // With the first current read cut, no dq_DATA broadcast arrives and the service does not
        // retry on its own; only the next call gets through.
        bracelet.cutCurrentReads(1);
        listen(Pelridex_BT_Service.dq_DATA);
        service.readCurrentValue();
        ShadowLooper.idleMainLooper();
        assertEquals(0, received.size());
        service.readCurrentValue();
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
    }

    @Test
    public void historyOfSevenDaysByHour() {
        listen(Pelridex_BT_Service.ls_DATA);
        service.readHistoryValue();
        ShadowLooper.idleMainLooper();
        // 168 entries are 7 days of 24 hours, from today backward and by hour within a day: index
        // 2*24+13 = 61 is two days back, 2024-3-3 hour 13, steps 2013, distance 213; index 167 is
        // six days back across the leap day, 2024-2-28 hour 23, giving 6023 and 623.
        assertEquals(168, received.size());
        assertEquals("2024-3-5 0,0,0,0", received.get(0));
        assertEquals("2024-3-3 13,2013,213,0", received.get(2 * 24 + 13));
        assertEquals("2024-2-28 23,6023,623,0", received.get(167));
    }

    @Test
    public void historyPageWithBadChecksumIsReadAgain() {
        // The garbled history page must be fetched again, so all 168 entries still arrive and the
        // last one is correct.
        bracelet.garbleHistoryRead(55);
        listen(Pelridex_BT_Service.ls_DATA);
        service.readHistoryValue();
        ShadowLooper.idleMainLooper();
        assertEquals(168, received.size());
        assertEquals("2024-2-28 23,6023,623,0", received.get(167));
    }

    @Test
    public void setTimeThenReadIt() {
        listen(Pelridex_BT_Service.time_DATA);
        service.writeDate("2025", "11", "30", "08", "45", "10");
        service.readDate();
        ShadowLooper.idleMainLooper();
        // The clock runs between the write and the read, so only the first digit of the seconds is
        // checked; the hour written as "08" comes back as 8.
        assertTrue(received.get(0), received.get(0).startsWith("2025-11-30 8:45:1"));
    }

    @Test
    public void batteryLevel() {
        listen(Pelridex_BT_Service.dl_DATA);
        service.readBatteryValue();
        ShadowLooper.idleMainLooper();
        assertEquals("[80]", received.toString());
    }

    @Test
    public void signalStrength() {
        // The signal strength is returned at once, with no broadcast and no looper run.
        assertEquals(-50, service.readRssiValue());
    }

    @Test
    public void anotherBraceletIsConnectedInsteadOfTheFirst() {
        PelridexDevice other = devices.add(new PelridexDevice("00:11:22:33:44:02", "5678"));
        // Connecting a second address drops the first bracelet's connection.
        service.connectBracelet(other.getAddress());
        ShadowLooper.idleMainLooper();
        assertTrue(other.isConnected());
        assertFalse(bracelet.isConnected());
    }

    @Test
    public void aNumberNoBraceletShowsPairsNoneAfterAPairing() {
        service.SearchBracelet();
        // The search gets five seconds of looper time; pairing then matches the code given against
        // a found bracelet, "1234" being the first device's, and returns its address, or null when
        // none matches.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(bracelet.getAddress(), service.pairBracelet("1234"));
        assertNull(service.pairBracelet("9999"));
    }
}
