/*
 * Runs a live step-counting session on the bracelet named in preferences. On view creation it
 * starts connecting to that bracelet, and a broadcast receiver turns each device reading into
 * step, distance and calorie totals counted from the first reading after start or reset. Each
 * timer tick from the base class calls updateOnTime, which redraws speed from the change in
 * distance since the previous tick. The start, reset and lock controls all follow the activity's
 * static lock flag. onStop ends the session and saves a Steps record built from the same
 * differences.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.UnitMeasureProvider;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.HomeActivity;
import com.zalbefen.bledevice.GncConstants;
import com.zalbefen.bledevice.GncUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class StepsMeasureFragment extends StepsMeasurementFragmentBase {

    private TextView tvDistanceValue;
    private TextView tvCaloriesValue;
    private TextView tvSpeedValue;
    private TextView tvSpeedDim;
    private TextView speedText;

    /**
     * Latest raw totals from the device, before the session baselines are taken off.
     */
    private double calories;
    private int distance;

    private Button resetButton;
    private Button indicatorButton;
    private ToggleButton start;
    private ImageButton lockButton;

    /**
     * Distance at the previous timer tick; while it is 0 no speed is drawn.
     */
    private int prevSecDistance;
    private HomeActivity activity;

    /**
     * Baselines taken from the first reading of a session; 0 means not yet taken, so the next
     * reading sets them.
     */
    private double startDistance;
    private double startCalories;
    private ProgressDialog readDialog;
    /**
     * Repeats the connection check every 2 s; connectionTries counts the checks made.
     */
    private Timer connectTimer;
    int connectionTries = 0;
    private ImageButton unlockButton;


    public StepsMeasureFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.heart_rate_steps_layout, container, false);

        // The activity must be known before enableDevice, which calls it to connect.
        activity = (HomeActivity) getActivity();

        enableDevice();

        timeTextView = (TextView) mainView.findViewById(R.id.tvTimeValue);
        tvDistanceValue = (TextView) mainView.findViewById(R.id.tvDistanceValue);
        // Placeholder until the first reading arrives.
        Spanned spanned = Html.fromHtml("<b>---</b>");
        tvDistanceValue.setText(spanned);

        tvCaloriesValue = (TextView) mainView.findViewById(R.id.tvCaloriesValue);
        tvSpeedValue = (TextView) mainView.findViewById(R.id.tvSpeedValue);
        tvSpeedDim = (TextView) mainView.findViewById(R.id.tvSpeedDim);
        speedText = (TextView) mainView.findViewById(R.id.speed_text);
        resetButton = (Button) mainView.findViewById(R.id.reset);
        indicatorButton = (Button) mainView.findViewById(R.id.stepsIndicator);
        start = (ToggleButton) mainView.findViewById(R.id.start);
        lockButton = (ImageButton) mainView.findViewById(R.id.lock_block);


        // The initial state copies the static lock flag with the same drawables as setLock, but
        // does not pass it back to the activity.
        if (HomeActivity.m_bLocked) {

            lockButton.setBackground(getActivity().getResources().getDrawable(R.drawable.lock));
            start.setEnabled(false);
            start.setBackground(getActivity().getResources().getDrawable(R.drawable.heart_rate_control_background_disabled));
            resetButton.setEnabled(false);
            resetButton.setBackground(getActivity().getResources().getDrawable(R.drawable.reset_steps_control_button_disabled));

        } else {

            lockButton.setBackground(getActivity().getResources().getDrawable(R.drawable.unlock));
            start.setEnabled(true);
            start.setBackground(getActivity().getResources().getDrawable(R.drawable.heart_rate_control_background));
            resetButton.setEnabled(true);
            resetButton.setBackground(getActivity().getResources().getDrawable(R.drawable.reset_steps_control_button));
        }

        start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!HomeActivity.m_bLocked) {

                    if (isChecked) {
                        // Starting also locks the controls, so start and reset stay disabled until
                        // the lock button is pressed.
                        setLock(true);
                        // Through the override below and the base class, this zeroes the step,
                        // distance and calorie baselines, so the next reading starts the count
                        // again.
                        startTimer();
                        speedText.setVisibility(View.VISIBLE);
                        tvSpeedValue.setVisibility(View.VISIBLE);
                        tvSpeedDim.setVisibility(View.VISIBLE);
                        indicatorButton.setBackground(getActivity().getResources().getDrawable(R.drawable.heart_rate_under_state_indicator_blue));

                        // The prilabex pedometer is only enabled for this one bracelet model. Other
                        // models feed data through enableDevice and the timer tick.
                        if (AccessPreferences.get(getActivity(), "bracelet.name", "").equals("GNC GP-5560"))
                            activity.enablePedometerPrilabex();


                    } else {
                        stopTimer();

                        speedText.setVisibility(View.GONE);
                        tvSpeedValue.setVisibility(View.GONE);
                        tvSpeedDim.setVisibility(View.GONE);

                        indicatorButton.setBackground(getActivity().getResources().getDrawable(R.drawable.heart_rate_under_state_indicator));
                    }

                }
            }
        });

        // Reset zeroes the baselines and the shown values; the next reading then becomes the new
        // starting point.
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!HomeActivity.m_bLocked) {
                    resetTimer();

                    Calendar currentTime = Calendar.getInstance();
                    beginDate = currentTime.getTimeInMillis();

                    startCalories = 0;
                    startDistance = 0;
                    startSteps = 0;
                    currentSteps = 0;

                    indicatorButton.setText(String.valueOf(0));
                    timeTextView.setText("00:00:00");

                    tvDistanceValue.setText(new UnitMeasureProvider(getActivity()).load().equalsIgnoreCase("US") ? "0.00 mi." : "0.00 km.");
                    tvCaloriesValue.setText(String.valueOf(0));

                }
            }
        });

        lockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the lock; the tabs stay locked either way while this screen is shown.
                setLock(!HomeActivity.m_bLocked);
                activity.set_tabs_lock(true);
            }
        });

        // The tabs are locked while this fragment is shown; onStop unlocks them.
        activity.set_tabs_lock(true);
        return mainView;
    }

    /**
     * Passes the new state to the activity, then enables or disables start and reset to match.
     */
    public void setLock(boolean bLock) {

        activity.set_lock(bLock);

        if (bLock) {
            lockButton.setBackground(getActivity().getResources().getDrawable(R.drawable.lock));
            start.setEnabled(false);
            start.setBackground(getActivity().getResources().getDrawable(R.drawable.heart_rate_control_background_disabled));
            resetButton.setEnabled(false);
            resetButton.setBackground(getActivity().getResources().getDrawable(R.drawable.reset_steps_control_button_disabled));
        } else {
            lockButton.setBackground(getActivity().getResources().getDrawable(R.drawable.unlock));
            start.setEnabled(true);
            start.setBackground(getActivity().getResources().getDrawable(R.drawable.heart_rate_control_background));
            resetButton.setEnabled(true);
            resetButton.setBackground(getActivity().getResources().getDrawable(R.drawable.reset_steps_control_button));
        }
    }


    /**
     * Clears the distance and calorie baselines along with the step baseline that the base class
     * clears.
     */
    @Override
    public void startTimer() {
        super.startTimer();

        startCalories = 0;
        startDistance = 0;
    }

    @Override
    protected void updateOnTime(int secs, int min, int hours) {
        // The base call polls some bracelets for a new value, then the speed is redrawn.
        super.updateOnTime(secs, min, hours);
        redrawSpeed();
    }

    /**
     * Speed comes from the distance change between two ticks, e.g. distance 1520 after 1516 gives
     * 4 m, so 0.004 × 3600 = 14.40 km/h. The first tick after a zero baseline only records the
     * distance, and an unchanged distance shows 0.00.
     */
    private void redrawSpeed() {

        if (time_in_sec == 0)
            return;

        if (prevSecDistance != 0) {

            UnitMeasureProvider provider = new UnitMeasureProvider(getActivity());
            String unit = provider.load();

            // metres covered during the last second, scaled to km/h
            double kmh = (((double) (distance - prevSecDistance) / 1000) * 3600);


            if (unit.equalsIgnoreCase("US")) {
                tvSpeedValue.setText(String.format("%.2f", Converter.mphFromKmh(kmh)));
                tvSpeedDim.setText("mph");
            } else {
                tvSpeedValue.setText(String.format("%.2f", kmh));
                tvSpeedDim.setText("km/h");
            }


        }
        // Stored on every tick, including the first, so the next tick has a baseline.
        prevSecDistance = distance;
    }

    /**
     * Picks how to connect by bracelet name; names other than these three start no connection.
     */
    private void enableDevice() {

        // GP-5560: a modal dialog stays up while connectPrilabex is retried every 2 s, starting at
        // once.
        if (AccessPreferences.get(getActivity(), "bracelet.name", "").equals("GNC GP-5560")) {

            readDialog = new ProgressDialog(getActivity());
            readDialog.setCancelable(false);
            readDialog.setTitle(R.string.dialog_trying_to_connect);
            readDialog.setMessage(getString(R.string.dialog_press_discovery));
            readDialog.show();
            activity.cl = HomeActivity.callingClass.DailyActivityMonitor;

            connectTimer = new Timer();

            connectTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // TimerTask runs off the main thread, so the work is posted to the UI thread
                    // where the dialogs can be dismissed and shown.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            if (activity.connectPrilabex()) {

                                readDialog.dismiss();
                                connectTimer.cancel();
                            }

                            connectionTries++;

                            // After 15 attempts at 2 s each (about 30 s) the failure dialog is
                            // shown and the attempts end.
                            if (connectionTries == 15) {

                                readDialog.dismiss();
                                connectTimer.cancel();
                                showNotLoadedDialog();

                            }

                        }
                    });

                }
            }, 0, 2000);


        }
        else if (AccessPreferences.get(getActivity(), "bracelet.name", "").equals("GNC GP-5568")) {

            // GP-5568: the same dialog, but success is read from the shared isPelridexConnected
            // flag.
            readDialog = new ProgressDialog(getActivity());
            readDialog.setCancelable(false);
            readDialog.setTitle("Trying to connect");
            readDialog.setMessage("Press 'Discovery' button on the device");

            readDialog.show();

            connectTimer = new Timer();

            connectTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            if (GncConstants.isPelridexConnected) {

                                readDialog.dismiss();
                                connectTimer.cancel();

                            } else {
                                // Each failed check calls enablePedometerPelridex again. Checks
                                // run at 0, 2, … 18 s, and the check at 20 s, with 10 tries
                                // counted, shows the failure dialog.
                                if (connectionTries == 10) {
                                    readDialog.dismiss();
                                    connectTimer.cancel();
                                    showNotLoadedDialog();

                                } else {
                                    activity.enablePedometerPelridex();
                                    connectionTries++;
                                }

                            }
                        }
                    });

                }
            }, 0, 2000);


        } else if (AccessPreferences.get(getActivity(), "bracelet.name", "").equals("GNC GP-5566")) {
            // GP-5566 gets one read with no dialog or retries.
            activity.readCurrentValueFreerun();

        }
    }

    /**
     * Only called from the two branches that created readDialog, so it is non-null here.
     */
    private void showNotLoadedDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle(R.string.dialog_title_no_device_data);
        myAlertDialog.setMessage(R.string.dialog_message_no_device_data);

        if (readDialog.isShowing())
            readDialog.dismiss();

        myAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ok opens HomeActivity again rather than just closing the dialog.
                startActivity(new Intent(getActivity(), HomeActivity.class));
            }
        });

        myAlertDialog.show();
    }

    /** The connection attempts that onCreateView began end with its view. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (connectTimer != null)
            connectTimer.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unlocks the tabs, ends the session at the time of the last reading, then saves the
        // differences. For example, distance 2300 with startDistance 1800 stores 500 m.
        activity.set_tabs_lock(false);
        endSession(endDate);
        saveSteps(getCurrentStepsMeasurement((int) (distance - startDistance), calories - startCalories));
    }


    /**
     * Adds calories and distance to the base record, which already carries steps, times, session
     * and id.
     */
    public Steps getCurrentStepsMeasurement(int distance, double calories) {
        Steps steps = getCurrentStepsMeasurement();
        steps.setCalories(calories);
        steps.setDistanceInMeter(distance);
        return steps;
    }

    @Override
    protected Session.Type getSessionType() {
        return Session.Type.Steps;
    }

    @Override
    protected double getCalories() {
        // Calories since the session baseline, e.g. 180 − 150 = 30.
        return (calories - startCalories);
    }


    @Override
    protected BroadcastReceiver createBroadcastReceiver() {
        // The receiver reloads the unit on each broadcast, so a unit change shows on the next
        // reading.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                final String action = intent.getAction();

                String sDistanceSuffix;
                // The length of a kilometre in the shown unit.
                double unitsPerKm = 1;

                UnitMeasureProvider provider = new UnitMeasureProvider(getActivity());
                String unit = provider.load();

                if (unit.equalsIgnoreCase("US")) {
                    sDistanceSuffix = "mi.";
                    unitsPerKm = Converter.milesFromKm(1);
                } else
                    sDistanceSuffix = "km.";


                if (action.equalsIgnoreCase("com.pelridex.bt.dq_DATA")) {

                    String data = intent.getStringExtra("com.pelridex.bt.dq_DATA");

                    Log.i("GNC", "Current value is: " + data);
                    Calendar currentTime = Calendar.getInstance();
                    // Commas become '!', so both characters split fields. Field 0 is ignored, and
                    // fields 1 to 3 are steps, distance and calories. A shorter or non-numeric
                    // payload throws here.
                    data = data.replace(',', '!');
                    String[] sSplittedData = data.split("!");

                    currentSteps = Integer.parseInt(sSplittedData[1]);
                    distance = Integer.parseInt(sSplittedData[2]);
                    calories = Integer.parseInt(sSplittedData[3]);

                    // Baselines are taken from the first reading after start or reset. A reading
                    // that is truly 0 leaves a baseline unset, so a later reading takes its place.
                    if (startSteps == 0) {
                        startSteps = currentSteps;
                        beginDate = currentTime.getTimeInMillis();
                    }

                    if (startDistance == 0)
                        startDistance = distance;

                    if (startCalories == 0)
                        startCalories = calories;

                    endDate = currentTime.getTimeInMillis();

                    // Calories are shown as a whole number here, cut down by intValue.
                    tvCaloriesValue.setText(String.valueOf(new Double(calories - startCalories).intValue()));
                    // Metres to kilometres, and to miles for US units.
                    Spanned spanned = Html.fromHtml("<b>" + String.format("%.2f", (distance - startDistance) / 1000 * unitsPerKm) + "</b> " + sDistanceSuffix);
                    tvDistanceValue.setText(spanned);

                    indicatorButton.setText(String.format("%s", currentSteps - startSteps));

                } else if ("pedo_count_updated".equals(action)) {

                    Calendar currentTime = Calendar.getInstance();


                    // Steps come from the extra, 0 if missing. Distance is stride_length × steps /
                    // 100, e.g. 75.0 and 200 steps give 150. calories = distance / 10 is integer
                    // division, so 150 gives 15.
                    currentSteps = intent.getIntExtra("pedo_count_updated_data", 0);
                    distance = (int) ((AccessPreferences.get(getActivity(), "stride_length", 0.0F)) * currentSteps / 100);
                    calories = distance / 10;

                    if (startSteps == 0) {
                        startSteps = currentSteps;
                        beginDate = currentTime.getTimeInMillis();

                        // Only this action creates a session, and it does so on the first reading.
                        session = createSession(currentTime.getTimeInMillis());

                    }

                    if (startDistance == 0)
                        startDistance = distance;

                    if (startCalories == 0)
                        startCalories = calories;

                    // Here calories are shown with two decimals, unlike the other action.
                    tvCaloriesValue.setText(String.format("%.2f", calories - startCalories));

                    // startDistance is a double, so the difference keeps its fraction after /
                    // 1000, e.g. 1500 m shows 1.50 km.
                    Spanned spanned = Html.fromHtml("<b>" + String.format("%.2f", (distance - startDistance) / 1000 * unitsPerKm) + "</b> " + sDistanceSuffix);
                    tvDistanceValue.setText(spanned);

                    indicatorButton.setText(String.format("%s", currentSteps - startSteps));


                    endDate = currentTime.getTimeInMillis();

                }

            }
        };
    }

    @Override
    protected Integer getDeviceId() {
        // The stored bracelet uuid is split on ':' and the parts are passed to
        // GncUtils.getDeviceId.
        return GncUtils.getDeviceId(
                AccessPreferences.get(getActivity(), "bracelet.uuid", "")
                        .split(":"));
    }
}
