/*
 * Declares the handle-based USB calls that UsbPortImpl forwards to one for one; a handle comes
 * from createPort, is passed to open, read, write and status calls, and is released with
 * deletePort.
 */
package com.bixolon.comms.port.usb;

public interface IUsbNative {
	public boolean open(String deviceName, int portHandle);
	public boolean close(int portHandle);
	public int write(byte[] data, int offset, int size, int portHandle);
	public int read(byte[] data, int portHandle);
	public int readAvailable(int portHandle);
	public boolean isConnected(int portHandle);

	public int getErrorCode(int portHandle);
	
	public int createPort();
	public int deletePort(int portHandle);
	/**
	 * UsbPortImpl upper-cases the vendor id, product id and serial number before calling these.
	 */
	public String checkUsbPort(String vendorId, String productId, String serialNumber);
	public String[] searchUsbPort(String vendorId, String productId);
}
