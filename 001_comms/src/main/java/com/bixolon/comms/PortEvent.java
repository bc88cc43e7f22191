/*
 * Immutable event value that adds a port number and a status code to the standard event source,
 * which listeners read back through the two getters.
 */
package com.bixolon.comms;

import java.util.EventObject;

/**
 * A port event. Status: 0 data received, 1 disconnected, 2 connected.
 */
public class PortEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final int portID;
	private final int status;

	public PortEvent(Object source, int portID, int status) {
		super(source);
		this.portID = portID;
		this.status = status;
	}

	public int getPortID() {
		return portID;
	}

	public int getStatus() {
		return status;
	}
}
