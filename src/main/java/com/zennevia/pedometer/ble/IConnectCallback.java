/*
 * Declares one callback, onConnected, for code notified of a connection.
 */
package com.zennevia.pedometer.ble;

public interface IConnectCallback {

	public void onConnected();
	
}
