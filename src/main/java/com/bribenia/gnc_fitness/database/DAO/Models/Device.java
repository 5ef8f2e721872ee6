/*
 * Plain ORMLite row of a saved device. Each field marked with @DatabaseField maps to one column,
 * and the accessors only read or write those fields, with no checks or conversions.
 */
package com.bribenia.gnc_fitness.database.DAO.Models;

import android.graphics.drawable.Drawable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.zalbefen.bledevice.GncUtils;

/**
 * A Bluetooth device, with the id GncUtils.getDeviceId gives its address. The image is shown in
 * lists only and is not stored.
 */
public class Device {

	/**
	 * With id = true the database does not generate this key, so setId must be called before the
	 * row is created, and creating a second row with the same id collides with the first.
	 */
	@DatabaseField(id = true, dataType = DataType.INTEGER)
	int id;

	@DatabaseField(dataType = DataType.STRING)
	String name;

	/**
	 * ENUM_STRING stores the constant's name, so renaming a GncDeviceType constant leaves older
	 * rows unreadable.
	 */
	@DatabaseField(dataType = DataType.ENUM_STRING)
	GncUtils.GncDeviceType deviceType;

	@DatabaseField(dataType = DataType.STRING)
	String model;

	@DatabaseField(dataType = DataType.STRING)
	String address;

	@DatabaseField(dataType = DataType.BOOLEAN)
	boolean enabled;

	Drawable image;

	/**
	 * ORMLite builds rows read from the database through this no-argument constructor.
	 */
	public Device(){}

	/**
	 * Boxes the int, so it is never null; it is 0 until an id is set.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GncUtils.GncDeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(GncUtils.GncDeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean getIsEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Drawable getImage() {
		return image;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}
}
