/*
 * Meets the USB port contract without reaching any device: each method logs one debug line through
 * the ServiceTracer singleton and returns false, 0, null or nothing. No state is kept and
 * arguments are ignored, so methods may be called in any order, and the search and check methods
 * never find a port.
 */
package com.bixolon.comms.port.usb.javaxusb;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.comms.port.usb.IUsbPort;
import com.bixolon.jpos.trace.ServiceTracer;

public class JavaxUsbPort implements IUsbPort
{	
	public JavaxUsbPort()
	{
		
	}

	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.usb.IUsbPort#open(com.bixolon.comms.port.PortParameters, int)
	 */
	public boolean open(PortParameters portParameter, int portID)
	{
		// Returns false for any parameters and port number, so a caller sees the open as not done.
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return false.");
		return false;
	}

	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.usb.IUsbPort#close(int)
	 */
	public boolean close(int portID)
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return false.");
		return false;
	}

	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.usb.IUsbPort#write(byte[],
	 *      int, int, int)
	 */
	public int write(byte[] buffer, int start, int bufferLength, int portID)
	{
		// The buffer and its range are not read or checked, so a null buffer or bad bounds raise
		// nothing here and 0 comes back.
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}

	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.usb.IUsbPort#read(byte[], int)
	 */
	public int read(byte[] buffer, int portID)
	{
		// The buffer is not written to; its contents stay as they were.
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}

	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.usb.IUsbPort#readAvailable(int)
	 */
	public int readAvailable(int portID)
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}
	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.usb.IUsbPort#isConnected(int)
	 */
	public boolean isConnected(int portID)
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return false.");
		return false;
	}
	
	public int createPort()
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}

	/**
	 * Takes any port number, including the 0 from createPort, and returns 0.
	 */
	public int deletePort(int portID)
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}

	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.usb.IUsbPort#searchUsbPort(java.lang.String, java.lang.String)
	 */
	public String[] searchUsbPort(String vid, String pid)
	{
		// Returns null, not an empty array, so a caller must test for null before reading a length
		// or looping over the result.
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return null.");
		return null;
	}

	/*
	 * (non-Java-doc)
	 * @see com.bixolon.comms.port.usb.IUsbPort#checkUsbPort(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String checkUsbPort(String vendorId, String productId, String serialNumber)
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return null.");
		// Null for any vendor id, product id and serial number.
		return null;
	}

	/**
	 * No read is ever in progress here, so there is nothing to interrupt; the call only logs.
	 */
	public void readHalt()
	{
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return.");
	}
}
