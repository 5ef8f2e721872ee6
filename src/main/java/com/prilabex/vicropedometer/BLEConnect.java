/*
 * Wraps the Android BLE APIs to scan for LE devices for a fixed period, collect matching devices
 * in a list, and connect a GATT client to a device the caller picks. The constructor only sets
 * defaults. initialize must return true before scanning, because scanBLEDevice and
 * bleDeviceScanFinished use the adapter it stores. GATT events go from the callback built in
 * getBluetoothGattCallback to private helpers, which update the connected flag and pass each event
 * on to the BLEConnectCallback. Reads, writes and notification setup look up the service and then
 * the characteristic on the current gatt, and return silently if any of them is missing.
 */
package com.prilabex.vicropedometer;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.UUID;

public class BLEConnect {

    private Context mContext;
    private BLEConnectCallback mBLEConnectCallback;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Cleared at the start of each scan and filled by mLeScanCallback; each add is guarded by
     * contains, so a device appears at most once.
     */
    private ArrayList<BluetoothDevice> mBluetoothDeviceList;

    /**
     * Milliseconds passed to postDelayed in scanBLEDevice; the constructor sets 2000.
     */
    private long mSCAN_PERIOD; //扫描时间
    /** Counts the scans started, so that only the latest one's period ends a scan. */
    private int mScanCount;
    /**
     * Scan filter; when it is non-null it takes precedence and mDeviceLocalName is ignored.
     */
    private String mDeviceAddress;
    private String mDeviceLocalName;
    /**
     * When non-null, it is passed to startLeScan as the only service UUID, so the platform reports
     * only devices advertising that service.
     */
    private UUID mServiceUUID;
    private boolean mAutoConnect; // connectGatt的参数,表示连接时是否自动连接设备

    /**
     * Set true on STATE_CONNECTED and false on STATE_DISCONNECTED by the helpers the GATT callback
     * calls.
     */
    private boolean mConnected;
    /**
     * Set in connectBLEDevice when the connection is requested, before it succeeds; disconnection
     * does not reset it.
     */
    private String mConnectAddress; //当前连接设备的地址

    /**
     * 构造函数
     * @param context 上下文
     * @param bleConnectCallback 回调
     */
    public BLEConnect( Context context, BLEConnectCallback bleConnectCallback){
        // Leaves the manager and adapter null, so initialize must be called before any Bluetooth
        // use; the list starts empty rather than null so callers can read it at once.
        this.setContext(context);
        this.setBLEConnectCallback(bleConnectCallback);
        this.setBluetoothGatt(null);
        this.setDeviceAddress(null);
        this.setDeviceLocalName(null);
        this.setServiceUUID(null);
        this.setSCAN_PERIOD(2000); //默认扫描长度2秒
        this.setAutoConnect(false);
        this.setBluetoothManager(null);
        this.setBluetoothAdapter(null);
        this.setBluetoothDeviceList(new ArrayList<BluetoothDevice>());
        this.setConnected(false);
        this.setConnectAddress(null);
    }

    //私有部分

    /**
     * 获取上下文
     * @return 获取的上下文
     */
    private Context getContext(){
        return this.mContext;
    }

    /**
     * 设置上下文
     * @param context 新的上下文
     */
    private void setContext(Context context){
        this.mContext = context;
    }

    /**
     * 获取回调
     * @return 获取的回调
     */
    private BLEConnectCallback getBLEConnectCallback(){
        return this.mBLEConnectCallback;
    }

    /**
     * 设置回调
     * @param bleConnectCallback 新的回调
     */
    private void setBLEConnectCallback(BLEConnectCallback bleConnectCallback){
        this.mBLEConnectCallback = bleConnectCallback;
    }

    /**
     * 获取BluetoothManager
     * @return 获取的BluetoothManager
     */
    private BluetoothManager getBluetoothManager(){
        return this.mBluetoothManager;
    }

    /**
     * 设置BluetoothManager
     * @param bluetoothManager 新的BluetoothManager
     */
    private void setBluetoothManager(BluetoothManager bluetoothManager){
        this.mBluetoothManager = bluetoothManager;
    }

    /**
     * 获取BluetoothAdapter
     * @return 获取的BluetoothAdapter
     */
    private BluetoothAdapter getBluetoothAdapter(){
        return this.mBluetoothAdapter;
    }

    /**
     *  设置BluetoothAdapter
     * @param bluetoothAdapter 新的BluetoothAdapter
     */
    private void setBluetoothAdapter(BluetoothAdapter bluetoothAdapter){
        this.mBluetoothAdapter = bluetoothAdapter;
    }

    /**
     * Runs once for every advertisement seen during a scan, and the same device can report many
     * times. Example: with both an address and a name set, only devices with that address are
     * added and the name is never checked.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            //设备地址
            String address = device.getAddress();
            if (BLEConnect.this.getDeviceAddress() != null){
                if (address.equals(BLEConnect.this.getDeviceAddress())){
                    if (BLEConnect.this.getBluetoothDeviceList().contains(device)==false){
                        BLEConnect.this.getBluetoothDeviceList().add(device);
                    }
                }
            }else if (BLEConnect.this.getDeviceLocalName() != null){
                // getName can return null; calling equals on the configured name then yields false
                // instead of throwing.
                if (BLEConnect.this.getDeviceLocalName().equals(device.getName())){
                    if (BLEConnect.this.getBluetoothDeviceList().contains(device)==false){
                        BLEConnect.this.getBluetoothDeviceList().add(device);
                    }
                }
            }else { //没有任何设置,全部添加
                if (BLEConnect.this.getBluetoothDeviceList().contains(device) == false){
                    BLEConnect.this.getBluetoothDeviceList().add(device);
                }
            }
        }
    };

    private BluetoothGattCallback getBluetoothGattCallback(){
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Service discovery is requested before the client is told of the connection, and
                // onServicesDiscovered reports when it finishes; other states and the status
                // argument are ignored.
                if (newState == BluetoothProfile.STATE_CONNECTED){
                    //开始查找服务
                    gatt.discoverServices();
                    //连接成功
                    BLEConnect.this.bleDeviceConnected();
                }else if(newState == BluetoothProfile.STATE_DISCONNECTED){
                    //关闭BLE设备
                    BLEConnect.this.disconnectBLEDevice();
                    // Closing sets the gatt field to null, so reads and writes become no-ops; the
                    // client is notified only afterwards, so it already sees the disconnected
                    // state.
                    BLEConnect.this.closeBLEDevice();
                    //断开连接
                    BLEConnect.this.bleDeviceDisconnected();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Failed discovery is dropped, and the client never hears of it.
                if (status == BluetoothGatt.GATT_SUCCESS){
                    //发现服务
                    BLEConnect.this.bleDeviceServiceDiscovered();
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Solicited reads and notifications both end in the same client method, so the
                // client cannot tell them apart.
                if (status == BluetoothGatt.GATT_SUCCESS){
                    BLEConnect.this.processBLEDeviceCharacteristic(characteristic);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Arrives only after setCharacteristicNotification has enabled notifications for
                // this characteristic.
                BLEConnect.this.processBLEDeviceCharacteristic(characteristic);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS){
                    // Answers a getBLEDeviceRSSI request; failed reads are not reported.
                    BLEConnect.this.getBLEConnectCallback().bleDeviceRSSIUpdated(rssi);
                }
            }
        };
    }


    //公有部分

    /**
     * 获取BLuetoothGatt
     * @return 获取的BLuetoothGatt
     */
    public BluetoothGatt getBluetoothGatt(){
        return this.mBluetoothGatt;
    }

    /**
     * 设置BluetoothGatt
     * @param bluetoothGatt 新的BluetoothGatt
     */
    public void setBluetoothGatt(BluetoothGatt bluetoothGatt){
        this.mBluetoothGatt = bluetoothGatt;
    }

    /**
     * 获取扫描到的设备列表
     * @return 获取的设备列表
     */
    public ArrayList<BluetoothDevice> getBluetoothDeviceList(){
        return this.mBluetoothDeviceList;
    }

    /**
     * 设置设备列表
     * @param bluetoothDeviceList 新的设备列表
     */
    private void setBluetoothDeviceList(ArrayList<BluetoothDevice> bluetoothDeviceList){
        this.mBluetoothDeviceList = bluetoothDeviceList;
    }

    /**
     * 获取要连接设备的地址
     * @return 获取的设备地址
     */
    public String getDeviceAddress(){
        return this.mDeviceAddress;
    }

    /**
     * 设置要连接设备的地址
     * @param deviceAddress 新的设备地址
     */
    public void setDeviceAddress(String deviceAddress){
        this.mDeviceAddress = deviceAddress;
    }

    /**
     * 获取要连接设备的本地名称
     * @return 设备的本地名称
     */
    public String getDeviceLocalName(){
        return this.mDeviceLocalName;
    }

    /**
     * 设置要连接设备的本地名称
     * @param deviceLocalName 新的本地设备名称
     */
    public void setDeviceLocalName(String deviceLocalName){
        this.mDeviceLocalName = deviceLocalName;
    }

    /**
     * 获取服务UUID
     * @return 获取服务UUID
     */
    public UUID getServiceUUID(){
        return this.mServiceUUID;
    }

    /**
     * 设置服务UUID
     * @param serviceUUID 新的服务UUID
     */
    public void setServiceUUID(UUID serviceUUID){
        this.mServiceUUID = serviceUUID;
    }

    /**
     * 获取扫描时间
     * @return 扫描时间
     */
    public long getSCAN_PERIOD(){
        return this.mSCAN_PERIOD;
    }

    /**
     * 设置扫描时间
     * @param period 扫描时间
     */
    public void setSCAN_PERIOD(long period){
        this.mSCAN_PERIOD = period;
    }

    /**
     * 是否自动连接,默认false
     * @return 是否自动连接
     */
    public boolean isAutoConnect(){
        return this.mAutoConnect;
    }

    /**
     * 设置自动连接
     * @param autoConnect 新的自动连接标志
     */
    public void setAutoConnect(boolean autoConnect){
        this.mAutoConnect = autoConnect;
    }

    /**
     * 初始化ble,最好在使用BLE各种功能前调用
     * @return 返回是否成功
     */
    public boolean initialize(){
        if (this.getBluetoothManager() == null){
            // The manager is fetched once and cached, while the adapter is re-read on every call;
            // a device without Bluetooth yields false.
            this.setBluetoothManager((BluetoothManager)this.getContext().getSystemService(Context.BLUETOOTH_SERVICE));
            if (this.getBluetoothManager() == null){
                return false;
            }
        }
        this.setBluetoothAdapter(this.getBluetoothManager().getAdapter());
        return this.getBluetoothAdapter() != null;
    }

    /**
     * 判断蓝牙是否开启
     * @return 返回蓝牙开启标志
     */
    private boolean isBluetoothEnable(){
        boolean enable = true;
        // When Bluetooth is off, this asks the system to enable it and returns false, so the
        // caller must start the scan again. The cast requires the constructor's context to be an
        // Activity.
        if (!this.getBluetoothAdapter().isEnabled()){
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity)this.getContext()).startActivity(intent);
            enable = false;
        }
        return enable;
    }

    /**
     * 扫描BLE设备
     */
    public void scanBLEDevice(){
        if (isBluetoothEnable() == false){
            return;
        }
        // A Handler built with no argument binds to the calling thread's Looper, so scanBLEDevice
        // must run on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        // startLeScan takes an array, and an array holding null must not be passed, hence the
        // check below.
        final UUID[] scanServiceUUID = new UUID[]{this.getServiceUUID()};
        // Results from earlier scans are discarded.
        this.getBluetoothDeviceList().clear();
        if (scanServiceUUID[0] != null){
            this.getBluetoothAdapter().startLeScan(scanServiceUUID,mLeScanCallback);
        }else {
            this.getBluetoothAdapter().startLeScan(mLeScanCallback);
        }
        //延时结束扫描
        final int scan = ++mScanCount;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scan == mScanCount) {
                    BLEConnect.this.bleDeviceScanFinished();
                }
            }
        },this.getSCAN_PERIOD());
    }

    /**
     * Runs after the scan period of the latest scanBLEDevice call. The device list is complete only
     * when scanBLEDeviceFinished arrives.
     */
    private void bleDeviceScanFinished(){
        // Stops the scan using the same callback instance it was started with.
        this.getBluetoothAdapter().stopLeScan(mLeScanCallback);
        this.getBLEConnectCallback().scanBLEDeviceFinished();
    }

    /**
     * 连接BLE设备
     * @param device 要连接的BLE设备
     * @return 设备是否找到
     */
    public boolean connectBLEDevice(BluetoothDevice device){
        if (device == null){
            return false;
        }
        // connectGatt returns at once, and the outcome arrives in onConnectionStateChange;
        // returning true means only that a connection was requested.
        this.setBluetoothGatt(device.connectGatt(this.getContext(),this.isAutoConnect(),this.getBluetoothGattCallback()));
        this.setConnectAddress(device.getAddress());
        return true;
    }

    /**
     * @return 是否处于连接状态
     */
    public boolean isConnected(){
        return this.mConnected;
    }

    /**
     * 设置连接标志
     * @param connected 连接标志
     */
    public void setConnected(boolean connected){
        this.mConnected = connected;
    }

    /**
     * 获取连接的设备地址
     * @return 连接设备的地址
     */
    public String getConnectAddress(){
        return this.mConnectAddress;
    }

    /**
     * 设置连接设备的地址
     * @param address 新的连接地址
     */
    public void setConnectAddress(String address){
        this.mConnectAddress = address;
    }

    /**
     * 连接到GATT
     */
    private void bleDeviceConnected(){
        // Sets the flag before notifying, so the client sees isConnected true inside
        // bleDeviceConnected.
        this.setConnected(true);
        this.getBLEConnectCallback().bleDeviceConnected();
    }

    /**
     * 断开GATT连接
     */
    private void bleDeviceDisconnected(){
        // Sets the flag before notifying, so the client sees isConnected false inside
        // bleDeviceDisconnected.
        this.setConnected(false);
        this.getBLEConnectCallback().bleDeviceDisconnected();
    }

    /**
     * 发现服务
     */
    private void bleDeviceServiceDiscovered(){
        this.getBLEConnectCallback().bleDeviceServiceDiscovered();
    }

    /**
     * 处理BLE设备服务端特征
     * @param characteristic 要处理的特征
     */
    private void processBLEDeviceCharacteristic(BluetoothGattCharacteristic characteristic){
        this.getBLEConnectCallback().processBLEDeviceCharacteristic(characteristic);
    }

    /**
     * 断开连接
     */
    public void disconnectBLEDevice(){
        // Keeps the gatt object; the STATE_DISCONNECTED callback that follows then closes it
        // through closeBLEDevice.
        if (this.getBluetoothGatt() != null){
            this.getBluetoothGatt().disconnect();
        }
    }

    /**
     * 关闭BLE设备
     */
    public void closeBLEDevice(){
        // Clearing the field makes repeated calls no-ops.
        if (this.getBluetoothGatt() != null){
            this.getBluetoothGatt().close();
            this.setBluetoothGatt(null);
        }
    }

    /**
     * 读BLE设备RSSI
     */
    public void getBLEDeviceRSSI(){
        if (this.getBluetoothGatt() == null){
            return;
        }
        // Asynchronous; a successful reply is forwarded as bleDeviceRSSIUpdated.
        this.getBluetoothGatt().readRemoteRssi();
    }

    /**
     * 写特征
     * @param data 要写的数据
     * @param service_UUID 服务UUID
     * @param CHAR_CONFIG_UUID 特征UUID
     */
    public void writeCharacteristic(byte[] data, UUID service_UUID, UUID CHAR_CONFIG_UUID){
        if (this.getBluetoothGatt() == null){
            return;
        }
        // Services are known only after discovery, so calls made before bleDeviceServiceDiscovered
        // find nothing and return silently.
        BluetoothGattService service = this.getBluetoothGatt().getService(service_UUID);
        if (service == null){
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHAR_CONFIG_UUID);
        if (characteristic == null){
            return;
        }
        characteristic.setValue(data);
        // The value is stored on the characteristic object and then written asynchronously.
        this.getBluetoothGatt().writeCharacteristic(characteristic);
    }

    /**
     * 读特征
     * @param service_UUID 服务UUID
     * @param CHAR_CONFIG_UUID 特征UUID
     */
    public void readCharacteristic(UUID service_UUID,UUID CHAR_CONFIG_UUID){
        if (this.getBluetoothGatt() == null){
            return;
        }
        BluetoothGattService service = this.getBluetoothGatt().getService(service_UUID);
        if (service == null){
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHAR_CONFIG_UUID);
        if (characteristic == null){
            return;
        }
        // Asynchronous; a successful result reaches the client through
        // processBLEDeviceCharacteristic.
        this.getBluetoothGatt().readCharacteristic(characteristic);
    }

    /**
     * 设置特征通知
     * @param enable 设置标志
     * @param CHAR_DATA_UUID 数据特征UUID
     * @param service_UUID 服务UUID
     * @param CHAR_CONFIG_UUID 配置描述符UUID
     */
    public void setCharacteristicNotification(boolean enable,UUID service_UUID, UUID CHAR_DATA_UUID,UUID CHAR_CONFIG_UUID){
        if (this.getBluetoothGatt() == null){
            return;
        }
        BluetoothGattService service = this.getBluetoothGatt().getService(service_UUID);
        if (service == null){
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHAR_DATA_UUID);
        if (characteristic == null){
            return;
        }

        // Enables local delivery of notifications, while the descriptor write below tells the
        // peripheral to send them; if the descriptor is missing, only the local part takes effect.
        this.getBluetoothGatt().setCharacteristicNotification(characteristic,enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CHAR_CONFIG_UUID);
        if (descriptor == null){
            return;
        }
        // The same descriptor write both enables and disables, depending on the flag.
        if (enable == true){
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }else {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        this.getBluetoothGatt().writeDescriptor(descriptor);

    }

}
