/*
 * Stand-in for the Freerun GP-5566 (advertised as "Freerun") and the ZalbeFen PT-2600 and PT-5200
 * (advertised with those model names), in the frame format that GncFreerunHelper states. It keeps
 * ten-minute activity records, the clock and the personal data, and answers each request frame
 * on its write characteristic with a notified frame of the same code: 0x29 its clock, 0x22 sets
 * the clock, 0x23 takes the personal data (0x03 when height or weight is 0), 0x28 clears the
 * records, 0x24 sends the records of the asked hours (reserved for times still to come).
 */
package com.bribenia.zalbefen_fitness.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.drarilio.bledevice.freerun.ActivityRecord.ActivityMode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

public class FreerunDevice extends StandInDevice<FreerunDevice> {
    static final UUID READ = uuid16(0xfc01);
    static final UUID WRITE = uuid16(0xfc11);
    private static final long TEN_MINUTES = 10 * 60 * 1000L;
    private final TreeMap<Long, byte[]> records = new TreeMap<Long, byte[]>();
    private byte[] personal;
    private int garbled = -1;

    /** name: "Freerun", "ZalbeFen PT-2600" or "ZalbeFen PT-5200". */
    public FreerunDevice(String name, String address) {
        super(name, address);
    }

    /** The record of the ten minutes that begin at the time. */
    public FreerunDevice record(Calendar time, ActivityMode mode, int steps, int calories, int distance) {
        byte[] b = new byte[7];
        b[0] = (byte) mode.ordinal();
        putShort(b, 1, steps);
        putShort(b, 3, calories);
        putShort(b, 5, distance);
        records.put(time.getTimeInMillis() / TEN_MINUTES, b);
        return this;
    }

    /** The next answer with this code arrives with a wrong checksum. */
    public FreerunDevice garbleAnswer(int code) {
        garbled = code;
        return this;
    }

    /** The payload of the last personal data that the app sent, or null. */
    public byte[] personal() {
        return personal;
    }

    @Override
    List<BluetoothGattService> services() {
        return Arrays.asList(
                service(uuid16(0xfc00), characteristic(READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY)),
                service(uuid16(0xfc10), characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE)),
                batteryService(BluetoothGattCharacteristic.PROPERTY_READ));
    }

    @Override
    void written(UUID characteristic, byte[] b) {
        if (!characteristic.equals(WRITE) || b.length < 3 || b.length != (b[1] & 0xff) + 3 || checksum(b, b.length - 1) != b[b.length - 1]) {
            return;
        }
        byte[] payload = Arrays.copyOfRange(b, 2, b.length - 1);
        switch (b[0]) {
            case 0x29:
                Calendar now = now();
                answer(0x29, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                        now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
                break;
            case 0x22:
                Calendar time = Calendar.getInstance();
                time.set(2000 + payload[0], payload[1] - 1, payload[2], payload[3], payload[4], payload[5]);
                clock(time);
                answer(0x22);
                break;
            case 0x23:
                personal = payload;
                answer(payload[1] == 0 || payload[2] == 0 ? 0x03 : 0x23);
                break;
            case 0x28:
                records.clear();
                answer(0x28);
                break;
            case 0x24:
                answerCurve(payload[0], payload[1], payload[2]);
                break;
        }
    }

    private void answerCurve(int day, int hour, int hours) {
        Calendar now = now();
        Calendar start = now();
        start.add(Calendar.DAY_OF_MONTH, -(((start.get(Calendar.DAY_OF_WEEK) + 5) % 7 - day + 7) % 7));
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        int[] payload = new int[2 + hours * 6 * 7];
        payload[0] = day;
        payload[1] = hour;
        for (int i = 0; i < hours * 6; i++) {
            long slot = start.getTimeInMillis() / TEN_MINUTES + i;
            byte[] record = records.get(slot);
            if (slot * TEN_MINUTES > now.getTimeInMillis()) {
                record = new byte[] {(byte) ActivityMode.Reserved.ordinal(), 0, 0, 0, 0, 0, 0};
            } else if (record == null) {
                record = new byte[7];
            }
            for (int j = 0; j < 7; j++) payload[2 + i * 7 + j] = record[j];
        }
        answer(0x24, payload);
    }

    /** Notifies the frame [code, n, payload, checksum] in chunks. */
    private void answer(int code, int... payload) {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) code;
        frame[1] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) frame[i + 2] = (byte) payload[i];
        frame[frame.length - 1] = checksum(frame, frame.length - 1);
        if (code == garbled) {
            garbled = -1;
            frame[frame.length - 1]++;
        }
        notifyChunks(READ, frame);
    }

    private static byte checksum(byte[] b, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) sum += b[i] & 0xff;
        return (byte) sum;
    }
}
