/*
 * Implements IUsbPort as a lazily created, process-wide singleton over one UsbNative, passing each
 * handle-based call straight through. Every UsbConnection not using javax.usb shares it, so ports
 * are told apart only by their handles.
 */
package com.bixolon.comms.port.usb;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.jpos.trace.ServiceTracer;

import org.apache.commons.lang.SystemUtils;

public class UsbPortImpl implements IUsbPort {

	private IUsbNative nativeLib;
	private static UsbPortImpl instance = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance, and with it only one
	 * UsbNative.
	 */
	public static synchronized UsbPortImpl getInstance() {
		if (instance == null) {
			instance = new UsbPortImpl();
		}
		return instance;
	}
	
	private UsbPortImpl() {
		nativeLib = new UsbNative();
	}

	public boolean open(PortParameters portParameters, int portHandle) {
		if (nativeLib == null) {
			return false;
		}
		
		boolean result = false;
		
		// On macOS open returns false without calling the native library, so UsbConnection never
		// starts its reader thread there.
		if (SystemUtils.IS_OS_MAC_OSX == false && SystemUtils.IS_OS_MAC == false)
		{
			result = nativeLib.open(portParameters.getUsbDeviceName(), portHandle);
			if(result)
				ServiceTracer.getInstance().writeDebug(this, "open in USBPort");
			else
				ServiceTracer.getInstance().writeDebug(this, "failed to open in USBPort");
		}
		return result;
	}
	
	public boolean close(int portHandle) {
		return nativeLib.close(portHandle);
	}
	
	public int write(byte[] data, int offset, int size, int portHandle) {
		return nativeLib.write(data, offset, size, portHandle);
	}

	public int read(byte[] data, int portHandle) {
		return nativeLib.read(data, portHandle);
	}

	public int readAvailable(int portHandle) {
		return nativeLib.readAvailable(portHandle);
	}

	public boolean isConnected(int portHandle) {
		return nativeLib.isConnected(portHandle);
	}
	
	public int createPort() {
		return nativeLib.createPort();
	}
	
	public int deletePort(int portHandle) {
		return nativeLib.deletePort(portHandle);
	}

	public String checkUsbPort(String vendorId, String productId, String serialNumber) {
		return nativeLib.checkUsbPort(vendorId.toUpperCase(), productId.toUpperCase(), serialNumber.toUpperCase());
	}
	
	public String[] searchUsbPort(String vendorId, String productId) {
		// A null vendor or product id throws NullPointerException from toUpperCase before the
		// native call.
		return nativeLib.searchUsbPort(vendorId.toUpperCase(), productId.toUpperCase());
	}
	
	/**
	 * UsbReaderTask calls readHalt only when its owner uses javax.usb, and that path never uses
	 * this class.
	 */
	public void readHalt() {}
}
