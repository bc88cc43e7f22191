/*
 * Holds one created port for PortManager: its handle, its parameters and its ConnectionManager,
 * plus running totals of the type values passed on create and open. It listens to its
 * ConnectionManager and forwards each connection event to PortManager.firePortEvent tagged with
 * its own portId, so connectionManager must be set before registerListener is called.
 */
package com.bixolon.comms;

import com.bixolon.comms.port.ConnectionEventListener;
import com.bixolon.comms.port.ConnectionManager;
import com.bixolon.comms.port.PortParameters;
import com.bixolon.jpos.trace.ServiceTracer;

/**
 * port entry that relays connection events to the port manager
 */
class PortEntry implements ConnectionEventListener {

	/** created device type */
	private int createCount;

	/** opened device type */
	private int openCount;

	final PortManager manager;
	int portId;
	ConnectionManager connectionManager;
	PortParameters parameters;

	PortEntry(PortManager manager) {
		this.manager = manager;
	}

	public void registerListener() {

		connectionManager.addPortEventListener(this);
	}

	public void unregisterListener() {

		connectionManager.removePortEventListener();
	}

	public void portConnectionEvent(PortEvent e) {
		int eventType = e.getStatus();

		manager.firePortEvent(portId, eventType);

	}

	public int getCreateCount() {
		return this.createCount;
	}

	public void addCreateCount(int flag) {
		ServiceTracer.getInstance().writeLog(this, "addPortCreateDeviceType:" + flag);
		this.createCount += flag;
	}

	public void removeCreateCount(int flag) {
		ServiceTracer.getInstance().writeLog(this, "removePortCreateDeviceType:" + flag);
		this.createCount -= flag;
	}

	public int getOpenCount() {
		return this.openCount;
	}

	/**
	 * The totals are plain sums, but PortManager.closePort reads openCount as a bit mask, which
	 * matches only while each type value is added at most once.
	 */
	public void addOpenCount(int openType) {
		ServiceTracer.getInstance().writeLog(this, "addPortOpenedDeviceType:" + openType);
		this.openCount += openType;
	}

	public void removeOpenCount(int openType) {
		ServiceTracer.getInstance().writeLog(this, "removePortOpenedDeviceType:" + openType);
		this.openCount -= openType;

	}

}
