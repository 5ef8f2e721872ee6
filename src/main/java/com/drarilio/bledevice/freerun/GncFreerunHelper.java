package com.drarilio.bledevice.freerun;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Requests to, and answers from, the Freerun and ZalbeFen devices, in this plain frame format
 * (the device stand-in speaks the same):
 * <p>
 * A frame, either way, is [code, n, n payload bytes, checksum]; the checksum is the low byte of
 * the sum of all the bytes before it. Requests are written to the write service's characteristic.
 * Answers come as notifications of the read service's characteristic, in chunks of at most 20
 * bytes, and carry their request's code:
 * <ul>
 * <li>0x22 set device time: payload [year-2000, month 1-12, day, hour, minute, second]; answer
 * empty.</li>
 * <li>0x23 set personal info: payload [female 1 or 0, height cm, weight kg, stride cm, step goal
 * u32 LE]; answer empty, or code 0x03 when the device refuses the values.</li>
 * <li>0x24 sports data curve graph: payload [day, start hour, hours]; answer [day, start hour, then
 * per ten minutes: mode (ActivityMode ordinal), steps, calories, distance, each u16 LE].</li>
 * <li>0x28 clear all data: payload and answer empty.</li>
 * <li>0x29 get device time: payload empty; answer as the set-device-time payload.</li>
 * </ul>
 * Times are the device's local time. The day is the normalized day of the week, Monday 0 to
 * Sunday 6; an answer's records begin on the latest such day that is not after today.
 */
public class GncFreerunHelper {
    public static final UUID GATT_SERVICE_FREERUN_READ = UUID.fromString("0000fc00-0000-1000-8000-00805f9b34fb");
    public static final UUID GATT_CHAR_FREERUN_READ = UUID.fromString("0000fc01-0000-1000-8000-00805f9b34fb");
    public static final UUID GATT_SERVICE_FREERUN_WRITE = UUID.fromString("0000fc10-0000-1000-8000-00805f9b34fb");
    public static final UUID GATT_CHAR_FREERUN_WRITE = UUID.fromString("0000fc11-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface GncFreerunListener {
        void onResponseParsed(BluetoothGatt gatt, byte[] data, Parcelable response);

        void onError(BluetoothGatt gatt, byte[] data, Parcelable response);
    }

    private GncFreerunListener listener;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public void setListener(GncFreerunListener listener) {
        this.listener = listener;
    }

    public byte getResponseType(byte[] data) {
        // The answer's code; throws on an empty array. A refusal arrives with code 0x03, so
        // listeners check this.
        return data[0];
    }

    /** Turns the answers' notifications on or off, on both sides. */
    public void enableNotifications(BluetoothGatt gatt, boolean enable) {
        BluetoothGattCharacteristic characteristic = findCharacteristicInGatt(gatt, GATT_SERVICE_FREERUN_READ, GATT_CHAR_FREERUN_READ);
        if (characteristic == null) {
            return;
        }
        // This only turns delivery on in the local stack; the descriptor write below tells the
        // device to send.
        gatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR);
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // The descriptor is the standard Client Characteristic Configuration. Without it the
            // device sends nothing, and there is no error.
            gatt.writeDescriptor(descriptor);
        }
    }

    public boolean getDeviceTime(BluetoothGatt gatt) {
        return send(gatt, 0x29);
    }

    public boolean setDeviceTime(BluetoothGatt gatt, Calendar time) {
        // Calendar months count from 0, so one is added; the device counts 1 to 12.
        return send(gatt, 0x22, time.get(Calendar.YEAR) - 2000, time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
    }

    public boolean clearData(BluetoothGatt gatt) {
        return send(gatt, 0x28);
    }

    public boolean getSportsDataCurveGraph(BluetoothGatt gatt, int normalizedDayOfWeek, int startHour, int hours) {
        return send(gatt, 0x24, normalizedDayOfWeek, startHour, hours);
    }

    public boolean setPersonalInfo(BluetoothGatt gatt, boolean female, int heightCm, int weightKg, int strideCm, int stepGoal) {
        // Little-endian; send keeps only the low byte of each value. For example, 10000 = 0x2710
        // goes as 0x10, 0x27, 0x00, 0x00.
        return send(gatt, 0x23, female ? 1 : 0, heightCm, weightKg, strideCm,
                stepGoal, stepGoal >> 8, stepGoal >> 16, stepGoal >> 24);
    }

    /** Monday 0 to Sunday 6. */
    public int getNormalizedDayOfWeek(Calendar c) {
        // Calendar counts Sunday 1 to Saturday 7. Monday: (2+5)%7 = 0; Sunday: (1+5)%7 = 6.
        return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * Adds a notification to the answer being received. A whole answer goes to the listener: to
     * onResponseParsed, or to onError when its checksum or its length is wrong.
     */
    public void processChunk(BluetoothGatt gatt, byte[] chunk) {
        buffer.write(chunk, 0, chunk.length);
        byte[] received = buffer.toByteArray();
        // Waits for the header and the n payload bytes plus checksum. With n = 3, six bytes are
        // needed.
        if (received.length < 2 || received.length < (received[1] & 0xFF) + 3) {
            return;
        }
        // Any bytes after the first whole frame are dropped with the buffer.
        buffer.reset();
        byte[] data = Arrays.copyOf(received, (received[1] & 0xFF) + 3);
        int n = data.length - 3;
        Parcelable response = null;
        boolean valid = checksum(data, data.length - 1) == data[data.length - 1];
        if (valid && data[0] == 0x29) {
            valid = n >= 6;
            if (valid) {
                response = new GetDeviceTimeResponse(toTime(data, 2).getTimeInMillis());
            }
        } else if (valid && data[0] == 0x24) {
            valid = n >= 2;
            if (valid) {
                response = toCurveGraph(data);
            }
        }
        // Codes with no parsed form, such as 0x22, 0x23 and 0x28, arrive here with a null
        // response.
        if (valid) {
            listener.onResponseParsed(gatt, data, response);
        } else {
            listener.onError(gatt, data, null);
        }
    }

    /** Drops the part of an answer received so far. */
    public void removeBuffer() {
        // Clears a partial answer, so that the next notification starts a new frame rather than
        // continuing the old one.
        buffer.reset();
    }

    private SportsDataCurveGraphResponse toCurveGraph(byte[] data) {
        Calendar start = Calendar.getInstance();
        // Days back to the answer's weekday. Today Wednesday (2), day 5: (2-5+7)%7 = 4, which is
        // the Saturday before.
        int back = (getNormalizedDayOfWeek(start) - data[2] + 7) % 7;
        start.add(Calendar.DAY_OF_MONTH, -back);
        start.set(Calendar.HOUR_OF_DAY, data[3]);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        ActivityRecord.ActivityMode[] modes = ActivityRecord.ActivityMode.values();
        List<ActivityRecord> records = new ArrayList<ActivityRecord>();
        // Records are 7 bytes each, starting at index 4 and stopping before the checksum; a
        // trailing partial record is ignored.
        for (int i = 4; i + 7 <= data.length - 1; i += 7) {
            // Unknown mode values map to the last ActivityMode.
            records.add(new ActivityRecord(modes[Math.min(data[i] & 0xFF, modes.length - 1)],
                    toShort(data, i + 1), toShort(data, i + 3), toShort(data, i + 5)));
        }
        return new SportsDataCurveGraphResponse(start.getTimeInMillis(), records);
    }

    private static short toShort(byte[] data, int offset) {
        // The high byte's sign is cut off by the short cast. Values over 32767 read as negative.
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] << 8));
    }

    private static Calendar toTime(byte[] data, int offset) {
        Calendar time = Calendar.getInstance();
        time.set(2000 + data[offset], data[offset + 1] - 1, data[offset + 2], data[offset + 3], data[offset + 4], data[offset + 5]);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    private static byte checksum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i] & 0xFF;
        }
        // The low byte of the sum. For [0x24, 3, 2, 8, 4] the sum is 0x35, and that is the
        // checksum.
        return (byte) sum;
    }

    private boolean send(BluetoothGatt gatt, int code, int... payload) {
        BluetoothGattCharacteristic characteristic = findCharacteristicInGatt(gatt, GATT_SERVICE_FREERUN_WRITE, GATT_CHAR_FREERUN_WRITE);
        if (characteristic == null) {
            return false;
        }
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) code;
        // n is one byte, so a payload may hold at most 255 bytes.
        frame[1] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 2] = (byte) payload[i];
        }
        frame[frame.length - 1] = checksum(frame, frame.length - 1);
        // A default write waits for the device's write response.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(frame);
        // False when the write could not be started, as when another GATT operation is still
        // pending.
        return gatt.writeCharacteristic(characteristic);
    }

    private BluetoothGattCharacteristic findCharacteristicInGatt(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service != null) {
                return service.getCharacteristic(characteristicUuid);
            }
        }
        return null;
    }
}
