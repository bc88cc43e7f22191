/*
 * Process-wide wrapper around SerialNative that serializes every native call. getInstance lazily
 * creates one shared instance. Each method is synchronized on it, so all non-javax connections in
 * the process take turns for open, read, write and status calls. A blocking native read therefore
 * delays the other ports' calls. open adds debug logging that records the COM port number on
 * failure.
 */
package com.bixolon.comms.port.serial;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.jpos.trace.ServiceTracer;

public class SerialPortImpl implements ISerialPort {
  private ISerialNative serialNative;
  private static SerialPortImpl instance;

  /**
   * Synchronized so that concurrent first calls still create only one instance and one
   * SerialNative.
   */
  public static synchronized SerialPortImpl getInstance() {
    if (instance == null) {
      instance = new SerialPortImpl();
    }
    return instance;
  }

  private SerialPortImpl() {
    this.serialNative = new SerialNative();
  }

  public synchronized boolean open(PortParameters pp, int portHandle) {
    if (serialNative == null) {
      return false;
    }
    if (serialNative.open(pp, portHandle)) {
      ServiceTracer.getInstance().writeDebug(this, "open in SerialPort");
      return true;
    }
    ServiceTracer.getInstance().writeDebug(this, pp.getComPortNumber()
        + " Open is failed");
    return false;
  }

  public synchronized boolean close(int portHandle) {
    return serialNative.close(portHandle);
  }

  public synchronized int write(byte[] buff, int offset, int length,
      int portHandle) {
    return serialNative.write(buff, offset, length, portHandle);
  }

  public synchronized int read(byte[] buff, int portHandle) {
    return serialNative.read(buff, portHandle);
  }

  public synchronized int readAvailable(int portHandle) {
    return serialNative.readAvailable(portHandle);
  }

  public synchronized boolean isConnected(int portHandle) {
    return serialNative.isConnected(portHandle);
  }

  public synchronized int createPort() {
    return serialNative.createPort();
  }

  public synchronized int deletePort(int portHandle) {
    return serialNative.deletePort(portHandle);
  }
}
