/*
 * Implements the serial port contract without any device access: each method writes one debug line
 * through the shared ServiceTracer instance, then returns false, 0 or nothing. No fields are kept
 * and no argument is read, so the methods may be called in any order and open need not come before
 * write or close.
 */
package com.bixolon.comms.port.serial.javaxcomm;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.comms.port.serial.ISerialPort;
import com.bixolon.jpos.trace.ServiceTracer;

public class IbmCommSerialPort implements ISerialPort
{
	public IbmCommSerialPort()
	{
		
	}
	
	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.serial.ISerialPort#open(com.bixolon.comms.port.PortParameters, int)
	 */
	public boolean open(PortParameters portParameter, int portID)
	{
		// Returns false whatever parameters or port number are passed, so a caller that checks the
		// result sees the open as not done.
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return false.");
		return false;
	}

	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.serial.ISerialPort#close(int)
	 */
	public boolean close(int portID)
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return false.");
		return false;
	}

	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.serial.ISerialPort#write(byte[],
	 *      int, int, int)
	 */
	public int write(byte[] buffer, int start, int bufferLength, int portID)
	{
		// Neither the buffer nor its range is read, and start and bufferLength are not checked
		// against the buffer length, so a null or short buffer raises no error here.
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}

	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.serial.ISerialPort#read(byte[], int)
	 */
	public int read(byte[] buffer, int portID)
	{
		// The buffer is left unchanged and 0 is returned.
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}
	
	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.serial.ISerialPort#readAvailable(int)
	 */
	public int readAvailable(int portID)
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}

	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.serial.ISerialPort#isConnected(int)
	 */
	public boolean isConnected(int portID)
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return false.");
		return false;
	}

	/**
	 * Returns 0 without creating anything, and deletePort below accepts any number, this 0
	 * included.
	 */
	public int createPort()
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}
	
	public int deletePort(int portID)
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}

	/**
	 * The listener is not stored, so it is never called and the remove method has nothing to take
	 * away.
	 */
	public void addJNICommSerialEventListener(JNICommSerialPortEventListener commSerialListener)
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return.");
	}
	
	public void removeJNICommSerialEventListener()
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return.");
	}
	
	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.serial.ISerialPort#openBluetooth(com.bixolon.comms.port.PortParameters, int)
	 */
	public boolean openBluetooth(PortParameters serialParameter, int portID)
	{
		// Behaves like open: false for any input.
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return false.");
		return false;
	}

	
	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.serial.ISerialPort#closeBluetooth(int)
	 */
	public void closeBluetooth(int portID)
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return.");
	}
}
