/*
 * Sends a fixed start-up sequence of command bytes to a Million bracelet's control point and
 * starts reads of its stream characteristic. initialize queues three writes on one Timer at 0, 3
 * and 6 seconds; they run in that order on the timer's single background thread, not the caller's,
 * and the gaps keep them apart, since BluetoothGatt refuses a new write while one is pending.
 */
package com.zalbefen.bledevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class GncMillionHelper {
	private Timer timer = new Timer();
	
	public boolean initialize(BluetoothGatt gatt){
		/*
		<small>Command</small><br>
	    <table border="0" width="80%" cellpadding="0" cellspacing="0">
	    <tr>
		<td>01</td>
		<td>92</td>
		<td>FD</td>
		<td>06</td>
		<td>00</td>
		<td>00</td>
		<td>0F</td>
		<td>00</td>
		<td>02</td>
		<td>00</td>
		</tr></table>
		*/
		byte[] cmd1 = new byte[] {1, (byte)0x92,(byte)0xFD,6, 0, 0, 12,  0, 2, 0};
		// These assignments overwrite the initializer element by element, so index 6 ends as 15
		// rather than the literal's 12; the bytes written are these.
		cmd1[0] = 1;
		cmd1[1] = (byte)0x92;
		cmd1[2] = (byte)0xFD;
		cmd1[3] = 6;
		cmd1[4] = 0;
		cmd1[5] = 0;
		cmd1[6] = 15;
		cmd1[7] = 0;
		cmd1[8] = 2;
		cmd1[9] = 0;
		/*
		<small>Command</small><br>
		<table border="0" width="80%" cellpadding="0" cellspacing="0">
		<tr>
		<td>01</td>
		<td>92</td>
		<td>FD</td>
		<td>06</td>
		<td>00</td>
		<td>00</td>
		<td>14</td>
		<td>00</td>
		<td>01</td>
		<td>00</td>
		</tr>
		</table>
		*/
		byte[] cmd2 = new byte[10];
		// Identical to cmd1 except index 6, which is 20, and index 8, which is 1.
		cmd2[0] = 1;
		cmd2[1] = (byte)0x92;
		cmd2[2] = (byte)0xFD;
		cmd2[3] = 6;
		cmd2[4] = 0;
		cmd2[5] = 0;
		cmd2[6] = 20;
		cmd2[7] = 0;
		cmd2[8] = 1;
		cmd2[9] = 0;
		
		byte[] cmd3 = new byte[10];
		byte[] extraCmd = new byte[] {0x01, 0x01, 0x00, 0x0E, 0x0A, 0x14, (byte)0xC9, 0x09, 0x46, (byte)0xD0, 0x38, 0x00, 0x0B, 0x0B, 0x0B};
		BluetoothGattCharacteristic characteristic = findCharacteristicInGatt(gatt, GncConstants.GATT_SERVICE_MILLION,
				GncConstants.GATT_CHAR_MILLION_CONTROL_POINT);
		// When the service or characteristic is missing, for example before service discovery,
		// nothing is queued, yet the method still returns true.
		if (characteristic != null){
			// Each task sets the shared characteristic's value right before writing it, three
			// seconds after the previous task.
			timer.schedule(new WriteRunner(gatt, characteristic, cmd1), 0);
			timer.schedule(new WriteRunner(gatt, characteristic, cmd2), 3000);
			timer.schedule(new WriteRunner(gatt, characteristic, extraCmd), 6000);
		}
		return true;
	}
	
	
	
	/**
	 * Carries the gatt, characteristic and bytes to the timer thread; a TimerTask instance can be
	 * scheduled only once, so each write needs a new one.
	 */
	private class WriteRunner extends TimerTask{
		private BluetoothGattCharacteristic gattChar;
		private BluetoothGatt gatt;
		private byte[] value;
		
		public WriteRunner(BluetoothGatt gatt,BluetoothGattCharacteristic gattChar, byte[] value){
			this.gatt = gatt;
			this.gattChar = gattChar;
			this.value = value;
		}
		
		@Override
		public void run() {
			writeCharacteristic(gatt, gattChar, value);
			
		}
		
	}
	
	
	/**
	 * Starts an asynchronous read of the stream characteristic; false if it is not found or the
	 * read was not started.
	 */
	public boolean readSteps(BluetoothGatt gatt){
		BluetoothGattCharacteristic characteristic = findCharacteristicInGatt(gatt,
				GncConstants.GATT_SERVICE_MILLION,
				GncConstants.GATT_CHAR_MILLION_STREAM);
		if (characteristic != null){
			return gatt.readCharacteristic(characteristic);
		}
		return false;
	}
	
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
	
	
	/**
	 * Replaces the characteristic's stored value and asks for a write with response; returns false
	 * when the gatt is null, and expects a non-null characteristic.
	 */
	private boolean writeCharacteristic (BluetoothGatt gatt, BluetoothGattCharacteristic gattChar, byte[] value){
		boolean result = false;
		if (gatt != null){
			gattChar.setValue(value);
			gattChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			result = gatt.writeCharacteristic(gattChar);
		}
		return result;
	}
	

	
}
