package com.bixolon.comms.port.usb;

/**
 * Every method addresses a port by the handle that createPort returns.
 */
public interface IUsbNative {
	public boolean open(String deviceName, int portHandle);
	public boolean close(int portHandle);
	public int write(byte[] data, int timeout, int size, int portHandle);
	public int read(byte[] data, int portHandle);
	public int readAvailable(int portHandle);
	public boolean isConnected(int portHandle);

	public int getErrorCode(int portHandle);
	
	public int createPort();
	public int deletePort(int portHandle);
	/**
	 * UsbPortImpl upper-cases the name, PID and VID before calling these.
	 */
	public String checkUsbPort(String sName, String sPid, String sVid);
	public String[] searchUsbPort(String sPid, String sVid);
}
