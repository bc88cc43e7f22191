/*
 * Implements the USB port interface without doing any port work. Each method writes a debug trace
 * via the ServiceTracer singleton, then returns false, zero or null, or simply returns. The
 * vendor, product and serial-number arguments of the lookup methods are ignored. No fields exist,
 * so no result depends on an earlier call.
 */
package com.bixolon.comms.port.usb.javaxusb;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.comms.port.usb.IUsbPort;
import com.bixolon.jpos.trace.ServiceTracer;

public class JavaxUsbPort implements IUsbPort {

	@Override
	public boolean open(PortParameters params, int portID) {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return false.");
		return false;
	}

	@Override
	public boolean close(int portID) {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return false.");
		return false;
	}

	@Override
	public int write(byte[] data, int offset, int length, int portID) {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}

	@Override
	public int read(byte[] buffer, int portID) {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}

	@Override
	public int readAvailable(int portID) {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}

	@Override
	public boolean isConnected(int portID) {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return false.");
		return false;
	}

	@Override
	public String checkUsbPort(String vendorId, String productId, String serialNumber) {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return null.");
		// Null comes back instead of a port name, so a caller that uses the result needs a null
		// check.
		return null;
	}

	@Override
	public String[] searchUsbPort(String vid, String pid) {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return null.");
		// Null is returned rather than an empty array, so looping over the result directly would
		// throw NullPointerException.
		return null;
	}

	@Override
	public int createPort() {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}

	@Override
	public int deletePort(int portID) {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		return 0;
	}
	
	@Override
	public void readHalt() {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return.");
	}

}
