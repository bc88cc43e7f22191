/*
 * Callback interface through which Ethernet port events arrive as PortEvent objects.
 */
package com.bixolon.comms.port.ethernet;

import com.bixolon.comms.PortEvent;

import java.util.EventListener;

public interface EthernetPortEventListener extends EventListener {
	public void ethernetEvent(PortEvent e);
}
