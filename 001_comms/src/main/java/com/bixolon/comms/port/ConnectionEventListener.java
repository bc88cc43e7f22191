package com.bixolon.comms.port;

import com.bixolon.comms.PortEvent;

import java.util.EventListener;

/**
 * Listener of a ConnectionManager's connect and disconnect events.
 */
public interface ConnectionEventListener extends EventListener {
	public void portConnectionEvent(PortEvent e);
}
