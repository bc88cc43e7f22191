package com.bixolon.comms;

import java.util.EventListener;

/**
 * Listener added through PortManager.addPortEventListener; gets each port's connect and
 * disconnect events.
 */
public interface PortEventListener extends EventListener {
	public void portEvent(PortEvent e);
}
