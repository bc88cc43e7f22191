/*
 * Polling reader used by the native backend. Every 100 ms it checks the connection state, fires 2
 * when the link comes up and 1 when it is lost, and tries to reopen a Bluetooth link that is down.
 * It then reads up to 512 bytes into the receive queue and fires 0 when bytes arrived. It runs
 * until stop() is called.
 */
package com.bixolon.comms.port.serial;

import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

class SerialReadTask implements Runnable {
	final SerialConnection connection;

	private volatile boolean running;
	/**
	 * Remembers the last reported state, so 1 and 2 fire only on changes; it is touched only by
	 * the reader thread.
	 */
	private boolean ctsReported;

	public SerialReadTask(SerialConnection connection) {
		this.connection = connection;

		this.ctsReported = false;
		this.running = true;
		// Clears bytes left over from an earlier session before the reader starts.
		connection.receiveQueue.clear();
	}

	public void stop() {
		this.running = false;
	}

	public void run() {
		ServiceTracer.getInstance().writeDebug(this,
				"SerialReadThread start in SerialConnection");
		byte[] buff = new byte[512];
		int readByte = 0;

		while (this.running) {
			CommonUtility.Sleep(100);

			if (connection.IsCTS(this.connection.portHandle)) {
				if (!ctsReported) {
					ctsReported = true;
					this.connection.fireEvent(2);
				}
			} else {
				// A Bluetooth link that is down is reopened in place, then the state is checked
				// again.
				if (this.connection.parameters.isBluetooth()) {
					this.connection.openSerial(0,
							this.connection.portHandle);
				}

				if (!connection.IsCTS(this.connection.portHandle)) {
					if (ctsReported) {
						ctsReported = false;
						connection.fireEvent(1);
						// skip reading in the cycle the connection was lost
						continue;
					}
				} else {
					if (!ctsReported) {
						ctsReported = true;
						connection.fireEvent(2);
					}
				}
			}

			// A read is still attempted while the link is down if loss was already reported, or
			// had never been reported as up.
			readByte = this.connection.serialPort.read(buff,
					this.connection.portHandle);

			if (readByte > 0) {

				for (int i = 0; i < readByte; i++)
					connection.receiveQueue
							.addLast(Byte.valueOf(buff[i]));

				connection.fireEvent(0);
			}
		}
	}
}
