/*
 * Connects to a Bluetooth LE band through the Samsung GATT SDK and walks it through a fixed setup
 * chain before data flows. autoconnect and scan first request the GATT proxy if there is none, and
 * MyServiceListener then registers the callback and either scans or starts auto-connect. After
 * connection, each successful callback posts the next step to mHandler with a delay: discover
 * services, read the battery, enable indication on INDICATE1, then on INDICATE2, then notification
 * on NOTIFY, then report onConnected and send an empty command. Each callback failure goes to
 * sendErrorMessage, which disconnects and retries once before giving up. The status, retry count,
 * found flag and device list are shared between the scan thread, the Handler and the SDK
 * callbacks.
 */
package com.zennevia.pedometer.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;

import com.zennevia.pedometer.db.ConfigDAO;
import com.zennevia.pedometer.util.Log;
import com.zennevia.pedometer.util.Tools;
import com.bribenia.zalbefen_fitness.R;
import com.zalbefen.bledevice.GncMainBleService;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * mStatus is set to 1 by connect and startAutoConnect, and to 2 when no pairing is stored, when
 * retries give up, when INDICATE2 data arrives or when a queued request is declined.
 */
@SuppressLint("NewApi")
public class NewSamsungBleController extends BleController {
	/**
	 * Set in onServiceConnected and null before that and after disconnect; autoconnect and scan
	 * test it to decide whether to request the proxy again.
	 */
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Set in onServicesDiscovered; sendCommand and the indication chain look characteristics up in
	 * it, and it is null before discovery and after disconnect.
	 */
	private BluetoothGattService mGattService;
	private MyBluetoothGattCallback mGattCallback;
	private String mPairedAddress;
	/**
	 * Holds only the last scheduled step, since each scheduling overwrites it. Most of these are
	 * posted to mHandler, so their run() executes on the Handler's looper, and only
	 * startAutoConnect calls start().
	 */
	private Thread mCurrentTask;
	/**
	 * Set by onScanResult when the stored address is seen; the scan loop polls it to stop early.
	 */
	private boolean mFound;
	private Handler mHandler;
	/**
	 * Counts failures since the last non-retry auto-connect: 0 allows one retry, and 1 makes the
	 * next failure final.
	 */
	private int mTryTimes;
	private BluetoothAdapter mBtAdapter;

	/**
	 * The Handler binds to the looper of the thread that builds the controller, so every delayed
	 * step later runs there. With no default adapter it returns before mDevices is created,
	 * leaving it null.
	 */
	public NewSamsungBleController(GncMainBleService bleService) {
		super(bleService);
		Log.d("NewSamsungBleController-------------->");
		mHandler = new Handler();
		if (mBtAdapter == null) {
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBtAdapter == null) {
				Log.e("NewSamsungBleController BluetoothAdapter is null.");
				return;
			}
		}
		mDevices = new ArrayList<BluetoothDevice>(5);
	}

	/**
	 * Index 10 marks a retry that keeps mTryTimes, and index 1 only changes the message shown when
	 * the request is declined. Without a proxy the index travels through MyServiceListener, and
	 * startAutoConnect runs once the proxy arrives.
	 */
	public void autoconnect(int index) {
		Log.d("NewSamsungBleController autoconnect-------->" + index);
		if (mBluetoothGatt == null) {
			mBluetoothGatt = null;
			// GetProxy Connection
			BluetoothGattAdapter.getProfileProxy(mBleService, new MyServiceListener(index), BluetoothProfile.GATT);
		} else {
			startAutoConnect(index);
		}

	}

	/**
	 * Sets mStatus to 1 so startAutoConnect will not start a parallel attempt; the outcome arrives
	 * in onConnectionStateChange, and mBluetoothGatt must already be set.
	 */
	public void connect(BluetoothDevice device, boolean autoconnect) {
		Log.e("NewSamsungBleController------------->connect:" + autoconnect);
		if (device == null) {
			Log.e("NewSamsungBleController connect the device is null");
			sendMessage(4,
					mBleService.getString(R.string.msg_ble_unavailable));
		} else {
			mStatus = 1;
			mDevice = null;
			mDevice = device;
			Log.v("NewSamsungBleController connect:" + mDevice.toString());
			mBluetoothGatt.connect(device, false);

		}
	}

	/**
	 * Tears down in order: bond, connection, app registration, then the profile proxy. Nulling the
	 * three fields makes the next scan or autoconnect fetch a new proxy, and makes pending steps
	 * that test mGattService stop.
	 */
	public void disconnect() {
		Log.e("NewSamsungBleController------------>disconnect");
		// close connection, remove bond,clean up
		if (mBluetoothGatt != null && mDevice != null)
			mBluetoothGatt.removeBond(mDevice);
		if (mBluetoothGatt != null && mDevice != null)
			mBluetoothGatt.cancelConnection(mDevice);
		if (mBluetoothGatt != null && mDevice != null)
			mBluetoothGatt.unregisterApp();
		if (mBtAdapter != null && mBluetoothGatt != null)
			BluetoothGattAdapter.closeProfileProxy(BluetoothProfile.GATT, mBluetoothGatt);

		mBluetoothGatt = null;
		mGattCallback = null;
		mGattService = null;
	}

	public void enableNotification() {
	}

	public boolean isBLEDevice(BluetoothDevice device) {
		return false;
	}

	/**
	 * With no proxy yet, either value leads to fetching it, and the listener built with index -1
	 * then starts a scan.
	 */
	public void scan(boolean start) {
		Log.e("NewSamsungBleController------------>scan:" + start);
		// start/stop scan
		if (mBluetoothGatt == null) {
			BluetoothGattAdapter.getProfileProxy(mBleService, new MyServiceListener(-1),
					BluetoothProfile.GATT);
		} else {
			if (start) {
				mBluetoothGatt.startScan();
			} else {
				mBluetoothGatt.stopScan();
			}
		}

	}

	/**
	 * When the service or characteristic is missing it reports a message instead of writing. The
	 * returned status only says whether the write was issued, and completion arrives in
	 * onCharacteristicWrite.
	 */
	public void sendCommand(UUID characteristicID, byte[] bytes) {
		if (mGattService == null) {
			Log.d("BLE Service not found");
			sendMessage(4,
					mBleService.getString(R.string.msg_ble_service_not_found));
		} else {
			BluetoothGattCharacteristic chara = mGattService
					.getCharacteristic(characteristicID);
			if (chara == null) {
				Log.d("Charateristic not found for " + characteristicID);
				sendMessage(4,
						mBleService.getString(R.string.msg_ble_characteristic_not_found));
			} else {
				// write value
				chara.setWriteType(2);
				chara.setValue(bytes);
				boolean status = mBluetoothGatt.writeCharacteristic(chara);
				Log.d("writeIasAlertLevel() - status=" + status);
			}
		}
	}

	/* read battery check */
	public boolean readBattery() {
		// Returns true only when the read request was issued; the value itself reaches
		// onCharacteristicRead, which then starts the indication chain.
		boolean readStarted = false;
		if (mBluetoothGatt != null && mDevice != null) {
			BluetoothGattService bgs = mBluetoothGatt.getService(mDevice,
					BleController.UUID_BATTERY_SERVICE);
			if (bgs == null) {
				sendMessage(4,
						mBleService.getString(R.string.msg_ble_battery_service_not_found));
			} else {
				// Get Characteristic
				BluetoothGattCharacteristic bgc = bgs
						.getCharacteristic(BleController.UUID_BATTERY_CHAR);
				// Read Character
				if (bgc == null) {
					sendMessage(4,
							mBleService.getString(R.string.msg_ble_characteristic_not_found));
				} else {
					readStarted = mBluetoothGatt.readCharacteristic(bgc);
				}
			}
		} else {
			sendMessage(4,
					mBleService.getString(R.string.msg_ble_characteristic_not_found));
		}
		return readStarted;
	}

	/**
	 * Writes an empty payload to INDICATE1 after 500 ms; replies come back through
	 * onCharacteristicChanged.
	 */
	public void sendSyncCommand() {
		// Start/Continue Sync
		mCurrentTask = null;
		mCurrentTask = new Thread() {
			public void run() {
				sendCommand(BleController.UUID_CHAR_INDICATE1, new byte[] {});
			}
		};
		mHandler.postDelayed(mCurrentTask, 500L);
	}

	/**
	 * Clearing mCache and mChecksum makes the next INDICATE2 packet allocate a fresh buffer, so
	 * bytes from an earlier transfer are not mixed in.
	 */
	public void sendChecksumCommand() {
		// reset the cache and request the data again
		mCache = null;
		mChecksum = 0;
		mCurrentTask = null;
		mCurrentTask = new Thread() {
			public void run() {
				sendCommand(BleController.UUID_CHAR_INDICATE1, new byte[] {});
			}
		};
		mHandler.postDelayed(mCurrentTask, 500L);
		sendMessage(2,
				mBleService.getString(R.string.msg_sync_dots));
	}

	/**
	 * The posted task captures the given array and writes it to INDICATE1 after 500 ms.
	 */
	public void sendUploadProfileCommand(final byte[] datas) {
		// store data to band
		mCurrentTask = null;
		mCurrentTask = new Thread() {
			public void run() {
				sendCommand(BleController.UUID_CHAR_INDICATE1, datas);
			}
		};
		mHandler.postDelayed(mCurrentTask, 500L);
	}

	/**
	 * Index 10 always starts a new attempt; any other index starts one only when mStatus is not 1,
	 * and otherwise the request is declined and mStatus set to 2.
	 */
	private void startAutoConnect(final int index) {
		// start autoconnection process
		Log.d("NewSamsungBleController startAutoConnect-------->" + index);
		if (index == 10 || mStatus != 1) { // if the process is already
											// connecting then no need to
											// interfere
			mCurrentTask = null;
			mCurrentTask = new Thread() {
				// Scans for up to 8 polls of 500 ms, about 4 seconds, stops early once
				// onScanResult sets mFound, and stops the scan either way.
				private void scanTask() throws InterruptedException {
					scan(true);
					int count = 0;
					while (!mFound && count < 8) {
						Thread.sleep(500);
						count++;
					}
					scan(false);
				}

				public void run() {
					// Runs on its own thread because it blocks in sleep; the paired address it
					// reads is also what onScanResult compares against.
					ConfigDAO dao = new ConfigDAO(mBleService);
					mPairedAddress = dao.getValueByKey("blue_address");
					if (Tools.isEmpty(mPairedAddress)) {
						Log.v("NewSamsungBleController autoconnect\tbluetooth address is null");
						sendMessage(4,
								mBleService.getString(R.string.msg_pair_first));
						mStatus = 2;
					} else {
						try {
							// A retry keeps mTryTimes, so sendErrorMessage gives up on the next
							// failure; any other index starts counting from zero.
							if (index != 10) {
								mTryTimes = 0; // not resume
							}
							mFound = false;
							mStatus = 1;

							if (mDevices != null)
								mDevices.clear();
							scanTask();
							int size = mDevices != null ? mDevices.size() : 0;
							Log.d("autoconnect----------->1 size:" + size);
							// An empty first pass gets a second 4-second pass, so the search lasts
							// at most about 8 seconds.
							if (size <= 0) {
								scanTask();
								size = mDevices != null ? mDevices.size() : 0;
								Log.d("autoconnect----------->2 size:" + size);
							}

							boolean found = false;
							// Matches by address only: the first listed device with the stored
							// address is connected, and no match reports the band unavailable.
							for (int i = 0; i < size; i++) {
								BluetoothDevice device = mDevices.get(i);
								if (device != null
										&& device.getAddress().equals(mPairedAddress)) {
									connect(device, mIsAutoConnect);
									found = true;
									break;
								}
							}

							if (!found) {
								sendMessage(4, mBleService
										.getString(R.string.msg_ble_unavailable));
							}
						} catch (Exception e) {
							// Any exception, including an interrupted sleep, counts as a failure
							// with status 0, so the retry skips the adapter restart.
							Log.e(getClass(), e);
							sendErrorMessage(0);
						}
					}
				}
			};
			mCurrentTask.start();
		} else { // resume to process by queue
			if (index == 1) {
				sendMessage(4,
						mBleService.getString(R.string.msg_pedo_synchronization));
			}
			mStatus = 2;
		}

	}

	final class MyBluetoothGattCallback extends
			BluetoothGattCallback {

		/**
		 * INDICATE1 packets go whole to processData. INDICATE2 packets drop their first byte and
		 * append the rest to mCache, so a 20-byte packet adds 19 bytes; the buffer starts with
		 * room for mChecksum plus 20 and grows as needed.
		 */
		public void onCharacteristicChanged(
				BluetoothGattCharacteristic characteristic) {
			// process result
			Log.e("onCharacteristicChanged------------>" + characteristic.getUuid());
			try {
				byte[] data = characteristic.getValue();
				if (data != null) {
					if (characteristic.getUuid().equals(BleController.UUID_CHAR_INDICATE1)) {
						processData(data);
					} else if (characteristic.getUuid().equals(BleController.UUID_CHAR_INDICATE2)) {
						if (mCache == null) {
							// if checksum is less than actual total, it's ok.
							mCache = new ArrayList<Byte>(mChecksum + 20);
						}
						if (data != null) {
							for (int i = 1, rlength = data.length; i < rlength; i++) {
								mCache.add(data[i]);
							}
						}
						mStatus = 2;
					}
				}
			} catch (Exception e) {
				Log.e(getClass(), e);
				sendErrorMessage(0);
			}
		}

		public void onCharacteristicRead(
				BluetoothGattCharacteristic characteristic, int status) {
			Log.e("onCharacteristicRead-------------->" + status);
			// enable indication after read battery
			if (status == 0) {
				if (characteristic.getUuid().equals(BleController.UUID_BATTERY_CHAR)) {
					processBatteryResult(characteristic.getValue());
				}
				mCurrentTask = null;
				mCurrentTask = new Thread() {
					public void run() {
						Log.d("onCharacteristicRead------->enabling Indication 0xFF01...");
						if (mGattService != null) {
							BluetoothGattCharacteristic ff01 = mGattService
									.getCharacteristic(BleController.UUID_CHAR_INDICATE1);
							enableIndication(ff01);
						}
					}
				};
				mHandler.postDelayed(mCurrentTask, 800L);
			} else {
				Log.e("onCharacteristicRead  read battery error : " + status);
				sendErrorMessage(status);
			}
		}

		public void onCharacteristicWrite(
				BluetoothGattCharacteristic characteristic, int status) {
			Log.d("onCharacteristicWrite-------------->" + status);
		}

		public void onConnectionStateChange(BluetoothDevice device, int status,
				int newState) {
			Log.d(status + "<----onConnectionStateChange------>" + newState);

			Log.d("onConnectionStateChange adding log");
			Log.d("onConnectionStateChange added log--->" + (mBluetoothGatt == null));

			// Any other state is passed to sendErrorMessage as its status. STATE_DISCONNECTED is
			// 0, so a plain disconnect retries without restarting the adapter.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.d("onConnectionStateChange saving bluetooth");
				saveBluetooth (device);

				mCurrentTask = null;
				// Service discovery waits 1 second after the connect, using the device from this
				// callback.
				mCurrentTask = new Thread() {
					public void run() {
						Log.d("onConnectionStateChange------->discovering BLE Services");
						if (mBluetoothGatt != null) {
							mBluetoothGatt.discoverServices(device);
						}
					}
				};
				mHandler.postDelayed(mCurrentTask, 1000L);
			} else {
				Log.e("onConnectionStateChange  connect error : "
						+ newState);
				sendErrorMessage(newState);
			}
		}

		public void onDescriptorRead(BluetoothGattDescriptor descriptor,
				int status) {
			Log.e("onDescriptorRead-------------->" + status);
		}

		public void onDescriptorWrite(final BluetoothGattDescriptor descriptor,
				int status) {
			final UUID uuid = descriptor.getCharacteristic().getUuid();
			Log.e(uuid.toString() + "<--onDescriptorWrite-------------->" + status);
			// Each step waits 500 ms. Success on INDICATE1's descriptor enables INDICATE2,
			// INDICATE2's enables NOTIFY, and NOTIFY's completes setup; a failure at any step ends
			// in sendErrorMessage.
			if (status == 0) {
				// enable indication completed
				mCurrentTask = null;
				mCurrentTask = new Thread() {
					public void run() {
						// disconnect() in the meantime leaves nothing to go on with.
						if (mGattService == null) {
							return;
						}
						if (uuid.equals(BleController.UUID_CHAR_INDICATE1)) {
							Log.d("onDescriptorWrite------->enabling Indication 0xFF02...");
							BluetoothGattCharacteristic ff02 = mGattService
									.getCharacteristic(BleController.UUID_CHAR_INDICATE2);
							enableIndication(ff02);
						} else if (uuid.equals(BleController.UUID_CHAR_INDICATE2)) {
							Log.d("onDescriptorWrite------->enabling Indication 0xFF04...");
							BluetoothGattCharacteristic ff04 = mGattService
									.getCharacteristic(BleController.UUID_CHAR_NOTIFY);
							enableNotification(ff04);
						} else if (uuid.equals(BleController.UUID_CHAR_NOTIFY)) {
							Log.e("onDescriptorWrite   Connected Successfully");
							if (mConnectCallback != null) {
								mConnectCallback.onConnected();
							}
							Log.d("onDescriptorWrite  check profile for autoconnection on backgroud");
							// This is the same empty INDICATE1 write that sendSyncCommand makes.
							sendCommand(BleController.UUID_CHAR_INDICATE1, new byte[] {});
						}
					}
				};
				mHandler.postDelayed(mCurrentTask, 500L);
			} else {
				Log.e("onDescriptorWrite  enable error : " + status);
				sendErrorMessage(status);
			}
		}

		public void onServicesDiscovered(BluetoothDevice device, int status) {
			Log.d("onServicesDiscovered-------------->" + status);
			if (status == 0) {
				// mGattService may be null if the vendor service is absent, but the battery read
				// still runs 1 second later.
				mGattService = mBluetoothGatt.getService(device,
						BleController.UUID_SERVICE);
				// read battery
				startReadBatteryTask();
			} else {
				Log.e("onServicesDiscovered  connect error : " + status);
				sendErrorMessage(status);
			}
		}

		/**
		 * Each result is broadcast with action "DevicesListActivity" even when already listed;
		 * only a new device is added and compared with the paired address.
		 */
		public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
			super.onScanResult(device, rssi, scanRecord);
			if (device != null){
				Log.d(device.getBondState() + "<--onScanResult------------->"
						+ device.getName());
				Intent intent = new Intent("DevicesListActivity");
				intent.putExtra("", device);
				mBleService.sendBroadcast(intent);

				if (!mDevices.contains(device)) {
					mDevices.add(device);
					if (mPairedAddress != null && mPairedAddress.equals(device.getAddress()))
						mFound = true;
				}
			}
		}
	
	}

	/**
	 * Carries the index from autoconnect or scan across the asynchronous proxy request: -1 means
	 * scan, and any other value starts auto-connect.
	 */
	final class MyServiceListener implements
			BluetoothProfile.ServiceListener {
		private int mIndex;

		public MyServiceListener(int index) {
			mIndex = index;
		}

		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.d("ServiceListener-------------->onServiceConnected");
			if (profile == BluetoothProfile.GATT) {
				mGattCallback = null;
				// A fresh callback object is registered with each new proxy.
				mGattCallback = new MyBluetoothGattCallback();
				mBluetoothGatt = null;
				mBluetoothGatt = (BluetoothGatt) proxy;
				mBluetoothGatt.registerApp(mGattCallback);
				if (mIndex == -1) {
					scan(true);
				} else {
					startAutoConnect(mIndex);
				}

			}
		}

		/**
		 * Drops only the proxy; mGattService and mGattCallback keep their values.
		 */
		public void onServiceDisconnected(int profile) {
			Log.d("ServiceListener-------------->onServiceDisconnected");
			if (profile == BluetoothProfile.GATT) {
				if (mBluetoothGatt != null)
					mBluetoothGatt.unregisterApp();
				mBluetoothGatt = null;
			}
		}

	}

	public List<BluetoothDevice> getConnectedDevices() {
		return null;
	}

	/**
	 * For example, a first failure with a non-zero status such as 8 finds mTryTimes 0, disconnects
	 * and sets it to 1. It then turns the adapter off at 200 ms and on at 2000 ms, and calls
	 * autoconnect(10) after about 3 seconds. A second failure then sees 1, shows the error message
	 * and disconnects. Status 0 skips the restart and retries at once.
	 */
	private void sendErrorMessage(int status) {
		if (mTryTimes >= 1) { // if the try times is 1 or more, then
								// popup notification and stop
			sendMessage(4,
					mBleService.getString(R.string.msg_error_in_pedo_app));
			mStatus = 2;
			disconnect();
		} else {
			disconnect();
			mTryTimes++;
			if (status != 0) { // disable bluetooth and enable then start
								// autoconnect
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Log.d("sendErrorMessage-----------disable running");
						if (mBtAdapter != null && mBtAdapter.isEnabled()) {
							mBtAdapter.disable();
						}
					}

				}, 200);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Log.d("sendErrorMessage-----------enable running");
						if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
							mBtAdapter.enable();
						}

					}

				}, 2000);

				// The 3-second wait runs on its own thread so the Handler stays free to run the
				// disable and enable steps, and it fires after the enable posted at 2000 ms.
				new Thread() {
					public void run() {
						Log.d("sendErrorMessage-----------running");
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}
						autoconnect(10);
					}
				}.start();
			} else {
				// autoconnect(10) bypasses the mStatus check and keeps mTryTimes. Because
				// disconnect nulled the proxy, it first requests a new one.
				autoconnect(10);
			}
		}

	}

	private void startReadBatteryTask() {

		// The battery read runs 1 second after discovery.
		mCurrentTask = null;
		mCurrentTask = new Thread() {
			public void run() {
				readBattery();
			}
		};
		mHandler.postDelayed(mCurrentTask, 1000L);
	}

	/* enable indication and notify */
	private boolean enableIndication(BluetoothGattCharacteristic characteristic) {
		// Enables local delivery, then writes the indication value to the client configuration
		// descriptor, whose write result drives onDescriptorWrite. It returns false when the
		// descriptor is missing, and then no descriptor callback follows, so the chain stops
		// there.
		Log.i(characteristic.getProperties() + "<==enableIndication------------>"
				+ characteristic.getUuid());
		boolean result = mBluetoothGatt.setCharacteristicNotification(characteristic,
				true);
		Log.i("setCharacteristicNotification===>" + result);
		boolean written = false;
		BluetoothGattDescriptor clientConfig = characteristic
				.getDescriptor(BleController.UUID_DESCRIPTOR);
		if (clientConfig == null) {
			Log.e("clientConfig is null");
		} else {
			clientConfig
					.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			written = mBluetoothGatt.writeDescriptor(clientConfig);
		}
		return written;
	}

	/**
	 * Same steps as enableIndication but writes the notification value; it is used only for
	 * NOTIFY, the last link of the chain.
	 */
	private boolean enableNotification(BluetoothGattCharacteristic characteristic) {
		Log.i("enableNotification------------>" + characteristic.getUuid());
		boolean result = mBluetoothGatt.setCharacteristicNotification(characteristic,
				true);
		Log.i("setCharacteristicNotification===>" + result);
		boolean written = false;
		BluetoothGattDescriptor clientConfig = characteristic
				.getDescriptor(BleController.UUID_DESCRIPTOR);
		if (clientConfig == null) {
			Log.e("clientConfig is null");
		} else {
			clientConfig
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			written = mBluetoothGatt.writeDescriptor(clientConfig);
		}
		return written;
	}
}
