/*
 * Android Service that, once started, broadcasts fake sensor readings every 500 ms so receivers
 * can be exercised. Each tick checks three static Settings flags and sends heart-rate, running
 * step/distance/calorie, or PrilabexResponse intents for the ones enabled. Binding returns
 * LocalBinder, which hands same-process clients the service instance.
 */
package com.zalbefen.bledevice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bribenia.gnc_fitness.ui.PrilabexResponse;
import com.bribenia.zalbefen_fitness.Settings;

import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TestTimerService extends Service {
    private final IBinder localBinder = new LocalBinder();
    private Random random = new Random();
    /**
     * Running totals: each tick adds to them, so broadcast values only grow.
     */
    private int steps = 0;
    private int distance = 0;
    private int calories;

    public TestTimerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Timer runs the task on its own background thread, at once and then every 500 ms. Flags
        // are read on each tick, so changing them takes effect at the next one.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if(Settings.testHRM) {
                    sendHeartData();
                }
                if(Settings.testVIDDON_REALTIME) {
                    sendViddonData();
                }
                if(Settings.testPRILABEX) {
                    sendPrilabex();
                }
            }
        };

        timer.schedule(timerTask, 0, 500);
        // With START_NOT_STICKY, the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    private void sendPrilabex() {
        Calendar time = Calendar.getInstance();
        // Moves the time back by a random 0 to 167 hours, within the past week.
        time.add(Calendar.HOUR_OF_DAY, -random.nextInt(168));
        time.get(Calendar.DAY_OF_MONTH);
        PrilabexResponse response = new PrilabexResponse();
        Intent i = response.getIntent(random.nextInt(200), time);
        sendBroadcast(i );

    }

    /**
     * Payload is "a,steps,distance,calories". Per tick, steps rise by 0-4 and distance and
     * calories by 0-99. The action string doubles as the extra key.
     */
    private void sendViddonData() {
        Intent i = new Intent("com.pelridex.bt.dq_DATA");
        steps += random.nextInt(5);
        distance += random.nextInt(100);
        calories += random.nextInt(100);

        String payload = "a,"+steps+","+distance+","+calories;
        i.putExtra("com.pelridex.bt.dq_DATA", payload);
        sendBroadcast(i);
    }

    private void sendHeartData() {
        Intent i = new Intent("com.drarilio.bluetooth.le.heart_rate_sensor.HEART_RATE_MEASUREMENT_AVIABLE");
        // Heart rate is a random value in 0..99, sent under the same extra key GncPelridexHelper
        // uses.
        i.putExtra("com.drarilio.bluetooth.le.EXTRA_DATA", String.valueOf(random.nextInt(100)));
        sendBroadcast(i);
    }

    /**
     * Returns the running instance to clients that bind from the same process.
     */
    public class LocalBinder extends Binder {
        public TestTimerService getService() {
            return TestTimerService.this;
        }
    }

}
