/*
 * Stand-in for the Pelridex bracelet GP-5568 (advertised as "Pelridex-<pair number>"). It keeps
 * the current hour's steps, distance and calories, seven days of hourly steps and distances, the
 * personal data and the clock, and answers in the bracelet's frames [0xF5, data..., checksum]:
 * f019 the current values, f014 the history one page a read (56 pages: day 0 today to 6, each in
 * four pages of steps and four of distances, six hours a page), f013 personal data, f016 the
 * clock (written by the app too), 2a19 the battery. It keeps the alarm frames that the app writes
 * on f017, [0xF5, page 0 or 1, four times (type, on 0x80 | days 0x40..0x01, hour, minute), checksum].
 */
package com.bribenia.zalbefen_fitness.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PelridexDevice extends StandInDevice<PelridexDevice> {
    static final UUID CURRENT = uuid16(0xf019);
    static final UUID HISTORY = uuid16(0xf014);
    static final UUID PERSONAL = uuid16(0xf013);
    static final UUID DATE = uuid16(0xf016);
    static final UUID CLOCK = uuid16(0xf017);
    private int steps, distance, calories;
    private int[][] historySteps = new int[7][24], historyDistance = new int[7][24];
    private byte[] personal = new byte[8];
    private int page;
    private int garbled = -1;
    private int shortFrames;
    private final List<byte[]> alarmFrames = new CopyOnWriteArrayList<byte[]>();

    public PelridexDevice(String address, String pairNumber) {
        super("Pelridex-" + pairNumber, address);
    }

    /** This hour's totals: distance in decimetres, calories in hundredths. */
    public PelridexDevice current(int steps, int distance, int calories) {
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
        return this;
    }

    /** Hourly steps and distances, [days ago, 0 to 6][hour]. */
    public PelridexDevice history(int[][] steps, int[][] distance) {
        historySteps = steps;
        historyDistance = distance;
        return this;
    }

    /** The history read with this number (from 0) arrives with a wrong checksum. */
    public PelridexDevice garbleHistoryRead(int read) {
        garbled = read;
        return this;
    }

    /** The next current-value reads arrive cut short. */
    public PelridexDevice cutCurrentReads(int reads) {
        shortFrames = reads;
        return this;
    }

    /** The alarm frames written, in order (the app writes them on a thread of its own). */
    public List<byte[]> alarmFrames() {
        return alarmFrames;
    }

    @Override
    List<BluetoothGattService> services() {
        int read = BluetoothGattCharacteristic.PROPERTY_READ, write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        return Arrays.asList(
                service(uuid16(0xff01), characteristic(uuid16(0xf007), write), characteristic(HISTORY, read),
                        characteristic(PERSONAL, read | write), characteristic(DATE, read | write),
                        characteristic(CLOCK, write), characteristic(uuid16(0xf018), write),
                        characteristic(CURRENT, read)),
                batteryService(read));
    }

    @Override
    byte[] read(UUID characteristic) {
        if (characteristic.equals(CURRENT)) {
            byte[] b = new byte[20];
            Calendar now = now();
            putShort(b, 1, dateCode(now));
            b[3] = (byte) now.get(Calendar.HOUR_OF_DAY);
            putInt(b, 6, steps);
            putInt(b, 10, distance);
            putInt(b, 14, calories);
            frame(b);
            return shortFrames-- > 0 ? Arrays.copyOf(b, 12) : b;
        } else if (characteristic.equals(HISTORY)) {
            return historyPage();
        } else if (characteristic.equals(PERSONAL)) {
            return frame(personal.clone());
        } else if (characteristic.equals(DATE)) {
            Calendar now = now();
            return frame(new byte[] {0, (byte) (now.get(Calendar.YEAR) - 2000), (byte) now.get(Calendar.MONTH),
                    (byte) (now.get(Calendar.DAY_OF_MONTH) - 1), (byte) now.get(Calendar.HOUR_OF_DAY),
                    (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND), 0});
        }
        return super.read(characteristic);
    }

    @Override
    void written(UUID characteristic, byte[] b) {
        if (characteristic.equals(PERSONAL)) {
            personal = b.clone();
        } else if (characteristic.equals(DATE)) {
            Calendar time = Calendar.getInstance();
            time.set(2000 + b[1], b[2], b[3] + 1, b[4], b[5], b[6]);
            clock(time);
        } else if (characteristic.equals(CLOCK)) {
            alarmFrames.add(b.clone());
        }
    }

    private byte[] historyPage() {
        int number = page;
        boolean garble = number == garbled;
        if (garble) {
            garbled = -1;
        } else {
            page = (page + 1) % 56;
        }
        int day = number / 8, part = number % 8;
        int[] values = part < 4 ? historySteps[day] : historyDistance[day];
        Calendar date = now();
        date.add(Calendar.DAY_OF_MONTH, -day);
        byte[] b = new byte[17];
        b[1] = (byte) (day << 4 | part);
        putShort(b, 2, dateCode(date));
        for (int i = 0; i < 6; i++) putShort(b, 4 + 2 * i, values[part % 4 * 6 + i]);
        frame(b);
        if (garble) b[16]++;
        return b;
    }

    private static int dateCode(Calendar date) {
        return (date.get(Calendar.YEAR) - 2000) << 9 | date.get(Calendar.MONTH) << 5 | (date.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /** Puts the frame's start byte and its checksum. */
    private static byte[] frame(byte[] b) {
        b[0] = (byte) 0xf5;
        int sum = 0;
        for (int i = 1; i < b.length - 1; i++) sum += (b[i] & 0xff) ^ i;
        b[b.length - 1] = (byte) sum;
        return b;
    }
}
