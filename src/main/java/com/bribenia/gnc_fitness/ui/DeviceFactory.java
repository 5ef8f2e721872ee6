/*
 * Turns a GncDeviceType and a Bluetooth address into a new Device with a fixed display name, a
 * model label made from a localized prefix plus the model code, and a drawable. getDevice picks
 * these values per type and createDevice fills the object, deriving the id from the address.
 */
package com.bribenia.gnc_fitness.ui;

import android.content.Context;

import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.zalbefen_fitness.R;
import com.zalbefen.bledevice.GncUtils;

/**
 * 设备工厂类
 */
public class DeviceFactory {

	private Context context;

	public DeviceFactory(Context context) {
		this.context = context;
	}

	/**
	 * The address must be non-null; splitting "AA:BB:CC" on ':' passes the parts ["AA","BB","CC"]
	 * to getDeviceId. An image resource of 0 leaves the device without an image.
	 */
	Device createDevice(GncUtils.GncDeviceType deviceType, String address, String defaultName, String defaultModel, int defaultImageResource) {
		Device device = new Device();
		device.setId(GncUtils.getDeviceId(address.split(":")));
		device.setName(defaultName);
		device.setDeviceType(deviceType);
		device.setModel(defaultModel);
		device.setAddress(address);
		if (defaultImageResource != 0)
			device.setImage(context.getResources().getDrawable(defaultImageResource));
		return device;
	}

	/**
	 * The context argument shadows the field and supplies the strings. A type not in the switch
	 * returns null, and a null type throws, as a switch on an enum does.
	 */
	public Device getDevice(Context context, GncUtils.GncDeviceType deviceType, String address) {
		Device device = null;
		switch (deviceType) {
			case ZENCRO:
				// For ZENCRO the name is "GNC GP-5568" and the model is the bs_model string
				// followed by " GP-5568".
				device = createDevice(deviceType, address, "GNC GP-5568", context.getResources().getString(R.string.bs_model) + " GP-5568", R.drawable.gp5568);
				break;
			case PRILABEX:
				device = createDevice(deviceType, address, "GNC GP-5560", context.getResources().getString(R.string.bs_model) + " GP-5560", R.drawable.gp5560);
				break;
			case MILLION_PEDOMETER:
				device = createDevice(deviceType, address, "GNC GP-5562", context.getResources().getString(R.string.bs_model) + " GP-5562", R.drawable.gp5562);
				break;
			case HEART_RATE_SENSOR:
				// Resource 0 gives this type no image, so its row keeps the layout's default
				// picture.
				device = createDevice(deviceType, address, "GNC GB-8561", context.getResources().getString(R.string.bs_model) + " GB-8561", 0);
				break;
			case FREERUN:
				device = createDevice(deviceType, address, "GNC GP-5566", context.getResources().getString(R.string.bs_model) + " GP-5566", R.drawable.gp5566);
				break;
			case ZalbeFen2600:
				// ZalbeFen models reuse the drawables of GNC models, gp5562 here and gp5568 below.
				device = createDevice(deviceType, address, "ZalbeFen PT-2600", context.getResources().getString(R.string.bs_model) + " PT-2600", R.drawable.gp5562);
				break;
			case ZalbeFen5200:
				device = createDevice(deviceType, address, "ZalbeFen PT-5200", context.getResources().getString(R.string.bs_model) + " PT-5200", R.drawable.gp5568);
				break;
			case UNKNOWN:
				// Both texts come from string resources here, the model wrapped in parentheses,
				// and no image is set.
				device = createDevice(deviceType, address, context.getString(R.string.bs_unknown_device), "(" + context.getString(R.string.bs_unknown) + ")", 0);
				break;
		}
		return device;
	}
}
