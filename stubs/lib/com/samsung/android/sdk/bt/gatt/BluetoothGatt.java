/*
 * Stand-in for the Samsung BLE SDK (no registry serves it), compile-only: only NewSamsungBleController
 * uses it, and nothing creates that controller. Calls do nothing.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public class BluetoothGatt {
    public boolean connect(BluetoothDevice device, boolean autoConnect) {
        return false;
    }

    public boolean removeBond(BluetoothDevice device) {
        return false;
    }

    public void cancelConnection(BluetoothDevice device) {
    }

    public void registerApp(BluetoothGattCallback callback) {
    }

    public void unregisterApp() {
    }

    public boolean startScan() {
        return false;
    }

    public void stopScan() {
    }

    public boolean discoverServices(BluetoothDevice device) {
        return false;
    }

    public BluetoothGattService getService(BluetoothDevice device, UUID uuid) {
        return null;
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return false;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return false;
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return false;
    }

    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        return false;
    }
}
