/*
 * Declares the port operations a caller reaches through an integer handle: create or reuse a port,
 * open and close it, write, read buffered bytes, query connection and status, and register event
 * listeners.
 */
package com.bixolon.comms;

import com.bixolon.comms.port.PortParameters;

import java.util.EventListener;

/**
 * communication definition
 */
public interface IPortManager {
	/**
	 * The returned handle is what every other method takes as portHandle; PortManager records a
	 * port only when its handle is non-zero.
	 */
	public int createPort(String portName, int createType, PortParameters portParam);

	public boolean deletePort(int portHandle, int closeType);

	public boolean openPort(int portHandle, int timeout, int openType);

	public void closePort(int portHandle, int closeType);

	public void clear(int portHandle, int flag);

	public int write(int portHandle, byte[] writeData);

	public int write(int portHandle, String indata, int type);

	public int write(int portHandle, byte[] indata, int type);

	public int read(int portHandle, byte[] outChars, int maxRead, int intervalTime, int flag);

	public int readAvailable(int portHandle, int flag);

	public boolean isConnected(int portHandle, int event);

	public byte[] getStatusData(int portHandle);

	public void addPortEventListener(EventListener listener, int flag);

	public void removePortEventListener(EventListener listener, int flag);
}
