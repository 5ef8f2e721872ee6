/*
 * Stand-in for a Bluetooth LE device, on Robolectric's Bluetooth shadows: the base of the device
 * stand-ins. It gives its services to each connection that the app opens, answers the app's reads,
 * writes, descriptor writes and signal strength reads (-50 dBm) as the device would, and sends
 * notifications. Callbacks reach the app later on the main looper, as from a radio, and none after
 * the app closed the connection.
 */
package com.bribenia.zalbefen_fitness.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public abstract class StandInDevice<T extends StandInDevice<T>> {
    static final UUID CLIENT_CONFIG = uuid16(0x2902);
    static final UUID BATTERY_SERVICE = uuid16(0x180f);
    static final UUID BATTERY_LEVEL = uuid16(0x2a19);

    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    /** The device clock, as its distance from the phone's. */
    private long clockOffset;
    int battery = 90;

    protected StandInDevice(String name, String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** True while the app holds an open connection. */
    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    @SuppressWarnings("unchecked")
    public T battery(int level) {
        battery = level;
        return (T) this;
    }

    /** Sets the device clock. */
    @SuppressWarnings("unchecked")
    public T clock(Calendar time) {
        clockOffset = time.getTimeInMillis() - System.currentTimeMillis();
        return (T) this;
    }

    /** The device clock's time. */
    public Calendar now() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return now;
    }

    /** The services, new for each connection. */
    abstract List<BluetoothGattService> services();

    /** The value of a read. */
    byte[] read(UUID characteristic) {
        return characteristic.equals(BATTERY_LEVEL) ? new byte[] {(byte) battery} : new byte[0];
    }

    /** The app wrote the value. */
    void written(UUID characteristic, byte[] value) {
    }

    /** The app wrote the client configuration of the characteristic. */
    void subscribed(UUID characteristic, boolean on) {
    }

    /** Sends a notification (or indication) of the characteristic. */
    void notify(final UUID characteristic, final byte[] value) {
        // This sends whether or not the app has turned the characteristic's notifications on; a
        // Bluetooth LE device sends notifications only after the client configuration descriptor
        // enables them.
        final BluetoothGatt to = gatt;
        main.post(() -> {
            if (shadowOf(to).isClosed()) return;
            BluetoothGattCharacteristic ch = find(to, characteristic);
            ch.setValue(value);
            app.onCharacteristicChanged(to, ch);
        });
    }

    /** Sends the value in notifications of at most 20 bytes. */
    void notifyChunks(UUID characteristic, byte[] value) {
        for (int i = 0; i < value.length; i += 20) {
            notify(characteristic, Arrays.copyOfRange(value, i, Math.min(value.length, i + 20)));
        }
    }

    private void connected(BluetoothGatt newGatt) {
        gatt = newGatt;
        for (BluetoothGattService service : services()) {
            shadowOf(newGatt).addDiscoverableService(service);
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                if ((ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                    shadowOf(newGatt).allowCharacteristicNotification(ch);
                }
            }
        }
        // The signal strength is always -50 dBm here, whereas a real radio link reports a value
        // that varies with distance and surroundings.
        shadowOf(newGatt).setRssi(-50);
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Link());
        shadowOf(newGatt).notifyConnection(getAddress());
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, UUID characteristic) {
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic ch = service.getCharacteristic(characteristic);
            if (ch != null) return ch;
        }
        return null;
    }

    static UUID uuid16(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic ch : characteristics) service.addCharacteristic(ch);
        return service;
    }

    /** A characteristic with its client configuration descriptor. */
    static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        ch.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        ch.setValue(new byte[1]);
        return ch;
    }

    static BluetoothGattService batteryService(int properties) {
        return service(BATTERY_SERVICE, characteristic(BATTERY_LEVEL, properties));
    }

    static void putShort(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }

    static void putInt(byte[] b, int offset, int value) {
        putShort(b, offset, value);
        putShort(b, offset + 2, value >> 16);
    }

    /** Between the radio and the app: the device answers, then the app hears of it. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                if (!shadowOf(g).isClosed()) app.onConnectionStateChange(g, status, newState);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                if (!shadowOf(g).isClosed()) app.onServicesDiscovered(g, status);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            ch.setValue(read(ch.getUuid()));
            app.onCharacteristicRead(g, ch, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            written(ch.getUuid(), ch.getValue());
            app.onCharacteristicWrite(g, ch, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            subscribed(d.getCharacteristic().getUuid(), d.getValue()[0] != 0);
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }
}
