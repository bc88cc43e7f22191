/*
 * Keeps one process-wide registry of created ports and routes each handle-based call to that
 * port's ConnectionManager. Ports are shared: createPort reuses an entry with equal parameters and
 * adds the caller's type to its create total, and deletePort subtracts it and tears the port down
 * at zero. openPort and closePort keep an open total the same way, so the connection is opened
 * once and closed when at most one type is left. Each per-port method finds its entry by a linear
 * scan and returns 0, false or null, or does nothing, for an unknown handle.
 */
package com.bixolon.comms;

import com.bixolon.comms.port.ConnectionManager;
import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;
import com.bixolon.comms.port.usb.IUsbPort;
import com.bixolon.comms.port.usb.UsbPortImpl;
import com.bixolon.comms.port.usb.javaxusb.JavaxUsbPort;
import com.bixolon.jpos.prop.PropUtil;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import java.util.EventListener;
import java.util.Vector;

import org.apache.commons.lang.SystemUtils;

/**
 * manages the communication ports
 */
public class PortManager implements IPortManager {
	private static PortManager instance = null;

	/**
	 * Created lazily on the first call; every later call returns that same instance.
	 */
	public static PortManager getInstance() {
		if (instance == null) {
			instance = new PortManager();
		}
		return instance;
	}
	
	/**
	 * Once a Linux setting turns this on, it stays on for the life of the manager, so later
	 * searches keep the javax USB path.
	 */
	private boolean useJavaxUsb = false;

	/** entry list */
	private BQueue entries;
	/**
	 * firePortEvent casts each element to PortEventListener, so any listener added here must
	 * implement it.
	 */
	private Vector listeners;

	/**
	 * constructor
	 */
	private PortManager() {
		entries = new BQueue();
		listeners = new Vector();
	}

	public String[] searchUsbPort(String vendorId, String productId) {
		IUsbPort usbPort = null;
		String[] ports;

		if (SystemUtils.IS_OS_LINUX) {
			// Only a case-insensitive value of open for usb in the comms settings switches to the
			// javax USB implementation.
			String setting = PropUtil.getValueFromFile("comms", "usb", "open"); 
			if (setting.equalsIgnoreCase("open"))
				useJavaxUsb = true;
		}
		
		if (useJavaxUsb)
			usbPort = new JavaxUsbPort();
		else
			usbPort = UsbPortImpl.getInstance();

		ports = usbPort.searchUsbPort(vendorId, productId);

		// retry once when no port is found
		if (useJavaxUsb && (ports == null || ports.length == 0)) {
			CommonUtility.Sleep(50); // wait briefly before
										// accessing port again(USB)
			ports = usbPort.searchUsbPort(vendorId, productId);
		}

		return ports;
	}

	public String checkUsbPort(String vendorId, String productId,
			String serialNumber) {
		IUsbPort usbPort = null;
		String portName;

		if (SystemUtils.IS_OS_LINUX) {
			String setting = PropUtil.getValueFromFile("comms", "usb", "open"); 
			if (setting.equalsIgnoreCase("open"))
				useJavaxUsb = true;
		}
		
		if (useJavaxUsb)
			usbPort = new JavaxUsbPort();
		else
			usbPort = UsbPortImpl.getInstance();
		portName = usbPort.checkUsbPort(vendorId, productId, serialNumber);

		// On Linux a check that finds no port name is repeated once after a 50 ms pause, whichever
		// USB implementation is in use.
		if (SystemUtils.IS_OS_LINUX && portName.equals("")) {			
			CommonUtility.Sleep(50); // wait briefly before accessing port again(USB)
			portName = usbPort.checkUsbPort(vendorId, productId, serialNumber);
		}

		return portName;
	}
/**
 * create a port and add to the list
 */
	public int createPort(String portName, int createType, PortParameters portParam) {
		PortEntry entry;
		int entryCount = 0;

		// Reuse path: parameters equal to an existing entry's return that entry's handle after
		// adding createType, so both callers share one connection. The scan stops once entryCount
		// reaches the list length.
		while (entries.getLength() > 0) {
			entry = (PortEntry) entries.get(entryCount++);
			if (portParam.equals(entry.parameters)) {

				entry.addCreateCount(createType);
				return entry.portId;
			} else {
				if (entryCount == entries.getLength())
					break;
			}
		}

		entry = new PortEntry(this);
		entry.connectionManager = new ConnectionManager();
		entry.connectionManager.setPortParameters(portParam);
		entry.parameters = portParam;
		// A handle of 0 leaves the entry unregistered and unlistened, and that 0 is still returned
		// to the caller.
		entry.portId = entry.connectionManager.createPort();
		if (entry.portId != 0) {
			ServiceTracer.getInstance().writeLog(this,
					portParam.toString());

			entry.addCreateCount(createType);
			entry.registerListener();
			entries.addLast(entry);
		}
		return entry.portId;
	}
	/**
	 * delete a created port from list
	 */
	public boolean deletePort(int portId, int deleteType) {
		int entryCount = 0;
		PortEntry entry;

		while (entries.getLength() > 0) {
			entry = (PortEntry) entries.get(entryCount);
			if (entry.portId == portId) {
				// Example: an entry created with types 1 and 4 has a total of 5; deleting type 1
				// leaves 4 and keeps the port, and deleting 4 then reaches 0 and tears it down.
				if (entry.getCreateCount() > 0)
					entry.removeCreateCount(deleteType);

				// The listener is removed before the port is deleted and the entry popped; true is
				// returned whenever the handle was found, even if the port stays.
				if (entry.getCreateCount() == 0) {
					entry.unregisterListener();
					entry.connectionManager.deletePort(portId);
					entries.pop(entryCount);
				}
				return true;
			}
			entryCount++;
			if (entryCount == entries.getLength())
				break;
		}
		return false;
	}
/**
 * open a port
 */
	public boolean openPort(int portId, int timeout, int openType) {

		PortEntry entry;
		int entryCount = 0;
		boolean success = false;

		while (entries.getLength() > 0) {
			entry = (PortEntry) entries.get(entryCount++);
			if (entry.portId == portId) {
				// A positive total means the connection is already open for another type, so only
				// the total grows and no new open is attempted.
				if (entry.getOpenCount() > 0) {
					entry.addOpenCount(openType);
					return true;
				} else {
					try {
						// The type is added only after a successful open, so a failed open leaves
						// the total at zero and the next call tries again; a PortException is
						// printed and reported as false.
						success = entry.connectionManager.open(portId, timeout);
						if (success) {
							entry.addOpenCount(openType);
						}
					} catch (PortException pe) {
						pe.printStackTrace();
					}
					return success;
				}
			} else {

				if (entryCount == entries.getLength())
					break;
			}
		}
		return false;
	}

	/**
	 * close a port
	 */
	public void closePort(int portId, int closeType) {
		PortEntry entry;
		int entryCount = 0;

		while (entries.getLength() > 0) {
			entry = (PortEntry) entries.get(entryCount++);
			if (entry.portId == portId) {
				// openCount is read as a bit mask of the DeviceTypeEnum types. For example, 5 means
				// POSPRINTER and LINEDISPLAY are set, so closing LINEDISPLAY leaves the connection
				// open. It is closed only when one type or none is set.
				int openedType = entry.getOpenCount();

				// count the open types set in the mask
				int openedCount = 0;
				// Each term is 1 when every bit of that type's constant is set in the mask and 0
				// otherwise, since the masked value can equal the constant only then.
				openedCount += (openedType & DeviceTypeEnum.POSPRINTER) / DeviceTypeEnum.POSPRINTER;
				openedCount += (openedType & DeviceTypeEnum.CASHDRAWER) / DeviceTypeEnum.CASHDRAWER;
				openedCount += (openedType & DeviceTypeEnum.LINEDISPLAY) / DeviceTypeEnum.LINEDISPLAY;
				openedCount += (openedType & DeviceTypeEnum.MSR) / DeviceTypeEnum.MSR;
				openedCount += (openedType & DeviceTypeEnum.SMARTCARDRW) / DeviceTypeEnum.SMARTCARDRW;
				if (openedCount > 1) {
					entry.removeOpenCount(closeType);
					break;
				} else {
					// The connection is closed before the type is subtracted; a total of 0 also
					// takes this path and still calls close.
					entry.connectionManager.close(portId);
					entry.removeOpenCount(closeType);
					break;
				}
			} else {
				if (entryCount == entries.getLength())
					break;
			}
		}
		return;
	}

	/**
	 * clear the port
	 */
	public void clear(int portId, int flag) {
		PortEntry entry;
		int entryCount = 0;
		ConnectionManager connectionManager = null;

		while (entries.getLength() > 0) {
			entry = (PortEntry) entries.get(entryCount++);
			if (entry.portId == portId) {
				connectionManager = entry.connectionManager;

				if (connectionManager != null) {
					connectionManager.clear(portId);
				}
				return;
			} else {
				if (entryCount == entries.getLength())
					break;
			}
		}
		return;
	}
/**
 * write the data to port
 */
	public int write(int portId, byte[] indata) {
		return write(portId, indata, 0);
	}

	public int write(int portId, String indata, int timeout) {
		return write(portId, indata.getBytes(), timeout);
	}

	public int write(int portId, byte[] indata, int timeout) {

		PortEntry entry;
		int entryCount = 0;
		ConnectionManager connectionManager = null;
		int writtenBytes = 0;

		while (entries.getLength() > 0) {
			entry = (PortEntry) entries.get(entryCount++);
			if (entry.portId == portId) {
				connectionManager = entry.connectionManager;
				break;
			} else {
				if (entryCount == entries.getLength())
					break;
			}
		}

		if (connectionManager != null) {
			// Bytes go out only when the connection reports clear to send; otherwise, or for an
			// unknown handle, 0 is returned.
			writtenBytes = connectionManager.writePort(portId, indata);
		}

		return writtenBytes;
	}

	/**
	 * read the data from port
	 */
	public int read(int portId, byte[] outData, int sizeToRead, int timeout,
			int flag) {

		int readBytes = 0;

		int entryCount = 0;
		ConnectionManager connectionManager = null;
		PortEntry entry;

		while (entries.getLength() > 0) {
			entry = (PortEntry) entries.get(entryCount++);

			if (entry.portId == portId) {
				connectionManager = entry.connectionManager;
				break;
			} else {

				if (entryCount == entries.getLength())
					break;
			}
		}

		if (connectionManager != null) {
			// Copies bytes already sorted into the connection's data queue, waiting up to timeout
			// milliseconds for more; status sets never appear here.
			readBytes = connectionManager.readPort(portId, outData, sizeToRead,
					timeout);
		}
		return readBytes;

	}

	/**
	 * read the length of the data from port
	 */
	public int readAvailable(int portId, int flag) {
		int length = 0;

		int entryCount = 0;
		ConnectionManager connectionManager = null;
		PortEntry entry;

		while (entries.getLength() > 0) {

			entry = (PortEntry) entries.get(entryCount++);

			if (entry.portId == portId) {
				connectionManager = entry.connectionManager;
				break;
			} else {

				if (entryCount == entries.getLength())
					break;
			}
		}

		if (connectionManager != null) {
			// Counts sorted data bytes waiting in the queue, not bytes still on the device.
			length = connectionManager.readPortAvailable(portId);
		}
		return length;
	}

	/**
	 * detect connection of the port
	 */
	public boolean isConnected(int portId, int flag) {
		PortEntry entry;
		int entryCount = 0;
		ConnectionManager connectionManager = null;
		boolean isConnected = false;

		while (entries.getLength() > 0) {
			entry = (PortEntry) entries.get(entryCount++);

			if (entry.portId == portId) {
				connectionManager = entry.connectionManager;
				break;
			} else {
				if (entryCount == entries.getLength())
					break;
			}
		}

		if (connectionManager != null) {
			isConnected = connectionManager.IsCTS(portId);
		}

		return isConnected;
	}
/**
 * get asb data
 */
	public byte[] getStatusData(int portId) {
		PortEntry entry = null;
		int entryCount = 0;
		byte[] status = null;

		while (entries.getLength() > 0) {
			entry = (PortEntry) entries.get(entryCount++);

			if (entry.portId == portId) {
				break;
			} else {

				if (entryCount == entries.getLength())
					break;
			}
		}

		// The portId test is needed because the scan can end on the last entry without a match,
		// leaving entry pointing at another port.
		if (entry != null && entry.portId == portId) {
			// Pops the oldest four-byte status set, or null when none is queued, so each set is
			// handed out once.
			status = entry.connectionManager.getAsbStatus(portId);
		}

		return status;
	}

	public void addPortEventListener(EventListener listener, int type) {
		synchronized (listeners) {

			listeners.addElement(listener);
		}
		ServiceTracer.getInstance().writeDebug(this,
				"Add PortMng Event Listener");
	}

	public void removePortEventListener(EventListener listener, int type) {
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
		ServiceTracer.getInstance().writeDebug(this,
				"Remove PortMng Event Listener");
	}

	/**
	 * Runs on the thread that delivered the connection event and calls each listener in order of
	 * addition while holding this manager's lock and the list's lock.
	 */
	final synchronized void firePortEvent(int portId, int type) {
		PortEvent e = new PortEvent(this, portId, type);
		PortEventListener dst;

		synchronized (listeners) {
			int i = 0;
			while (i < listeners.size()) {
				dst = (PortEventListener) listeners.elementAt(i);
				dst.portEvent(e);
				i++;
			}
		}
	}

}
