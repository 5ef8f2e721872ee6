/*
 * Adapts a caller-owned list of Device objects to rows built by AvaliableDeviceItemViewFactory,
 * each with an enable checkbox. Checking a row clears every other enabled device in the same
 * group, pedometers or non-pedometers, so the UI leaves at most one of each enabled. State is
 * written into the shared Device objects, then the listener is told.
 */
package com.bribenia.gnc_fitness.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.gnc_fitness.wizard.AvailableDeviceCheckedAdapter;
import com.bribenia.zalbefen_fitness.R;
import com.zalbefen.bledevice.GncUtils;

import java.util.List;

/**
 * 蓝牙设备适配器。每一行的显示由{@link AvaliableDeviceItemViewFactory}产生。
 */
public class BluetoothOptionAdapter extends ArrayAdapter<Device> {

	// 设备列表
	private List<Device> deviceList;
	private AvailableDeviceCheckedAdapter.IDeviceCheckedStateListener iDeviceCheckedStateListener;
	private final AvaliableDeviceItemViewFactory avaliableDeviceItemViewFactory;

	public interface IDeviceCheckedStateListener {
		void onItemChecked();
	}

	public BluetoothOptionAdapter(Context context, int textViewResourceId, List<Device> deviceList, AvailableDeviceCheckedAdapter.IDeviceCheckedStateListener iDeviceCheckedStateListener) {
		super(context, textViewResourceId, deviceList);
		this.deviceList = deviceList;
		this.iDeviceCheckedStateListener = iDeviceCheckedStateListener;
		avaliableDeviceItemViewFactory = new AvaliableDeviceItemViewFactory(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row view is built from this device unless the recycled view already shows it, so a
		// row never keeps another device's image and texts.
		final Device currentDevice = deviceList.get(position);
		if (convertView == null || convertView.getTag() != currentDevice) {
			convertView = avaliableDeviceItemViewFactory.getDeviceView(currentDevice);
		}

		// Every list entry must be a non-null device, since the blank view made for null has no
		// checkbox.
		CheckBox enabled = (CheckBox) convertView.findViewById(R.id.enabled);
		// The earlier bind's listener goes first, so showing this device's state fires nothing.
		enabled.setOnCheckedChangeListener(null);
		enabled.setChecked(deviceList.get(position).getIsEnabled());
		enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

				if (isChecked) {
					// The loop also visits currentDevice; for example with pedometer A enabled,
					// checking pedometer B turns A off and B on, while a non-pedometer C is
					// untouched.
					for (Device device : deviceList) {
						if (GncUtils.isPedometer(currentDevice) && GncUtils.isPedometer(device)
								|| !GncUtils.isPedometer(currentDevice) && !GncUtils.isPedometer(device)) {
							if (device.getIsEnabled()) {
								device.setEnabled(!device.getIsEnabled());
								// Redrawing the rows makes the cleared devices' checkboxes show
								// unchecked; rebinding fires no callbacks because the listener is
								// removed before setChecked.
								notifyDataSetChanged();
							}
						}
					}
				}
				// Set after the loop so that clearing the group cannot undo the new state.
				currentDevice.setEnabled(isChecked);
				// Called on both check and uncheck, so the listener passed to the constructor must
				// not be null.
				iDeviceCheckedStateListener.onItemChecked();
			}
		});

		return convertView;
	}

	@Override
	public Device getItem(int i) {
		return deviceList.get(i);
	}

	@Override
	public int getCount() {
		return deviceList.size();
	}
}
