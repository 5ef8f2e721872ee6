/*
 * Stand-in for the Samsung BLE SDK (no registry serves it), compile-only: only NewSamsungBleController
 * uses it, and nothing creates that controller. Calls do nothing.
 */
package com.samsung.android.sdk.bt.gatt;

public class BluetoothGattDescriptor {
    public static final byte[] ENABLE_NOTIFICATION_VALUE = {0x01, 0x00};
    public static final byte[] ENABLE_INDICATION_VALUE = {0x02, 0x00};

    public BluetoothGattCharacteristic getCharacteristic() {
        return null;
    }

    public boolean setValue(byte[] value) {
        return false;
    }
}
