package com.zennevia.pedometer.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.zennevia.pedometer.db.ConfigDAO;
import com.zennevia.pedometer.db.DayDAO;
import com.zennevia.pedometer.db.HalfHourBean;
import com.zennevia.pedometer.db.HalfHourDAO;
import com.zennevia.pedometer.util.Log;
import com.bribenia.zalbefen_fitness.R;
import com.zalbefen.bledevice.GncMainBleService;

import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The Million pedometer's link. The device answers on FF01 with [0x86, command, 0x01, ...] frames;
 * every request after the profile upload is the empty write to FF01, which the device answers by
 * where the exchange stands (the plain dialect that the device stand-in speaks too):
 * <ul>
 * <li>86 02 01 + profile: the device's profile and clock; CheckProfile answers with the profile
 * upload, or, keeping the device's profile while its clock is right, with the empty write that asks
 * for the size of the records.</li>
 * <li>86 01 01: the profile is stored; the size of the records is asked for.</li>
 * <li>86 06 01 nLo nHi: n bytes of records follow; they are asked for. They come as FF02
 * indications, each a sequence byte and then record bytes.</li>
 * <li>86 07 01: all records are sent. A record is 11 bytes, [year-2000, month 1-12, day, hour,
 * minute, steps, calories, distance (each u16 LE)] for that half hour. The records go to the
 * t_halfhour table, each day's sums to t_day, then action_refresh is sent.</li>
 * </ul>
 */
public abstract class BleController {
	public static final UUID UUID_SERVICE = UUID.fromString("D0A2FF00-2996-D38B-E214-86515DF5A1DF");
	public static final UUID UUID_CHAR_INDICATE1 = UUID.fromString("D0A2FF01-2996-D38B-E214-86515DF5A1DF");
	public static final UUID UUID_CHAR_INDICATE2 = UUID.fromString("D0A2FF02-2996-D38B-E214-86515DF5A1DF");
	public static final UUID UUID_CHAR_NOTIFY = UUID.fromString("D0A2FF04-2996-D38B-E214-86515DF5A1DF");
	public static final UUID UUID_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_BATTERY_CHAR = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	private static final int RECORD_LENGTH = 11;

	protected GncMainBleService mBleService;
	protected List<BluetoothDevice> mDevices;
	protected BluetoothDevice mDevice;
	/** 1 while connecting or syncing, 2 when idle. */
	protected int mStatus;
	protected boolean mIsAutoConnect;
	protected List<Byte> mCache;
	/** The number of record bytes the device announced. */
	protected int mChecksum;
	protected IConnectCallback mConnectCallback;

	public BleController(GncMainBleService service) {
		mBleService = service;
	}

	public abstract void connect(BluetoothDevice device, boolean autoconnect);

	public abstract void disconnect();

	public abstract void scan(boolean start);

	public abstract List<BluetoothDevice> getConnectedDevices();

	public abstract boolean isBLEDevice(BluetoothDevice device);

	public abstract void enableNotification();

	public abstract void sendCommand(UUID uuid, byte[] b);

	public abstract boolean readBattery();

	public abstract void sendSyncCommand();

	public abstract void sendChecksumCommand();

	public abstract void sendUploadProfileCommand(byte[] datas);

	/** index 1: the user's sync; 10: a retry. */
	public abstract void autoconnect(int index);

	/** what 2: progress, 4: error. */
	protected void sendMessage(int what, String text) {
		Log.i("message " + what + ": " + text);
	}

	protected void processData(byte[] data) {
		// Without the cast, the signed byte in data[0] would never equal 0x86. Frames dropped here
		// get no reply, so the exchange stops.
		if (data == null || data.length < 3 || data[0] != (byte) 0x86 || data[2] != 0x01) {
			Log.d("processData: not an answer");
			return;
		}
		// Commands not listed here are ignored.
		switch (data[1]) {
			case 0x02:
				CheckProfile.processBleProfile(mBleService, this, data);
				break;
			case 0x01:
				sendChecksumCommand();
				break;
			case 0x06:
				// A 0x06 frame too short to carry the length bytes is ignored and no records are
				// asked for.
				if (data.length >= 5) {
					// Unsigned 16-bit little-endian: nLo 0x6E and nHi 0x00 give 110 bytes, which
					// is ten 11-byte records.
					mChecksum = (data[3] & 0xFF) | ((data[4] & 0xFF) << 8);
					sendSyncCommand();
				}
				break;
			case 0x07:
				// A null cache counts as no bytes received.
				int received = mCache == null ? 0 : mCache.size();
				// Fewer bytes than announced stores nothing. More than announced is accepted.
				if (received < mChecksum) {
					Log.e("processData: " + received + " of " + mChecksum + " bytes received");
					sendMessage(4, mBleService.getString(R.string.msg_error_in_pedo_app));
				} else if (received > 0) {
					storeRecords();
				}
				// Whatever the outcome, the link ends idle, disconnected and with a refresh sent.
				mStatus = 2;
				disconnect();
				mBleService.sendBroadcast(new Intent("action_refresh"));
				break;
		}
	}

	private void storeRecords() {
		HalfHourDAO halfHours = new HalfHourDAO(mBleService);
		DayDAO days = new DayDAO(mBleService);
		// The TreeSet sums each day once, in date order, however many records it has.
		TreeSet<String> dates = new TreeSet<String>();
		// Trailing bytes that do not fill a whole 11-byte record are left out.
		for (int i = 0; i + RECORD_LENGTH <= mCache.size(); i += RECORD_LENGTH) {
			// The keys are "yyyy-MM-dd HH:mm" text, which sorts in time order. The day range below
			// relies on this.
			String date = String.format(Locale.US, "%04d-%02d-%02d", 2000 + mCache.get(i), mCache.get(i + 1), mCache.get(i + 2));
			String time = String.format(Locale.US, "%s %02d:%02d", date, mCache.get(i + 3), mCache.get(i + 4));
			// Types 1 to 3 are steps, calories and distance, the order of the record's values.
			for (int type = 1; type <= 3; type++) {
				// Type 1 reads i+5, type 2 reads i+7 and type 3 reads i+9, right after the five
				// date and time bytes.
				int offset = i + 3 + 2 * type;
				// The value is an unsigned 16-bit little-endian number: 0xE8 then 0x03 gives 1000.
				String value = String.valueOf((mCache.get(offset) & 0xFF) | ((mCache.get(offset + 1) & 0xFF) << 8));
				// A half hour that is synced twice has its value replaced, not added.
				if (halfHours.getValueByDate(time, type) == null) {
					halfHours.insert(time, value, type);
				} else {
					halfHours.updateValueByKey(value, time, type);
				}
			}
			dates.add(date);
		}
		// Each day total is recomputed from all stored half hours of that day, so a repeated sync
		// does not double it.
		for (String date : dates) {
			for (int type = 1; type <= 3; type++) {
				int total = 0;
				for (HalfHourBean bean : halfHours.getValues(date + " 00:00", date + " 23:59", type)) {
					total += Integer.parseInt(bean.value);
				}
				if (days.getValueByDate(date, type) == null) {
					days.insert(date, String.valueOf(total), type);
				} else {
					days.updateValueByKey(String.valueOf(total), date, type);
				}
			}
		}
	}

	/** Sends the battery level as GncMainBleService does: "address;level". */
	protected void processBatteryResult(byte[] value) {
		Intent intent = new Intent("battery_level_recived");
		// Only the first byte is read, masked to 0-255. This needs a connected mDevice and a
		// non-empty value.
		intent.putExtra("com.drarilio.bluetooth.le.EXTRA_DATA", mDevice.getAddress() + ";" + (value[0] & 0xFF));
		mBleService.sendBroadcast(intent);
	}

	/** Keeps the paired address in the SDK's config table. */
	protected void saveBluetooth(BluetoothDevice device) {
		ConfigDAO configDAO = new ConfigDAO(mBleService);
		// Deleting first leaves a single blue_address row.
		configDAO.deleteValueByKey("blue_address");
		configDAO.insert("blue_address", device.getAddress());
	}
}
