/*
 * Declares a listener callback, serialEvent, which takes one PortEvent.
 */
package com.bixolon.comms.port.serial.javaxcomm;

import com.bixolon.comms.PortEvent;

import java.util.EventListener;

public interface JNICommSerialPortEventListener extends EventListener {
	public void serialEvent(PortEvent ev);
}
