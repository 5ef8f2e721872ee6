/*
 * Events that BLEConnect reports to its owner: scan end, connection changes, service discovery,
 * RSSI readings, and characteristic data from both reads and notifications.
 */
package com.prilabex.vicropedometer;

import android.bluetooth.BluetoothGattCharacteristic;

public interface BLEConnectCallback {
    //扫描BLE设备完成
    public void scanBLEDeviceFinished();
    //连接上BLE设备
    public void bleDeviceConnected();
    //断开BLE设备
    public void bleDeviceDisconnected();
    //发现服务
    public void bleDeviceServiceDiscovered();
    //读BLE设备RSSI
    public void bleDeviceRSSIUpdated(int value);
    //处理到达的数据
    public void processBLEDeviceCharacteristic(BluetoothGattCharacteristic characteristic);
}
