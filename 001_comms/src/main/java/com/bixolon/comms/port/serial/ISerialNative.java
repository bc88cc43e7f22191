package com.bixolon.comms.port.serial;

import com.bixolon.comms.port.PortParameters;

/**
 * Native serial operations keyed by integer port handles, which come from createPort and are
 * released with deletePort.
 */
public abstract interface ISerialNative {
  public abstract boolean open(PortParameters portParameters, int i);

  public abstract boolean close(int i);

  public abstract int write(byte[] buffer, int offset, int length, int i);

  public abstract int read(byte[] buffer, int readTimeout);

  public abstract int readAvailable(int i);

  public abstract boolean isConnected(int i);

  public abstract int getErrorCode(int i);

  public abstract int createPort();

  public abstract int deletePort(int i);
}
