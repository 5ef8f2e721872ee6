/*
 * Collects the GATT identifiers that the bracelet code looks services and characteristics up by:
 * one main vendor service with its characteristics, plus the standard battery service and its
 * level characteristic. All are fixed when the class loads and are plain constants with no
 * behaviour of their own.
 */
package com.pelridex.bt;

import java.util.UUID;

/**
 * The bracelet's service and characteristics: vendor 16-bit ids in the Bluetooth base UUID, as in
 * GncConstants. sleep, wr and jz are the settings characteristics after the alarm one.
 */
public class UUidConfig {
	public static final UUID main_service_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
	public static final UUID device_pair_old_UUID = UUID.fromString("0000f007-0000-1000-8000-00805f9b34fb");
	public static final UUID device_versions_UUID = UUID.fromString("0000f012-0000-1000-8000-00805f9b34fb");
	public static final UUID personal_UUID = UUID.fromString("0000f013-0000-1000-8000-00805f9b34fb");
	public static final UUID movementData_UUID = UUID.fromString("0000f014-0000-1000-8000-00805f9b34fb");
	public static final UUID date_UUID = UUID.fromString("0000f016-0000-1000-8000-00805f9b34fb");
	public static final UUID clock_UUID = UUID.fromString("0000f017-0000-1000-8000-00805f9b34fb");
	public static final UUID Alarm_UUID = UUID.fromString("0000f018-0000-1000-8000-00805f9b34fb");
	public static final UUID movementData_current_UUID = UUID.fromString("0000f019-0000-1000-8000-00805f9b34fb");
	public static final UUID sleep_UUID = UUID.fromString("0000f01a-0000-1000-8000-00805f9b34fb");
	public static final UUID wr_UUID = UUID.fromString("0000f01b-0000-1000-8000-00805f9b34fb");
	public static final UUID jz_UUID = UUID.fromString("0000f01c-0000-1000-8000-00805f9b34fb");
	/**
	 * The Bluetooth SIG's standard Battery Service; its Battery Level characteristic below reports
	 * the charge as a single percentage byte, 0 to 100.
	 */
	public static final UUID battery_service_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	public static final UUID battery_level_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
}
