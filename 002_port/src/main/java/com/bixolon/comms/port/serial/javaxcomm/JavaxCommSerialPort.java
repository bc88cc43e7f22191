/*
 * Implements the serial port interface without opening or touching any port. Each method writes a
 * debug trace through the ServiceTracer singleton and then gives a fixed answer: false for boolean
 * methods, zero for int methods, and a plain return for void ones. The class holds no fields, so
 * the order of calls does not matter, and the portID, params, data and listener arguments are
 * never read.
 */
package com.bixolon.comms.port.serial.javaxcomm;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.comms.port.serial.ISerialPort;
import com.bixolon.jpos.trace.ServiceTracer;

public class JavaxCommSerialPort implements ISerialPort {

	@Override
	public boolean open(PortParameters params, int portID) {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return false.");
		// False comes back for every params and portID, so an open through this class never
		// succeeds.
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
		// Zero bytes are reported as written, whatever offset and length say, and data is never
		// read.
		return 0;
	}

	@Override
	public int read(byte[] data, int portID) {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return zero.");
		// Nothing is copied into data, so the buffer keeps whatever the caller put in it.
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
	public void addJNICommSerialEventListener(JNICommSerialPortEventListener listener) {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return.");
	}

	@Override
	public void removeJNICommSerialEventListener() {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return.");
	}
	
	@Override
	public boolean openBluetooth(PortParameters params, int portID) {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return false.");
		return false;
	}
	
	@Override
	public void closeBluetooth(int portID) {
		ServiceTracer.getInstance().writeDebug(this, "this method is for windows. only return.");
	}
}
