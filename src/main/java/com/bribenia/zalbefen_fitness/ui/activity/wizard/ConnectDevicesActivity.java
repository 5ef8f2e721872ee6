/*
 * Connects Bluetooth fitness devices from one of two screens, chosen by the static cl value: the
 * setup wizard or the Bluetooth options screen. startScan registers a broadcast receiver and binds
 * GncMainBleService and Pelridex_BT_Service, and the GNC service's scan reports come back as
 * broadcasts that addBluetoothDevice turns into Device entries in availableDevices. A chosen
 * device goes through connectFromWizzadDevice, which stores its address, id, name and type in
 * AccessPreferences, starts a connection that depends on the type under a progress dialog with a
 * 20-second timeout, and then moves the wizard to the goals screen or confirms the connection. A
 * bracelet whose saved name matches a fixed name also needs a pairing code, typed into a managed
 * dialog after its services are discovered. onStart creates the timer that onStop cancels, and
 * onStop also undoes the binding and receiver registration done in startScan.
 */
package com.bribenia.zalbefen_fitness.ui.activity.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.gnc_fitness.ui.DeviceFactory;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.BirthdayProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.GenderProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.HeightProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.WeightProvider;
import com.bribenia.gnc_fitness.wizard.AvailableDeviceCheckedAdapter;
import com.bribenia.zalbefen_fitness.R;
import com.zalbefen.bledevice.GncConstants;
import com.zalbefen.bledevice.GncMainBleService;
import com.zalbefen.bledevice.GncUtils;
import com.prilabex.vicropedometer.Pedo;
import com.prilabex.vicropedometer.PedoCallback;
import com.pelridex.bt.Pelridex_BT_Service;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses set cl, fill deviceArrayAdapter before devices arrive, and implement
 * updateStateButton, which every checkbox change in the device adapter reaches through
 * onItemChecked.
 */
public abstract class ConnectDevicesActivity extends BackBehaviorBaseActivity implements AvailableDeviceCheckedAdapter.IDeviceCheckedStateListener {

    /**
     * Id given to showDialog for the pairing-code dialog that onCreateDialog builds.
     */
    protected static final int TYPE_DEVICE_PAIR_NUMBER_DIALOG = 2000;
    /**
     * Static, so it is shared by all instances and subclasses; it decides whether a finished
     * connection leads to the goals screen or to a confirmation, and which scanned devices
     * addBluetoothDevice lists.
     */
    protected static callingClass cl;
    /**
     * Read only in addBluetoothDevice, where the options screen lists found devices only while it
     * is true; scanStarted below is a separate flag for the receiver and binding.
     */
    protected boolean isScanStarted = false;
    protected ArrayAdapter<?> deviceArrayAdapter;
    /**
     * Rebuilt on each Connect click from the enabled entries of availableDevices; its last element
     * tells connectFromWizzadDevice when the wizard's batch has ended.
     */
    protected ArrayList<Device> connectedDevices;
    /**
     * Set by the binding callback and cleared on disconnect and in onStop; several methods call it
     * without a null check, so they need the binding to have completed.
     */
    protected GncMainBleService gncBleService;
    protected Pelridex_BT_Service mBluetoothLeService;
    protected Button btnConnect;
    /**
     * Created only by startScan. Its showing state also serves as a flag: the timeouts and the
     * services-discovered branch act only while it is visible.
     */
    protected ProgressDialog connectingDevices;
    protected Pedo gncPrilabexService;
    /**
     * Created by initPrilabex, which replaces any earlier instance each time it runs.
     */
    private Pedo mBluetoothPrilabexService;
    /**
     * Shared by the bracelet reconnect, the heart-rate check and the battery polling; each assigns
     * a new Timer over the previous reference.
     */
    private Timer connectTimer;
    /**
     * Holds the 20-second connection timeouts; recreated in onStart and cancelled in onStop.
     */
    private Timer timer;
    private AlertDialog typeNumberDialog;
    /**
     * Address returned by pairBracelet for the code the user typed.
     */
    private String pelridexBraceletUUID;
    /**
     * Once initialize succeeds, reconnects a saved heart-rate monitor and starts a scan whose
     * results come back to bleBroadcastReceiver.
     */
    private final ServiceConnection bleServiceConnectionViddon = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            gncBleService = ((GncMainBleService.LocalBinder) iBinder).getService();
            if (gncBleService == null) {
                Toast.makeText(getApplicationContext(), R.string.err_unable_connect_ble, Toast.LENGTH_LONG).show();
            } else {
                if (!gncBleService.initialize()) {
                    Toast.makeText(getApplicationContext(), R.string.err_unable_initialize_ble, Toast.LENGTH_LONG).show();
                } else {
                    // A saved monitor is detected by its name key but connected by its uuid key;
                    // connectFromWizzadDevice writes both together.
                    if (!AccessPreferences.get(ConnectDevicesActivity.this, "device.heart_rate.name", "").equals("")) {
                        if (gncBleService.connect(AccessPreferences.get(ConnectDevicesActivity.this, "device.heart_rate.uuid", ""))) {
                            // On the options screen a successful connect is announced at once with
                            // a GATT-connected broadcast.
                            if (cl == callingClass.BluetoothOption) {
                                final Intent intent = new Intent("com.drarilio.bluetooth.le.ACTION_GATT_CONNECTED");
                                sendBroadcast(intent);
                            }
                        }
                    }
                    // Runs whether or not a saved monitor exists or reconnects, so the device list
                    // fills in either case.
                    gncBleService.startScanBleDevice();
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Null once onStop has unbound it
            if (gncBleService != null) gncBleService.close();
            gncBleService = null;
        }
    };
    /**
     * On connection, initialises the bracelet service, reads the battery if a peripheral is
     * already connected, and on the options screen reconnects the saved bracelet.
     */
    private final ServiceConnection bleServicePelridex = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothLeService.disconnectBraceletAll();
        }


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothLeService = ((Pelridex_BT_Service.LocalBinder) service).getService();
            if (mBluetoothLeService == null) {
            }
            if (mBluetoothLeService.initialize()) {
                if (mBluetoothLeService.isconnectPeripheral()) {
                    getBatteryLevelViddon();
                }
                // The reconnect goes through a zero-delay timer and back onto the UI thread, so
                // connectBracelet runs after this callback has returned rather than inside it.
                if (cl == callingClass.BluetoothOption && AccessPreferences.get(ConnectDevicesActivity.this, "bracelet.name", "").equals("GNC GP-5568")) {
                    connectTimer = new Timer();
                    connectTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mBluetoothLeService.connectBracelet(AccessPreferences.get(ConnectDevicesActivity.this, "bracelet.uuid", ""));
                                }
                            });
                        }
                    }, 0);
                }
            }
        }
    };
    /**
     * Handles the actions registered in startScan; the GATT-connected action is also in that
     * filter but has no branch here, so it is only logged.
     */
    private final BroadcastReceiver bleBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("GNC_FITNESS", "Action = " + action);
            if (action.equalsIgnoreCase("com.drarilio.actions.scan_devices_complete")) {
                updateStateButton();
            } else if (action.equalsIgnoreCase("com.drarilio.actions.scan_devices_report")) {
                // Each scan report carries one BluetoothDevice, which addBluetoothDevice filters
                // before listing.
                final BluetoothDevice device = intent.getParcelableExtra("com.drarilio.bluetooth.le.EXTRA_DATA");
                addBluetoothDevice(device);
            } else if ("com.pelridex.bt.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // The bracelet needs a pairing code once its services are discovered
                if (AccessPreferences.get(ConnectDevicesActivity.this, "bracelet.name", "").equals("GNC GP-5568")
                        && connectingDevices.isShowing()) {
                    showDialog(TYPE_DEVICE_PAIR_NUMBER_DIALOG);
                }
                // Dismissed whether or not the pairing dialog opened; once it is hidden, the
                // pending 20-second timeout finds it not showing and stays silent.
                connectingDevices.dismiss();
            }
        }
    };
    /**
     * Devices offered to the user: addBluetoothDevice appends to it and connectFromWizzadDevice
     * removes from it.
     */
    protected ArrayList<Device> availableDevices = new ArrayList<>();
    protected DeviceFactory deviceFactory = new DeviceFactory(this);
    /**
     * Public so that subclasses can attach it to their Connect button.
     */
    public View.OnClickListener connectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Collects the checked devices first because connectFromWizzadDevice removes each one
            // from availableDevices, which a loop over availableDevices itself could not survive.
            connectedDevices = new ArrayList<>();
            for (Device d : availableDevices) {
                if (d.getIsEnabled()) {
                    connectedDevices.add(d);
                }
            }
            for (Device d : connectedDevices) {
                connectFromWizzadDevice(d);
                availableDevices.remove(d);
            }
        }
    };
    /**
     * Set by startScan and cleared by onStop, so onStop unbinds and unregisters only after
     * startScan registered the receiver; unregistering a receiver that is not registered throws.
     */
    private boolean scanStarted = false;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case (TYPE_DEVICE_PAIR_NUMBER_DIALOG):
                final EditText input = new EditText(this);
                typeNumberDialog = new AlertDialog.Builder(this)
                        .setTitle("GNC GP-5568")
                        .setMessage(R.string.msg_enter_code)
                        .setCancelable(false)
                        .setView(input)
                        .setPositiveButton(R.string.btn_confirm, null).create();
                typeNumberDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // getButton returns the button only once the dialog is shown, which is why
                        // the handler is attached in onShow.
                        Button conf = typeNumberDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        conf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String braceletNumber = input.getText().toString();
                                pelridexBraceletUUID = mBluetoothLeService.pairBracelet(braceletNumber);

                                // On a null result nothing is saved and the dialog stays open, so
                                // the user can type the code again.
                                if (pelridexBraceletUUID != null) {
                                    AccessPreferences.put(getApplicationContext(),
                                            "bracelet.uuid", pelridexBraceletUUID);
                                    GncUtils.pedometerUUID = pelridexBraceletUUID;
                                    mBluetoothLeService.connectBracelet(pelridexBraceletUUID);
                                    // If the first attempt leaves no connected peripheral, connect
                                    // is tried once more with the address read back from
                                    // preferences.
                                    if (!mBluetoothLeService.isconnectPeripheral()) {
                                        mBluetoothLeService.connectBracelet(AccessPreferences.get(ConnectDevicesActivity.this, "bracelet.uuid", ""));
                                    }
                                    // Gender code is 1 when the saved gender is "Male", in any
                                    // case, and 2 for every other value.
                                    Integer mGender = 0;
                                    if (new GenderProvider(ConnectDevicesActivity.this).load().equalsIgnoreCase("Male")) mGender = 1;
                                    else mGender = 2;
                                    // Height and weight are sent as whole numbers from getLong and
                                    // the age comes from the saved birthday through
                                    // GncUtils.getAge; every value goes over as a string.
                                    mBluetoothLeService.writePersonalInfo(
                                            String.valueOf(new HeightProvider(ConnectDevicesActivity.this).load().getLong()),
                                            String.valueOf(new WeightProvider(ConnectDevicesActivity.this).load().getLong()),
                                            mGender.toString(),
                                            GncUtils.getAge(new Date(new BirthdayProvider(ConnectDevicesActivity.this).load())).toString(),
                                            "1000");
                                    writeDatePelridex();
                                    if (cl == callingClass.WizzardConnectDevices) {
                                        // With a bracelet among the selected devices, connectFromWizzadDevice
                                        // leaves moving on to this dialog, whichever device came last.
                                        if (GncUtils.containsDevice(connectedDevices, GncUtils.GncDeviceType.ZENCRO)) {
                                            typeNumberDialog.dismiss();
                                            // The bracelet service is unbound before the goals
                                            // screen starts; onStop never unbinds
                                            // bleServicePelridex.
                                            unbindService(bleServicePelridex);
                                            gotoWizardGoalsActivity();
                                        }
                                    } else if (cl == callingClass.BluetoothOption) {
                                        // On the options screen the confirmation's OK then
                                        // restarts this activity.
                                        typeNumberDialog.dismiss();
                                        showDeviceHasBeenConnectedDialog();
                                    }
                                }
                            }
                        });
                    }
                });
                typeNumberDialog.setCancelable(false);
                return typeNumberDialog;
        }
        // Ids other than the pairing dialog fall through to the base implementation.
        return super.onCreateDialog(id);
    }

    /**
     * Sends the current local time field by field as decimal strings, and does nothing while the
     * bracelet service is unbound. Calendar.MONTH counts from zero, so March yields 2 and is sent
     * as "3"; nothing is zero-padded, so 9:05 sends hour "9" and minute "5".
     */
    public void writeDatePelridex() {
        if (mBluetoothLeService != null) {
            Calendar utilDate = Calendar.getInstance();
            Integer mYear = utilDate.get(Calendar.YEAR);
            Integer mMonth = utilDate.get(Calendar.MONTH) + 1;
            Integer mDay = utilDate.get(Calendar.DAY_OF_MONTH);
            Integer mHour = utilDate.get(Calendar.HOUR_OF_DAY);
            Integer mMinute = utilDate.get(Calendar.MINUTE);
            Integer mSecond = utilDate.get(Calendar.SECOND);
            String year = mYear.toString();
            String month = mMonth.toString();
            String day = mDay.toString();
            String hour = mHour.toString();
            String minute = mMinute.toString();
            String second = mSecond.toString();
            mBluetoothLeService.writeDate(year, month, day, hour, minute, second);
        }
    }

    /**
     * Shared by both screens. Pedometers save their details under bracelet keys plus device.type,
     * other devices under device.heart_rate keys; ZENCRO and Prilabex pedometers then start their
     * own connection, other pedometers connect through gncBleService. Only paths that do not
     * return early reach the final step, which moves the wizard on or confirms on the options
     * screen.
     */
    public void connectFromWizzadDevice(Device device) {
        gncBleService.stopScanBleDevice();
        availableDevices.remove(device);
        // The device leaves the list before any connection attempt, so it is no longer offered
        // whatever the outcome.
        deviceArrayAdapter.notifyDataSetChanged();
        if (GncUtils.isPedometer(device)) {
            gncBleService.stopScanBleDevice();
            AccessPreferences.commit(getApplicationContext(), "bracelet.id", device.getId());
            AccessPreferences.commit(getApplicationContext(), "bracelet.uuid", device.getAddress());
            GncUtils.pedometerUUID = device.getAddress();
            AccessPreferences.commit(getApplicationContext(), "bracelet.name", device.getName());
            AccessPreferences.commit(getApplicationContext(), "device.type", device.getDeviceType().toString());
            // While the bracelet service is not bound, a ZENCRO device skips this branch and is
            // connected through gncBleService below.
            if (device.getDeviceType() == GncUtils.GncDeviceType.ZENCRO && mBluetoothLeService != null) {
                mBluetoothLeService.SearchBracelet();
                connectingDevices.show();
                // Give up if the bracelet has not connected within 20 seconds
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Acts only while the progress is still visible; the
                                // services-discovered branch of the receiver hides it first when
                                // the bracelet answers.
                                if (connectingDevices.isShowing()) {
                                    connectingDevices.dismiss();
                                    showNotLoadedDialog();
                                }

                            }
                        });
                    }
                }, 20 * 1000);
                // Returns before the final step: the pairing dialog decides what happens next for
                // this bracelet.
                return;
            } else if (device.getDeviceType() == GncUtils.GncDeviceType.PRILABEX) {
                connectingDevices.setMessage("GNC GP-5560");
                connectingDevices.show();

                // The Prilabex helper is created lazily. If its initialisation fails, initPrilabex()
                // finishes the activity.
                if (mBluetoothPrilabexService == null)
                    initPrilabex();
                mBluetoothPrilabexService.scanPedoBLEDevice();
                // Same timeout as the bracelet; here pedoConnected hides the progress first on
                // success.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (connectingDevices.isShowing()) {
                                    connectingDevices.dismiss();
                                    showNotLoadedDialog();
                                }
                            }
                        });
                    }
                }, 20 * 1000);
                // The options screen says it connected once it has (pedoConnected)
                if (cl == callingClass.BluetoothOption) return;
            } else if (!gncBleService.connect(device.getAddress())) {
                showNotLoadedDialog();
                return;
            }
        } else {
            // No connection is opened here; the saved address is what the GNC binding callback and
            // connectHRM connect to later.
            AccessPreferences.commit(getApplicationContext(), "device.heart_rate.uuid", device.getAddress());
            AccessPreferences.commit(getApplicationContext(), "device.heart_rate.id", device.getId());
            AccessPreferences.commit(getApplicationContext(), "device.heart_rate.type", device.getDeviceType().toString());
            AccessPreferences.commit(getApplicationContext(), "device.heart_rate.name", device.getName());

        }
        // Only the last device in connectedDevices moves the wizard on. With [PRILABEX, HRM] the
        // monitor comes last, no ZENCRO is present, so the offline notice shows and then the goals
        // screen; with [HRM, ZENCRO] or [ZENCRO, HRM] nothing happens here and the pairing dialog
        // moves on.
        if ((cl == callingClass.WizzardConnectDevices) && (connectedDevices != null) && connectedDevices.get(connectedDevices.size() - 1).equals(device)) {
            if (!GncUtils.containsDevice(connectedDevices, GncUtils.GncDeviceType.ZENCRO)) {
                if (GncUtils.containsDevice(connectedDevices, GncUtils.GncDeviceType.PRILABEX)) {
                    showOfflineDialogForPrilabex(this, true);
                } else {
                    gotoWizardGoalsActivity();
                }
            }
        } else if (cl == callingClass.BluetoothOption) {
            showDeviceHasBeenConnectedDialog();
        }
    }

    /**
     * If the notice is switched off, nothing is shown and the wizard moves on at once.
     */
    public void showOfflineDialogForPrilabex(final Context ctx, final boolean shouldGoToWizardGoalsActivity) {
        // Defaults to true, so the notice appears until the user ticks the box once.
        Boolean offline_record_mode_need_to_show = AccessPreferences.get(ctx, "offline_record_mode", true);
        if (offline_record_mode_need_to_show) {
            View view = View.inflate(ctx, R.layout.offline_record_dialog, null);
            final CheckBox dontShowAgain = (CheckBox) view.findViewById(R.id.cbDontShowAgain);
            AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
            adb.setView(view);
            adb.setCancelable(false);
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Stores the inverse of the checkbox: ticked saves false and hides the notice
                    // from then on.
                    AccessPreferences.commit(ctx, "offline_record_mode", !dontShowAgain.isChecked());
                    if (shouldGoToWizardGoalsActivity)
                        gotoWizardGoalsActivity();
                }
            });
            adb.show();
        } else if (shouldGoToWizardGoalsActivity) {
            gotoWizardGoalsActivity();
        }
    }

    /**
     * Starts the goals screen without finishing this activity.
     */
    private void gotoWizardGoalsActivity() {
        Intent i = new Intent(this, WizardSetGoalsActivity.class);
        startActivity(i);
    }

    /**
     * OK finishes this activity and starts it again with the intent it was launched with.
     */
    protected void showDeviceHasBeenConnectedDialog() {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(ConnectDevicesActivity.this);
        dialog.setTitle(R.string.msg_connected);
        dialog.setCancelable(false);
        dialog.setMessage(R.string.msg_connected_device);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Entry point for the options screen: when a device of the same kind is already saved, with a
     * non-empty uuid key, the user is asked first; otherwise it connects at once.
     */
    public void connectFromBluetoothDevicesDevice(final Device device) {
        gncBleService.stopScanBleDevice();
        if (GncUtils.isPedometer(device)) {
            if (!AccessPreferences.get(this, "bracelet.uuid", "").equals("")) {
                showPedometerAlreadyConnectedDialog(device);
            } else {
                connectFromWizzadDevice(device);
            }
        } else {
            if (!AccessPreferences.get(this, "device.heart_rate.uuid", "").equals("")) {
                showHRMAlreadyConnectedDialog(device);
            } else {
                connectFromWizzadDevice(device);
            }
        }
    }

    /**
     * Confirming disconnects the current pedometer, chosen by its saved name, before connecting
     * the new one; Cancel leaves everything as it is.
     */
    private void showPedometerAlreadyConnectedDialog(final Device device) {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(ConnectDevicesActivity.this);
        dialog.setTitle(R.string.msg_connected_device_one);
        dialog.setCancelable(false);
        dialog.setMessage(R.string.msg_connec_another);
        dialog.setPositiveButton(R.string.btn_connect, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AccessPreferences.get(ConnectDevicesActivity.this, "bracelet.name", "").equals("GNC GP-5568")) {
                    mBluetoothLeService.disconnectBracelet();
                }
                // A saved name that matches neither fixed name disconnects nothing before the new
                // connect.
                if (AccessPreferences.get(ConnectDevicesActivity.this, "bracelet.name", "").equals("GNC GP-5560")) {
                    mBluetoothPrilabexService.disconnectPedoBLEDevice();
                }
                connectFromWizzadDevice(device);
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }
    
    /**
     * OK restarts the activity like the confirmation dialog; this dialog stays cancellable, so
     * Back closes it without a restart.
     */
    private void showNotLoadedDialog() {
        android.app.AlertDialog.Builder myAlertDialog = new android.app.AlertDialog.Builder(this);
        myAlertDialog.setTitle(R.string.msg_could_not_connect_device);
        myAlertDialog.setMessage(R.string.dialog_message_no_device_data);
        myAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                dialog.dismiss();
            }
        });
        myAlertDialog.show();
    }

    /**
     * No disconnect is sent for the old monitor; the new device's details overwrite the
     * device.heart_rate keys.
     */
    private void showHRMAlreadyConnectedDialog(final Device device) {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(ConnectDevicesActivity.this);
        dialog.setTitle(R.string.msg_connected_device_hrm);
        dialog.setCancelable(false);
        dialog.setMessage(R.string.msg_connec_another);
        dialog.setPositiveButton(R.string.btn_connect, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                connectFromWizzadDevice(device);
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    @Override
    public void onItemChecked() {
        updateStateButton();
    }

    protected abstract void updateStateButton();

    /**
     * Registers the receiver and binds the GNC service if it is unbound, with the scan then
     * started by the binding callback; when it is already bound, the options screen reconnects the
     * saved bracelet's address and rescans. It also binds the bracelet service if needed and
     * builds a new progress dialog, replacing any earlier one.
     */
    protected void startScan() {
        scanStarted = true;
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drarilio.actions.scan_devices_report");
        intentFilter.addAction("com.pelridex.bt.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.drarilio.actions.scan_devices_complete");
        intentFilter.addAction("com.pelridex.bt.ACTION_GATT_SERVICES_DISCOVERED");
        registerReceiver(bleBroadcastReceiver, intentFilter);

        if (gncBleService == null) {
            Intent gattServiceIntent = new Intent(this, GncMainBleService.class);
            bindService(gattServiceIntent, bleServiceConnectionViddon, BIND_AUTO_CREATE);
        } else if (gncBleService != null && cl == callingClass.BluetoothOption && AccessPreferences.get(this, "bracelet.name", "").equals("GNC GP-5568")) {
            gncBleService.connect(AccessPreferences.get(this, "bracelet.uuid", ""));
            gncBleService.startScanBleDevice();
        }

        if (mBluetoothLeService == null) {
            Intent gattServiceIntent = new Intent(this, Pelridex_BT_Service.class);
            ConnectDevicesActivity.this.bindService(gattServiceIntent, bleServicePelridex, Context.BIND_AUTO_CREATE);
        }
        connectingDevices = new ProgressDialog(this);
        connectingDevices.setTitle(R.string.dialog_trying_to_connect);
        connectingDevices.setCancelable(false);
        connectingDevices.setMessage("GNC GP-5568");
    }

    /**
     * Builds a fresh Pedo helper, then scans every 2000 ms starting at once; each finished scan
     * connects the saved pedometer in scanPedoFinished and battery readings arrive in
     * pedoBatteryLevel. It runs until connectTimer is cancelled by either stop method or by
     * onStop.
     */
    protected void getBatteryLevelPrilabex() {
        initPrilabex();
        if (mBluetoothPrilabexService != null) {
            connectTimer = new Timer();
            connectTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mBluetoothPrilabexService.scanPedoBLEDevice();
                        }
                    });
                }
            }, 0, 2000);
        }

    }

    /**
     * Returns true only when the bracelet service is bound and reports a connected peripheral, in
     * which case a battery read is requested.
     */
    protected boolean getBatteryLevelViddon() {
        boolean connected = false;
        if (mBluetoothLeService != null) {
            if (mBluetoothLeService.isconnectPeripheral()) {
                mBluetoothLeService.readBatteryValue();
                connected = true;
            }
        }
        return connected;
    }

    /**
     * A fresh binding leads to onServiceConnected, which reconnects only on the options screen for
     * one saved name; an already bound service is told to connect the saved address directly.
     */
    protected void initPelridex() {
        if (mBluetoothLeService == null) {
            Intent gattServiceIntent = new Intent(this, Pelridex_BT_Service.class);
            ConnectDevicesActivity.this.bindService(gattServiceIntent, bleServicePelridex, Context.BIND_AUTO_CREATE);
        } else {
            mBluetoothLeService.connectBracelet(AccessPreferences.get(this, "bracelet.uuid", ""));
        }
    }

    /**
     * stopConnectPelridex() and stopConnectPrilabex() cancel the same connectTimer, so either one stops
     * whichever task is running on it.
     */
    protected void stopConnectPelridex() {
        if (connectTimer != null) {
            connectTimer.cancel();
        }
    }

    protected void stopConnectPrilabex() {
        if (connectTimer != null) {
            connectTimer.cancel();
        }
    }

    /**
     * When unbound, binding lets the callback do the reconnect; when bound, the saved address is
     * connected here, and on the options screen the result is checked after two seconds.
     */
    protected void connectHRM() {
        if (gncBleService == null) {
            Intent gattServiceIntent = new Intent(this, GncMainBleService.class);
            bindService(gattServiceIntent, bleServiceConnectionViddon, BIND_AUTO_CREATE);
        } else if (gncBleService.connect(AccessPreferences.get(this, "device.heart_rate.uuid", ""))) {
            if (cl == callingClass.BluetoothOption) {
                // A new timer, as onStop may have cancelled the last one. The 2000 ms delay gives
                // the GATT connection time to report before GncConstants.isHRMConnected is read.
                connectTimer = new Timer();
                connectTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the flag is still false after the delay, nothing is reported.
                                if (GncConstants.isHRMConnected) {
                                    final Intent intent = new Intent("com.drarilio.bluetooth.le.ACTION_GATT_CONNECTED");
                                    sendBroadcast(intent);
                                }
                            }
                        });

                    }
                }, 2000);

            }
        }

    }

    /**
     * Most Pedo callbacks are empty; only pedoConnected, pedoBatteryLevel and scanPedoFinished
     * act.
     */
    protected void initPrilabex() {
        mBluetoothPrilabexService = new Pedo(this, new PedoCallback() {

            @Override
            public void pedoServiceDiscovered() {

            }

            @Override
            public void pedoReceiveOfflineData(Date offlineDate, int time,
                                               int pedoCount) {

            }

            @Override
            public void pedoGetCurrentTime(Date date) {

            }

            @Override
            public void pedoDisconnected() {
            }

            @Override
            public void pedoCountUpdated(int count) {

            }

            @Override
            public void pedoConnected() {
                // Static flag, visible to other screens that read GncConstants.
                GncConstants.isPrilabexConnected = true;
                // Closes the progress of a connect started from the list, before its timeout.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // connectingDevices is created only by startScan, so it can still be null
                        // when the helper came from getBatteryLevelPrilabex.
                        if (connectingDevices != null && connectingDevices.isShowing()) {
                            connectingDevices.dismiss();
                            if (cl == callingClass.BluetoothOption) showDeviceHasBeenConnectedDialog();
                        }
                    }
                });
            }

            @Override
            public void pedoBatteryLevel(int percent) {
                Intent intent = new Intent("battery_level_recived");
                // The extra joins the saved address and the percentage with a semicolon: for
                // address X at 80 percent it is "X;80".
                intent.putExtra("com.drarilio.bluetooth.le.EXTRA_DATA", AccessPreferences.get(ConnectDevicesActivity.this, "bracelet.uuid", "") + ";" + percent);
                sendBroadcast(intent);
            }

            @Override
            public void scanPedoFinished() {
                // Connect to the saved pedometer if the scan found it
                if (mBluetoothPrilabexService.getPedoList().size() != 0) {
                    // The loop does not stop at a match, so an address listed twice is connected
                    // and announced twice.
                    for (int i = 0; i < mBluetoothPrilabexService.getPedoList().size(); i++) {
                        if (mBluetoothPrilabexService.getPedoList().get(i).getAddress().equals(AccessPreferences.get(ConnectDevicesActivity.this, "bracelet.uuid", ""))) {
                            mBluetoothPrilabexService.connectPedoBLEDevice(mBluetoothPrilabexService.getPedoList().get(i));
                            // The broadcast goes out as soon as connectPedoBLEDevice is called,
                            // before pedoConnected confirms the link.
                            final Intent intent = new Intent("com.drarilio.bluetooth.le.ACTION_GATT_CONNECTED");
                            sendBroadcast(intent);
                        }
                    }
                }
            }
        });
        // The activity cannot work without the Prilabex helper, so a failed initialisation closes it.
        if (!mBluetoothPrilabexService.initializePedo()) {
            Toast.makeText(this, R.string.err_prilabex_init_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onStop() {
        if (scanStarted) {
            if (gncBleService != null) {
                gncBleService.stopScanBleDevice();
            }
            if (bleServiceConnectionViddon != null) {
                try {
                    // unbindService throws when this connection is not bound; the catch logs it
                    // and carries on.
                    unbindService(bleServiceConnectionViddon);
                } catch (Exception e) {
                    Log.d("Service error", "Service is not connected");
                }
                // Unbinding reports no disconnection, so the next startScan binds again.
                gncBleService = null;
            }
            // Only reached after startScan registered the receiver, as scanStarted guarantees.
            unregisterReceiver(bleBroadcastReceiver);
            scanStarted = false;
        }
        if (connectTimer != null) {
            connectTimer.cancel();
        }
        // Cancels pending 20-second timeouts, so no failure dialog appears after the activity has
        // stopped.
        timer.cancel();
        super.onStop();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A new timer each start: onStop cancels the last one, which cannot schedule again.
        timer = new Timer();
    }

    /**
     * Returns the enabled devices in their original order, leaving the input list unchanged; an
     * empty input gives an empty list.
     */
    public ArrayList<Device> getCheckedDevices(ArrayList<Device> devices) {
        ArrayList<Device> result = new ArrayList<>();
        for (Device device : devices) {
            if (device.getIsEnabled()) {
                result.add(device);
            }
        }
        return result;
    }

    /**
     * Converts a scan result into a Device and lists it only if it is new to the list, is neither
     * the saved bracelet nor the saved monitor, and the screen accepts it: always in the wizard,
     * on the options screen only while isScanStarted is true.
     */
    private void addBluetoothDevice(BluetoothDevice device) {
        GncUtils.GncDeviceType deviceType = GncUtils.getDeviceType(device);
        Log.d("", String.valueOf(device.getName()));
        Device d = deviceFactory.getDevice(this, deviceType, device.getAddress());
        // Device types the factory cannot build are logged and dropped.
        if (d == null) {
            Log.d(getClass().getSimpleName(), "DeviceFactory.getDevice() returned null for deviceType = " +
                    (deviceType != null ? deviceType.toString() : "(null)"));
        } else if (!GncUtils.isDevicesContains(availableDevices, d)
                && !d.getAddress().equals(AccessPreferences.get(this, "bracelet.uuid", ""))
                && !d.getAddress().equals(AccessPreferences.get(this, "device.heart_rate.uuid", ""))
                && ((isScanStarted && cl == callingClass.BluetoothOption) || cl == callingClass.WizzardConnectDevices)) {
            availableDevices.add(d);
            // After a device is added, the adapter redraws, a refresh_view broadcast goes out and
            // the button state is updated.
            deviceArrayAdapter.notifyDataSetChanged();
            final Intent intent = new Intent("refresh_view");
            sendBroadcast(intent);
            updateStateButton();
        } else if (!GncUtils.isDevicesContains(availableDevices, d) && d.getAddress().equals(AccessPreferences.get(this, "bracelet.uuid", ""))) {
            gncBleService.connect(AccessPreferences.get(this, "bracelet.uuid", ""));
        }
    }

    /**
     * Values stored in cl; each selects one screen's behaviour.
     */
    public enum callingClass {
        WizzardConnectDevices,
        BluetoothOption
    }

}
