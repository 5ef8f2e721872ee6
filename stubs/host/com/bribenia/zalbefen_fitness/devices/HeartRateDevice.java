/*
 * Stand-in for the heart-rate sensor GB-8561 (advertised as "Heart Rate Sensor"): the standard
 * heart rate service, whose measurements [flags 0, rate] it sends one a second once the app
 * turns their notifications on, and the battery service.
 */
package com.bribenia.zalbefen_fitness.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class HeartRateDevice extends StandInDevice<HeartRateDevice> {
    static final UUID MEASUREMENT = uuid16(0x2a37);
    private final int[] rates;
    private int last;

    /** The rates are measured one a second, in this order. */
    public HeartRateDevice(String address, int... rates) {
        super("Heart Rate Sensor", address);
        this.rates = rates;
    }

    @Override
    List<BluetoothGattService> services() {
        return Arrays.asList(
                service(uuid16(0x180d), characteristic(MEASUREMENT,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ)),
                batteryService(BluetoothGattCharacteristic.PROPERTY_READ));
    }

    @Override
    byte[] read(UUID characteristic) {
        return characteristic.equals(MEASUREMENT) ? new byte[] {0, (byte) last} : super.read(characteristic);
    }

    @Override
    void subscribed(UUID characteristic, boolean on) {
        if (!on || !characteristic.equals(MEASUREMENT)) return;
        for (int i = 0; i < rates.length; i++) {
            final int rate = rates[i];
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                last = rate;
                notify(MEASUREMENT, new byte[] {0, (byte) rate});
            }, 1000L * (i + 1));
        }
    }
}
