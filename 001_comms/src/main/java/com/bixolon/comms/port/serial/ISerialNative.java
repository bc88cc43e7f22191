/*
 * Operations on a port identified by an integer handle. The handle comes from createPort and is
 * passed to every other call until deletePort.
 */
package com.bixolon.comms.port.serial;

import com.bixolon.comms.port.PortParameters;

public interface ISerialNative {
  public boolean open(PortParameters portParameters, int portHandle);

  public boolean close(int portHandle);

  public int write(byte[] buffer, int offset, int length, int portHandle);

  public int read(byte[] buffer, int portHandle);

  public int readAvailable(int portHandle);

  public boolean isConnected(int portHandle);

  public int getErrorCode(int portHandle);

  public int createPort();

  public int deletePort(int portHandle);
}
