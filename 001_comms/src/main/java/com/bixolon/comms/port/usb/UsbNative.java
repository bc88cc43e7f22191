/*
 * Binds IUsbNative to a JNI library loaded once when the class initialises, with every method
 * implemented natively.
 */
package com.bixolon.comms.port.usb;

import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

public class UsbNative implements IUsbNative {
	/**
	 * The name joins "bxl", the string from CommonUtility.getJavaBitsString and "Usb", so that
	 * value picks the library.
	 */
	private static final String libraryName = "bxl" + CommonUtility.getJavaBitsString() + "Usb";

	static {
		// A missing library is only logged, so the class still loads, but each native call then
		// throws UnsatisfiedLinkError.
		try {
			System.loadLibrary(libraryName);
		} catch (UnsatisfiedLinkError err) {
			ServiceTracer.getInstance().writeError(UsbNative.class, err);
		}
	}
	
	public native boolean open(String deviceName, int portHandle);
	public native boolean close(int portHandle);
	public native int write(byte[] data, int dataOffset, int size, int portHandle);
	public native int read(byte[] data, int portHandle);
	public native int readAvailable(int portHandle);
	public native boolean isConnected(int portHandle);
	public native int getErrorCode(int portHandle);
	
	public native int createPort();
	public native int deletePort(int portHandle);
	public native String checkUsbPort(String vendorId, String productId, String serialNumber);
	public native String[] searchUsbPort(String vendorId, String productId);
}
