/*
 * Contract a USB backend implements, shaped like the serial one: createPort returns an int, and
 * open, close, read, write and the available count take that handle. It adds lookups by vendor and
 * product id and a readHalt call that takes no handle. Of all its methods, only write declares
 * PortException.
 */
package com.bixolon.comms.port.usb;

import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;

/**
 * A USB port backend: the native one (UsbPortImpl) or javax.usb (JavaxUsbPort).
 */
public interface IUsbPort {
	public boolean open(PortParameters portParameters, int portHandle);

	public boolean close(int portHandle);

	public int write(byte[] data, int offset, int size, int portHandle) throws PortException;

	public int read(byte[] data, int portHandle);

	public int readAvailable(int portHandle);

	public boolean isConnected(int portHandle);

	public int createPort();

	public int deletePort(int portHandle);

	public String checkUsbPort(String vendorId, String productId, String serialNumber);

	public String[] searchUsbPort(String vendorId, String productId);

	public void readHalt();
}
