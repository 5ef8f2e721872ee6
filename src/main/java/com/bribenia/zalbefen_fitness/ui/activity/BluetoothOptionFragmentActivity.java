/*
 * Shows a screen with two lists: the devices saved in preferences, and the devices found by a scan
 * that the user can tap to connect. onCreate reads each saved device's type and address, builds
 * Device objects through the inherited deviceFactory and lists them, while scan results reach the
 * lower list through the inherited deviceArrayAdapter. onStart then starts the connections in
 * connectDevices. Bluetooth broadcasts then update the signal and battery views of the
 * saved-device rows. The receiver keeps batteryLevel and isConnected so that setViddonView and
 * setPrilabexView can redraw the rows. The single button switches between starting a scan and
 * handing off to the inherited connect listener.
 */
package com.bribenia.zalbefen_fitness.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.gnc_fitness.ui.BluetoothOptionAdapter;
import com.bribenia.gnc_fitness.ui.ConnectedDeviceAdapter;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.wizard.AvaliableDeviceAdapter;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.wizard.ConnectDevicesActivity;
import com.zalbefen.bledevice.GncUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * deviceFactory, availableDevices, deviceArrayAdapter, btnConnect, cl, isScanStarted,
 * gncBleService and connectOnClickListener are not declared here, so they come from the parent
 * classes, as do the scan and connect methods.
 */
public class BluetoothOptionFragmentActivity extends ConnectDevicesActivity {
	/**
	 * The button's current mode; it is written only in setBtnState, and updateStateButton flips
	 * it.
	 */
	BtnState btnState;
	private enum BtnState {
		Start, Stop
	};

	/**
	 * The receiver and the set*View methods walk this list's child views rather than its adapter,
	 * so only rows that currently exist are updated. The header row has no textDeviceName, which
	 * is why each loop checks deviceName for null.
	 */
	ListView connectedDevicesList;
	/**
	 * The last battery text received. It starts empty, and while it stays empty setViddonView
	 * shows only "%" and leaves the icon alone.
	 */
	private String batteryLevel = "";
	/**
	 * Set once any device row has shown the signal icon; later broadcasts use it to avoid
	 * re-marking rows, and setViddonView and setPrilabexView use it to restore the icon.
	 */
	private boolean isConnected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which looks up btnConnect in it; setBtnState
		// later needs that button to be non-null.
		setContentView(R.layout.bluetooth_devices_menu);
		initViews();
		// This adapter is replaced by the available devices' adapter before onCreate ends.
		deviceArrayAdapter = new BluetoothOptionAdapter(this, 0,
				availableDevices, this);

		LayoutInflater inflater = LayoutInflater.from(this);

		connectedDevicesList = (ListView) findViewById(R.id.connectedDevicesListView);
		// Both headers are added before setAdapter is called, which older Android versions
		// require.
		connectedDevicesList.addHeaderView(inflater.inflate(
				R.layout.connected_deivces_title, null));

		ListView avaliableDevicesList = (ListView) findViewById(R.id.availableDevicesListView);
		avaliableDevicesList.addHeaderView(inflater.inflate(
				R.layout.avaliable_devices_title, null));

		/******** connected devices **************/

		String deviceTypeStringP = AccessPreferences.get(this,
				"device.type", "");
		// An empty stored type means no pedometer is saved. GncDeviceType.valueOf would throw on
		// an empty string, hence the check.
		GncUtils.GncDeviceType deviceTypeP = null;
		if (!deviceTypeStringP.equals(""))
			deviceTypeP = GncUtils.GncDeviceType.valueOf(deviceTypeStringP);

		String deviceAddressP = AccessPreferences.get(this,
				"bracelet.uuid", "");

		String deviceTypeStringH = AccessPreferences.get(this,
				"device.heart_rate.type", "");
		GncUtils.GncDeviceType deviceTypeH = null;
		if (!deviceTypeStringH.equals(""))
			deviceTypeH = GncUtils.GncDeviceType.valueOf(deviceTypeStringH);

		String deviceAddressH = AccessPreferences.get(this,
				"device.heart_rate.uuid", "");

		// A Device is built only when a type was stored; the stored address may still be the empty
		// default.
		Device deviceP = null;
		if (deviceTypeP != null)
			deviceP = deviceFactory.getDevice(this, deviceTypeP, deviceAddressP);

		Device deviceH = null;
		if (deviceTypeH != null)
			deviceH = deviceFactory.getDevice(this, deviceTypeH, deviceAddressH);

		// The pedometer comes first and the heart-rate monitor second, so this list holds zero,
		// one or two entries.
		ArrayList<Device> connectedDevices = new ArrayList<Device>();
		if (deviceP != null)
			connectedDevices.add(deviceP);

		if (deviceH != null)
			connectedDevices.add(deviceH);

		if (GncUtils.containsDevice(connectedDevices, GncUtils.GncDeviceType.PRILABEX)) {
			// when a prilabex device is saved, always show offline dialog
			showOfflineDialogForPrilabex(this, false);
		}
		connectedDevicesList.setAdapter(new ConnectedDeviceAdapter(this, 0,
				connectedDevices));

		// The adapter of availableDevices, which a scan fills and notifies through this field.
		deviceArrayAdapter = new AvaliableDeviceAdapter(
				this, 0, availableDevices);
		avaliableDevicesList.setAdapter(deviceArrayAdapter);
		avaliableDevicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// The adapter from adapterView wraps the header, so getItem(position) already
				// skips the header row and returns the Device shown at that position.
				Device device = (Device) adapterView.getAdapter().getItem(
						position);
				connectFromBluetoothDevicesDevice(device);
			}
		});

		// The button starts in Start mode with the scan listener. The receiver is registered last,
		// after every view it touches exists.
		setBtnState(BtnState.Start);
		super.registerReceiver(bluetoothOptionReciever, makeIntentFilter());
	}

	/**
	 * Starts the connection for the saved pedometer and, if one is saved, the heart-rate monitor.
	 * The ZalbeFen device set always scans, whatever name is stored. For GP-5568, a scan starts
	 * only when getBatteryLevelViddon returns false.
	 */
	private void connectDevices() {
		String pedometerName = AccessPreferences.get(this,
				"bracelet.name", "");

		// The device set is checked before the stored name, so for ZalbeFen the name branches
		// never run.
		if (GncUtils.getSupportedDeviceSet(this) == GncUtils.DeviceSet.ZalbeFen) {
			startScan();
		} else if (pedometerName.equals("GNC GP-5560")) {
			getBatteryLevelPrilabex();
		} else if (pedometerName.equals("GNC GP-5568")) {
			// cl is set before the call so that the inherited methods see BluetoothOption as the
			// caller.
			cl = ConnectDevicesActivity.callingClass.BluetoothOption;
			if (!getBatteryLevelViddon()) {
				startScan();
			}
		}

		// The heart-rate monitor connects whenever a name is stored for it, whichever pedometer
		// branch ran.
		if (!AccessPreferences.get(this, "device.heart_rate.name", "")
				.equals("")) {
			cl = ConnectDevicesActivity.callingClass.BluetoothOption;
			connectHRM();
		}
	}

	private IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("battery_level_recived");

		intentFilter.addAction("com.pelridex.bt.dl_DATA");
		intentFilter.addAction("com.pelridex.bt.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.drarilio.bluetooth.le.ACTION_GATT_CONNECTED");

		intentFilter.addAction("refresh_view");

		GncUtils.DeviceSet deviceSet = GncUtils.getSupportedDeviceSet(this);
		// The device-time action is only received for the ZalbeFen device set; it triggers the
		// signal and battery update there.
		if (deviceSet == GncUtils.DeviceSet.ZalbeFen) {
			intentFilter
					.addAction("com.drarilio.bluetooth.le.freerun.GET_DEVICE_TIME_OK");
		}

		return intentFilter;
	}

	BroadcastReceiver bluetoothOptionReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			GncUtils.getSupportedDeviceSet(BluetoothOptionFragmentActivity.this);
			if (action
					.equalsIgnoreCase("battery_level_recived")) {
				// The extra is a semicolon-separated string whose second field is the battery
				// percentage. For example, "a;85" gives the data array ["a", "85"], so
				// batteryLevel becomes "85".
				String[] data = intent
						.getStringExtra("com.drarilio.bluetooth.le.EXTRA_DATA").split(";");
				if (data != null) {
					if (data.length >= 2) {
						batteryLevel = data[1];
						// Unlike the other branches, this one updates every row that has a device
						// name, not only rows of one model.
						for (int i = 0; i < connectedDevicesList.getChildCount(); i++) {
							View viewItem = connectedDevicesList.getChildAt(i);
							TextView deviceName = (TextView) viewItem
									.findViewById(R.id.textDeviceName);
							if (deviceName != null) {
								TextView percentBatteryLevel = (TextView) viewItem
										.findViewById(R.id.textPercentOfCharging);
								ImageView batteryIcon = (ImageView) viewItem
										.findViewById(R.id.imageBatteryIcon);
								// The value is capped at 100. For example, 120 shows "100%" with
								// battery_100, and 85 shows battery_80. Below 20 no branch
								// matches, so the icon keeps its previous image.
								int percent = Math.min(
										Integer.parseInt(batteryLevel), 100);

								percentBatteryLevel.setText(Integer.valueOf(percent)
										.toString() + "%");
								if (percent >= 100) {
									batteryIcon
											.setImageResource(R.drawable.battery_100);
								} else if (percent >= 80) {
									batteryIcon
											.setImageResource(R.drawable.battery_80);
								} else if (percent >= 60) {
									batteryIcon
											.setImageResource(R.drawable.battery_60);
								} else if (percent >= 40) {
									batteryIcon
											.setImageResource(R.drawable.battery_40);
								} else if (percent >= 20) {
									batteryIcon
											.setImageResource(R.drawable.battery_20);
								}
							}
						}
					}
				}
			} else if (action.equalsIgnoreCase("com.drarilio.bluetooth.le.freerun.GET_DEVICE_TIME_OK")) {

				// Only the first row with a signal icon is marked. Once isConnected is true, the
				// later rows in this loop and any later broadcast skip both the icon and the
				// battery read.
				for (int i = 0; i < connectedDevicesList.getChildCount(); i++) {
					View viewItem = connectedDevicesList.getChildAt(i);

					if (!isConnected) {
						ImageView signalIcon = (ImageView) viewItem
								.findViewById(R.id.imageSignalIcon);
						if (signalIcon != null) {
							signalIcon.setImageResource(R.drawable.signal_icon);
							isConnected = true;

						}
						ImageView batteryIcon = (ImageView) viewItem
								.findViewById(R.id.imageBatteryIcon);
						if (batteryIcon != null) {
							gncBleService.readHeartRateBattery();
						}
					}
				}

			}

			else if ("com.pelridex.bt.dl_DATA".equals(action)) {

				// This extra carries the bare percentage with no separator. It is shown as is,
				// with no cap.
				batteryLevel = intent
						.getStringExtra("com.pelridex.bt.dl_DATA");
				for (int i = 0; i < connectedDevicesList.getChildCount(); i++) {
					View viewItem = connectedDevicesList.getChildAt(i);

					TextView deviceName = (TextView) viewItem
							.findViewById(R.id.textDeviceName);
					if (deviceName != null
							&& deviceName.getText().equals("GNC GP-5568")) {
						TextView percentBatteryLevel = (TextView) viewItem
								.findViewById(R.id.textPercentOfCharging);

						percentBatteryLevel.setText(batteryLevel + "%");
						ImageView batteryIcon = (ImageView) viewItem
								.findViewById(R.id.imageBatteryIcon);
						int percent = Integer.parseInt(batteryLevel);
						// Only exactly 100 selects battery_100. For example, 65 falls through to
						// battery_60.
						if (percent == 100) {
							batteryIcon.setImageResource(R.drawable.battery_100);
						} else if (percent >= 80) {
							batteryIcon.setImageResource(R.drawable.battery_80);
						} else if (percent >= 60) {
							batteryIcon.setImageResource(R.drawable.battery_60);
						} else if (percent >= 40) {
							batteryIcon.setImageResource(R.drawable.battery_40);
						} else if (percent >= 20) {
							batteryIcon.setImageResource(R.drawable.battery_20);
						}

						if (!isConnected) {
							ImageView signalIcon = (ImageView) viewItem
									.findViewById(R.id.imageSignalIcon);
							signalIcon.setImageResource(R.drawable.signal_icon);
							isConnected = true;
						}
					}
				}
			} else if ("com.pelridex.bt.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// This branch acts only when the saved pedometer is a GP-5568; otherwise the
				// broadcast is ignored.
				if (AccessPreferences.get(BluetoothOptionFragmentActivity.this,
						"bracelet.name", "").equals("GNC GP-5568")) {
					for (int i = 0; i < connectedDevicesList.getChildCount(); i++) {
						View viewItem = connectedDevicesList.getChildAt(i);
						TextView deviceName = (TextView) viewItem
								.findViewById(R.id.textDeviceName);
						if (deviceName != null
								&& deviceName.getText().equals("GNC GP-5568")) {
							ImageView signalIcon = (ImageView) viewItem
									.findViewById(R.id.imageSignalIcon);
							signalIcon.setImageResource(R.drawable.signal_icon);
							isConnected = true;
						}
					}

					// The Timer runs the task once, 1000 ms later, on its own thread. That is why
					// the work is posted back with runOnUiThread: it calls methods that may touch
					// the UI and the connection.
					final Timer time = new Timer();
					TimerTask task = new TimerTask() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									stopConnectPelridex();
									getBatteryLevelViddon();
								}
							});

						}
					};
					time.schedule(task, 1000);
				}
			} else if ("com.drarilio.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

				// GP-5560 rows set isConnected, while GB-8561 rows only get the icon. A later
				// refresh therefore restores the icon only when the pedometer itself connected.
				for (int i = 0; i < connectedDevicesList.getChildCount(); i++) {
					View viewItem = connectedDevicesList.getChildAt(i);
					TextView deviceName = (TextView) viewItem
							.findViewById(R.id.textDeviceName);
					if (deviceName != null
							&& deviceName.getText().equals("GNC GP-5560")) {
						ImageView signalIcon = (ImageView) viewItem
								.findViewById(R.id.imageSignalIcon);
						signalIcon.setImageResource(R.drawable.signal_icon);
						isConnected = true;
					} else if (deviceName != null
							&& deviceName.getText().equals("GNC GB-8561")) {
						ImageView signalIcon = (ImageView) viewItem
								.findViewById(R.id.imageSignalIcon);
						signalIcon.setImageResource(R.drawable.signal_icon);
					}

				}

				// This runs after the rows are marked and whether or not any row matched.
				stopConnectPelridex();

			} else if ("refresh_view".equals(action)) {
				// Redraws rows from the stored batteryLevel and isConnected, for example after list
				// views have been recreated.
				if (AccessPreferences.get(context,
						"bracelet.name", "").equals("GNC GP-5568")) {
					setViddonView();
				} else if (AccessPreferences.get(context,
						"bracelet.name", "").equals("GNC GP-5560")) {
					setPrilabexView();
				}

			}
		}
	};

	/**
	 * Redraws the GP-5568 row from the stored state. The signal icon is only ever set here, never
	 * cleared. The same 100/80/60/40/20 thresholds as the broadcast path pick the battery icon.
	 */
	protected void setViddonView() {
		for (int i = 0; i < connectedDevicesList.getChildCount(); i++) {
			View viewItem = connectedDevicesList.getChildAt(i);

			TextView deviceName = (TextView) viewItem
					.findViewById(R.id.textDeviceName);
			if (deviceName != null
					&& deviceName.getText().equals("GNC GP-5568")) {
				ImageView signalIcon = (ImageView) viewItem
						.findViewById(R.id.imageSignalIcon);
				if (isConnected) {
					signalIcon.setImageResource(R.drawable.signal_icon);
				}
				TextView percentBatteryLevel = (TextView) viewItem
						.findViewById(R.id.textPercentOfCharging);

				percentBatteryLevel.setText(batteryLevel + "%");
				ImageView batteryIcon = (ImageView) viewItem
						.findViewById(R.id.imageBatteryIcon);

				if (!batteryLevel.equals("")) {
					int percent = Integer.parseInt(batteryLevel);
					if (percent == 100) {
						batteryIcon.setImageResource(R.drawable.battery_100);
					} else if (percent >= 80) {
						batteryIcon.setImageResource(R.drawable.battery_80);
					} else if (percent >= 60) {
						batteryIcon.setImageResource(R.drawable.battery_60);
					} else if (percent >= 40) {
						batteryIcon.setImageResource(R.drawable.battery_40);
					} else if (percent >= 20) {
						batteryIcon.setImageResource(R.drawable.battery_20);
					}

				}
			}
		}
	}

	/**
	 * Restores only the GP-5560 row's signal icon; that row gets no battery text or icon here.
	 */
	protected void setPrilabexView() {
		for (int i = 0; i < connectedDevicesList.getChildCount(); i++) {
			View viewItem = connectedDevicesList.getChildAt(i);

			TextView deviceName = (TextView) viewItem
					.findViewById(R.id.textDeviceName);
			if (deviceName != null
					&& deviceName.getText().equals("GNC GP-5560")) {
				ImageView signalIcon = (ImageView) viewItem
						.findViewById(R.id.imageSignalIcon);
				if (isConnected) {
					signalIcon.setImageResource(R.drawable.signal_icon);
				}
			}
		}
	}

	/**
	 * Sets cl and isScanStarted before startScan, so the inherited scan code sees them, then
	 * switches the button to Stop.
	 */
	private View.OnClickListener scanOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			cl = ConnectDevicesActivity.callingClass.BluetoothOption;
			isScanStarted = true;
			startScan();
			setBtnState(BtnState.Stop);
		}
	};

	/**
	 * Must run after setContentView, because btnConnect is looked up in the current layout.
	 */
	public void initViews() {
		btnConnect = (Button) findViewById(R.id.btnConnect);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, after onCreate has built both lists. The
		// connections are therefore retried on every return to this screen.
		connectDevices();
	}

	/**
	 * A hook called from the parent classes; it flips the button between Start and Stop.
	 */
	@Override
	protected void updateStateButton() {
		if (btnState == BtnState.Start) {
			setBtnState(BtnState.Stop);
		} else {
			setBtnState(BtnState.Start);
		}
	}

	/**
	 * Each call replaces the button's click listener, so only the current mode's action can run.
	 */
	public void setBtnState(BtnState btnState) {
		this.btnState = btnState;
		switch (btnState) {
		case Start:
			btnConnect.setText(R.string.start);
			btnConnect.setOnClickListener(scanOnClickListener);
			break;
		case Stop:
			btnConnect.setText(R.string.stop);
			btnConnect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button returns to Start before the inherited connectOnClickListener runs
					// with the same view.
					isScanStarted = false;
					setBtnState(BtnState.Start);
					connectOnClickListener.onClick(v);

				}
			});
			break;
		default:
			break;
		}
	}

}
