/*
 * Connects to a USB device through the javax.usb library and moves raw bytes to and from it,
 * behind the IUsbPort interface. open searches the hub tree for a device whose vendor and product
 * ids match, claims its first interface, opens one IN and one OUT pipe, and registers a listener
 * for detachment. write sends bytes synchronously on the OUT pipe, and read blocks on a single
 * submission to the IN pipe. The device, interface, pipes, in-flight read request and the reading
 * and isClosed flags are shared between read, close and the detach listener, and closeUSB is the
 * one place that tears all of them down.
 */
package com.bixolon.comms.port.usb.javaxusb;

import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;
import com.bixolon.comms.port.usb.IUsbPort;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.usb.UsbCRCException;
import javax.usb.UsbClaimException;
import javax.usb.UsbConst;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbInterface;
import javax.usb.UsbInterfacePolicy;
import javax.usb.UsbIrp;
import javax.usb.UsbNotActiveException;
import javax.usb.UsbNotClaimedException;
import javax.usb.UsbNotOpenException;
import javax.usb.UsbPipe;
import javax.usb.UsbServices;
import javax.usb.event.UsbDeviceDataEvent;
import javax.usb.event.UsbDeviceErrorEvent;
import javax.usb.event.UsbDeviceEvent;
import javax.usb.event.UsbDeviceListener;

public class JavaxUsbPort implements IUsbPort {
	/**
	 * Static, so port ids handed out by createPort are unique across every instance in the
	 * process.
	 */
	private static int defaultCommPortID = 30000;
	private UsbDevice device = null;
	private UsbInterface usbHandle;
	private UsbPipe outPipe;
	private UsbPipe inPipe;
	private UsbDeviceListenerHandler usbDevListenHandler;
	private List<String> deviceList;

	public JavaxUsbPort() {
		device = null;
		usbHandle = null;
		outPipe = null;
		inPipe = null;

		deviceList = new ArrayList<String>();
	}

	@Override
	public boolean open(PortParameters portParameter, int portID) {
		ServiceTracer.getInstance().writeDebug(portID, this, "In open()");
		// The first four characters of each id string are dropped before matching; isClosed only
		// turns false when the whole open sequence succeeded.
		boolean ret = openUsbDevice(portID, portParameter.getVid().substring(4), portParameter.getPid().substring(4));
		if (ret)
			isClosed = false;
		ServiceTracer.getInstance().writeDebug(portID, this, "Out open() result=" + ret);
		return ret;
	}

	@Override
	public boolean close(int portID) {
		return closeUSB();
	}

	/**
	 * Runs for an explicit close, for failures during open and for device detachment, so it must
	 * cope with any of the fields being null.
	 */
	private boolean closeUSB() {
		try {
			// Set before the library calls so the port counts as closed even if one of them
			// throws.
			isClosed = true;
			// A pending read submission keeps the in-pipe from closing, so it is aborted first.
			if (inPipe != null && inPipe.isOpen()) {
				inPipe.abortAllSubmissions();
				inPipe.close();
			}
			if (outPipe != null && outPipe.isOpen())
				outPipe.close();
			if (usbHandle != null)
				usbHandle.release();
			return true;
		} catch (UsbNotActiveException e) {
		} catch (UsbNotOpenException e) {
		} catch (UsbDisconnectedException e) {
		} catch (UsbCRCException e) {
		} catch (UsbException e) {
		} finally {
			if (device != null)
				device.removeUsbDeviceListener(usbDevListenHandler);
			usbDevListenHandler = null;
			outPipe = null;
			inPipe = null;
			usbHandle = null;
			device = null;
		}
		// Reached after a caught library exception, so close reports success whether or not the
		// pipes and interface were released cleanly.
		return true;
	}

	@Override
	public int write(byte[] buffer, int start, int bufferLength, int portID) throws PortException {
		ServiceTracer.getInstance().writeDebug(portID, this, "In write()");
		// Sends only the slice buffer[start .. start+bufferLength) by copying it into an array of
		// its own; an out-of-range slice throws here, before the try.
		byte[] tempBuffer = new byte[bufferLength];
		System.arraycopy(buffer, start, tempBuffer, 0, bufferLength);
		int writtenDataLength = 0;
		try {
			// Blocks until the transfer completes and returns the bytes the library reports as
			// sent. Any caught failure leaves the count at 0; if the port was never opened,
			// outPipe is null and the NullPointerException lands in the last handler.
			writtenDataLength = outPipe.syncSubmit(tempBuffer);
		} catch (UsbNotActiveException e) {
			ServiceTracer.getInstance().writeDebug(portID, this, e.getMessage() + "in write");
		} catch (UsbNotOpenException e) {
			ServiceTracer.getInstance().writeDebug(portID, this, e.getMessage() + "in write");
		} catch (IllegalArgumentException e) {
			ServiceTracer.getInstance().writeDebug(portID, this, e.getMessage() + "in write");
		} catch (UsbDisconnectedException e) {
			ServiceTracer.getInstance().writeDebug(portID, this, e.getMessage() + "UsbDisconnectedException in write");
		} catch (UsbCRCException e) {
			ServiceTracer.getInstance().writeDebug(portID, this, e.getMessage() + "in write");
		} catch (UsbException e) {
			ServiceTracer.getInstance().writeDebug(portID, this, e.getMessage() + "UsbException in write");
		} catch (NullPointerException npe) {
			ServiceTracer.getInstance().writeDebug(portID, this, npe.getMessage() + "in write");
		}
		ServiceTracer.getInstance().writeDebug(portID, this, "Out write()");
		return writtenDataLength;
	}

	/**
	 * These three fields are shared with readHalt and the detach listener, which can run on
	 * another thread while read is blocked.
	 */
	boolean reading = false;
	UsbIrp irpInPipe;
	boolean isClosed = true;

	public void readHalt() {
		// Marks the outstanding read request complete, which releases the waitUntilComplete call
		// inside read.
		irpInPipe.complete();
	}

	@Override
	public int read(byte[] buffer, int portID) {
		int readed = 0;
		ServiceTracer.getInstance().writeDebug(portID, this, "In read()");
		// At most 512 bytes are requested per call, whatever the size of the caller's buffer.
		byte[] readtemp = new byte[512];
		try {
			reading = true;
			ServiceTracer.getInstance().writeDebug(portID, this, "start inPipe.syncSubmit in read()");
			irpInPipe = inPipe.createUsbIrp();
			irpInPipe.setData(readtemp);

			ServiceTracer.getInstance().writeDebug(portID, this, "end inPipe.asyncSubmit in read()");
			// Submitted asynchronously and then awaited, rather than submitted synchronously, so
			// that readHalt or the detach listener can complete the request and unblock this
			// thread.
			inPipe.asyncSubmit(irpInPipe);
			ServiceTracer.getInstance().writeDebug(portID, this, "end inPipe.waitUntilComplete in read()");
			irpInPipe.waitUntilComplete();
			// Copies at most buffer.length bytes and returns the count copied.
			readed = Math.min(irpInPipe.getActualLength(), buffer.length);

			if (readed > 0) {
				byte[] readBuf = irpInPipe.getData();
				for (int i = 0; i < buffer.length && i < readed; i++) {
					buffer[i] = readBuf[i];
				}
			}
		} catch (UsbNotActiveException e) {
			ServiceTracer.getInstance().writeDebug(portID, this, e.getMessage() + "in read");
		} catch (UsbNotOpenException e) {
			ServiceTracer.getInstance().writeDebug(portID, this, e.getMessage() + "in read");
		} catch (IllegalArgumentException e) {
			ServiceTracer.getInstance().writeDebug(portID, this, e.getMessage() + "in read");
		} catch (UsbDisconnectedException e) {
			ServiceTracer.getInstance().writeDebug(portID, this, e.getMessage() + "UsbDisconnectedException in read");
		} catch (UsbCRCException e) {
			ServiceTracer.getInstance().writeDebug(portID, this, e.getMessage() + "in read");
		} catch (UsbException e) {
			ServiceTracer.getInstance().writeDebug(portID, this, e.getMessage() + "Usbexception in read");
		} catch (NullPointerException npe) {
			ServiceTracer.getInstance().writeDebug(portID, this, npe.getMessage() + "in read");
		} catch (Exception e) {
			ServiceTracer.getInstance().writeDebug(portID, this, e.getMessage() + "in read");
		}
		ServiceTracer.getInstance().writeDebug(portID, this, "Out read()=" + readed);
		// Cleared only after the wait has ended, so while it is true the detach listener knows a
		// request may be pending and completes it before closing.
		reading = false;

		return readed;
	}

	@Override
	public int readAvailable(int portID) {
		return 0;
	}

	@Override
	public boolean isConnected(int portID) {
		ServiceTracer.getInstance().writeDebug(portID, this, "In isConnected()");
		// Both references are non-null only after a successful open and until closeUSB clears
		// them.
		if (usbHandle != null && device != null) {
			return true;
		}
		return false;
	}

	@Override
	public int createPort() {
		// Post-increment: the first call returns 30000, the next 30001, and so on.
		return JavaxUsbPort.defaultCommPortID++;
	}

	@Override
	public int deletePort(int portID) {
		return 0;
	}

	/**
	 * Depth-first search of the hub tree that stops at the first match. usbHandle doubles as the
	 * found flag: the loop ends once any level, including a recursive call, has set it.
	 */
	private void getUsbDevice(int portID, UsbHub root, String vid, String pid) {
		UsbDevice usbPrinter = null;
		ServiceTracer.getInstance().writeDebug(portID, this, "In getUsbDeviceFromPnPName()");
		List<?> devices = root.getAttachedUsbDevices();
		ServiceTracer.getInstance().writeDebug(portID, this, "USB devices count: " + devices.size());
		Iterator<?> iterator = devices.iterator();
		while (iterator.hasNext() && usbHandle == null) {
			usbPrinter = (UsbDevice) iterator.next();

			if (usbPrinter == null) {
				ServiceTracer.getInstance().writeDebug(portID, this, "usbPrinter is null");
			} else {
				String devVid = null;
				String devPid = null;
				UsbDeviceDescriptor descriptor = usbPrinter.getUsbDeviceDescriptor();
				// Ids are compared as text: a device matches when its hex vendor and product
				// strings occur, case-insensitively, inside the requested strings.
				devVid = CommonUtility.toHexString(descriptor.idVendor(), 4, 4);
				devPid = CommonUtility.toHexString(descriptor.idProduct(), 4, 4);
				if (devVid != null && vid.toLowerCase().contains(devVid.toLowerCase())) {
					if (devPid != null && pid.toLowerCase().contains(devPid.toLowerCase())) {
						ServiceTracer.getInstance().writeLog(portID, this, "USB Printer is founded");
						device = usbPrinter;
						// Only interface 0 of the active configuration is used.
						usbHandle = device.getActiveUsbConfiguration().getUsbInterface((byte) 0);
						return;
					}
				}

				// Reset before descending so that the while condition reflects only what the hub
				// search below finds.
				usbHandle = null;
				if (usbPrinter.isUsbHub()) {
					ServiceTracer.getInstance().writeDebug(portID, this, "Device is hub");
					getUsbDevice(portID, (UsbHub) usbPrinter, vid, pid);
				}
			}
		}
		ServiceTracer.getInstance().writeDebug(portID, this, "Out getUsbDeviceFromPnPName()");
	}

	private boolean openUsbDevice(int portID, String vid, String pid) {
		ServiceTracer.getInstance().writeDebug(portID, this, "In openUsbDeviceFromPnpName");
		try {
			this.deviceList.clear();
			UsbServices services = UsbHostManager.getUsbServices();
			UsbHub root = services.getRootUsbHub();

			getUsbDevice(portID, root, vid, pid);
		} catch (UsbException e) {
			ServiceTracer.getInstance().writeLog(portID, this, e.getMessage() + "in openUsbDeviceFromPnpName");
		}

		if (device != null && usbHandle != null) {

			// Asks the library to take the interface even if another driver holds it.
			UsbInterfacePolicy uip = new UsbInterfacePolicy() {

				@Override
				public boolean forceClaim(UsbInterface i) {
					return true;
				}
			};
			try {
				// Each claim failure releases whatever was acquired and reports false, so a failed
				// open leaves no half-open state.
				usbHandle.claim(uip);
			} catch (UsbClaimException e1) {
				ServiceTracer.getInstance().writeLog(portID, this, e1.getMessage() + "in openUsbDeviceFromPnpName");
				closeUSB();
				return false;
			} catch (UsbNotActiveException e1) {
				ServiceTracer.getInstance().writeLog(portID, this, e1.getMessage() + "in openUsbDeviceFromPnpName");
				closeUSB();
				return false;
			} catch (UsbDisconnectedException e1) {
				ServiceTracer.getInstance().writeLog(portID, this, e1.getMessage() + "in openUsbDeviceFromPnpName");
				closeUSB();
				return false;
			} catch (UsbException e1) {
				ServiceTracer.getInstance().writeLog(portID, this, e1.getMessage() + "in openUsbDeviceFromPnpName");
				closeUSB();
				return false;
			}
			ServiceTracer.getInstance().writeDebug(portID, this, "USB Interface is claimed");

			UsbEndpoint inEndPoint = null;
			UsbEndpoint outEndPoint = null;

			// Probes every endpoint address from 1 to 255; casting to byte makes 0x80 and above
			// negative, which still carries the direction bit. When several endpoints share a
			// direction, the highest address found wins.
			for (int i = 0x01; i < 0x100; i++) {
				UsbEndpoint endPoint = usbHandle.getUsbEndpoint((byte) i);
				if (endPoint != null) {
					switch (endPoint.getDirection()) {
					case UsbConst.ENDPOINT_DIRECTION_IN:
						inEndPoint = endPoint;
						break;
					case UsbConst.ENDPOINT_DIRECTION_OUT:
						outEndPoint = endPoint;
						break;
					}
				}
			}

			try {
				// The IN pipe is opened before the OUT pipe. If the interface lacks an endpoint in
				// either direction, the null dereference is caught by the generic Exception
				// handler, which closes and returns false.
				inPipe = inEndPoint.getUsbPipe();
				inPipe.open();

				outPipe = outEndPoint.getUsbPipe();
				outPipe.open();
			} catch (UsbNotActiveException e) {
				ServiceTracer.getInstance().writeLog(portID, this, e.getMessage() + "in openUsbDeviceFromPnpName");
				closeUSB();
				return false;
			} catch (UsbNotClaimedException e) {
				ServiceTracer.getInstance().writeLog(portID, this, e.getMessage() + "in openUsbDeviceFromPnpName");
				closeUSB();
				return false;
			} catch (UsbDisconnectedException e) {
				ServiceTracer.getInstance().writeLog(portID, this, e.getMessage() + "in openUsbDeviceFromPnpName");
				closeUSB();
				return false;
			} catch (UsbException e) {
				ServiceTracer.getInstance().writeLog(portID, this, e.getMessage() + "in openUsbDeviceFromPnpName");
				closeUSB();
				return false;
			} catch (Exception e) {
				ServiceTracer.getInstance().writeLog(portID, this, e.getMessage() + "in openUsbDeviceFromPnpName");
				closeUSB();
				return false;
			}
			ServiceTracer.getInstance().writeDebug(portID, this, "Pipe is opend");

			// Registered last, so a detach can only trigger closeUSB on a port that opened fully.
			if (usbDevListenHandler == null) {
				usbDevListenHandler = new UsbDeviceListenerHandler();
			}

			device.addUsbDeviceListener(usbDevListenHandler);

			ServiceTracer.getInstance().writeDebug(portID, this, "Out openUsbDeviceFromPnpName");
			return true;
		} else {
			ServiceTracer.getInstance().writeLog(portID, this, "USB Printer can't founded");
			return false;
		}
	}

	@Override
	public String checkUsbPort(String vendorId, String productId, String serialNumber) {
		return "";
	}

	@Override
	public String[] searchUsbPort(String vid, String pid) {
		return null;
	}

	/**
	 * Reacts only to detachment of the device this port opened, and only while an interface is
	 * held; error and data events are ignored.
	 */
	class UsbDeviceListenerHandler implements UsbDeviceListener {

		@Override
		public void usbDeviceDetached(UsbDeviceEvent event) {
			UsbDevice detachedDevice = event.getUsbDevice();
			if ((device != null && device.equals(detachedDevice)) && (usbHandle != null)) {
				// The pending read is completed before closing, so the thread blocked in read
				// returns instead of waiting on a pipe that is about to be aborted.
				if (reading && irpInPipe != null) {
					irpInPipe.complete();
				}
				closeUSB();
			}
		}

		@Override
		public void errorEventOccurred(UsbDeviceErrorEvent event) {
		}

		@Override
		public void dataEventOccurred(UsbDeviceDataEvent event) {
		}
	}
}
