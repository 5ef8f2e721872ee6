/*
 * Starts TestTimerService with the heart-rate, realtime and offline-pedometer test switches of
 * Settings turned on, and checks that within about 300 ms of real time each of the three feeds
 * broadcasts data that parses and falls in the expected ranges.
 */
package com.zalbefen.bledevice;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bribenia.gnc_fitness.ui.PrilabexResponse;
import com.bribenia.zalbefen_fitness.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TestTimerServiceTest {

    @Test
    public void switchedOnFeedsReachTheirReceivers() throws Exception {
        // Keyed by action, so only the last intent of each action is kept.
        final Map<String, Intent> received = new HashMap<String, Intent>();
        IntentFilter filter = new IntentFilter(GncConstants.ACTION_HEART_RATE_DATA_AVAILABLE);
        filter.addAction("com.pelridex.bt.dq_DATA");
        filter.addAction(GncConstants.ACTION_PEDO_OFFLINE_DATA_RECEIVED);
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.put(intent.getAction(), intent);
            }
        }, filter);
        // The switches are static; the finally turns them off again even when starting the service
        // throws, so later tests don't run with them on.
        Settings.testHRM = Settings.testVIDDON_REALTIME = Settings.testPRILABEX = true;
        try {
            Robolectric.buildService(TestTimerService.class).create().startCommand(0, 1);
            Thread.sleep(300);
        } finally {
            Settings.testHRM = Settings.testVIDDON_REALTIME = Settings.testPRILABEX = false;
        }
        // Broadcasts are delivered on the main looper, so they reach the receiver only after this
        // idle.
        ShadowLooper.idleMainLooper();
        int rate = Integer.parseInt(received.get(GncConstants.ACTION_HEART_RATE_DATA_AVAILABLE).getStringExtra(GncConstants.EXTRA_DATA));
        assertTrue(rate >= 0 && rate < 100);
        // The extra must be the letter a followed by three comma-separated integers.
        assertTrue(received.get("com.pelridex.bt.dq_DATA").getStringExtra("com.pelridex.bt.dq_DATA").matches("a,\\d+,\\d+,\\d+"));
        PrilabexResponse day = new PrilabexResponse(received.get(GncConstants.ACTION_PEDO_OFFLINE_DATA_RECEIVED));
        assertTrue(day.paceCount >= 0 && day.paceCount < 200);
        // The day must begin less than eight days before now: 8 * 24 * 3600 * 1000 = 691,200,000
        // ms.
        assertTrue(System.currentTimeMillis() - day.beginDate.getTimeInMillis() < 8 * 24 * 3600 * 1000L);
    }
}
