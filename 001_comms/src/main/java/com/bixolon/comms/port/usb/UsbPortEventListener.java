/*
 * Callback interface through which USB port events arrive as PortEvent objects.
 */
package com.bixolon.comms.port.usb;

import com.bixolon.comms.PortEvent;

import java.util.EventListener;

public interface UsbPortEventListener extends EventListener {
	public void usbEvent(PortEvent e);
}
