/*
 * Stand-in for the Samsung BLE SDK (no registry serves it), compile-only: only NewSamsungBleController
 * uses it, and nothing creates that controller. Calls do nothing.
 */
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

public class BluetoothGattCharacteristic {
    public UUID getUuid() {
        return null;
    }

    public int getProperties() {
        return 0;
    }

    public byte[] getValue() {
        return null;
    }

    public boolean setValue(byte[] value) {
        return false;
    }

    public void setWriteType(int writeType) {
    }

    public BluetoothGattDescriptor getDescriptor(UUID uuid) {
        return null;
    }
}
