/*
 * Stand-in for the Prilabex pedometer GP-5560 (advertised as "ITONPedometerBLE"). It keeps the
 * step count and the counts of the last days, and sends them as the pedometer does once their
 * notifications are on: FFA6 the count (u32 LE), FFC2 one 12-byte record a day [start of the day
 * in seconds since 2000-01-01 local time, 0, steps], each u32 LE; 2A19 the battery. 2A2B holds
 * the clock in the same seconds, FFF0 the hardware version "1.0"; FFC1 0xEE clears the days, 16
 * zero bytes on FFA6 the count.
 */
package com.bribenia.zalbefen_fitness.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class PrilabexDevice extends StandInDevice<PrilabexDevice> {
    static final UUID COUNT = uuid16(0xffa6);
    static final UUID OFFLINE = uuid16(0xffc2);
    static final UUID CLOCK = uuid16(0x2a2b);
    private int count;
    private int[] days = new int[0];

    public PrilabexDevice(String address) {
        super("ITONPedometerBLE", address);
    }

    public PrilabexDevice count(int steps) {
        count = steps;
        return this;
    }

    /** Steps of past days, the oldest first; the last is today's. */
    public PrilabexDevice days(int... steps) {
        days = steps;
        return this;
    }

    @Override
    List<BluetoothGattService> services() {
        int read = BluetoothGattCharacteristic.PROPERTY_READ, write = BluetoothGattCharacteristic.PROPERTY_WRITE,
                notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        return Arrays.asList(
                service(uuid16(0x1814), characteristic(uuid16(0xffa1), write), characteristic(COUNT, notify | read | write)),
                service(uuid16(0x1805), characteristic(CLOCK, read | write)),
                service(uuid16(0xffc0), characteristic(uuid16(0xffc1), write), characteristic(OFFLINE, notify)),
                service(uuid16(0xffd0), characteristic(uuid16(0xffd1), write), characteristic(uuid16(0xffd2), notify),
                        characteristic(uuid16(0xffd3), write)),
                service(uuid16(0x180f), characteristic(BATTERY_LEVEL, notify | read), characteristic(uuid16(0xfff0), notify | read)));
    }

    @Override
    byte[] read(UUID characteristic) {
        if (characteristic.equals(COUNT)) return countValue();
        if (characteristic.equals(CLOCK)) return seconds(now());
        if (characteristic.equals(uuid16(0xfff0))) return "1.0".getBytes();
        return super.read(characteristic);
    }

    @Override
    void written(UUID characteristic, byte[] b) {
        if (characteristic.equals(COUNT) && b.length == 16) {
            count = 0;
        } else if (characteristic.equals(uuid16(0xffc1)) && b[0] == (byte) 0xee) {
            days = new int[0];
        } else if (characteristic.equals(CLOCK)) {
            Calendar time = since2000();
            time.setTimeInMillis(time.getTimeInMillis() + 1000L * ((b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24));
            clock(time);
        }
    }

    @Override
    void subscribed(UUID characteristic, boolean on) {
        if (!on) return;
        if (characteristic.equals(COUNT)) {
            notify(COUNT, countValue());
        } else if (characteristic.equals(BATTERY_LEVEL)) {
            notify(BATTERY_LEVEL, new byte[] {(byte) battery});
        } else if (characteristic.equals(OFFLINE)) {
            for (int i = 0; i < days.length; i++) {
                Calendar day = now();
                day.add(Calendar.DAY_OF_MONTH, i - days.length + 1);
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                byte[] record = new byte[12];
                System.arraycopy(seconds(day), 0, record, 0, 4);
                putInt(record, 8, days[i]);
                notify(OFFLINE, record);
            }
        }
    }

    private byte[] countValue() {
        byte[] b = new byte[4];
        putInt(b, 0, count);
        return b;
    }

    private static Calendar since2000() {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2000, Calendar.JANUARY, 1);
        return time;
    }

    private static byte[] seconds(Calendar time) {
        byte[] b = new byte[4];
        putInt(b, 0, (int) ((time.getTimeInMillis() - since2000().getTimeInMillis()) / 1000));
        return b;
    }
}
