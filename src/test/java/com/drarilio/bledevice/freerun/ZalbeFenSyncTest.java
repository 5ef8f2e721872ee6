/*
 * Robolectric tests of GncMainBleService's ZalbeFen PT-2600 sync against a fake FreerunDevice.
 * bind() stores the profile and the device's address in preferences, collects each broadcast of
 * the listed actions into received, and initialises the service. connect() sets the device clock,
 * starts a sync and drains the main looper so the broadcasts arrive, and actions() turns what
 * arrived into a string of action suffixes and empties the list. The tests cover a clock within
 * range, which leads to personal data being sent, a clock out of range, which requires a reset,
 * curve records returned per time slot, and a bad checksum that is reported without stopping the
 * sync.
 */
package com.drarilio.bledevice.freerun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.devices.Devices;
import com.bribenia.zalbefen_fitness.devices.FreerunDevice;
import com.zalbefen.bledevice.GncConstants;
import com.zalbefen.bledevice.GncMainBleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The ZalbeFen flavour's sync through GncMainBleService; .ci/run runs it in that flavour too. */
@RunWith(RobolectricTestRunner.class)
public class ZalbeFenSyncTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the receiver, which appends to it, and by actions(), which empties it; tests also
     * index into it directly to read responses in arrival order.
     */
    private final List<Intent> received = new ArrayList<Intent>();
    private final Calendar yesterdayNoon = Calendar.getInstance();
    private FreerunDevice device;
    private GncMainBleService service;

    @Before
    public void bind() {
        // Seconds and milliseconds are zeroed so this time equals, to the millisecond, the date of
        // yesterday noon's response in curveGraphRecordsOfTheLastSevenDays.
        yesterdayNoon.add(Calendar.DAY_OF_MONTH, -1);
        yesterdayNoon.set(Calendar.HOUR_OF_DAY, 12);
        yesterdayNoon.set(Calendar.MINUTE, 0);
        yesterdayNoon.set(Calendar.SECOND, 0);
        yesterdayNoon.set(Calendar.MILLISECOND, 0);
        Devices devices = Devices.install();
        device = devices.add(new FreerunDevice("ZalbeFen PT-2600", "00:11:22:33:44:08"));
        AccessPreferences.commit(app, "bracelet.uuid", device.getAddress());
        AccessPreferences.commit(app, "gender", "Female");
        AccessPreferences.commit(app, "height", 170f);
        AccessPreferences.commit(app, "weight", 65.5f);
        AccessPreferences.commit(app, "stride_length", 70f);
        AccessPreferences.commit(app, "steps", 9000);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {GncConstants.ACTION_FREERUN_DEVICE_TIME_AVAILABLE, GncConstants.ACTION_ZALBEFEN_SET_PERSONAL_INFO_FINISHED,
                GncConstants.ACTION_ZALBEFEN_DATA_RESET_REQUIRED, GncConstants.ACTION_ZALBEFEN_DATA_RESET_FINISHED,
                GncConstants.ACTION_ZALBEFEN_SET_DEVICE_TIME_FINISHED, GncConstants.ACTION_FREERUN_SPORTS_DATA_CURVE_GRAPH_AVAILABLE,
                GncConstants.ACTION_ZALBEFEN_SYNC_FINISHED, GncConstants.ACTION_FREERUN_ERROR_RECEIVED}) {
            filter.addAction(action);
        }
        // Registered on the application context, so each matching broadcast delivered while the
        // main looper is idled lands in received.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        service = devices.mainService();
        service.initialize();
    }

    /** Connects for a sync: the device time is checked first. */
    private String connect(int clockMinutes) {
        Calendar clock = Calendar.getInstance();
        clock.add(Calendar.MINUTE, clockMinutes);
        device.clock(clock);
        service.zalbeFenSync2600();
        ShadowLooper.idleMainLooper();
        return actions();
    }

    private String actions() {
        StringBuilder actions = new StringBuilder();
        // Dropping the first 34 characters of each action leaves suffixes such as
        // SET_PERSONAL_INFO_FINISHED, which are joined with spaces.
        for (Intent intent : received) actions.append(intent.getAction().substring(34)).append(' ');
        received.clear();
        return actions.toString().trim();
    }

    @Test
    public void timeWithinTenMinutesSendsPersonalData() {
        // Nine minutes behind: two time answers arrive, then personal info is sent, and the device
        // holds exactly these eight bytes.
        assertEquals("GET_DEVICE_TIME_OK GET_DEVICE_TIME_OK SET_PERSONAL_INFO_FINISHED", connect(-9));
        assertArrayEquals(new byte[] {1, (byte) 170, 65, 70, 0x28, 0x23, 0, 0}, device.personal());
    }

    @Test
    public void timeOffByTenMinutesResetsTheDevice() {
        device.record(yesterdayNoon, ActivityRecord.ActivityMode.DailyMode, 120, 6, 84);
        // Eleven minutes ahead: a reset is asked for instead, and no personal data reaches the
        // device.
        assertEquals("GET_DEVICE_TIME_OK GET_DEVICE_TIME_OK DATA_RESET_REQUIRED", connect(11));
        assertNull(device.personal());
        service.clearZalbeFenData();
        ShadowLooper.idleMainLooper();
        service.resetZalbeFenTime();
        ShadowLooper.idleMainLooper();
        assertEquals("DATA_RESET_FINISHED SET_DEVICE_TIME_FINISHED", actions());
        // Clearing the data and then setting the time leaves the device clock within 2 s of the
        // phone's.
        assertTrue(Math.abs(device.now().getTimeInMillis() - System.currentTimeMillis()) < 2000);
        service.zalbeFenSync2600();
        ShadowLooper.idleMainLooper();
        // received.get(0) is the first curve response after actions() emptied the list; every
        // record reads 0 steps, so the record stored before the reset is gone.
        List<ActivityRecord> records = ((SportsDataCurveGraphResponse) received.get(0).getParcelableExtra(GncConstants.EXTRA_DATA)).getRecords();
        for (ActivityRecord record : records) assertEquals(0, record.getSteps());
    }

    @Test
    public void curveGraphRecordsOfTheLastSevenDays() {
        Calendar time = (Calendar) yesterdayNoon.clone();
        time.add(Calendar.MINUTE, 10);
        device.record(time, ActivityRecord.ActivityMode.DailyMode, 120, 6, 84);
        time.add(Calendar.MINUTE, 10);
        device.record(time, ActivityRecord.ActivityMode.SleepMode, 0, 1, 0);
        connect(0);
        service.zalbeFenSync2600();
        ShadowLooper.idleMainLooper();
        // Expected number of curve responses: 24 plus one per whole six hours of today's current
        // hour plus 1; e.g. at 14:00 it is 24 + 2 + 1 = 27, and the finish broadcast follows at
        // index 27.
        int slots = 24 + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6 + 1;
        assertEquals(slots + 1, received.size());
        assertEquals(GncConstants.ACTION_ZALBEFEN_SYNC_FINISHED, received.get(slots).getAction());
        SportsDataCurveGraphResponse noon = null;
        for (Intent intent : received.subList(0, slots)) {
            SportsDataCurveGraphResponse response = intent.getParcelableExtra(GncConstants.EXTRA_DATA);
            // Keeps the response whose date is exactly yesterday noon.
            if (response.getDate() == yesterdayNoon.getTimeInMillis()) noon = response;
        }
        // That response holds 36 records: the noon entry is empty, and the records stored at 12:10
        // and 12:20 follow it in order.
        assertEquals(36, noon.getRecords().size());
        assertEquals("[ActivityRecord: DailyMode [0, 0, 0], ActivityRecord: DailyMode [120, 6, 84], ActivityRecord: SleepMode [0, 1, 0]]",
                noon.getRecords().subList(0, 3).toString());
    }

    @Test
    public void curveAnswerWithBadChecksumIsAnErrorAndTheSyncGoesOn() {
        connect(0);
        device.garbleAnswer(0x24);
        service.zalbeFenSync2600();
        ShadowLooper.idleMainLooper();
        int slots = 24 + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6 + 1;
        // The error arrives first, yet the list still ends with the finish at index slots, so the
        // sync carries on past the bad answer.
        assertEquals(GncConstants.ACTION_FREERUN_ERROR_RECEIVED, received.get(0).getAction());
        assertEquals(slots + 1, received.size());
        assertEquals(GncConstants.ACTION_ZALBEFEN_SYNC_FINISHED, received.get(slots).getAction());
    }
}
