/*
 * Stand-in for the Million pedometer GP-5562 (advertised as "MillionPedometer"), speaking the
 * dialect that BleController states. Asked with the empty write on FF01, it indicates in turn its
 * profile and clock (86 02 01 ...), then, once the app uploaded the profile (01 01 00 ...), the
 * acknowledgement 86 01 01; asked again (or at once after its profile, which the app keeps), the
 * size of its half-hour records (86 06 01 n); asked again, the records on FF02 (a sequence byte,
 * then record bytes) and 86 07 01 on FF01.
 */
package com.bribenia.zalbefen_fitness.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class MillionDevice extends StandInDevice<MillionDevice> {
    static final UUID COMMAND = UUID.fromString("D0A2FF01-2996-D38B-E214-86515DF5A1DF");
    static final UUID DATA = UUID.fromString("D0A2FF02-2996-D38B-E214-86515DF5A1DF");
    private final ByteArrayOutputStream records = new ByteArrayOutputStream();
    /** Birth year and month, weight in tenths of kg, step goal, stride, unit: bytes 6 to 16 of the frames. */
    private byte[] profile = {(byte) 0xc0, 0x07, 1, (byte) 0xbc, 0x02, 0x10, 0x27, 0, 0, 70, 0};
    private byte[] uploaded;
    private boolean profileStored, sizeSent;

    public MillionDevice(String address) {
        super("MillionPedometer", address);
    }

    /** A half hour's record. */
    public MillionDevice record(Calendar halfHour, int steps, int calories, int distance) {
        byte[] b = new byte[11];
        b[0] = (byte) (halfHour.get(Calendar.YEAR) - 2000);
        b[1] = (byte) (halfHour.get(Calendar.MONTH) + 1);
        b[2] = (byte) halfHour.get(Calendar.DAY_OF_MONTH);
        b[3] = (byte) halfHour.get(Calendar.HOUR_OF_DAY);
        b[4] = (byte) halfHour.get(Calendar.MINUTE);
        putShort(b, 5, steps);
        putShort(b, 7, calories);
        putShort(b, 9, distance);
        records.write(b, 0, b.length);
        return this;
    }

    /** The last profile frame that the app uploaded, or null. */
    public byte[] uploaded() {
        return uploaded;
    }

    @Override
    List<BluetoothGattService> services() {
        int read = BluetoothGattCharacteristic.PROPERTY_READ, indicate = BluetoothGattCharacteristic.PROPERTY_INDICATE;
        return Arrays.asList(
                service(UUID.fromString("D0A2FF00-2996-D38B-E214-86515DF5A1DF"),
                        characteristic(COMMAND, indicate | BluetoothGattCharacteristic.PROPERTY_WRITE), characteristic(DATA, indicate),
                        characteristic(UUID.fromString("D0A2FF03-2996-D38B-E214-86515DF5A1DF"), read),
                        characteristic(UUID.fromString("D0A2FF04-2996-D38B-E214-86515DF5A1DF"), BluetoothGattCharacteristic.PROPERTY_NOTIFY)),
                batteryService(read));
    }

    @Override
    void written(UUID characteristic, byte[] b) {
        if (!characteristic.equals(COMMAND)) return;
        if (b.length >= 20 && b[0] == 1 && b[1] == 1 && b[2] == 0) {
            uploaded = b.clone();
            profile = Arrays.copyOfRange(b, 6, 17);
            Calendar time = Calendar.getInstance();
            time.set(2000 + b[3], b[4] - 1, b[5], b[17], b[18], b[19]);
            clock(time);
            profileStored = true;
            notify(COMMAND, new byte[] {(byte) 0x86, 1, 1});
        } else if (b.length > 0) {
            return;
        } else if (sizeSent) {
            byte[] all = records.toByteArray();
            for (int i = 0; i * 19 < all.length; i++) {
                byte[] chunk = new byte[1 + Math.min(19, all.length - i * 19)];
                chunk[0] = (byte) i;
                System.arraycopy(all, i * 19, chunk, 1, chunk.length - 1);
                notify(DATA, chunk);
            }
            notify(COMMAND, new byte[] {(byte) 0x86, 7, 1});
            profileStored = sizeSent = false;
        } else if (profileStored) {
            byte[] size = {(byte) 0x86, 6, 1, 0, 0};
            putShort(size, 3, records.size());
            notify(COMMAND, size);
            sizeSent = true;
        } else {
            Calendar now = now();
            byte[] frame = new byte[20];
            frame[0] = (byte) 0x86;
            frame[1] = 2;
            frame[2] = 1;
            frame[3] = (byte) (now.get(Calendar.YEAR) % 100);
            frame[4] = (byte) (now.get(Calendar.MONTH) + 1);
            frame[5] = (byte) now.get(Calendar.DAY_OF_MONTH);
            System.arraycopy(profile, 0, frame, 6, 11);
            frame[17] = (byte) now.get(Calendar.HOUR_OF_DAY);
            frame[18] = (byte) now.get(Calendar.MINUTE);
            frame[19] = (byte) now.get(Calendar.SECOND);
            notify(COMMAND, frame);
            profileStored = true;
        }
    }
}
