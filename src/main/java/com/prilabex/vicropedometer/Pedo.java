/*
 * Wraps a BLEConnect link to a pedometer keyfob. Public methods turn app requests into
 * characteristic writes, reads and notification toggles, each addressed by a service and
 * characteristic UUID pair declared at the top. BLEConnect's events come back through the
 * anonymous BLEConnectCallback built in the constructor. Connection, discovery and scan events go
 * straight to the PedoCallback, while characteristic values pass through
 * processPedoCharacteristic. That method finds the UUID's position in mUUIDList and decodes
 * little-endian bytes into step counts, times, offline records and battery levels, with pedoType
 * gating the step-count and offline callbacks.
 */
package com.prilabex.vicropedometer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Pedo{
    /**
     * Pedometer service and its characteristics: ACCELENABLE takes the on/off byte from
     * enablePedometer, and COUNTENABLE carries the step count that is notified, read and zeroed.
     */
    private static UUID KEYFOB_PEDOMETER_SERVICE_UUID = UUID.fromString("00001814-0000-1000-8000-00805f9b34fb");
    private static UUID KEYFOB_PEDOMETER_ACCELENABLE_PROPERTY_UUID = UUID.fromString("0000FFA1-0000-1000-8000-00805f9b34fb");
    private static UUID KEYFOB_PEDOMETER_COUNTENABLE_PROPERTY_UUID = UUID.fromString("0000FFA6-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor UUID passed with every notification toggle in this class, including the offline,
     * battery, camera and version characteristics, not only the step count.
     */
    private static UUID KEYFOB_PEDOMETER_COUNTENABLE_PROPERTY_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Time service: its characteristic is written by setCurrentTime and read by getCurrentTime,
     * both using seconds since 2000-01-01 00:00:00 on the local clock.
     */
    private static UUID KEYFOB_TIME_SERVICE_UUID = UUID.fromString("00001805-0000-1000-8000-00805f9b34fb");
    private static UUID KEYFOB_TIME_SYNCHRONOUS_PROPERTY_UUID = UUID.fromString("00002A2B-0000-1000-8000-00805f9b34fb");
    /**
     * Offline service: SELECTDAY receives the clear command, and DATA delivers the 12-byte history
     * records decoded in case 2.
     */
    private static UUID KEYFOB_OFFLINE_SERVICE_UUID = UUID.fromString("0000FFC0-0000-1000-8000-00805f9b34fb");
    private static UUID KEYFOB_OFFLINE_SELECTDAY_PROPERTY_UUID = UUID.fromString("0000FFC1-0000-1000-8000-00805f9b34fb");
    private static UUID KEYFOB_OFFLINE_DATA_PROPERTY_UUID = UUID.fromString("0000FFC2-0000-1000-8000-00805f9b34fb");

    /**
     * These hold the same UUID values as the BC1 customer service and parameter characteristic
     * below, so sleepPeripheral writes to the characteristic that setParameter uses.
     */
    private static UUID TI_KEYFOB_SLEEP_SERVICE_UUID = UUID.fromString("0000FFD0-0000-1000-8000-00805f9b34fb");
    private static UUID TI_KEYFOB_SLEEP_DATA_PROPERTY_UUID = UUID.fromString("0000FFD1-0000-1000-8000-00805f9b34fb");

    private static UUID BC1_KEYFOB_CUSTOMER_SERVICE_UUID = UUID.fromString("0000FFD0-0000-1000-8000-00805f9b34fb");
    private static UUID BC1_KEYFOB_CUSTOMER_PARAMETER_PROPERTY_UUID = UUID.fromString("0000FFD1-0000-1000-8000-00805f9b34fb");
    private static UUID BC1_KEYFOB_CUSTOMER_CAMERA_PROPERTY_UUID = UUID.fromString("0000FFD2-0000-1000-8000-00805f9b34fb");
    private static UUID BC1_KEYFOB_CUSTOMER_COMINGCALL_PROPERTY_UUID = UUID.fromString("0000FFD3-0000-1000-8000-00805f9b34fb");


    /**
     * The battery service carries both the level characteristic, decoded in case 5, and the
     * version characteristic, passed through in case 4.
     */
    private static UUID BC1_KEYFOB_BATT_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static UUID BC1_KEYFOB_BATT_STATE_PROPERTY_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    private static UUID BC1_KEYFOB_BATT_VERSION_PROPERTY_UUID = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");


    /************************************************/
    /****************** Declaration *****************/
    /************************************************/
    private BLEConnect mBLEConnect;
    /**
     * Receives every event this class reports and is set once in the constructor.
     */
    private PedoCallback mPedoCallback;
    /**
     * Zero from construction; any other value suppresses step-count and offline-data callbacks,
     * while the remaining callbacks still fire.
     */
    private int pedoType;

    private ArrayList<UUID> mUUIDList;

    /************************************************/
    /***************** Initialization ***************/
    /************************************************/
    public Pedo(Context context, PedoCallback callback) {
        setPedoType(0);
        setPedoCallback(callback);

        // Filled before BLEConnect is created, so the lookup table exists by the time any
        // characteristic can be delivered.
        setUUIDList(new ArrayList<UUID>());

        // The anonymous callback forwards link events unchanged to PedoCallback and routes
        // characteristic values into processPedoCharacteristic.
        setBLEConnect(new BLEConnect(context, new BLEConnectCallback() {

            public void bleDeviceConnected() {
                getPedoCallback().pedoConnected();
            }

            public void bleDeviceDisconnected() {
                getPedoCallback().pedoDisconnected();
            }

            public void bleDeviceServiceDiscovered() {
                getPedoCallback().pedoServiceDiscovered();
            }

            public void processBLEDeviceCharacteristic(BluetoothGattCharacteristic characteristic) {
                processPedoCharacteristic(characteristic);
            }

            public void scanBLEDeviceFinished() {
                getPedoCallback().scanPedoFinished();
            }

            public void bleDeviceRSSIUpdated(int rssi) {
                // RSSI updates are not used
            }
        }));

    }

    /************************************************/
    /***************** Getter setter ****************/
    /************************************************/
    private BLEConnect getBLEConnect() {
        return mBLEConnect;
    }
    private void setBLEConnect(BLEConnect mBLEConnect) {
        this.mBLEConnect = mBLEConnect;
    }
    private PedoCallback getPedoCallback() {
        return mPedoCallback;
    }
    private void setPedoCallback(PedoCallback mPedoCallback) {
        this.mPedoCallback = mPedoCallback;
    }
    public int getPedoType() {
        return pedoType;
    }
    public void setPedoType(int pedoType) {
        this.pedoType = pedoType;
    }
    private ArrayList<UUID> getUUIDList() {
        return mUUIDList;
    }
    private void setUUIDList(ArrayList<UUID> mUUIDList) {
        // The position in this list selects the handler in processPedoCharacteristic
        mUUIDList.add(KEYFOB_PEDOMETER_COUNTENABLE_PROPERTY_UUID);
        mUUIDList.add(KEYFOB_TIME_SYNCHRONOUS_PROPERTY_UUID);
        mUUIDList.add(KEYFOB_OFFLINE_DATA_PROPERTY_UUID);
        mUUIDList.add(BC1_KEYFOB_CUSTOMER_CAMERA_PROPERTY_UUID);
        mUUIDList.add(BC1_KEYFOB_BATT_VERSION_PROPERTY_UUID);
        mUUIDList.add(BC1_KEYFOB_BATT_STATE_PROPERTY_UUID);

        // The list passed in is kept as it is, so the caller's list object becomes the lookup
        // table.
        this.mUUIDList = mUUIDList;
    }

    /************************************************/
    /***************** Public Action ****************/
    /************************************************/
    public boolean initializePedo() {
        // Returns BLEConnect's own success flag; this class adds no setup of its own.
        return getBLEConnect().initialize();
    }
    /************************************************/
    /***************** Private Action ***************/
    /************************************************/
    private void processPedoCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        UUID uuid = characteristic.getUuid();

        // indexOf gives -1 for any UUID not in the list, so that notification is dropped.
        int index = getUUIDList().indexOf(uuid);
        switch (index) {
            case 0:
                // Four bytes, least significant first: {0x10, 0x27, 0x00, 0x00} gives 0x2710 =
                // 10000 steps, so value needs at least four bytes.
                int pedoCount = ((value[3] & 0xFF) << 24)|
                        ((value[2] & 0xFF) << 16)|
                        ((value[1] & 0xFF) << 8)|
                        ((value[0] & 0xFF) << 0);
                if(getPedoType() == 0) {
                    getPedoCallback().pedoCountUpdated(pedoCount);
                }
                break;

            case 1:
                try {
                    // Device time is counted in seconds since 2000-01-01 00:00:00
                    long recordTime = ((value[3] & 0xFF) << 24)|
                            ((value[2] & 0xFF) << 16)|
                            ((value[1] & 0xFF) << 8)|
                            ((value[0] & 0xFF) << 0);

                    // Parsed in the default time zone, so the base is midnight of 2000-01-01 on
                    // the phone's local clock; a raw value of 86400 gives base + 86,400,000 ms,
                    // which is 2000-01-02 00:00:00 local.
                    Date base2000 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse("2000-01-01 00:00:00");
                    recordTime = base2000.getTime()+(recordTime * 1000);

                    Date date = new Date(recordTime);
                    getPedoCallback().pedoGetCurrentTime(date);
                } catch (ParseException e) {
                    // Only the fixed-date parse can throw here; on failure the stack trace is
                    // printed and no time callback is made.
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    // Offline record layout, each field four little-endian bytes: bytes 0-3 are
                    // seconds since 2000, 4-7 are minuteSecond and 8-11 are stepCount, so value
                    // must hold at least 12 bytes.
                    long recordTime = ((value[3] & 0xFF) << 24)|
                            ((value[2] & 0xFF) << 16)|
                            ((value[1] & 0xFF) << 8)|
                            ((value[0] & 0xFF) << 0);

                    Date base2000 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse("2000-01-01 00:00:00");
                    recordTime = base2000.getTime()+(recordTime * 1000);

                    Date date = new Date(recordTime);

                    int minuteSecond = ((value[7] & 0xFF) << 24)|
                            ((value[6] & 0xFF) << 16)|
                            ((value[5] & 0xFF) << 8)|
                            ((value[4] & 0xFF) << 0);

                    int stepCount = ((value[11] & 0xFF) << 24)|
                            ((value[10] & 0xFF) << 16)|
                            ((value[9] & 0xFF) << 8)|
                            ((value[8] & 0xFF) << 0);

                    // Only the callback is gated on pedoType; the date is built either way.
                    if(getPedoType() == 0) {
                        getPedoCallback().pedoReceiveOfflineData(date, minuteSecond, stepCount);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // Camera and version bytes are passed through undecoded and are not gated by
                // pedoType; PedoCallback gives both methods a no-op default.
                getPedoCallback().pedoCameraUpdated(value);
                break;
            case 4:
                getPedoCallback().pedoHardwareVersion(value);
                break;
            case 5:
                // Only the first byte is read, as a signed Java byte widened to int; 0x64 gives
                // 100.
                int batteryLevel = value[0];
                getPedoCallback().pedoBatteryLevel(batteryLevel);
                break;
        }
    }

    public void scanPedoBLEDevice() {
        // Resets the address, sets the local name and pedometer service UUID on BLEConnect, then
        // starts the scan; scanBLEDeviceFinished later arrives as scanPedoFinished.
        getBLEConnect().setDeviceAddress(null);
        getBLEConnect().setDeviceLocalName("ITONPedometerBLE");
        getBLEConnect().setServiceUUID(KEYFOB_PEDOMETER_SERVICE_UUID);
        getBLEConnect().scanBLEDevice();
    }
    public ArrayList<BluetoothDevice> getPedoList() {
        return getBLEConnect().getBluetoothDeviceList();
    }
    public boolean connectPedoBLEDevice(BluetoothDevice device) {
        return getBLEConnect().connectBLEDevice(device);
    }
    public void disconnectPedoBLEDevice() {
        getBLEConnect().disconnectBLEDevice();
    }

    public void enableOfflineData(boolean bEnable) {
        // Toggles notification on offline data; each record then arrives through case 2.
        getBLEConnect().setCharacteristicNotification(bEnable,
                KEYFOB_OFFLINE_SERVICE_UUID,
                KEYFOB_OFFLINE_DATA_PROPERTY_UUID,
                KEYFOB_PEDOMETER_COUNTENABLE_PROPERTY_DESCRIPTOR_UUID);
    }
    public void clearOfflineData() {
        byte[] value = new byte[1];
        // A single command byte written to SELECTDAY, not to the data characteristic.
        value[0] = (byte)0xEE;
        getBLEConnect().writeCharacteristic(value, KEYFOB_OFFLINE_SERVICE_UUID, KEYFOB_OFFLINE_SELECTDAY_PROPERTY_UUID);
    }

    public void setCurrentTime() {
        try {
            Date base2000 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse("2000-01-01 00:00:00");

            // Integer division drops the milliseconds; for example, now = base + 86,400,500 ms
            // gives 86400.
            long second = (System.currentTimeMillis() - base2000.getTime())/1000;

            byte[] value = new byte[4];
            // Low four bytes of second, least significant first, matching the layout that case 1
            // decodes; 86400 = 0x00015180 becomes {0x80, 0x51, 0x01, 0x00}.
            value[0] = (byte)second;
            value[1] = (byte)(second >> 8);
            value[2] = (byte)(second >> 16);
            value[3] = (byte)(second >> 24);
            getBLEConnect().writeCharacteristic(value, KEYFOB_TIME_SERVICE_UUID, KEYFOB_TIME_SYNCHRONOUS_PROPERTY_UUID);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    public void getCurrentTime() {
        // Only issues the read; the reply is decoded in case 1 and surfaces as pedoGetCurrentTime.
        getBLEConnect().readCharacteristic(KEYFOB_TIME_SERVICE_UUID, KEYFOB_TIME_SYNCHRONOUS_PROPERTY_UUID);
    }
    public void enablePedometer(boolean bEnable) {
        byte[] value = new byte[1];
        if(bEnable) {
            value[0] = 0x01;
        }
        else {
            value[0] = 0x00;
        }

        // The on/off byte goes to ACCELENABLE first, before the count notification is changed.
        getBLEConnect().writeCharacteristic(value, KEYFOB_PEDOMETER_SERVICE_UUID, KEYFOB_PEDOMETER_ACCELENABLE_PROPERTY_UUID);
        // Blocks the calling thread for 300 ms, so the write and the notification request are not
        // issued back to back.
        SystemClock.sleep(300);

        // The same flag then toggles step-count notifications, which reach case 0.
        getBLEConnect().setCharacteristicNotification(bEnable,
                KEYFOB_PEDOMETER_SERVICE_UUID,
                KEYFOB_PEDOMETER_COUNTENABLE_PROPERTY_UUID,
                KEYFOB_PEDOMETER_COUNTENABLE_PROPERTY_DESCRIPTOR_UUID);
    }
    public void enableBatteryLevel(boolean bEnable) {

        // Battery level notifications reach case 5.
        getBLEConnect().setCharacteristicNotification(bEnable,
                BC1_KEYFOB_BATT_SERVICE_UUID,
                BC1_KEYFOB_BATT_STATE_PROPERTY_UUID,
                KEYFOB_PEDOMETER_COUNTENABLE_PROPERTY_DESCRIPTOR_UUID);
    }
    public void clearPedoData() {
        byte[] value = new byte[16];
        // Sixteen zero bytes written to the step-count characteristic, the same one read by
        // getAccumulationData and notified into case 0.
        getBLEConnect().writeCharacteristic(value, KEYFOB_PEDOMETER_SERVICE_UUID, KEYFOB_PEDOMETER_COUNTENABLE_PROPERTY_UUID);
    }

    public void setParameter(int units, double height, double weight, double stride,
                             int nAlarmKind, double tCalories, double tDistance, double tPaceCount,
                             double tCostTime) {
        // Nine-byte record: units, height x100, weight x10 and stride x1000 as two little-endian
        // bytes each, the alarm kind, then a two-byte alarm target. Each cast keeps only the low
        // bits: height 1.75 gives 175 (0xAF), weight 70.5 gives 705 = {0xC1, 0x02}, and stride
        // 0.75 gives 750 = {0xEE, 0x02}.
        byte[] value = new byte[9];

        value[0] =(byte)units;
        value[1] =(byte)(height*100);
        value[2] =(byte)(weight * 10);
        value[3] =(byte)(((int)(weight * 10))>> 8);
        value[4] =(byte)(stride * 1000);
        value[5] =(byte)(((int)(stride * 1000))>> 8);
        value[6] =(byte)nAlarmKind;
        // Only the target matching nAlarmKind 1 to 4 is sent, as low byte then high byte of its
        // int value; any other kind returns without writing anything.
        switch (nAlarmKind) {
            case 1:
                value[7] =(byte)tCalories;
                value[8] =(byte)(((int)tCalories)>> 8);
                break;
            case 2:
                value[7] =(byte)tDistance;
                value[8] =(byte)(((int)tDistance)>> 8);
                break;
            case 3:
                value[7] =(byte)tPaceCount;
                value[8] =(byte)(((int)tPaceCount)>> 8);
                break;
            case 4:
                value[7] =(byte)tCostTime;
                value[8] =(byte)(((int)tCostTime)>> 8);
                break;
            default:
                return;
        }

        getBLEConnect().writeCharacteristic(value, BC1_KEYFOB_CUSTOMER_SERVICE_UUID, BC1_KEYFOB_CUSTOMER_PARAMETER_PROPERTY_UUID);
    }

    public void comingCall(boolean bRead) {
        byte[] value = new byte[1];
        if(bRead) {
            value[0] = 0x02;
        }
        else {
            value[0] = 0x01;
        }
        getBLEConnect().writeCharacteristic(value, BC1_KEYFOB_CUSTOMER_SERVICE_UUID, BC1_KEYFOB_CUSTOMER_COMINGCALL_PROPERTY_UUID);
    }

    public void enableCamera(boolean bEnable) {
        // Camera notifications reach case 3.
        getBLEConnect().setCharacteristicNotification(bEnable,
                BC1_KEYFOB_CUSTOMER_SERVICE_UUID,
                BC1_KEYFOB_CUSTOMER_CAMERA_PROPERTY_UUID,
                KEYFOB_PEDOMETER_COUNTENABLE_PROPERTY_DESCRIPTOR_UUID);
    }
    public void enableHardwareVersion(boolean bEnable) {
        // Version notifications and the read in getHardwareVersion both reach case 4.
        getBLEConnect().setCharacteristicNotification(bEnable,
                BC1_KEYFOB_BATT_SERVICE_UUID,
                BC1_KEYFOB_BATT_VERSION_PROPERTY_UUID,
                KEYFOB_PEDOMETER_COUNTENABLE_PROPERTY_DESCRIPTOR_UUID);
    }
    public void getHardwareVersion() {
        getBLEConnect().readCharacteristic(BC1_KEYFOB_BATT_SERVICE_UUID, BC1_KEYFOB_BATT_VERSION_PROPERTY_UUID);
    }
    public void getAccumulationData() {
        // Reads the step-count characteristic; its value is decoded by case 0, so it is dropped
        // when pedoType is nonzero.
        getBLEConnect().readCharacteristic(KEYFOB_PEDOMETER_SERVICE_UUID, KEYFOB_PEDOMETER_COUNTENABLE_PROPERTY_UUID);
    }
    public void sleepPeripheral() {
        byte[] value = new byte[1];
        value[0] = 6;
        getBLEConnect().writeCharacteristic(value, TI_KEYFOB_SLEEP_SERVICE_UUID, TI_KEYFOB_SLEEP_DATA_PROPERTY_UUID);
    }
}
