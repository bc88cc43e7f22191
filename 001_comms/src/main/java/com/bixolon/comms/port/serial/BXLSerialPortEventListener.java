/*
 * Callback contract through which a serial connection delivers port events to its listeners.
 */
package com.bixolon.comms.port.serial;

import com.bixolon.comms.PortEvent;

import java.util.EventListener;

public interface BXLSerialPortEventListener extends EventListener {
  public void serialEvent(PortEvent portEvent);
}
