/*
 * Adapts events from the javax.comm-style port to the connection's receive queue and listeners.
 * Status 0 drains the bytes available into the queue and fires 0. Status 2 is forwarded. Status 1
 * on a Bluetooth port first starts a BluetoothReopenTask thread and then forwards the status.
 */
package com.bixolon.comms.port.serial;

import com.bixolon.comms.PortEvent;
import com.bixolon.comms.port.serial.javaxcomm.JNICommSerialPortEventListener;

class JniEventHandler implements JNICommSerialPortEventListener {
	final SerialConnection connection;

	JniEventHandler(SerialConnection connection) {
		this.connection = connection;
	}

	public void serialEvent(PortEvent event) {
		switch (event.getStatus()) {
		case 0:
			int availableLength = connection.serialPort
					.readAvailable(connection.portHandle);
			byte[] buff = new byte[availableLength];

			int readByte = connection.serialPort.read(buff, availableLength);

			// Status 0 is fired only when at least one byte was queued, so an empty read produces
			// no event.
			if (readByte > 0) {
				for (int i = 0; i < readByte; i++) {
					connection.receiveQueue.addLast(Byte.valueOf(buff[i]));
				}
				connection.fireEvent(0);
			}

			break;
		case 2:
			connection.fireEvent(event.getStatus());
			break;
		case 1:
			if (connection.parameters.isBluetooth()) {
				// The task and thread are stored on the connection so close() can stop and join
				// them.
				connection.bluetoothRetry = new BluetoothReopenTask(connection);
				connection.bluetoothRetryThread = new Thread(
						connection.bluetoothRetry);
				connection.bluetoothRetryThread.start();
			}

			connection.fireEvent(event.getStatus());
		}
	}
}
