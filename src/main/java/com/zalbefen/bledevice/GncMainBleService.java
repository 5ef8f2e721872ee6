/*
 * Bound Android service that owns every Bluetooth LE link for several kinds of fitness wearables:
 * it scans, opens GATT connections by address or pair number, routes reads and notifications to
 * per-device helper classes, and reports each result to the rest of the app as a broadcast intent.
 * Open connections live in a map keyed by device address, and public read and write methods pick a
 * connection by looking for a discovered service UUID. For the freerun band it runs a multi-step
 * sync: service discovery triggers a device-time check, a matching clock leads to sending personal
 * info, and queued 6-hour data slots are then requested one at a time, each reply requesting the
 * next. initialize() must be called after binding and before any other method, because it creates
 * the adapter reference and the helpers that the callbacks use.
 */
package com.zalbefen.bledevice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.drarilio.bledevice.freerun.GetDeviceTimeResponse;
import com.drarilio.bledevice.freerun.GncFreerunHelper;
import com.drarilio.bledevice.freerun.GncFreerunHelper.GncFreerunListener;
import com.drarilio.bledevice.million.GncMillionHelper;
import com.zennevia.pedometer.ble.BleController;
import com.zennevia.pedometer.ble.NewAndroidBleController;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.zalbefen_fitness.R;
import com.zalbefen.bledevice.GncUtils.DeviceSet;
import com.zalbefen.bledevice.GncUtils.GncDeviceType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Clients reach this service in-process through LocalBinder; unbinding closes all connections, so
 * a fresh bind starts with empty maps.
 */
public class GncMainBleService extends Service {
    private final static String TAG = GncMainBleService.class.getSimpleName();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Open connections keyed by device address; entries are added by connect() and removed by
     * close(), connectByPairNumber() or a ZalbeFen disconnect.
     */
    private final HashMap<String, BluetoothGatt> mGattDictionary = new HashMap<String, BluetoothGatt>();;
    /**
     * Supported devices seen while scanning, keyed by address, so a device found twice replaces
     * its earlier entry; requestPairNumber() and connectByPairNumber() draw from this map.
     */
    private final HashMap<String, BluetoothDevice> mBtDeviceDictionary = new HashMap<String, BluetoothDevice>();
    /**
     * Set by startScanBleDevice() so that stopScanBleDevice() stops the scan and broadcasts
     * completion only once per started scan.
     */
    private boolean mIsScanning;
    /**
     * Number of ZENCRO devices still waiting for their pair request after requestPairNumber() had
     * to open a new connection; onServicesDiscovered() sends the request and counts it down.
     */
    private int requestPairCnt;
    private BleController mMillionBleController;

    /**
     * The three helpers stay null until initialize() runs, so GATT callbacks that arrive earlier
     * would fail when they reach them.
     */
    private GncPelridexHelper gncPelridexHelper;
    private GncHeartRateSensorHelper gncHeartRateSensorHelper;
    private GncFreerunHelper gncFreerunHelper;

    /**
     * Pending sync slots for the freerun band; set to null once every slot has been requested or
     * when the device clock needs a reset.
     */
    private SynchronizationTask synchronizationTask;
    /**
     * Slot most recently popped by syncFromTask(), kept so recoverZalbeFenLastSyncTime() can queue
     * it again.
     */
    private Calendar zalbeFenLastSyncTime = null;
    /**
     * True while a standalone personal-info update is running; it makes service discovery send
     * personal info at once and makes the reply disconnect all links.
     */
    private boolean zalbeFenUpdatePersonalData = false;

    /**
     * Built during service construction on the main thread, so Handler(Callback) binds to the main
     * looper; message 1, posted from a Bluetooth callback thread, is handled on the main thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Sends the personal info once the device time has been checked.
                    BluetoothGatt btGatt = findGattWithServiceUuid(GncFreerunHelper.GATT_SERVICE_FREERUN_WRITE);
                    if (btGatt != null) {
                        setPersonalInfo(btGatt);
                    }
                    break;
            }
            return true;
        }
    });

    //Scanner
    private final static String ACTION_SCAN_DEVICES_COMPLETE = "com.drarilio.actions.scan_devices_complete";
    private final static String ACTION_SCAN_DEVICES_REPORT = "com.drarilio.actions.scan_devices_report";

    // Collects and reports the supported devices found while scanning.
    private final LeScanCallback mLeScanCallBack = new LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            GncDeviceType devType = GncUtils.getDeviceType(device);

            if (devType != GncDeviceType.UNKNOWN) {
                if (GncUtils.isSupported(GncMainBleService.this, devType)) {
                    // Only devices whose type is known and supported by the current configuration
                    // are kept and reported; each report broadcast carries the BluetoothDevice as
                    // its extra.
                    mBtDeviceDictionary.put(device.getAddress(), device);
                    sendBroadcast(createBroadcastIntent(ACTION_SCAN_DEVICES_REPORT, device));
                }
            }
        }
    };

    /**
     * Receives parsed freerun responses from the helper (registered in initialize()) and turns
     * each response code into broadcasts and the next step of the sync or personal-info flow.
     */
    private final GncFreerunListener zalbeFenListener = new GncFreerunListener() {
        @Override
        public void onResponseParsed(BluetoothGatt gatt, byte[] data, Parcelable response) {
            // A null response is only logged; it is still broadcast and the code is still acted on
            // below.
            if (response == null) {
                Log.d(TAG, "!!! [ERROR] PoTrack Resonse is NULL");
            }
            byte responseCode = gncFreerunHelper.getResponseType(data);
            // getFreerunBroadcastAction() returns an action only for codes 0x24 and 0x29, and null
            // for any other code.
            sendBroadcast(createBroadcastIntent(getFreerunBroadcastAction(responseCode), response));

            if (responseCode == (byte)0x24) {
                // Each 0x24 reply pops and requests the next queued slot, so one request per reply
                // walks the whole queue; with three slots queued, the fourth reply ends the sync
                // and broadcasts that it has finished.
                syncFromTask(gatt);
            }
            else if (responseCode == (byte)0x28) {  //Reset all data
                broadcastUpdate("com.drarilio.bluetooth.le.freerun.DATA_RESET_FINISHED");
            }
            else if (responseCode == (byte)0x22) {
                broadcastUpdate("com.drarilio.bluetooth.le.freerun.SET_DEVICE_TIME_FINISHED");
            }
            else if (responseCode == (byte)0x23) {
                Log.d(TAG, "SET PERSONAL INFO - OK!");
                broadcastUpdate("com.drarilio.bluetooth.le.freerun.SET_PERSONAL_INFO_FINISHED");

                // A disconnect follows only when the update was started through setPersonalInfo();
                // a reply that is part of sync setup keeps the link open. The flag is cleared
                // either way.
                if (zalbeFenUpdatePersonalData) {
                    disconnect();
                }
                zalbeFenUpdatePersonalData = false;
            }
            else if (responseCode == (byte)0x03) {
                Log.d(TAG, "SET PERSONAL INFO - ERROR!");

                broadcastUpdate("com.drarilio.bluetooth.le.freerun.SET_PERSNAL_INFO_ERROR");

                // Same ending as the success path: the standalone update drops all connections
                // even though the device reported an error.
                if (zalbeFenUpdatePersonalData) {
                    disconnect();
                }

                zalbeFenUpdatePersonalData = false;
            }
            else if (responseCode == (byte)0x29) {
                // The device time response is broadcast twice: above with the parsed response as
                // extra, and here with the device address as its string extra.
                broadcastUpdate(getFreerunBroadcastAction(responseCode), gatt.getDevice().getAddress());

                GetDeviceTimeResponse getDeviceTimeRes = (GetDeviceTimeResponse) response;

                // A null response leaves the device time at the phone's, so personal info is sent.
                Calendar zalbeFenTime = Calendar.getInstance();
                if (getDeviceTimeRes != null) zalbeFenTime.setTimeInMillis(getDeviceTimeRes.getDate());

                Calendar phoneTime = Calendar.getInstance();

                long diff = Math.abs(phoneTime.getTimeInMillis() - zalbeFenTime.getTimeInMillis());

                Log.d(TAG, String.format("Time difference between (device)%s and (phone)%s is %d", zalbeFenTime.getTime().toString(), phoneTime.getTime().toString(), diff));

                // A 10-minute limit is 600,000 ms. Device 12:00 and phone 12:07 gives 420,000 ms,
                // so personal info is sent; device 12:00 and phone 12:15 gives 900,000 ms, so the
                // pending sync is dropped and the app is told a reset is needed.
                if (getDeviceTimeRes != null && diff >= 10 * 60 * 1000) {            //if diff >= 10 minutes
                    synchronizationTask = null;
                    broadcastUpdate("com.drarilio.bluetooth.le.freerun.DATA_RESET_REQUIRED");
                }
                else {
                    handler.sendEmptyMessage(1);
                }
            }
        }

        @Override
        public void onError(BluetoothGatt gatt, byte[] data, Parcelable response) {
            // Every error goes out under one generic action, carrying only the response code
            // wrapped in a BleDeviceResponse.
            byte responseCode = gncFreerunHelper.getResponseType(data);
            sendBroadcast(createBroadcastIntent("com.drarilio.bluetooth.le.freerun.ERROR", new BleDeviceResponse(responseCode)));

            // Even a failed slot advances the queue, so one bad reply does not stall the rest of
            // the sync.
            if (responseCode == (byte)0x24)
                syncFromTask(gatt);
        }
    };

    /**
     * Shared by scan reports and freerun responses; the extra key matches the one used by the
     * string form of broadcastUpdate(), so receivers read both from the same key.
     */
    Intent createBroadcastIntent(String action, Parcelable data) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.drarilio.bluetooth.le.EXTRA_DATA", data);
        return intent;
    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Time of the last device-time request that came more than 10 minutes after the one
        // before; it only decides whether that log line is written and is shared across all
        // connections using this callback.
        long freerunLastTimeSyncDate = 0;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction;

            // Service discovery starts on every connect, and the rest of the setup (notifications,
            // pairing, time check) happens only after onServicesDiscovered() reports success.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = "com.drarilio.bluetooth.le.ACTION_GATT_CONNECTED";
                broadcastUpdate(intentAction);
                Log.i("GNC_FITNESS", "Connected to GATT server.");
                Log.i("GNC_FITNESS", "Attempting to start service discovery:" +
                        gatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = "com.drarilio.bluetooth.le.ACTION_GATT_DISCONNECTED";
                Log.i("GNC_FITNESS", "Disconnected from GATT server.");
                broadcastUpdate(intentAction);
                // The heart rate flag is global and is set again in onServicesDiscovered() when a
                // measurement characteristic is found.
                if (GncUtils.getDeviceType(gatt.getDevice()) == GncDeviceType.HEART_RATE_SENSOR) {
                    GncConstants.isHRMConnected = false;
                }

                DeviceSet deviceSet = GncUtils.getSupportedDeviceSet(GncMainBleService.this);

                // Only for ZalbeFen is the connection closed and forgotten on disconnect. For
                // other device sets the entry stays, so connect() reuses it through
                // BluetoothGatt.connect().
                if (deviceSet == DeviceSet.ZalbeFen) {
                    gatt.close();
                    mGattDictionary.remove(gatt.getDevice().getAddress());
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.drarilio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");

                GncDeviceType devType = GncUtils.getDeviceType(gatt.getDevice());

                // The pair request goes to whichever ZENCRO device finishes discovery while the
                // count is above zero, not to a particular device.
                if (devType == GncDeviceType.ZENCRO && requestPairCnt > 0) {
                    setRequestPairNumber(gatt);
                    requestPairCnt--;
                }

                List<BluetoothGattService> gattServices = gatt.getServices();

                // A service can match both a freerun branch and the heart rate check below, since
                // the characteristic lookup runs for every service.
                for (BluetoothGattService gattService : gattServices) {
                    if (gattService.getUuid().equals(GncConstants.GATT_SERVICE_FREERUN_READ)) {
                        gncFreerunHelper.enableNotifications(gatt, true);
                        Log.d(TAG, "FREERUN NOTIFICATION ENABLED");
                    }
                    else if (gattService.getUuid().equals(GncConstants.GATT_SERVICE_FREERUN_WRITE)) {
                        Log.d("Bluetooth Service", "FREERUN WRITE service found.");

                        BluetoothGattCharacteristic writeCharacteristic = gattService.getCharacteristic(GncConstants.GATT_CHAR_FREERUN_WRITE);

                        long currentTime = Calendar.getInstance().getTimeInMillis();

                        if (writeCharacteristic != null) {
                            // During a standalone update, personal info is sent right away and the
                            // device-time check is skipped; otherwise the time check runs first
                            // and its 0x29 reply decides whether personal info follows.
                            if(zalbeFenUpdatePersonalData) {
                                setPersonalInfo(gatt);
                            }
                            else if(gncFreerunHelper.getDeviceTime(gatt)) {
                                // The device-time request is sent on every discovery; this check
                                // only updates the timestamp and the log when more than 10 minutes
                                // (600,000 ms) have passed since the last recorded one.
                                if (currentTime - freerunLastTimeSyncDate > 10 * 60*1000) {
                                    Log.d("Bluetooth Service", "FREERUN Date has been written");
                                    freerunLastTimeSyncDate = currentTime;
                                }
                            }

                        } else {
                           Log.d("Bluetooth Service", "Unable to find FREERUN WRITE characteristic in service");
                        }
                    }

                    // Any service carrying the heart rate measurement characteristic marks a
                    // monitor as connected and turns on its notifications.
                    BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(GncConstants.GATT_CHAR_HEART_RATE_MEASUREMENT);
                    if (characteristic != null) {
                        GncConstants.isHRMConnected = true;
                        setCharacteristicNotification(gatt, characteristic, true);
                    }
                }
            } else {
                Log.w("GNC_FITNESS", "onServicesDiscovered received: " + status);
            }
        }

        // Enabling notifications locally is not enough for a BLE peripheral; the client
        // configuration descriptor must also be written with the enable value, which this does for
        // the heart rate and freerun read characteristics only.
        public void setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
            gatt.setCharacteristicNotification(characteristic, enabled);

            if (GncConstants.GATT_CHAR_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GncConstants.CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
            if (GncConstants.GATT_CHAR_FREERUN_READ.equals(characteristic.getUuid())) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GncConstants.CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are dropped silently; each successful read is routed by UUID to the
            // matching helper, and its parsed string is broadcast (skipped when the helper returns
            // null).
            if (status == BluetoothGatt.GATT_SUCCESS) {
                GncUtils.getSupportedDeviceSet(GncMainBleService.this);

                if (characteristic.getUuid().equals(GncConstants.GATT_CHAR_PELRIDEX_MOVEMENT_CURRENT)) {
                    String movementCurrent = gncPelridexHelper.parseMovementCurrent(characteristic);
                    broadcastUpdate("com.drarilio.bluetooth.le.pelridex.MOVEMENT_CURRENT_AVAILABLE", movementCurrent);
                }
                else if (characteristic.getUuid().equals(GncConstants.GATT_CHAR_PELRIDEX_PERSONAL)) {
                    String personalInfo = gncPelridexHelper.parsePersonalInfo(characteristic);
                    broadcastUpdate("com.drarilio.bluetooth.le.pelridex.PERSONAL_AVAILABLE", personalInfo);
                } else if (characteristic.getUuid().equals(GncConstants.GATT_CHAR_PELRIDEX_DATE)) {
                    String date = gncPelridexHelper.parseDate(characteristic);
                    broadcastUpdate("com.drarilio.bluetooth.le.pelridex.DATE_AVAILABLE", date);
                }
                else if (characteristic.getUuid().equals(GncConstants.GATT_CHAR_PELRIDEX_MOVEMENT)) {
                    // Movement history is handed to the Pelridex helper with the connection and is
                    // not broadcast here.
                    gncPelridexHelper.parseMovement(gatt, characteristic);
                }
                else if (characteristic.getUuid().equals(GncConstants.GATT_CHAR_PELRIDEX_DEV_VERSION)) {
                    String version = gncPelridexHelper.parseVersion(characteristic);
                    broadcastUpdate("com.drarilio.bluetooth.le.pelridex.VERSION_AVAILABLE", version);
                }
                else if (characteristic.getUuid().equals(GncConstants.GATT_CHAR_HEART_RATE_BATTERY)) {
                    int batteryLevel = gncHeartRateSensorHelper.parseBattery(characteristic);
                    // The extra is the device address, a semicolon and the level, so a level of 87
                    // makes the string end in ";87"; receivers split on the semicolon.
                    broadcastUpdate("battery_level_recived", String.format("%s;%d", gatt.getDevice().getAddress(), batteryLevel));
                }
                // Heart Rate Monitors
                else if (characteristic.getUuid().equals(GncConstants.GATT_CHAR_HEART_RATE_MEASUREMENT)) {
                    String hr = gncHeartRateSensorHelper.parseHeartRate(characteristic);
                    broadcastUpdate("com.drarilio.bluetooth.le.heart_rate_sensor.HEART_RATE_MEASUREMENT_AVIABLE", hr);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            // Heart Rate Monitors
            if (characteristic.getUuid().equals(GncConstants.GATT_CHAR_HEART_RATE_MEASUREMENT)) {
                String hr = gncHeartRateSensorHelper.parseHeartRate(characteristic);
                broadcastUpdate("com.drarilio.bluetooth.le.heart_rate_sensor.HEART_RATE_MEASUREMENT_AVIABLE", hr);
            }
            else if (characteristic.getUuid().equals(GncConstants.GATT_CHAR_FREERUN_READ)) {
                byte[] data = characteristic.getValue();
                Log.d("DATA", GncMillionHelper.bytesToHex(data));
                // Freerun replies may span several notifications; each chunk goes to the helper,
                // which reports complete responses to the listener above.
                parseZalbeFenResponse(gatt, data);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * A null value sends nothing at all, so receivers never see this action with a missing extra.
     */
    private void broadcastUpdate(final String action, final String data) {
        if (data == null)
            return;
        final Intent intent = new Intent(action);
        intent.putExtra("com.drarilio.bluetooth.le.EXTRA_DATA", data);
        sendBroadcast(intent);
    }

    public class LocalBinder extends Binder {
        public GncMainBleService getService() {
            return GncMainBleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding closes and forgets every connection and every scanned device.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Writes a single byte 0x01 to the pair characteristic with an acknowledged write; if the main
     * service or the characteristic is absent, nothing is sent.
     */
    private void setRequestPairNumber(BluetoothGatt gatt) {
        BluetoothGattService gattService = gatt.getService(GncConstants.GATT_SERVICE_PELRIDEX_MAIN);

        if (gattService != null) {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(GncConstants.GATT_CHAR_PELRIDEX_PAIR_OLD);

            if (characteristic != null) {
                characteristic.setValue(new byte[]{(byte) 0x01});
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                gatt.writeCharacteristic(characteristic);
            }
        }
    }

    /**
     * Returns the first connection whose discovered services include the UUID. getService() only
     * knows services after discovery, so a connection that is still opening is skipped; with
     * several matches, HashMap order decides which one is returned.
     */
    private BluetoothGatt findGattWithServiceUuid(UUID uuid) {
        if (mGattDictionary != null) {
            for(BluetoothGatt btGatt : mGattDictionary.values()) {
                if (btGatt != null) {
                    if (btGatt.getService(uuid) != null) {
                        return btGatt;
                    }
                }
            }
        }
        return null;
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // The controller is created only when the phone reports BLE support;
            // millionAutoconnect() does nothing without it.
            mMillionBleController = new NewAndroidBleController(this);
        }

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e("GNC_FITNESS", "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e("GNC_FITNESS", "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        // Helpers are created on every successful call, so calling initialize() again replaces
        // them and the freerun listener is registered again.
        gncPelridexHelper = new GncPelridexHelper(getApplicationContext());
        gncHeartRateSensorHelper = new GncHeartRateSensorHelper();
        gncFreerunHelper = new GncFreerunHelper();
        gncFreerunHelper.setListener(zalbeFenListener);

        return true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The destination bluetooth address.
     *
     * @return Return true if the connection is initiated successfully. The connection result
     *         is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *         callback.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w("GNC_FITNESS", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // A known address reuses its stored connection through BluetoothGatt.connect() instead of
        // opening a second one.
        final BluetoothGatt currentGatt = mGattDictionary.get(address);

        if (currentGatt != null) {
            Log.d("GNC_FITNESS", "Trying to use an existing mBluetoothGatt for connection.");
            return currentGatt.connect();
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w("GNC_FITNESS", "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        BluetoothGatt btGatt = device.connectGatt(this, false, mGattCallback);

        // Stored right away so later calls see the connection, but its services are unknown until
        // discovery completes, so findGattWithServiceUuid() cannot return it yet.
        mGattDictionary.put(address, btGatt);

        Log.d("GNC_FITNESS", "Trying to create a new connection.");

        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        // An empty map counts as nothing to do and logs the same warning as a missing adapter.
        if (mBluetoothAdapter == null || mGattDictionary.size() == 0) {
            Log.w("GNC_FITNESS", "BluetoothAdapter not initialized");
            return;
        }

        // Disconnects every stored connection but closes none here; ZalbeFen connections are
        // closed and removed in onConnectionStateChange(), the others stay stored.
        for(BluetoothGatt btGatt : mGattDictionary.values()) {
            btGatt.disconnect();
        }
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        // Nothing is cleared when no connection exists, so scanned devices survive a close() that
        // has no connections.
        if (mGattDictionary.size() != 0) {
            for(BluetoothGatt btGatt : mGattDictionary.values()) {
                btGatt.close();
            }
            mGattDictionary.clear();
            mBtDeviceDictionary.clear();
        }
    }

    public void startScanBleDevice() {
        // Requires initialize() to have set the adapter; results go to mLeScanCallBack until
        // stopScanBleDevice() runs.
        mIsScanning = true;
        mBluetoothAdapter.startLeScan(mLeScanCallBack);
    }

    public void stopScanBleDevice() {
        if (mIsScanning) {
            mIsScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallBack);
            sendBroadcast(new Intent(ACTION_SCAN_DEVICES_COMPLETE));
        }
    }

    /**
     * Returns true if any scanned device is a ZENCRO. For devices without a connection, the pair
     * request is deferred until service discovery, counted by requestPairCnt; for connected ones
     * it is written at once.
     */
    public boolean requestPairNumber() {
        boolean ret = false;

        requestPairCnt = 0;

        for(BluetoothDevice btDevice : mBtDeviceDictionary.values()) {
            GncDeviceType devType = GncUtils.getDeviceType(btDevice);
            if (devType == GncDeviceType.ZENCRO) {
                ret = true;

                BluetoothGatt btGatt = mGattDictionary.get(btDevice.getAddress());
                if (btGatt == null) {
                    connect(btDevice.getAddress());
                    requestPairCnt++;
                } else {
                    setRequestPairNumber(btGatt);
                }
            }
        }
        return ret;
    }

    public String connectByPairNumber(String pairNumber) {
        String ret = null;
        if (pairNumber == null){
            return ret;
        }

        // For a pair number of "1234" the name searched for is "Pelridex-1234". A device whose
        // name is null never matches, because equals() returns false for a null argument.
        String braceletName = "Pelridex-" + pairNumber;

        ArrayList<String> mapKeySet;
        BluetoothGatt btGatt;
        BluetoothDevice btDevice;

        // Keep only the existing connections to the matching bracelet.
        mapKeySet = new ArrayList<String>(mGattDictionary.keySet());
        // Keys are copied first because entries are removed from the map while looping. Every
        // non-matching connection is closed and dropped; each matching one is reconnected, and the
        // last matching address becomes the result.
        for (String key : mapKeySet) {
            btGatt = mGattDictionary.get(key);
            btDevice = btGatt.getDevice();
            if (!braceletName.equals(btDevice.getName())) {
                btGatt.close();
                mGattDictionary.remove(key);
                continue;
            }
            btGatt.connect();
            ret = btDevice.getAddress();
        }

        mapKeySet.clear();
        // Only when no stored connection matched is the scan list searched, taking the first
        // matching device.
        if (ret == null) {
            mapKeySet.addAll(mBtDeviceDictionary.keySet());
            for (String key : mapKeySet) {
                btDevice = mBtDeviceDictionary.get(key);
                if (!braceletName.equals(btDevice.getName())) {
                    continue;
                }

                ret = btDevice.getAddress();
                break;
            }
        }

        mapKeySet.clear();
        // The scan list is emptied whether or not a match was found, so a later call needs a new
        // scan to find fresh devices.
        mBtDeviceDictionary.clear();

        // For an address found among the connections, connect() reuses the stored entry; for one
        // found in the scan list, it opens a new connection.
        if (ret != null) {
            connect(ret);
        }

        return ret;
    }

    /**
     * Each Pelridex and heart rate wrapper below returns false when no connection has the needed
     * service discovered, and otherwise returns the helper's result for the request it sends.
     */
    public boolean writeDate(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int second) {
        boolean ret = false;

        BluetoothGatt gatt = findGattWithServiceUuid(GncConstants.GATT_SERVICE_PELRIDEX_MAIN);
        if (gatt != null) {
            ret = gncPelridexHelper.writeDate(gatt, year, monthOfYear, dayOfMonth, hourOfDay, minute, second);
        }
        return ret;
    }

    public boolean readCurrentValue() {
        BluetoothGatt gatt = findGattWithServiceUuid(GncConstants.GATT_SERVICE_PELRIDEX_MAIN);
        if (gatt == null) {
            return false;
        }
        return gncPelridexHelper.readCurrentValue(gatt);
    }

    public boolean readHistoryValue() {
        BluetoothGatt gatt = findGattWithServiceUuid(GncConstants.GATT_SERVICE_PELRIDEX_MAIN);
        if (gatt == null)
            return false;
        return gncPelridexHelper.readHistoryValue(gatt);
    }

    public boolean readVersion() {
        BluetoothGatt gatt = findGattWithServiceUuid(GncConstants.GATT_SERVICE_PELRIDEX_MAIN);
        if (gatt == null)
            return false;
        return gncPelridexHelper.readVersion(gatt);
    }

    public boolean readDate() {
        BluetoothGatt btGatt = findGattWithServiceUuid(GncConstants.GATT_SERVICE_PELRIDEX_MAIN);

        if (btGatt == null)
            return false;
        return gncPelridexHelper.readDate(btGatt);
    }

    public boolean readPersonalInfo() {
        BluetoothGatt gatt = findGattWithServiceUuid(GncConstants.GATT_SERVICE_PELRIDEX_MAIN);
        if (gatt == null)
            return false;
        return gncPelridexHelper.readPersonalInfo(gatt);
    }

    public boolean readHeartRate() {
        BluetoothGatt gatt = findGattWithServiceUuid(GncConstants.GATT_SERVICE_HEART_RATE);
        if (gatt == null)
            return false;
        return gncHeartRateSensorHelper.readHeartRate(gatt);
    }

    public boolean readHeartRateBattery() {
        BluetoothGatt btGatt = findGattWithServiceUuid(GncConstants.GATT_SERVICE_HEART_RATE_BATTERY);
        if (btGatt == null)
            return false;
        return gncHeartRateSensorHelper.readBattery(btGatt);
    }

    public boolean writePersonalInfo(int height, int weight, int age, int gender, int movingTarget) {
        BluetoothGatt gatt = findGattWithServiceUuid(GncConstants.GATT_SERVICE_PELRIDEX_MAIN);
        if (gatt == null)
            return false;
        return gncPelridexHelper.writePersonalInfo(gatt, height, weight, age, gender, movingTarget);
    }

    public boolean writeClock(List<String> alarms) {
        BluetoothGatt gatt = findGattWithServiceUuid(GncConstants.GATT_SERVICE_PELRIDEX_MAIN);
        if (gatt == null)
            return false;
        return gncPelridexHelper.writeClock(gatt, alarms);
    }

    /**
     * Maps a response code to its success broadcast action; only 0x24 and 0x29 have one, and every
     * other code gives null.
     */
    private String getFreerunBroadcastAction(byte responseCode) {
        String action = null;
        switch (responseCode) {
            case 0x24:
                action = "com.drarilio.bluetooth.le.freerun.GET_FREERUN_SPORTS_DATA_CURVE_GRAPH_OK";
                break;

            case 0x29:
                action = "com.drarilio.bluetooth.le.freerun.GET_DEVICE_TIME_OK";
                break;
        }
        return action;
    }

    public void getFreerunActivityStats(Calendar calendar) {
        BluetoothGatt gatt = findGattWithServiceUuid(GncFreerunHelper.GATT_SERVICE_FREERUN_WRITE);
        // Asks for data for the calendar's weekday and hour with a length argument of 2, where
        // syncFromTask() passes 6.
        gncFreerunHelper.getSportsDataCurveGraph(gatt, gncFreerunHelper.getNormalizedDayOfWeek(calendar), calendar.get(Calendar.HOUR_OF_DAY), 2);
    }

    /**
     * Synchronized with the other locked methods, so an autoconnect never runs at the same moment
     * as a sync step on another thread.
     */
    public synchronized void millionAutoconnect(int response) {
        if(mMillionBleController != null) {
            mMillionBleController.autoconnect(response);
        }
    }

    /**
     * Clears any pending standalone update first, so a personal-info reply during this sync does
     * not disconnect. A task is built only when none is pending; an existing task with an empty
     * queue triggers a finished broadcast before the sync is tried.
     */
    public synchronized boolean zalbeFenSync2600() {
        zalbeFenUpdatePersonalData = false;
        if (synchronizationTask == null) {
            synchronizationTask = createZalbeFenSynchronizationTask();
        }
        else if (synchronizationTask.getSyncTimes().isEmpty()) {
            broadcastUpdate("com.drarilio.bluetooth.le.freerun.ZALBEFEN_SYNC_FINSHED");
        }
        return zalbeFenSync2600(synchronizationTask);
    }

    /**
     * The device answers with 0x28, which the listener turns into DATA_RESET_FINISHED.
     */
    public synchronized boolean clearZalbeFenData() {
        BluetoothGatt gatt = findGattWithServiceUuid(GncFreerunHelper.GATT_SERVICE_FREERUN_WRITE);
        return gncFreerunHelper.clearData(gatt);
    }

    /**
     * Writes the phone's current time to the band; the 0x22 reply becomes
     * SET_DEVICE_TIME_FINISHED. Together with clearZalbeFenData() this answers a
     * DATA_RESET_REQUIRED broadcast.
     */
    public synchronized boolean resetZalbeFenTime() {
        BluetoothGatt gatt = findGattWithServiceUuid(GncFreerunHelper.GATT_SERVICE_FREERUN_WRITE);
        Calendar calendar = Calendar.getInstance();
        return gncFreerunHelper.setDeviceTime(gatt, calendar);
    }

    /**
     * Adds the day's 6-hour slots (hours 0, 6, 12 and 18) that have started, that start after the
     * last stored sync, or that started less than 6 hours ago. With the time at 14:30 and a last
     * sync at 13:00 today, only 12:00 is added: 0:00 and 6:00 are older than the sync and older
     * than 6 hours, and 18:00 lies in the future.
     */
    private void addZalbeFenTimesForDay(final Calendar day, SynchronizationTask task) {
        final long recentSync = GncUtils.getLastSyncTime(this);
        final Calendar currentTime = Calendar.getInstance();

        for(int i = 0; i < 24; i += 6) {
            Calendar calendar = (Calendar) day.clone();
            calendar.set(Calendar.HOUR_OF_DAY, i);

            if (calendar.getTimeInMillis() > currentTime.getTimeInMillis()) {
                continue;
            }

            // The 6-hour window means the slot that is still filling is fetched again on every
            // sync, even if a sync already happened inside it.
            if ((calendar.getTimeInMillis() > recentSync) || (currentTime.getTimeInMillis() - calendar.getTimeInMillis() < 6 * 60 * 60 * 1000)) {
                task.getSyncTimes().add(calendar);
            }
        }

    }

    /**
     * Builds the queue for the band address stored in preferences, covering seven days from the
     * current day and the days before it, sorted newest first.
     */
    private synchronized SynchronizationTask createZalbeFenSynchronizationTask() {
        String address = AccessPreferences.get(this, "bracelet.uuid", "");

        SynchronizationTask task = new SynchronizationTask(address);

        Calendar currentDay = Converter.getBeginOfDay(Calendar.getInstance());
        Calendar nextDay = Converter.getNextDay(currentDay);
        int currentNormalizedDay = gncFreerunHelper.getNormalizedDayOfWeek(currentDay);

        // Covers the current day and the days before it in the current normalized week, n days in
        // total, where n is the helper's weekday number.
        for (int i = 0; i < currentNormalizedDay; ++i) {
            Calendar clone = (Calendar) currentDay.clone();
            clone.add(Calendar.DAY_OF_MONTH, -i);
            addZalbeFenTimesForDay(clone, task);
        }

        // Adds the remaining 7 − n days. Each day falling on or after nextDay moves back one week,
        // so the whole span stays in the past: with n = 3, days +1 to +4 become −6 to −3, which
        // together with 0, −1 and −2 covers seven days.
        for (int i = 1; i <= 7 - currentNormalizedDay; ++i) {
            Calendar clone = (Calendar) currentDay.clone();
            clone.add(Calendar.DAY_OF_MONTH, i);
            if (clone.getTimeInMillis() >= nextDay.getTimeInMillis()) {
                clone.add(Calendar.DAY_OF_MONTH, -7);
            }

            addZalbeFenTimesForDay(clone, task);
        }

        Comparator<Calendar> comparator = new Comparator<Calendar>() {
            @Override
            public int compare(Calendar lhs, Calendar rhs) {
                // Compares by the sign of the long difference instead of casting it to int, which
                // could overflow, and returns 1 when lhs is earlier, so later times sort first.
                long diff = lhs.getTimeInMillis() - rhs.getTimeInMillis();
                if (diff < 0) {
                    return 1;
                }
                else if (diff == 0L) {
                    return 0;
                }
                return -1;
            }
        };
        // Newest first means popping from the head of the queue requests the most recent slot
        // before older ones.
        Collections.sort(task.getSyncTimes(), comparator);

        for (Calendar calendar : task.getSyncTimes()) {
            Log.d(TAG, String.format("TASK TIME: %s", calendar.getTime().toString()));
        }

        return task;
    }

    /**
     * Works on the service's own pending task. With a freerun connection ready, it requests the
     * next slot; otherwise it starts a connection and returns false, since the new connection has
     * no discovered services yet and the lookup after connect() finds nothing.
     */
    public synchronized boolean zalbeFenSync2600(SynchronizationTask task) {
        String address = AccessPreferences.get(this, "bracelet.uuid", "");

        BluetoothGatt gatt = findGattWithServiceUuid(GncFreerunHelper.GATT_SERVICE_FREERUN_WRITE);

        if (gatt == null) {
            boolean res = connect(address);

            if (res) {
                Log.d(TAG, "Connected successfully");
            } else {
                Log.d(TAG, "Connection error");
            }

            gatt = findGattWithServiceUuid(GncFreerunHelper.GATT_SERVICE_FREERUN_WRITE);
            if (gatt == null) {
                return false;
            }
        } else {
            // Returns false if the queue was already empty; in that case the task is cleared and a
            // finished broadcast is sent.
            return syncFromTask(gatt);
        }

        return false;
    }

    /**
     * Puts the last requested slot back at the head of the queue so the next syncFromTask() asks
     * for it again, then calls removeBuffer() on the helper so leftover chunks do not mix with the
     * next response.
     */
    public void recoverZalbeFenLastSyncTime() {
        if (synchronizationTask != null && zalbeFenLastSyncTime != null) {
            Log.d(TAG, String.format("Recovering the last sync time: %s", zalbeFenLastSyncTime.getTime().toString()));
            synchronizationTask.getSyncTimes().push(zalbeFenLastSyncTime);
        }
        gncFreerunHelper.removeBuffer();
    }

    /**
     * Pops one slot and sends one request, returning true; the 0x24 reply or error calls this
     * again. An empty queue ends the sync by clearing state and broadcasting that it finished; no
     * task at all just returns false.
     */
    private boolean syncFromTask(BluetoothGatt gatt) {
        if (synchronizationTask != null) {
            if (!synchronizationTask.getSyncTimes().isEmpty()) {
                Calendar time = synchronizationTask.getSyncTimes().pop();
                Log.d(TAG, "-------------------------------");
                Log.d(TAG, String.format("ZalbeFen Sync [%s]; Tasks remaining (except mentioned): %d", time.getTime().toString(), synchronizationTask.getSyncTimes().size()));
                Log.d(TAG, "-------------------------------");

                zalbeFenLastSyncTime = time;
                // Requests a 6-hour span starting at the slot hour, so consecutive slots do not
                // overlap and leave no gaps. The slot is remembered first so
                // recoverZalbeFenLastSyncTime can put it back if the transfer fails.
                gncFreerunHelper.getSportsDataCurveGraph(gatt, gncFreerunHelper.getNormalizedDayOfWeek(time), time.get(Calendar.HOUR_OF_DAY), 6);
                return true;
            }
            else {
                synchronizationTask = null;
                zalbeFenLastSyncTime = null;
                broadcastUpdate("com.drarilio.bluetooth.le.freerun.ZALBEFEN_SYNC_FINSHED");
            }
        }
        return false;
    }

    /**
     * Feeds one notification value to the helper's chunk parser; complete responses come back
     * through zalbeFenListener.
     */
    private void parseZalbeFenResponse(BluetoothGatt gatt, byte[] data) {
        gncFreerunHelper.processChunk(gatt, data);
    }

    /**
     * Reads the stored device type name; null or empty gives UNKNOWN, while any other string must
     * match an enum constant name exactly, or Enum.valueOf() throws IllegalArgumentException.
     */
    public static GncDeviceType getConnectedPedometerType(Context context) {
        final String deviceTypeString = AccessPreferences.get(context, "device.type", "");

        GncDeviceType devType;

        if (deviceTypeString == null || deviceTypeString.isEmpty()) {
            devType = GncDeviceType.UNKNOWN;
        }
        else {
            devType = Enum.valueOf(GncDeviceType.class, deviceTypeString);
        }

        return devType;
    }

    /**
     * Returns the live task object, so callers that change its queue change the pending sync
     * directly.
     */
    public SynchronizationTask getSynchronizationTask() {
        return synchronizationTask;
    }

    /**
     * When a different task is already pending, the given task's slots are appended to it unsorted
     * and the given object is not stored; otherwise the given task, including null, replaces the
     * field.
     */
    public void setSynchronizationTask(SynchronizationTask synchronizationTask) {
        if (this.synchronizationTask != null && synchronizationTask != null && this.synchronizationTask != synchronizationTask) {
            this.synchronizationTask.getSyncTimes().addAll(synchronizationTask.getSyncTimes());
        }
        else {
            this.synchronizationTask = synchronizationTask;
        }
    }

    /**
     * Sets the update flag first, so the reply disconnects and any later service discovery sends
     * personal info without the time check. With no freerun connection, it only starts connecting
     * and sends nothing here.
     */
    public void setPersonalInfo() {
        zalbeFenUpdatePersonalData = true;

        BluetoothGatt gatt = findGattWithServiceUuid(GncFreerunHelper.GATT_SERVICE_FREERUN_WRITE);
        String address = AccessPreferences.get(this, "bracelet.uuid", "");

        if (gatt == null) {
            boolean res = connect(address);

            if (res) {
                Log.d(TAG, "Connected successfully");
            } else {
                Log.d(TAG, "Connection error");
            }

            gatt = findGattWithServiceUuid(GncFreerunHelper.GATT_SERVICE_FREERUN_WRITE);
        }
        else {
            setPersonalInfo(gatt);
        }
    }

    /**
     * Reads the profile from preferences and sends it in one request. Gender is compared with the
     * localized female string, so any other stored value means male. Height, weight and stride are
     * stored as floats and truncated, so 175.8 becomes 175. A missing step goal defaults to 1.
     */
    private void setPersonalInfo(BluetoothGatt gatt) {
        try {
            String gender = AccessPreferences.get(this, "gender", getString(R.string.female));

            boolean female = true;
            if (!gender.equals(getString(R.string.female)))
                female = false;

            int height = (int) Double.valueOf(AccessPreferences.get(this, "height", 0f)).doubleValue();
            int weight = (int) Double.valueOf(AccessPreferences.get(this, "weight", 0f)).doubleValue();

            int stride = (int) Double.valueOf(AccessPreferences.get(this, "stride_length", 0f)).doubleValue();
            int stepGoal = AccessPreferences.get(this, "steps", 1);

            Log.d(TAG, "PERSONAL INFO - Sending!");
            Log.d(TAG, String.format("\t- Gender: %s", String.valueOf(female)));
            Log.d(TAG, String.format("\t- Height: %d", height));
            Log.d(TAG, String.format("\t- Weight: %d", weight));
            Log.d(TAG, String.format("\t- Stride: %d", stride));
            Log.d(TAG, String.format("\t- Steps:  %d", stepGoal));

            gncFreerunHelper.setPersonalInfo(gatt, female, height, weight, stride, stepGoal);

            Log.d(TAG, "PERSONAL INFO - Sent.");
        }
        catch (Exception e) {
            // Any exception is only printed, so nothing is sent and no reply or broadcast follows;
            // a pending update flag stays set until the next reply or sync.
            e.printStackTrace();
        }
    }
}
