/*
 * Receives the Ethernet, serial and USB connection reports for one ConnectionManager and acts on
 * the status code the same way for all three: 0 runs dataParser to sort the received bytes, while
 * 1 and 2 go to fireEvent as disconnect and connect. Any other status is ignored. Parsing
 * therefore runs on whichever thread delivers the report.
 */
package com.bixolon.comms.port;

import com.bixolon.comms.PortEvent;
import com.bixolon.comms.port.ethernet.EthernetPortEventListener;
import com.bixolon.comms.port.serial.BXLSerialPortEventListener;
import com.bixolon.comms.port.usb.UsbPortEventListener;
import com.bixolon.jpos.trace.ServiceTracer;

/**
 * status values: 0 data received, 1 disconnected, 2 connected
 */
class PortEventRelay implements EthernetPortEventListener, BXLSerialPortEventListener, UsbPortEventListener {
	final ConnectionManager connectionManager;

	PortEventRelay(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	private void notifyConnect(int portID) {
		// The codes 2 and 1 keep their meaning upward, so PortEntry hands them to PortManager
		// unchanged.
		connectionManager.fireEvent(portID, 2);
	}

	private void notifyDisconnect(int portID) {
		connectionManager.fireEvent(portID, 1);
	}

	public void ethernetEvent(PortEvent e) {
		switch (e.getStatus()) {
		case 0:
			// Received data is parsed here and not forwarded, so listeners above ConnectionManager
			// see only connect and disconnect.
			connectionManager.dataParser();
			break;
		case 1:
			ServiceTracer.getInstance().writeDebug(this, "Device Disconnect in ethernetEventlistener");
			notifyDisconnect(e.getPortID());
			break;

		case 2:
			ServiceTracer.getInstance().writeDebug(this, "Device Connect in ethernetEventlistener");
			notifyConnect(e.getPortID());
			break;
		}
	}

	public void serialEvent(PortEvent e) {
		switch (e.getStatus()) {
		case 0:
			connectionManager.dataParser();
			break;

		case 1:
			ServiceTracer.getInstance().writeDebug(this, "Device Disconnect in serialEventlistener");
			notifyDisconnect(e.getPortID());
			break;
		case 2:
			ServiceTracer.getInstance().writeDebug(this, "Device Connect in serialEventlistener");
			notifyConnect(e.getPortID());
			break;
		}
	}

	public void usbEvent(PortEvent e) {
		switch (e.getStatus()) {
		case 0:
			connectionManager.dataParser();
			break;

		case 1:
			ServiceTracer.getInstance().writeDebug(this, "Device Disconnect in usbEventlistener");
			notifyDisconnect(e.getPortID());
			break;

		case 2:
			ServiceTracer.getInstance().writeDebug(this, "Device Connect in usbEventlistener");
			notifyConnect(e.getPortID());
			break;
		}
	}
}
