/*
 * Runs a live heart-rate workout: it binds the BLE service, scans until the device whose address
 * is stored under "device.heart_rate.uuid" reports, then turns each measurement broadcast into
 * value, average, max, calories, training zone and a chart point. One Timer, shared by onStart,
 * the service connection and the receiver, drives the rescans and a give-up dialog and is dropped
 * once the device or a reading appears. Readings count only while the toggle has started the
 * session and are buffered as HRM rows in memory until save writes them. onStart and onStop pair
 * binding, receiver registration and scanning.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bribenia.gnc_fitness.database.DAO.HrmDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.MyChartFactory;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.BirthdayProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.GenderProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.WeightProvider;
import com.bribenia.gnc_fitness.ui.dialogs.AlertDialogFragment;
import com.bribenia.gnc_fitness.ui.dialogs.ProgressDialogFragment;
import com.bribenia.gnc_fitness.ui.dialogs.WorkoutCancellationDialogFragment;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.HomeActivity;
import com.zalbefen.bledevice.GncMainBleService;
import com.zalbefen.bledevice.GncUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class HeartRateMeasureFragment extends MeasurementTimerFragment {
    /**
     * Set and cleared by the toggle listener; while false, measurement broadcasts still dismiss
     * the progress dialog and stop the timer, but nothing is shown, buffered or plotted.
     */
    public boolean isSessionStart = false;
    private Button heartRateIndicator;
    private TextView tvHeartRateValue, heartRateAverage, heartRateMax, caloriesBurned;
    private ToggleButton start;
    private GraphicalView lineChartView;
    private XYSeries series;
    private XYMultipleSeriesDataset xyMultipleSeriesDataset;
    /**
     * Every accepted reading in arrival order; feeds the average and maximum shown on screen.
     */
    private ArrayList<Integer> heartRates;
    /**
     * Non-null only while still waiting for the device; the service connection reads it to decide
     * whether a rescan task is still needed.
     */
    private Timer connectTimer;
    /**
     * Counts the ticks of the give-up task scheduled in onStart.
     */
    private int connectTries;
    /**
     * Readings waiting to be written by save; kept across onStop and onStart so an unsaved workout
     * survives leaving the screen.
     */
    private ArrayList<HRM> hrms;
    private TextView heartRateWorkoutTypeName, heartRateWorkoutTypePercent;
    private final ServiceConnection bleServiceConnectionViddon = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            gncBleService = ((GncMainBleService.LocalBinder) service).getService();
            // Each failure is reported with a toast and schedules no rescans, leaving the give-up
            // tick of onStart to end the wait.
            if (gncBleService == null) {
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.err_unable_connect_ble, Toast.LENGTH_LONG).show();
            } else if (!gncBleService.initialize()) {
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.err_unable_initialize_ble, Toast.LENGTH_LONG).show();
            } else if (connectTimer != null) {
                // Rescans every 2 s on the UI thread until the receiver sees the configured device
                // or a measurement and cancels connectTimer; once it has, connectTimer is null and
                // no scan is needed.
                connectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gncBleService.startScanBleDevice();
                            }
                        });
                    }
                }, 0, 2000);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service is closed before the reference is dropped, so onStop's null check then
            // skips stopping the scan.
            gncBleService.close();
            gncBleService = null;
        }
    };
    GncMainBleService gncBleService;
    private double calories = 0;
    /**
     * Handles two broadcasts: a measurement, which ends the connection wait and, during a session,
     * updates every statistic; and a scan report, which connects when the found device's address
     * matches the stored one. Any other action, such as TIMER_ACTION from the filter, is only
     * logged.
     */
    private final BroadcastReceiver bleViddonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i("GNC", "Action = " + action);
            if (action
                    .equalsIgnoreCase("com.drarilio.bluetooth.le.heart_rate_sensor.HEART_RATE_MEASUREMENT_AVIABLE")) {
                // A reading proves the device is connected, so the connecting dialog closes and
                // the timer carrying both the give-up check and the rescans is cancelled; nulling
                // it also keeps a later service connection from scheduling scans.
                final ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
                if (progressDialogFragment != null)
                    progressDialogFragment.dismiss();
                if (connectTimer != null)
                    connectTimer.cancel();
                connectTimer = null;
                if (isSessionStart) {
                    final String strData = intent
                            .getStringExtra("com.drarilio.bluetooth.le.EXTRA_DATA");
                    // The extra is parsed as a whole number, while its text is shown unchanged.
                    final Integer data = Integer.valueOf(strData);

                    tvHeartRateValue.setText(strData);

                    heartRates.add(data);
                    recordMeasurement(data);

                    // Average and max are recomputed over the whole list on each reading, so their
                    // cost grows with workout length.
                    int average = calculateAverage(heartRates);
                    int max = calculateMax(heartRates);
                    // getCalories uses the base class's elapsed time and average measurement, not
                    // the heartRates average computed just above.
                    calories = getCalories();
                    setBoldValue(heartRateAverage, String.valueOf(average), "bpm");
                    setBoldValue(heartRateMax, String.valueOf(max), "bpm");
                    // Calories are shown with two decimals, e.g. 78.8421 shows as 78.84.
                    setBoldValue(caloriesBurned, String.format("%.2f", (float) calories), null);

                    final Date now = new Date();
                    final long date = now.getTime();
                    HeartRateType currentHeartRateType = HeartRateType.Under;
                    // percentage of the user's critical heart rate
                    int percentOfCritical = (int) (((double) data / AccessPreferences.get(getActivity(), "critical_heart_rate", 1) * 100));
                    // Zones use inclusive upper bounds: with a critical heart rate of 180 and a
                    // reading of 130, 130 / 180 * 100 = 72.2 truncates to 72, landing in
                    // Weightloss. With no stored preference the divisor is 1, so a reading of 130
                    // gives 13000 and lands in Athletic.
                    if (percentOfCritical > 50 && percentOfCritical <= 60) {
                        currentHeartRateType = HeartRateType.Warmup;
                        heartRateWorkoutTypeName.setText(R.string.wt_warmup);
                        heartRateWorkoutTypePercent.setText("50-60%");
                        heartRateIndicator.setBackground(getResources().getDrawable(R.drawable.heart_rate_under_state_indicator_blue));
                    } else if (percentOfCritical > 60 && percentOfCritical <= 75) {
                        currentHeartRateType = HeartRateType.Weightloss;
                        heartRateWorkoutTypeName.setText(R.string.wt_weightloss);
                        heartRateWorkoutTypePercent.setText("60-75%");
                        heartRateIndicator.setBackground(getResources().getDrawable(R.drawable.heart_rate_under_state_indicator_yellow));
                    } else if (percentOfCritical > 75 && percentOfCritical <= 85) {
                        currentHeartRateType = HeartRateType.Aerobic;
                        heartRateWorkoutTypeName.setText(R.string.wt_aerobic);
                        heartRateWorkoutTypePercent.setText("75-85%");
                        heartRateIndicator.setBackground(getResources().getDrawable(R.drawable.heart_rate_under_state_indicator_green));
                    } else if (percentOfCritical > 85) {
                        currentHeartRateType = HeartRateType.Athletic;
                        heartRateWorkoutTypeName.setText(R.string.wt_athletic);
                        heartRateWorkoutTypePercent.setText(">=85%");
                        heartRateIndicator.setBackground(getResources().getDrawable(R.drawable.heart_rate_under_state_indicator_red));
                    } else {
                        // Readings at or below 50% land here and keep the Under type.
                        heartRateIndicator.setBackground(getResources().getDrawable(R.drawable.heart_rate_under_state_indicator_gray));
                        heartRateWorkoutTypeName.setText("");
                        heartRateWorkoutTypePercent.setText("< 50%");
                    }

                    // Each reading is buffered with the same timestamp, zone, value and running
                    // calorie total it displayed.
                    bufferReading(date, currentHeartRateType, data, calories);

                    Log.i("GNC", "Current value is: " + strData);
                    // The x value is the base class's elapsed seconds and the y value is the
                    // reading.
                    series.add(time_in_sec, data);
                    lineChartView.repaint();
                }
            } else if (action
                    .equalsIgnoreCase("com.drarilio.actions.scan_devices_report")) {
                // A scan report carries the found BluetoothDevice in the same extra key used for
                // measurement data.
                final BluetoothDevice device = intent
                        .getParcelableExtra("com.drarilio.bluetooth.le.EXTRA_DATA");
                final ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
                // Only the device whose address matches the stored preference is connected; other
                // scan results are ignored and scanning goes on.
                if (device.getAddress().equals(
                        AccessPreferences.get(getActivity(),
                                "device.heart_rate.uuid", ""))) {
                    if (progressDialogFragment != null)
                        progressDialogFragment.dismiss();

                    // connect
                    gncBleService.connect(AccessPreferences.get(getActivity(), "device.heart_rate.uuid", ""));
                    // Scanning stops and the timer is dropped as soon as the connect is requested,
                    // before any measurement confirms it.
                    gncBleService.stopScanBleDevice();
                    if (connectTimer != null)
                        connectTimer.cancel();
                    connectTimer = null;
                }
            }
        }

        // Builds an HRM row linked to the base class's session; with no session yet the reading is
        // displayed but not kept.
        public void bufferReading(long date, HeartRateType currentHeartRateType, int heartRate, double calories) {
            if (session != null) {
                HRM hrm = new HRM();

                hrm.setDate(date);
                hrm.setType(currentHeartRateType.toString());
                hrm.setHeartRate(heartRate);
                hrm.setCalories(calories);
                hrm.setSession(session);

                hrms.add(hrm);
            }
        }
    };

    /**
     * Renders the value in bold with an optional plain suffix, e.g. ("72", "bpm") becomes
     * <b>72</b> bpm.
     */
    public void setBoldValue(TextView tv, String sValue, String sAdd) {
        String sHtml = "<b>" + sValue + "</b>";
        if (sAdd != null)
            sHtml += " " + sAdd;

        tv.setText(Html.fromHtml(sHtml));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.heart_rate_mesaure_layout, container, false);

        heartRateIndicator = (Button) mainView.findViewById(R.id.heartRateIndicator);
        tvHeartRateValue = (TextView) mainView.findViewById(R.id.tvHeartRate);
        start = (ToggleButton) mainView.findViewById(R.id.heartRateControl);

        // The toggle is the only place a session starts; turning it off, including through
        // stopTimer's setChecked(false), stops the timer and hides the zone labels.
        start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    startTimer();
                    isSessionStart = true;
                    heartRateWorkoutTypeName.setVisibility(View.VISIBLE);
                    heartRateWorkoutTypePercent.setVisibility(View.VISIBLE);
                } else {
                    stopTimer();
                    isSessionStart = false;
                    heartRateWorkoutTypeName.setVisibility(View.GONE);
                    heartRateWorkoutTypePercent.setVisibility(View.GONE);
                }
            }
        });

        heartRateAverage = (TextView) mainView.findViewById(R.id.stat_heart_average);
        heartRateMax = (TextView) mainView.findViewById(R.id.stat_heart_max);
        caloriesBurned = (TextView) mainView.findViewById(R.id.stat_heart_calories);

        // timeTextView is inherited and is assigned here from this layout.
        timeTextView = (TextView) mainView.findViewById(R.id.total_time);

        heartRateWorkoutTypeName = (TextView) mainView.findViewById(R.id.heart_rate_workout_type_name);
        heartRateWorkoutTypePercent = (TextView) mainView.findViewById(R.id.heart_rate_workout_type_percent);

        // Statistics read zero until the first reading during a session.
        setBoldValue(heartRateAverage, "0", "bpm");
        setBoldValue(heartRateMax, "0", "bpm");
        setBoldValue(caloriesBurned, "0", null);

        ((HomeActivity) getActivity()).set_tabs_lock(true);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh series and chart are built on every resume and added to the chart container; the
        // receiver plots into whichever series is current.
        series = new XYSeries("series1");
        xyMultipleSeriesDataset = new XYMultipleSeriesDataset();
        xyMultipleSeriesDataset.addSeries(series);

        lineChartView = ChartFactory.getLineChartView(getActivity(), xyMultipleSeriesDataset, MyChartFactory.getLineXyMultipleSeriesRenderer());

        ViewGroup vg = (ViewGroup) getView().findViewById(R.id.chart);
        vg.addView(lineChartView);
    }

    /**
     * Makes the in-memory reading lists on the first start; a workout's unsaved readings are kept
     * when the user leaves and returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (hrms == null) {
            heartRates = new ArrayList<Integer>();
            hrms = new ArrayList<HRM>();
        }

        // The connecting dialog stays up until a reading, a matching scan result or the give-up
        // tick dismisses it.
        final ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.New(getString(R.string.dialog_title_hrm_connecting), getString(R.string.dialog_message_hrm_connecting));
        progressDialogFragment.show(getChildFragmentManager(), ProgressDialogFragment.class.getSimpleName());
        // Any earlier timer is cancelled so only one give-up task runs.
        if (connectTimer != null)
            connectTimer.cancel();
        connectTimer = new Timer();
        // gives up waiting for the device after ten ticks
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
                        // The check runs before the increment, so with runs at 0 s, 2 s, 4 s and
                        // so on it fires on the eleventh run, about 20 s after start; it does
                        // nothing if the dialog is already gone or the fragment is detached.
                        if (connectTries == 10) {
                            if (progressDialogFragment != null && isAdded()) {
                                progressDialogFragment.dismiss();
                                showNotLoadedDialog();
                            }
                        }
                        connectTries++;
                    }
                });
            }
        }, 0, 2000);

        // Binding leads to onServiceConnected, which adds the rescan task to the timer created
        // above, so the timer must exist first.
        getActivity().bindService(new Intent(getActivity(), GncMainBleService.class), bleServiceConnectionViddon, Context.BIND_AUTO_CREATE);
        // Registered here and unregistered in onStop, keeping the two calls balanced across
        // restarts.
        getActivity().registerReceiver(bleViddonBroadcastReceiver, makeViddonIntentFilter());
    }

    /**
     * Offers to restart the screen: the button relaunches the activity with its own intent and
     * finishes the current one.
     */
    private void showNotLoadedDialog() {
        final AlertDialogFragment alertDialogFragment = AlertDialogFragment.New(getString(R.string.dialog_title_no_device_data),
                getString(R.string.dialog_message_no_device_data),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        startActivity(HeartRateMeasureFragment.this.getActivity().getIntent());
                        HeartRateMeasureFragment.this.getActivity().finish();
                    }
                }, null);
        alertDialogFragment.show(getChildFragmentManager(), AlertDialogFragment.class.getSimpleName());
        // The progress dialog is looked up again so it is closed even if it is still showing when
        // this runs.
        final ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
        if (progressDialogFragment != null)
            progressDialogFragment.dismiss();
    }

    private IntentFilter makeViddonIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.drarilio.bluetooth.le.heart_rate_sensor.HEART_RATE_MEASUREMENT_AVIABLE");
        // TIMER_ACTION is accepted by the filter but has no branch in the receiver.
        intentFilter.addAction(TIMER_ACTION);
        intentFilter.addAction("com.drarilio.actions.scan_devices_report");

        return intentFilter;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unlocking goes out as the "action_tab_lock" broadcast, while onCreateView locks tabs by
        // calling the activity directly.
        setTabsLock(false);

        if (connectTimer != null)
            connectTimer.cancel();
        // The sensor's receiver, scan and binding of onStart end here, measured or not.
        getActivity().unregisterReceiver(bleViddonBroadcastReceiver);
        // gncBleService is null if the service never connected or has disconnected.
        if (gncBleService != null)
            gncBleService.stopScanBleDevice();
        getActivity().unbindService(bleServiceConnectionViddon);
    }

    private void setTabsLock(boolean value) {
        Intent intent = new Intent("action_tab_lock");
        intent.putExtra("tab_lock_state", value);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void stopTimer() {
        // When the toggle was on, unchecking it runs its listener, which clears isSessionStart and
        // hides the zone labels.
        start.setChecked(false);
        super.stopTimer();
    }

    /**
     * Stops a running session, then, if a session exists, asks whether to save, discard or keep
     * going; returns true only when the dialog was built.
     */
    public boolean showWorkoutCancellationDialog() {
        boolean isDialogShown = false;
        if (isSessionStart)
            stopTimer();
        // Whether the workout was running when the dialog opened picks the save button's
        // behaviour.
        final boolean isSave = isSessionStart;
        isSessionStart = false;
        if (session != null) {
            final WorkoutCancellationDialogFragment workoutCancellationFragment =
                    WorkoutCancellationDialogFragment.New(getString(R.string.dialog_title_workout_cancellation),
                            getString(R.string.dialog_message_workout_cancellation),
                            (isSave) ? new DialogInterface.OnClickListener() {
                                // Running workout: writes the buffered readings, ends the session,
                                // then leaves the screen.
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    save(true);
                                    getFragmentManager().popBackStack();
                                }
                            } : new DialogInterface.OnClickListener() {
                                // Stopped workout: leaves the screen first, then writes the
                                // buffered readings without ending the session.
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    getFragmentManager().popBackStack();
                                    save(false);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                // Discard clears the lists, deletes the session and leaves the
                                // screen.
                                @Override
                                public void onClick(
                                        DialogInterface arg0, int arg1) {
                                    discard();
                                    getFragmentManager().popBackStack();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                // The last button closes the dialog with no further action; the
                                // session is already stopped.
                                @Override
                                public void onClick(
                                        DialogInterface arg0, int arg1) {
                                }
                            });
            // show throws IllegalStateException once the activity's state is saved; the workout is
            // then saved and ended without asking.
            try {
                workoutCancellationFragment.show(getActivity().getSupportFragmentManager(),
                        WorkoutCancellationDialogFragment.class.getSimpleName());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                save(true);
            }
            isDialogShown = true;
        }
        return isDialogShown;
    }

    /**
     * Both lists are cleared before the session is deleted, so a later save writes none of these
     * readings.
     */
    private void discard() {
        if (hrms != null)
            hrms.clear();
        if (heartRates != null)
            heartRates.clear();
        deleteSession();
    }

    /**
     * Writes each buffered row through the HRM DAO; a row that throws is skipped and the rest are
     * still written. The session is ended only when saveSession is true.
     */
    private void save(boolean saveSession) {
        for (int i = 0; i < hrms.size(); i++) {
            try {
                ((HrmDAO) DatabaseSingleton.getManager().getDAO(HRM.class))
                        .createOrUpdate(hrms.get(i));
            } catch (Exception e) {
            }
        }

        if (saveSession)
            endSession();
    }

    @Override
    protected void updateOnTime(int secs, int min, int hours) {
    }

    @Override
    protected void deleteSession() {
        super.deleteSession();
    }

    /**
     * Integer mean with truncation, e.g. 70 and 71 give 70.5 and return 70; an empty list returns
     * 0.
     */
    private Integer calculateAverage(ArrayList<Integer> marks) {
        Integer sum = 0;
        if (!marks.isEmpty()) {
            for (Integer mark : marks) {
                sum += mark;
            }
            return (int) (sum.doubleValue() / marks.size());
        }
        return sum;
    }

    private Integer calculateMax(ArrayList<Integer> marks) {
        // Starting from 0 means an empty list returns 0.
        Integer max = 0;
        for (Integer mark : marks) {
            if (mark > max) {
                max = mark;
            }
        }
        return max;
    }

    @Override
    protected Session.Type getSessionType() {
        return Session.Type.HRM;
    }

    /**
     * Estimates calories from age, gender, weight, the base class's average measurement and
     * elapsed minutes. E.g. male, age 30, weight 70, average 120, after 600 s: (0.2017*30 +
     * 0.09036*70 + 0.6309*120 - 55.0969) / 4.184 ≈ 7.884 per minute, times 10 minutes ≈ 78.84.
     */
    @Override
    protected double getCalories() {
        long birthTime = new BirthdayProvider(getActivity()).load();
        String genderString = new GenderProvider(getActivity()).load();
        TFloat weight = new WeightProvider(getActivity()).load();
        int age = GncUtils.getAge(new Date(birthTime));
        boolean isMale;
        // Any gender value other than exactly "Male" uses the second set of constants.
        if (genderString.equals("Male"))
            isMale = true;
        else
            isMale = false;

        // Elapsed minutes as a fraction, e.g. 90 s gives 1.5.
        double time = time_in_sec / 60d;
        double averageHrm = getAverageMeasurement();
        double K1 = (isMale) ? 0.2017 : 0.0740;
        double K2 = (isMale) ? 0.09036 : -0.05741;
        double K3 = (isMale) ? 0.6309 : 0.4472;
        double K4 = (isMale) ? 55.0969 : 20.4022;

        double per_min;

        per_min = (K1 * age + K2 * weight.getDouble() + K3 * averageHrm - K4) / 4.184;

        per_min *= time;
        // The absolute value keeps the result non-negative when the bracket comes out below zero.
        return Math.abs(per_min);
    }

    @Override
    protected Integer getDeviceId() {
        // The stored device address is split on colons and the parts are handed to
        // GncUtils.getDeviceId.
        return GncUtils.getDeviceId(AccessPreferences.get(getActivity(), "device.heart_rate.uuid", "").split(":"));
    }

    /**
     * Stored by name in each HRM row via toString; Under marks readings at or below 50% of the
     * critical rate.
     */
    public enum HeartRateType {
        Under, Warmup, Aerobic, Weightloss, Athletic
    }
}
