/*
 * Drives a Bluetooth LE device over a vendor GATT service. Characteristics are found by service
 * and characteristic UUID, command byte arrays are written to the control point, and the stream
 * and battery characteristics are read. Every command write goes through writeData, which sends
 * one write at a time and queues the rest in waitingWrites. The caller must forward each
 * onCharacteristicWrite callback so the next queued write is sent. Incoming 4-byte control-point
 * payloads are passed to processData, and a "user data OK" reply there triggers a request for the
 * step data size.
 */
package com.drarilio.bledevice.million;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.UUID;

public class GncMillionHelper {


    /**
     * Builds a space-separated uppercase hex dump for log messages. A null array yields the text
     * "null".
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return String.valueOf((Object) null);
        }
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        // Each byte needs two digits plus a separating space, and the last byte has no space, so n
        // bytes need 3n-1 chars. For example, {0x0A, (byte) 0xFF} becomes "0A FF".
        char[] hexChars = new char[bytes.length * 3 - 1];


        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255. Without it, (byte) 0xFF is -1 and v >>> 4
            // would index far outside hexArray.
            int v = bytes[i] & 0xFF;
            hexChars[i * 3] = hexArray[v >>> 4];
            hexChars[i * 3 + 1] = hexArray[v & 0x0F];

            if (i < bytes.length - 1) {
                hexChars[i * 3 + 2] = ' ';
            }
        }
        return new String(hexChars);
    }

    public final static UUID GATT_SERVICE_MILLION = UUID.fromString("D0A2FF00-2996-D38B-E214-86515DF5A1DF");
    public final static UUID GATT_SERVICE_BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    public final static UUID GATT_CHAR_MILLION_CONTROL_POINT = UUID.fromString("D0A2FF01-2996-D38B-E214-86515DF5A1DF");
    public final static UUID GATT_CHAR_MILLION_MEMORY = UUID.fromString("D0A2FF02-2996-D38B-E214-86515DF5A1DF");
    public final static UUID GATT_CHAR_MILLION_FEATURE = UUID.fromString("D0A2FF03-2996-D38B-E214-86515DF5A1DF");
    public final static UUID GATT_CHAR_MILLION_STREAM = UUID.fromString("D0A2FF04-2996-D38B-E214-86515DF5A1DF");
    public final static UUID GATT_CHAR_BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * The standard Client Characteristic Configuration Descriptor, 0x2902, which enableIndication
     * and enableNotification write to switch on updates from the device.
     */
    public final static UUID UUID_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * sendInitializationSequence sends these three arrays in this order. They differ only at index
     * 6 and, for the third one, at index 8.
     */
    private final static byte[] MESSAGE_INIT_CHARACTERISTIC_1 = new byte[]{0x01, (byte) 0x92, (byte) 0xFD, 0x06, 0x00, 0x00, 0x0C, 0x00, 0x02, 0x00};
    private final static byte[] MESSAGE_INIT_CHARACTERISTIC_2 = new byte[]{0x01, (byte) 0x92, (byte) 0xFD, 0x06, 0x00, 0x00, 0x0F, 0x00, 0x02, 0x00};
    private final static byte[] MESSAGE_INIT_CHARACTERISTIC_3 = new byte[]{0x01, (byte) 0x92, (byte) 0xFD, 0x06, 0x00, 0x00, 0x14, 0x00, 0x01, 0x00};

    /**
     * These codes become the first byte of getRequestSequence's three-byte command.
     */
    private static final int REQUEST_SET_USER_DATA = 1;
    private static final int REQUEST_GET_USER_DATA = 2;
    private static final int REQUEST_STREAM_MODE_START = 3;
    private static final int REQUEST_STREAM_MODE_STOP = 4;
    private static final int REQUEST_STEPS_DATA_SIZE = 6;
    private static final int REQUEST_STEPS_DATA = 7;

    /**
     * processData compares incoming 4-byte payloads byte for byte against these replies.
     */
    private static final byte[] RESPONSE_USER_DATA_OK = new byte[]{(byte) 0x86, 0x00, 0x01, 0x01};
    private static final byte[] RESPONSE_DISCONNECT_OK = new byte[]{(byte) 0x86, 0x00, 0x07, 0x01};

    /**
     * Android GATT takes one operation at a time: a write made while another is in flight waits
     * here until onCharacteristicWrite reports the one before it.
     */
    private final LinkedList<Pair<BluetoothGattCharacteristic, byte[]>> waitingWrites = new LinkedList<Pair<BluetoothGattCharacteristic, byte[]>>();
    /**
     * Set just before writeCharacteristic and cleared by onCharacteristicWrite. It is also cleared
     * at once if the write is refused.
     */
    private boolean writeInFlight;

    /**
     * True only if all four vendor characteristics exist. A null gatt or an absent service makes
     * each lookup return null, so the result is false.
     */
    public boolean isSupported(BluetoothGatt gatt) {
        return (getControlPointCharacteristic(gatt) != null)
                && (getMemoryCharacteristic(gatt) != null)
                && (getFeatureCharacteristic(gatt) != null)
                && (getStreamCharacteristic(gatt) != null);
    }

    public BluetoothGattCharacteristic getControlPointCharacteristic(BluetoothGatt gatt) {
        return findCharacteristicInGatt(gatt, GncMillionHelper.GATT_SERVICE_MILLION, GATT_CHAR_MILLION_CONTROL_POINT);
    }

    public BluetoothGattCharacteristic getMemoryCharacteristic(BluetoothGatt gatt) {
        return findCharacteristicInGatt(gatt, GncMillionHelper.GATT_SERVICE_MILLION, GATT_CHAR_MILLION_MEMORY);
    }

    public BluetoothGattCharacteristic getFeatureCharacteristic(BluetoothGatt gatt) {
        return findCharacteristicInGatt(gatt, GncMillionHelper.GATT_SERVICE_MILLION, GATT_CHAR_MILLION_FEATURE);
    }

    public BluetoothGattCharacteristic getStreamCharacteristic(BluetoothGatt gatt) {
        return findCharacteristicInGatt(gatt, GncMillionHelper.GATT_SERVICE_MILLION, GATT_CHAR_MILLION_STREAM);
    }

    /**
     * First enables the callback locally, then writes the indication value to the descriptor.
     * Returns false if either step fails or the descriptor is absent. The descriptor write goes
     * straight to gatt and does not pass through writeData's queue.
     */
    public boolean enableIndication(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        boolean notificationSet = gatt.setCharacteristicNotification(characteristic, true);
        if (notificationSet) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_DESCRIPTOR);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }
        }
        return false;
    }

    public boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        boolean notificationSet = gatt.setCharacteristicNotification(characteristic, true);
        if (notificationSet) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_DESCRIPTOR);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }
        }
        return false;
    }

    /**
     * Returns false for a null characteristic or data, or when the stack refuses the write.
     */
    public boolean writeData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
        boolean result = false;
        if ((characteristic != null) && (data != null)) {
            if (writeInFlight) {
                // A queued write returns LinkedList.add's true. That only means it was queued, not
                // that the device has accepted it.
                return waitingWrites.add(new Pair<BluetoothGattCharacteristic, byte[]>(characteristic, data));
            }
            Log.d(getClass().getSimpleName(), String.format("Writing to characteristic {%s}. Data: %s", characteristic.getUuid().toString(), bytesToHex(data)));
            // The default write type expects a response from the device, and that response is what
            // brings the onCharacteristicWrite callback that frees the queue.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(data);
            writeInFlight = true;
            result = gatt.writeCharacteristic(characteristic);
            // If the write is refused, no callback will come. Clearing the flag lets the next call
            // send directly instead of queuing forever.
            writeInFlight = writeInFlight && result;
        }
        return result;
    }

    /** To be called from the GATT callback's onCharacteristicWrite: sends the next waiting write. */
    public void onCharacteristicWrite(BluetoothGatt gatt) {
        writeInFlight = false;
        Pair<BluetoothGattCharacteristic, byte[]> next = waitingWrites.poll();
        if (next != null) {
            writeData(gatt, next.first, next.second);
        }
    }

    /**
     * The three writes go out one after another, each once the one before it is reported written;
     * && stops the chain at the first write refused.
     */
    public boolean sendInitializationSequence(BluetoothGatt gatt) {
        boolean result;
        BluetoothGattCharacteristic controlCharacteristic = getControlPointCharacteristic(gatt);
        result = writeData(gatt, controlCharacteristic, MESSAGE_INIT_CHARACTERISTIC_1);
        result = result && writeData(gatt, controlCharacteristic, MESSAGE_INIT_CHARACTERISTIC_2);
        result = result && writeData(gatt, controlCharacteristic, MESSAGE_INIT_CHARACTERISTIC_3);
        return result;
    }

    public void enableControlNotifications(BluetoothGatt gatt, boolean enable) {
        BluetoothGattCharacteristic controlPointChar = getControlPointCharacteristic(gatt);
        enableNotificationsForCharacteristic(gatt, controlPointChar, enable);
    }

    public void enableNotifications(BluetoothGatt gatt, boolean enable) {
        BluetoothGattCharacteristic controlPointChar = getControlPointCharacteristic(gatt);
        enableNotificationsForCharacteristic(gatt, controlPointChar, enable);
    }

    /**
     * Only changes local callback delivery, with no descriptor write. A null characteristic is
     * ignored.
     */
    private void enableNotificationsForCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        if (characteristic != null)
            gatt.setCharacteristicNotification(characteristic, enable);
    }

    /**
     * Returns null when gatt is null, the service is missing or the characteristic is missing.
     */
    private BluetoothGattCharacteristic findCharacteristicInGatt(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service != null) {
                return service.getCharacteristic(characteristicUuid);
            }
        }
        return null;
    }

    /**
     * For example, REQUEST_STEPS_DATA (7) gives {0x07, 0x01, 0x00}.
     */
    private byte[] getRequestSequence(byte command) {
        return new byte[]{command, 0x01, 0x00};
    }

    public void getUserData(BluetoothGatt gatt) {
        BluetoothGattCharacteristic controlCharacteristic = getControlPointCharacteristic(gatt);
        if (controlCharacteristic != null) {
            writeData(gatt, controlCharacteristic, getRequestSequence((byte) REQUEST_GET_USER_DATA));
        }
    }

    public void setUserData(BluetoothGatt gatt) {
        BluetoothGattCharacteristic controlCharacteristic = getControlPointCharacteristic(gatt);
        if (controlCharacteristic != null) {
            Calendar c = Calendar.getInstance();
            // ByteBuffer is big-endian by default. The message takes index 1 before index 0, so
            // values go out low byte first. For example, 1984 = 0x07C0 is sent as 0xC0, 0x07, and
            // 30000 = 0x00007530 is sent as 0x30, 0x75, 0x00, 0x00.
            byte[] bYear = ByteBuffer.allocate(2).putShort((short) 1984).array();
            byte[] bWeight = ByteBuffer.allocate(2).putShort((short) 68).array();
            byte[] bStepGoal = ByteBuffer.allocate(4).putInt(30000).array();
            // The year is stored as an offset from 2000 in one byte. Calendar.MONTH is zero-based,
            // so January is sent as 0. All date and time fields come from the default-zone
            // calendar at the moment of the call.
            byte[] data = new byte[]{0x01, 0x01, 0x00, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH)), (byte) (c.get(Calendar.DATE)),
                    bYear[1], bYear[0], 0x7, bWeight[1], bWeight[0], bStepGoal[3], bStepGoal[2],
                    bStepGoal[1], bStepGoal[0], 0x46, 0x00, (byte) (c.get(Calendar.HOUR_OF_DAY)),
                    (byte) (c.get(Calendar.MINUTE)), (byte) (c.get(Calendar.SECOND))};
            writeData(gatt, controlCharacteristic, data);
        }
    }

    /**
     * The value arrives later in the GATT read callback. Returns false if the stream
     * characteristic is missing or the read is refused. This read bypasses the write queue.
     */
    public boolean getSteps(BluetoothGatt gatt) {
        BluetoothGattCharacteristic c = getStreamCharacteristic(gatt);
        return (c != null) && gatt.readCharacteristic(c);
    }

    public void getStepsHistory(BluetoothGatt gatt) {
        // Each step below waits in writeData until the one before it is reported written.
        sendInitializationSequence(gatt);

        // The initialization writes were queued first, so these two requests reach the device
        // after them, size before data. With no control characteristic, writeData and this block
        // both send nothing.
        BluetoothGattCharacteristic controlCharacteristic = getControlPointCharacteristic(gatt);
        if (controlCharacteristic != null) {
            writeData(gatt, controlCharacteristic, getRequestSequence((byte) REQUEST_STEPS_DATA_SIZE));
            writeData(gatt, controlCharacteristic, getRequestSequence((byte) REQUEST_STEPS_DATA));
        }
    }

    public void startStreamMode(BluetoothGatt gatt) {
        // The initialization sequence goes out before the start command, in queue order.
        sendInitializationSequence(gatt);
        BluetoothGattCharacteristic controlCharacteristic = getControlPointCharacteristic(gatt);
        if (controlCharacteristic != null) {
            writeData(gatt, controlCharacteristic, getRequestSequence((byte) REQUEST_STREAM_MODE_START));
        }
    }

    public void stopStreamMode(BluetoothGatt gatt) {
        // The stop command is sent the same way as the start command: after a fresh initialization
        // sequence.
        sendInitializationSequence(gatt);
        BluetoothGattCharacteristic controlCharacteristic = getControlPointCharacteristic(gatt);
        if (controlCharacteristic != null) {
            writeData(gatt, controlCharacteristic, getRequestSequence((byte) REQUEST_STREAM_MODE_STOP));
        }
    }

    /**
     * Uses the standard Battery Service and Battery Level characteristic. Unlike the vendor
     * lookups, this method calls gatt directly, so gatt must not be null.
     */
    public boolean getBattery(BluetoothGatt gatt) {
        boolean result = false;
        BluetoothGattService batteryService = gatt.getService(GncMillionHelper.GATT_SERVICE_BATTERY);
        if (batteryService != null) {
            BluetoothGattCharacteristic batteryCharacteristic = batteryService.getCharacteristic(GncMillionHelper.GATT_CHAR_BATTERY);
            if (batteryCharacteristic != null) {
                result = gatt.readCharacteristic(batteryCharacteristic);
            }
        }
        return result;
    }

    /**
     * True only when both arrays have the same length and every byte matches. Source must not be
     * null.
     */
    private boolean isSameResponse(byte[] source, byte[] target) {
        boolean response = false;
        if (source.length == target.length) {
            response = true;
            for (int i = 0; i < source.length; i++) {
                if (source[i] != target[i]) {
                    response = false;
                    break;
                }
            }
        }
        return response;
    }


    /**
     * When the device confirms user data with the 0x86 0x00 0x01 0x01 reply, the next step is a
     * request for the step data size.
     */
    public boolean processDataWrite(BluetoothGatt gatt, byte[] data) {
        boolean result = false;
        if (isSameResponse(data, RESPONSE_USER_DATA_OK)) {
            writeData(gatt, getControlPointCharacteristic(gatt), getRequestSequence((byte) REQUEST_STEPS_DATA_SIZE));
        }

        return result;
    }

    public boolean processDataDisconnect(BluetoothGatt gatt, byte[] data) {
        return isSameResponse(data, RESPONSE_DISCONNECT_OK);
    }

    /**
     * Only 4-byte payloads are compared with the known replies, and every other length is ignored.
     * The data must not be null.
     */
    public void processData(BluetoothGatt gatt, byte[] data) {
        switch (data.length) {
            case 4:
                if (!processDataWrite(gatt, data)) {
                    processDataDisconnect(gatt, data);
                }
                break;
            default:
                break;
        }
    }
}
