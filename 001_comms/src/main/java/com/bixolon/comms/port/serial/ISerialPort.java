/*
 * Contract a serial backend implements, built around an int port handle: createPort returns an
 * int, and every other method except createPort takes one. Reads, writes and the available count
 * return int counts.
 */
package com.bixolon.comms.port.serial;

import com.bixolon.comms.port.PortParameters;

/**
 * A serial port backend: the native one (SerialPortImpl) or javax.comm (JavaxCommSerialPort).
 */
public interface ISerialPort {
	public boolean open(PortParameters portParameters, int portHandle);

	public boolean close(int portHandle);

	public int write(byte[] buffer, int offset, int length, int portHandle);

	public int read(byte[] buffer, int portHandle);

	public int readAvailable(int portHandle);

	public boolean isConnected(int portHandle);

	public int createPort();

	public int deletePort(int portHandle);
}
