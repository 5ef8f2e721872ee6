/*
 * Reads and decodes a standard heart rate sensor's measurement and battery level over GATT,
 * keeping no state between calls. The read methods look up the characteristic and only start an
 * asynchronous read, returning whether it was issued; the parse methods decode a characteristic
 * whose value has already arrived.
 */
package com.zalbefen.bledevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class GncHeartRateSensorHelper  {
	
	/**
	 * Returns null if the gatt is null, the gatt reports no such service, or the service lacks the
	 * characteristic.
	 */
	private BluetoothGattCharacteristic findCharacteristicInGatt(BluetoothGatt gatt, UUID serviceUUID, UUID characteristicUUID){
		if (gatt == null){
			return null;
		}
		BluetoothGattService service = gatt.getService(serviceUUID);
		if (service == null){
			return null;
		}
		return service.getCharacteristic(characteristicUUID);
	}
	
	public boolean readHeartRate (BluetoothGatt gatt){
		BluetoothGattCharacteristic characteristic = 
				findCharacteristicInGatt(gatt,
						GncConstants.GATT_SERVICE_HEART_RATE,
						GncConstants.GATT_CHAR_HEART_RATE_MEASUREMENT);
		if (characteristic != null){
			// True only means the read request was started; the value arrives later through the
			// gatt callback.
			return gatt.readCharacteristic(characteristic);
		}
		return false;
	}
	
	public boolean readBattery(BluetoothGatt gatt){
		BluetoothGattCharacteristic characteristic = 
				findCharacteristicInGatt(gatt,
						GncConstants.GATT_SERVICE_HEART_RATE_BATTERY,
						GncConstants.GATT_CHAR_HEART_RATE_BATTERY);
		if (characteristic != null){
			return gatt.readCharacteristic(characteristic);
		}
		return false;
	}	
	
	public String parseHeartRate(BluetoothGattCharacteristic characteristic){
		// Stays empty for any other characteristic.
		String heartRate = "";
		UUID characteristicUUID = characteristic.getUuid();
		if (characteristicUUID.equals(GncConstants.GATT_CHAR_HEART_RATE_MEASUREMENT)){
			int format = -1;
			// Bit 0 of the leading flags byte selects the value width, and the value follows at
			// offset 1: {0x00, 0x48} reads as UINT8 72, {0x01, 0x48, 0x00} as little-endian UINT16
			// 72. An empty value array makes this index throw.
			int flag = characteristic.getValue()[0];
			if((flag & 0x01) != 0) {

	            format = BluetoothGattCharacteristic.FORMAT_UINT16;

			} else {
	            format = BluetoothGattCharacteristic.FORMAT_UINT8;
			}			
			 final int heartRateValue = characteristic.getIntValue(format, 1);
             heartRate = String.valueOf(heartRateValue);
		}
		return heartRate;
	}
	
	public int parseBattery(BluetoothGattCharacteristic characteristic){
        int batteryLevel = -1;
        UUID characteristicUUID = characteristic.getUuid();
        if (characteristicUUID.equals(GncConstants.GATT_CHAR_HEART_RATE_BATTERY)){
                int format = -1;
                // Here the width comes from the properties mask, where bit 0x01 is
                // PROPERTY_BROADCAST, and reading starts at offset 0; with that bit clear, a value
                // {0x55} gives 85.
                int flag = characteristic.getProperties();
                if((flag & 0x01) != 0) {

                format = BluetoothGattCharacteristic.FORMAT_UINT16;

                } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                }			
                 batteryLevel = characteristic.getIntValue(format, 0);
            
        }
        return batteryLevel;
	}
}
