/*
 * The screen that records one sleep session. Turning the toggle on starts the inherited timer,
 * which creates a Sleep session, and shows the bed time. Turning it off stops the timer, ending
 * the session, shows the wake time and saves the step measurement. The broadcast receiver reads
 * step counts from device data broadcasts, keeping the first count as the baseline along with
 * first and last reading times. Tabs are locked from view creation until onStop.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.HomeActivity;
import com.zalbefen.bledevice.GncUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SleepMeasureFragment extends StepsMeasurementFragmentBase {

    private DateFormat timeFormat;
    private ToggleButton startToggleButton;
    private TextView wentToBedTextView;

    private TextView wakeUpTextView;

    public SleepMeasureFragment() {
        // The time format comes from the default locale and is used for both the bed and wake
        // labels.
        timeFormat = SimpleDateFormat.getTimeInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so no layout parameters from a container are applied to the
        // root view.
        final View convertView = inflater.inflate(R.layout.home_sleep_layout, null);
        initView(convertView);
        ((HomeActivity) getActivity()).set_tabs_lock(true);
        return convertView;
    }

    private void initView(View convertView) {
        // The indicator is a Button stored in the inherited TextView field so the base timer can
        // write elapsed time into it.
        timeTextView = (Button) convertView.findViewById(R.id.sleepTimeIndicator);
        startToggleButton = (ToggleButton) convertView.findViewById(R.id.sleepControl);
        wentToBedTextView = (TextView) convertView.findViewById(R.id.sleep_went_to_bed);
        wakeUpTextView = (TextView) convertView.findViewById(R.id.sleep_wake_up);
        startToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    startTimer();
                    wentToBedTextView.setText(timeFormat.format(Calendar.getInstance().getTime()));
                    // Clears the wake time from the previous session while a new one is running.
                    wakeUpTextView.setText(getString(R.string.time_placeholder));
                    timeTextView.setBackground(getActivity().getResources().getDrawable(R.drawable.heart_rate_under_state_indicator_darked_gray));
                } else {
                    // Stopping first sets the session end time and saves calories, which are
                    // always zero here, before the steps are saved.
                    stopTimer();
                    wakeUpTextView.setText(timeFormat.format(Calendar.getInstance().getTime()));
                    timeTextView.setBackground(getActivity().getResources().getDrawable(R.drawable.heart_rate_under_state_indicator));
                    saveSteps(getCurrentStepsMeasurement());
                }
            }
        });
    }


    @Override
    protected Session.Type getSessionType() {
        return Session.Type.Sleep;
    }

    @Override
    protected double getCalories() {
        return 0.0d;
    }

    @Override
    protected BroadcastReceiver createBroadcastReceiver() {
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                final HomeActivity activity = ((HomeActivity)getActivity());
                final String action = intent.getAction();

                Log.i("GNC", "Action = " + action);
                // The action is compared case-insensitively, and the same string is used as the
                // key of the extra that holds the payload.
                if (action.equalsIgnoreCase("com.pelridex.bt.dq_DATA")) {
                    final String measurement = intent.getStringExtra("com.pelridex.bt.dq_DATA");
                    Log.i("GNC", "Current value is: " + measurement);
                    Calendar cal = Calendar.getInstance();
                    // step count is the second comma-separated field
                    String dataString = measurement.replace(',', '!');
                    String[] data = dataString.split("!");
                    currentSteps = Integer.parseInt(data[1]);
                    // A baseline of zero means none has been taken yet, so if the first reading is
                    // zero the next reading becomes the baseline.
                    if (startSteps == 0){
                        startSteps = currentSteps;
                        beginDate = cal.getTimeInMillis();
                    }
                    // Updated on every reading, so it holds the time of the most recent one.
                    endDate = cal.getTimeInMillis();
                }
            }
        };
    }

    @Override
    public void onStop() {
        // super.onStop stops a running timer and ends the session before the tabs are unlocked.
        super.onStop();
        ((HomeActivity) getActivity()).set_tabs_lock(false);
    }

    @Override
    protected Integer getDeviceId() {
        // The stored bracelet identifier is split at each colon and the parts are passed to
        // GncUtils.getDeviceId.
        return GncUtils.getDeviceId(AccessPreferences.get(getActivity(),
                "bracelet.uuid", "").split(":"));
    }
}
