/*
 * Connects to a Bluetooth LE device over Android's GATT API and walks it through a fixed setup
 * chain before commands can be written. autoconnect runs a background thread that scans for the
 * address saved at pairing and connects to the match. Connection, service discovery, battery read
 * and three descriptor writes then follow one another, each callback posting the next step to
 * mHandler after a delay. Failures from any step go to sendErrorMessage, which disconnects and
 * retries once through autoconnect(10). The steps share mStatus, mTryTimes, mFound, mDevices,
 * mCurrentTask and the current mBluetoothGatt and mGattService.
 */
package com.zennevia.pedometer.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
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
import android.os.Handler;

import com.zennevia.pedometer.util.Log;
import com.zennevia.pedometer.util.Tools;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.zalbefen_fitness.R;
import com.zalbefen.bledevice.GncMainBleService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi") public class NewAndroidBleController extends BleController {

    private BluetoothManager mBluetoothManager;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothAdapter mBtAdapter;
    private MyBluetoothGattCallback mGattCallback;
    private MyLeScanCallback mMyLeScanCallback;
    private BluetoothGattService mGattService;
    private Handler mHandler;
    /**
     * Holds only the most recently scheduled step, since each scheduling replaces it. It is a
     * Thread, but when posted to mHandler its run() executes on the Handler's looper thread; only
     * autoconnect calls start() on it.
     */
    private Thread mCurrentTask;
    /**
     * Reloaded from preferences on every autoconnect run and compared against each scanned address
     * in onLeScan.
     */
    private String mPairedAddress;
    /**
     * Set by the scan callback when the paired address appears, which ends the scan wait in
     * autoconnect early.
     */
    private boolean mFound;
    /**
     * Failure count for sendErrorMessage; autoconnect resets it to 0 unless called with the
     * internal retry index 10, so each fresh attempt gets exactly one retry.
     */
    private int mTryTimes;

    public NewAndroidBleController(GncMainBleService service) {
        super(service);
        Log.d("AndroidBleController-------------->");
        // A Handler created without a Looper binds to the constructing thread's looper, so every
        // delayed GATT step runs there.
        mHandler = new Handler();
        // On a new instance mBtAdapter is still at its default of null, so this block always runs.
        if (mBtAdapter == null) {
            mBluetoothManager = (BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE);
            mBtAdapter = mBluetoothManager.getAdapter();
            if (mBtAdapter == null) {
                Log.e("AndroidBleController BluetoothAdapter is null.");
                // Returning here skips the allocation of mDevices below.
                return;
            }
        }
        // The capacity of 5 is only a starting size; the list grows with the scan results.
        mDevices = new ArrayList<BluetoothDevice>(5);
    }

    @Override @SuppressLint("NewApi") public void connect(BluetoothDevice device, boolean autoconnect) {
        Log.e("AndroidBleController------------->connect:" + autoconnect);
        if (device == null) {
            Log.e("AndroidBleController connect the device is null");
            sendMessage(4, mBleService.getString(R.string.msg_ble_unavailable));
        } else {
            // mStatus 1 marks an attempt in progress; autoconnect checks it to avoid starting a
            // second scan.
            mStatus = 1;
            mDevice = null;
            mDevice = device;
            Log.v("AndroidBleController connect:" + mDevice.toString());
            // Connect to GATT server.
            mGattCallback = new MyBluetoothGattCallback();
            // The autoconnect argument is not passed on; connectGatt always gets false, a direct
            // connection attempt, and all results arrive in the new callback object.
            mBluetoothGatt = device.connectGatt(mBleService, false, mGattCallback);
        }
    }

    @Override public void disconnect() {
        Log.e("AndroidBleController------------>disconnect");
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            // close() after disconnect() releases the client; the fields are then cleared so later
            // steps see no service and stop.
            mBluetoothGatt.close();
        }
        mBluetoothGatt = null;
        mGattService = null;
        mGattCallback = null;
    }

    @Override public void scan(boolean start) {
        if (mBtAdapter == null) {
            sendMessage(4, mBleService.getString(R.string.msg_ble_adapter_not_ready));
        } else {
            if (start) {
                // A fresh callback per scan; stopLeScan below must receive the same instance that
                // was registered to stop it.
                mMyLeScanCallback = null;
                mMyLeScanCallback = new MyLeScanCallback();
                mBtAdapter.startLeScan(mMyLeScanCallback);
            } else {
                mBtAdapter.stopLeScan(mMyLeScanCallback);
            }
        }
    }

    @Override public List<BluetoothDevice> getConnectedDevices() {
        return null;
    }

    @Override public boolean isBLEDevice(BluetoothDevice device) {
        return false;
    }

    @Override public void enableNotification() {
    }

    /**
     * Writes b to the characteristic uuid of the discovered service, reporting through sendMessage
     * when the service or characteristic is missing.
     */
    @Override public void sendCommand(UUID uuid, byte[] b) {
        if (mGattService == null) {
            Log.d("BLE Service not found");
            sendMessage(4, mBleService.getString(R.string.msg_ble_service_not_found));
            return;
        }

        BluetoothGattCharacteristic chara = mGattService.getCharacteristic(uuid);
        if (chara == null) {
            Log.d("Charateristic not found for " + uuid);
            sendMessage(4, mBleService.getString(R.string.msg_ble_characteristic_not_found));
            return;
        }
        // Default write type asks the device for a response, which arrives in
        // onCharacteristicWrite.
        chara.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        chara.setValue(b);
        // The boolean only says whether the write was started; it is logged and not returned.
        boolean status = mBluetoothGatt.writeCharacteristic(chara);
        Log.d("writeIasAlertLevel() - status=" + status);
    }

    /**
     * Returns true only when the battery read request was issued; the value and the next setup
     * step come from onCharacteristicRead.
     */
    @Override public boolean readBattery() {
        boolean status = false;
        if (mBluetoothGatt == null) {
            sendMessage(4, mBleService.getString(R.string.msg_ble_characteristic_not_found));
        } else {
            BluetoothGattService bgs = mBluetoothGatt.getService(UUID_BATTERY_SERVICE);
            if (bgs == null) {
                sendMessage(4, mBleService.getString(R.string.msg_ble_battery_service_not_found));
            } else {
                BluetoothGattCharacteristic bgc = bgs.getCharacteristic(UUID_BATTERY_CHAR);
                if (bgc == null) {
                    sendMessage(4, mBleService.getString(R.string.msg_ble_characteristic_not_found));
                } else {
                    status = mBluetoothGatt.readCharacteristic(bgc);
                }
            }
        }
        return status;
    }

    /**
     * Schedules an empty write to UUID_CHAR_INDICATE1 500 ms later, on the Handler's thread.
     */
    @Override public void sendSyncCommand() {
        mCurrentTask = null;
        mCurrentTask = new Thread() {
            @Override public void run() {
                sendCommand(UUID_CHAR_INDICATE1, new byte[] {});
            }
        };
        mHandler.postDelayed(mCurrentTask, 500);
    }

    @Override public void sendChecksumCommand() {
        // Clearing mCache and mChecksum makes the next UUID_CHAR_INDICATE2 packet start a new
        // buffer, allocated with capacity 0 + 20.
        mCache = null;
        mChecksum = 0;

        mCurrentTask = null;
        mCurrentTask = new Thread() {
            @Override public void run() {
                sendCommand(UUID_CHAR_INDICATE1, new byte[] {});
            }
        };
        mHandler.postDelayed(mCurrentTask, 500);
        // Posted at once, before the delayed write runs.
        sendMessage(2, mBleService.getString(R.string.msg_sync_dots));
    }

    @Override public void sendUploadProfileCommand(final byte[] datas) {
        mCurrentTask = null;
        mCurrentTask = new Thread() {
            @Override public void run() {
                // datas is captured by reference and written 500 ms later, so changes to the array
                // in that time are what gets sent.
                sendCommand(UUID_CHAR_INDICATE1, datas);
            }
        };
        mHandler.postDelayed(mCurrentTask, 500);
    }

    private String getPairedAddress() {
    	// An empty result means no device was paired, which autoconnect reports with
    	// msg_pair_first.
    	return AccessPreferences.get(mBleService, "bracelet.uuid", "");
	}

    /**
     * index 10 is the retry value used by sendErrorMessage. Any other index while mStatus is 1
     * only ends the waiting state (index 1 also posts a message); otherwise, or always for 10, a
     * new scan thread starts.
     */
    @Override public void autoconnect(final int index) {
        Log.d("AndroidBleController autoconnect-------->" + index);
        if (index != 10 && mStatus == 1) {
            if (index == 1) {
                sendMessage(4, mBleService.getString(R.string.msg_pedo_synchronization));
            }
            mStatus = 2;
        } else {
            mCurrentTask = null;
            mCurrentTask = new Thread() {

                // Runs on the started thread, so the sleeps block that thread and not the Handler.
                private void scanTask() throws InterruptedException {
                    scan(true);
                    // Wait up to 4s for the paired device to show up in the scan.
                    for (int count = 0; !mFound && count < 8; count++) {
                        Thread.sleep(500);
                    }
                    scan(false);
                }

                @Override public void run() {
                    mPairedAddress = getPairedAddress();
                    if (Tools.isEmpty(mPairedAddress)) {
                        Log.v("AndroidBleController autoconnect\tbluetooth address is null");
                        sendMessage(4, mBleService.getString(R.string.msg_pair_first));
                        mStatus = 2;
                    } else {
                        try {
                            if (index != 10) {
                                // A retry keeps the count so sendErrorMessage can stop after the
                                // second failure.
                                mTryTimes = 0;
                            }

                            mFound = false;
                            mStatus = 1;
                            if (mDevices != null) {
                                // Emptied before scanning so the size below counts only devices
                                // seen in this attempt.
                                mDevices.clear();
                            }
                            scanTask();
                            int size = 0;
                            if (mDevices != null) {
                                size = mDevices.size();
                            }
                            Log.d("autoconnect----------->1 size:" + size);
                            // A second scan of up to 4 s runs only when the first saw nothing; the
                            // refresh broadcast follows it whether or not it found anything.
                            if (size <= 0) {
                                scanTask();
                                if (mDevices != null) {
                                    size = mDevices.size();
                                }
                                Log.d("autoconnect----------->2 size:" + size);
                                Intent refreshIntent = new Intent("action_refresh");
                                mBleService.sendBroadcast(refreshIntent);
                            }

                            BluetoothDevice device;
                            boolean found = false;
                            for (int i = 0; i < size; i++) {
                                device = mDevices.get(i);
                                // The first device whose address equals the saved one is
                                // connected; mIsAutoConnect is passed through, though connect does
                                // not use it.
                                if (device != null && device.getAddress().equals(mPairedAddress)) {
                                    connect(device, mIsAutoConnect);
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                sendMessage(4, mBleService.getString(R.string.msg_ble_unavailable));
                            }
                        } catch (Exception e) {
                            Log.e(getClass(), e);
                            // GATT_SUCCESS makes sendErrorMessage retry at once without restarting
                            // the adapter.
                            sendErrorMessage(BluetoothGatt.GATT_SUCCESS);
                        }
                    }
                }
            };
            mCurrentTask.start();
        }
    }

    /**
     * On the first failure since the count was reset it disconnects, counts, and retries; on the
     * next one it reports an error, sets mStatus 2 and disconnects without retrying.
     */
    private void sendErrorMessage(int status) {
        if (mTryTimes >= 1) {
            sendMessage(4, mBleService.getString(R.string.msg_error_in_pedo_app));
            mStatus = 2;
            disconnect();
        } else {
            disconnect();
            mTryTimes++;
            // A plain disconnect arrives as newState STATE_DISCONNECTED, which is 0 like
            // GATT_SUCCESS, so it takes the immediate retry path; other codes restart the adapter
            // first.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // Restart the adapter before retrying.
                mHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        Log.d("sendErrorMessage-----------disable running");
                        if (mBtAdapter != null && mBtAdapter.isEnabled()) {
                            mBtAdapter.disable();
                        }
                    }
                }, 200);
                mHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        Log.d("sendErrorMessage-----------enable running");
                        if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
                            mBtAdapter.enable();
                        }
                    }
                }, 2000);
                // The retry waits 3000 ms, after the disable at 200 ms and enable at 2000 ms, on
                // its own thread so the sleep does not hold up the Handler that runs those two
                // steps.
                new Thread() {
                    @Override public void run() {
                        Log.d("sendErrorMessage-----------running");
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e1) {
                        }
                        // Retries even if the sleep was interrupted.
                        autoconnect(10);
                    }
                }.start();
            } else {
                autoconnect(10);
            }
        }
    }

    private void startReadBatteryTask() {
        mCurrentTask = null;
        mCurrentTask = new Thread() {
            @Override public void run() {
                readBattery();
            }
        };
        // Runs 1000 ms after service discovery succeeds.
        mHandler.postDelayed(mCurrentTask, 1000);
    }

    /**
     * setCharacteristicNotification only enables delivery on the phone; writing the
     * UUID_DESCRIPTOR descriptor tells the device, and that write's completion in
     * onDescriptorWrite drives the next step. Returns false without writing when the descriptor is
     * absent, which leaves the chain stopped.
     */
    private boolean enableIndication(BluetoothGattCharacteristic characteristic) {
        Log.i(characteristic.getProperties() + "<==enableIndication------------>" + characteristic.getUuid());
        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        for (int i = 0; i < descriptors.size(); i++) {
            Log.d("BluetoothGattDescriptor------>" + descriptors.get(i).getUuid());
        }
        boolean result = mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        Log.i("setCharacteristicNotification===>" + result);
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID_DESCRIPTOR);
        if (clientConfig == null) {
            Log.e("clientConfig is null");
            return false;
        }
        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(clientConfig);
    }

    /**
     * Same as enableIndication but writes the notification value; used for the last characteristic
     * in the chain.
     */
    private boolean enableNotification(BluetoothGattCharacteristic characteristic) {
        Log.i("enableNotification------------>" + characteristic.getUuid());
        boolean result = mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        Log.i("setCharacteristicNotification===>" + result);
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID_DESCRIPTOR);
        if (clientConfig == null) {
            Log.e("clientConfig is null");
            return false;
        }
        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(clientConfig);
    }

    /**
     * Each callback schedules its follow-up on mHandler after a delay instead of issuing the next
     * GATT call inline.
     */
    final class MyBluetoothGattCallback extends BluetoothGattCallback {
        @Override public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.e("onCharacteristicChanged------------>" + characteristic.getUuid());
            try {
                byte[] data = characteristic.getValue();
                // UUID_CHAR_INDICATE1 packets are handed whole to processData; UUID_CHAR_INDICATE2
                // packets are collected in mCache; others are ignored.
                if (characteristic.getUuid().equals(UUID_CHAR_INDICATE1)) {
                    processData(data);
                } else if (characteristic.getUuid().equals(UUID_CHAR_INDICATE2)) {

                    if (mCache == null) {
                        mCache = new ArrayList<Byte>(mChecksum + 20);
                    }
                    if (data != null) {
                        int rlength = data.length;
                        // The first byte is skipped.
                        for (int i = 1; i < rlength; i++) {
                            // A 20-byte packet adds 19 bytes to mCache.
                            mCache.add(data[i]);
                        }
                    }
                    mStatus = 2;
                }

            } catch (Exception e) {
                Log.e(getClass(), e);
                // Any exception while handling a packet goes to the immediate-retry path.
                sendErrorMessage(BluetoothGatt.GATT_SUCCESS);
            }
        }

        @Override public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                int status) {
            Log.e("onCharacteristicRead-------------->" + status);

            // Any successful read starts the indication chain, not only the battery read.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid().equals(UUID_BATTERY_CHAR)) {
                    processBatteryResult(characteristic.getValue());
                }

                mCurrentTask = null;
                mCurrentTask = new Thread() {
                    @Override public void run() {
                        Log.d("onCharacteristicRead------->enabling Indication 0xFF01...");
                        if (mGattService != null) {
                            BluetoothGattCharacteristic ff01 = mGattService.getCharacteristic(UUID_CHAR_INDICATE1);
                            enableIndication(ff01);
                        }
                    }
                };
                // 800 ms after the read, UUID_CHAR_INDICATE1 is enabled first; skipped when
                // discovery found no service.
                mHandler.postDelayed(mCurrentTask, 800);
            } else {
                Log.e("onCharacteristicRead  read battery error : " + status);
                // A non-zero status takes the adapter-restart path.
                sendErrorMessage(status);
            }

        }

        @Override public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                int status) {
            Log.d("onCharacteristicWrite-------------->" + status);
        }

        @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(status + "<----onConnectionStateChange------>" + newState);
            Log.d("onConnectionStateChange adding log");
            Log.d("onConnectionStateChange added log--->" + (mBluetoothGatt == null));
            // Only newState is checked; every state other than connected is handed to
            // sendErrorMessage as a status.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (mBluetoothGatt != null) {
                    Log.e("onConnectionStateChange  mBluetoothGatt is not null.");
                    mBluetoothGatt = null;
                }
                // The gatt passed to the callback becomes the one all later calls use.
                mBluetoothGatt = gatt;
                Log.d("onConnectionStateChange saving bluetooth");
                saveBluetooth(mDevice);

                // Discover services after a 1000ms delay.
                mCurrentTask = null;
                mCurrentTask = new Thread() {
                    @Override public void run() {
                        Log.d("onConnectionStateChange------->discovering BLE Services");
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.discoverServices();
                        }
                    }
                };
                mHandler.postDelayed(mCurrentTask, 1000);
            } else {
                Log.e("onConnectionStateChange  connect error : " + newState);
                sendErrorMessage(newState);
            }
        }

        @Override public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e("onDescriptorRead-------------->" + status);
        }

        @Override public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
            final UUID uuid = descriptor.getCharacteristic().getUuid();
            Log.e(uuid.toString() + "<--onDescriptorWrite-------------->" + status);

            // Success on one descriptor enables the next, 500 ms later: INDICATE1, then INDICATE2,
            // then NOTIFY, and after NOTIFY the connection counts as ready.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCurrentTask = null;
                mCurrentTask = new Thread() {
                    @Override public void run() {
                        // disconnect() in the meantime leaves nothing to go on with.
                        if (mGattService == null) {
                            return;
                        }
                        if (uuid.equals(UUID_CHAR_INDICATE1)) {
                            Log.d("onDescriptorWrite------->enabling Indication 0xFF02...");
                            BluetoothGattCharacteristic ff02 = mGattService.getCharacteristic(UUID_CHAR_INDICATE2);
                            enableIndication(ff02);
                        } else if (uuid.equals(UUID_CHAR_INDICATE2)) {
                            Log.d("onDescriptorWrite------->enabling Indication 0xFF04...");
                            BluetoothGattCharacteristic ff04 = mGattService.getCharacteristic(UUID_CHAR_NOTIFY);
                            enableNotification(ff04);
                        } else if (uuid.equals(UUID_CHAR_NOTIFY)) {
                            Log.e("onDescriptorWrite   Connected Successfully");
                            if(mConnectCallback != null){
                            	mConnectCallback.onConnected();
                            }
                                Log.d("onDescriptorWrite  check profile for autoconnection on backgroud");
                                // An empty write to UUID_CHAR_INDICATE1 follows as soon as the
                                // chain completes.
                                sendCommand(UUID_CHAR_INDICATE1, new byte[] {});
                        }
                    }
                };
                mHandler.postDelayed(mCurrentTask, 500);
            } else {
                Log.e("onDescriptorWrite  enable error : " + status);
                sendErrorMessage(status);
            }
        }

        @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d("onServicesDiscovered-------------->" + status);
            // Broadcast before the status check, so receivers hear of failed discoveries too.
            Intent intent = new Intent("million_services_discovered");
            mBleService.sendBroadcast(intent);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Null when the device lacks UUID_SERVICE; sendCommand then reports service not
                // found and the indication step is skipped.
                mGattService = gatt.getService(UUID_SERVICE);
                startReadBatteryTask();
            } else {
                Log.e("onServicesDiscovered  connect error : " + status);
                sendErrorMessage(status);
            }
        }

        @Override public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.d("onReadRemoteRssi-------------->" + status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            Log.d("onReliableWriteCompleted-------------->" + status);
        }
    };

    final class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {

        /**
         * Broadcasts every advertisement, repeats included, but stores each device once;
         * BluetoothDevice equality compares addresses, so mFound is set on first sight of the
         * paired address.
         */
        @Override public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null) {
                Log.d(device.getName() + "");
                Intent intent = new Intent("DevicesListActivity");
                intent.putExtra("", device);
                mBleService.sendBroadcast(intent);
                if (!mDevices.contains(device)) {
                    mDevices.add(device);
                    if (mPairedAddress != null && mPairedAddress.equals(device.getAddress())) {
                        mFound = true;
                    }
                } else {
                    Log.d(device.toString() + " exist");
                }
            }
        }
    }
}
