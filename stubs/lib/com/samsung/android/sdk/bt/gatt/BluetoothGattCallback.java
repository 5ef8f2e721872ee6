/*
 * Stand-in for the Samsung BLE SDK (no registry serves it), compile-only: only NewSamsungBleController
 * uses it, and nothing creates that controller. Calls do nothing.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

public class BluetoothGattCallback {
    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }
}
