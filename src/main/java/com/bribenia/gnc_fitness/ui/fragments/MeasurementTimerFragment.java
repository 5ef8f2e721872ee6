/*
 * A base fragment that counts elapsed seconds while a measurement session runs, and keeps a
 * running sum and count of measurements for averaging. startTimer registers a receiver for
 * TIMER_ACTION and then schedules a Timer task that broadcasts that action once per PERIOD_MILLIS
 * from the timer's background thread. The receiver turns time_in_sec into hours, minutes and
 * seconds, passes them to the subclass through updateOnTime and to timeTextView, then advances the
 * counter. stopTimer ends the session, unregisters the receiver and cancels the timer, and onStop
 * calls it only while a timer exists.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.bribenia.gnc_fitness.database.DatabaseManager;
import com.bribenia.zalbefen_fitness.Utils;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MeasurementTimerFragment extends SessionRecordingFragment {

    /**
     * Stores sum of the values passed to {@link #recordMeasurement(double)}
     */
    protected double measurementSum = 0;
    /**
     * Stores count of {@link #recordMeasurement(double)} calls
     */
    protected double measurementCount = 0;


    private Timer localTimer;
    public TextView timeTextView;
    public static final String TIMER_ACTION = "com.bribenia.gnc_fitness.home.StepsMeasureFragment.TIMER_ACTION";
    public static final int PERIOD_MILLIS = 1000;
    protected DatabaseManager databaseManager;

    /**
     * Counts ticks received; starting and stopping the timer leave it unchanged, so only
     * resetTimer sets it back to zero.
     */
    int time_in_sec = 0;
    protected long measurement_time = 0;

    public void startTimer() {
        // The receiver is registered before scheduling because the first tick fires with no delay
        // and would otherwise go unheard.
        register();

        localTimer = new Timer();
        runTimer();
    }

    protected double getAverageMeasurement() {
        // Both fields are doubles, so with no recorded measurements this returns NaN (0.0 / 0.0)
        // rather than throwing.
        return measurementSum / measurementCount;
    }

    // collects measurement count and sum
    protected void recordMeasurement(double currentMeasurement) {
        measurementSum += currentMeasurement;
        measurementCount++;
    }

    private void runTimer() {
        // stopTimer ends the session but leaves the field set, so a later start reuses that
        // session instead of creating a new one.
        if (session == null) {
            session = createSession();
        }
        // broadcasts a tick every second; the receiver updates the displayed time
        TimerTask tickTask = new TimerTask() {
            @Override
            public void run() {

                Intent timeIntent = new Intent(TIMER_ACTION);

                // After the fragment detaches, getActivity is null and the tick is dropped
                // silently.
                if (getActivity() != null) {
                    getActivity().sendBroadcast(timeIntent);
                }
            }
        };

        localTimer.schedule(tickTask, 0, PERIOD_MILLIS);
    }

    public void register() {
        getActivity().registerReceiver(UIUpdaterBroadcastReceiver, makeUIIntentFilter());
    }

    public void stopTimer() {
        try {
            // Ending the session comes first; if unregistering throws IllegalArgumentException
            // because the receiver was never registered, execution still reaches the timer cancel
            // below.
            endSession();
            unregister();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // Cancelling and clearing the timer makes the null check in onStop false, so a later
        // onStop does not unregister twice.
        if (localTimer != null) {
            localTimer.cancel();
            localTimer = null;
        }
    }

    public void unregister() {
        getActivity().unregisterReceiver(UIUpdaterBroadcastReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.databaseManager = new DatabaseManager(getActivity());
    }

    private IntentFilter makeUIIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TIMER_ACTION);
        return intentFilter;
    }

    private final BroadcastReceiver UIUpdaterBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i("GNC", "Action = " + action);
            if (action.equalsIgnoreCase(TIMER_ACTION)) {
                // For example, 3725 seconds gives seconds 5, minutes 62 % 60 = 2 and hours 1;
                // hours are not wrapped.
                int seconds = time_in_sec % 60;
                int minutes = time_in_sec / 60 % 60;
                int hours = time_in_sec / 3600;
                updateOnTime(seconds, minutes, hours);
                updateTimeAsString(seconds, minutes, hours);

                // Incremented after display, so the first tick shows zero elapsed time.
                time_in_sec++;
            }
        }
    };

    private void updateTimeAsString(int seconds, int minutes, int hours) {
        if (timeTextView != null) {
            timeTextView.setText(Utils.getTimeStringFrom(seconds, minutes, hours));
        }
    }

    protected abstract void updateOnTime(int seconds, int minutes, int hours);

    protected void resetTimer() {
        time_in_sec = 0;
    }

    @Override
    public void onStop() {
        // Skips stopTimer when startTimer was never called, since there would be no receiver to
        // unregister.
        if (localTimer != null) {
            stopTimer();
        }
        super.onStop();
    }
}
