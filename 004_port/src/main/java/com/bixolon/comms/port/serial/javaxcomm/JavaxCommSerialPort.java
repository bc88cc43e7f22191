/*
 * Provides the serial port contract with no device behind it: every method logs one debug message
 * through the ServiceTracer singleton and returns a fixed result, false, 0 or nothing. The object
 * holds no state and ignores every argument, so calls may come in any order, and repeated calls
 * give the same results.
 */
package com.bixolon.comms.port.serial.javaxcomm;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.comms.port.serial.ISerialPort;
import com.bixolon.jpos.trace.ServiceTracer;

public class JavaxCommSerialPort implements ISerialPort
{
	/**
	 * With no fields to set, construction does no work and all instances act the same.
	 */
	public JavaxCommSerialPort()
	{
		
	}
	
	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.serial.ISerialPort#open(com.bixolon.comms.port.PortParameters, int)
	 */
	public boolean open(PortParameters portParameter, int portID)
	{
		// The parameters and port number go unread, so every call yields false.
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
		// Returns 0 without looking at the buffer, so out-of-range start or bufferLength values
		// and a null buffer cause no exception here.
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}

	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.serial.ISerialPort#read(byte[], int)
	 */
	public int read(byte[] buffer, int portID)
	{
		// Nothing is copied into the buffer, whose contents stay as the caller left them.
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
	 * No port is made; the 0 returned is a constant, and deletePort takes any number.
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
	 * The listener is dropped right after logging, so no event ever reaches it.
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
		// Same result as open, false for any arguments.
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return false.");
		return false;
	}

	
	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.serial.ISerialPort#closeBluetooth(int)
	 */
	public void closeBluetooth(int portID)
	{
		// Logs and returns; there is nothing open to close.
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return.");
	}
}
