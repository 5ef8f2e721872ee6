/*
 * Stand-in for the Samsung BLE SDK (no registry serves it), compile-only: only NewSamsungBleController
 * uses it, and nothing creates that controller. Calls do nothing.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BluetoothGattAdapter {
    public static boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        return false;
    }

    public static void closeProfileProxy(int profile, BluetoothGatt proxy) {
    }
}
