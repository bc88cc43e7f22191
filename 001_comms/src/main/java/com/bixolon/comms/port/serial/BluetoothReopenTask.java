/*
 * Background job that reconnects a dropped Bluetooth serial link. It closes the link, then calls
 * openBluetooth every three seconds until it succeeds or stop() is called. After that it waits 2.5
 * seconds and fires status 2 twice, one second apart.
 */
package com.bixolon.comms.port.serial;

import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

class BluetoothReopenTask implements Runnable {
	final SerialConnection connection;

	/**
	 * Volatile because stop() is called from the closing thread while run() polls this flag on the
	 * retry thread.
	 */
	private volatile boolean running;

	public BluetoothReopenTask(SerialConnection connection) {
		this.connection = connection;
		this.running = true;
	}

	public void stop() {
		this.running = false;
	}

	public void run() {
		connection.closeBluetooth(connection.portHandle);

		while (this.running) {
			if (!connection.openBluetooth()) {
				ServiceTracer.getInstance().writeLog(this,
						"retry open the bluetooth in comm serial.");
				CommonUtility.Sleep(3000);
			} else
				break;
		}

		CommonUtility.Sleep(2500);

		ServiceTracer.getInstance().writeLog(this,
				"success to retry-open the bluetooth in comm serial.");

		connection.fireEvent(2);
		CommonUtility.Sleep(1000);

		connection.fireEvent(2);
	}
}
