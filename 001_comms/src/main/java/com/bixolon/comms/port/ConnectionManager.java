/*
 * Owns one connection, chosen by the port type in its parameters, and splits the bytes it receives
 * into printer status sets and ordinary data. When the connection reports data, a PortEventRelay
 * calls dataParser, which moves four-byte status sets into statusQueue and everything else into
 * dataQueue; readPort, readPortAvailable and getAsbStatus only consume those queues. Connect and
 * disconnect reports go through fireEvent to the registered ConnectionEventListener. createPort
 * must run first, since it builds the connection and both queues the other methods use.
 */
package com.bixolon.comms.port;

import com.bixolon.comms.PortEvent;
import com.bixolon.comms.port.ethernet.EthernetConnection;
import com.bixolon.comms.port.serial.SerialConnection;
import com.bixolon.comms.port.usb.UsbConnection;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import java.util.EventListener;
import java.util.Vector;

/**
 * manage the connection for printer
 */
public class ConnectionManager {

	/** connection object */
	private IPortConnection connection;

	/** port information */
	private PortParameters parameters;

	/** status queue */
	private BQueue statusQueue;
	/** data queue */
	private BQueue dataQueue;

	/** connection listener */
	private ConnectionEventListener eventListener;

	private Vector listeners;

	private int portHandle;

	/**
	 * Bytes of the first and second status set matched so far, indexed by position; a full set is
	 * copied into statusQueue.
	 */
	private byte[] BCSB_Confirm_Byte_Set1 = new byte[4];
	private byte[] BCSB_Confirm_Byte_Set2 = new byte[4];

	/**
	 * Every matched status byte in arrival order, from either set, so a broken partial match can
	 * be put back into the data stream.
	 */
	private byte[] temp_Set = new byte[8];
	private int CSB_Set1_Parsing_index = 0;

	/**
	 * How many more dataParser calls a partial set may wait for its remaining bytes before it is
	 * dropped.
	 */
	private int partialSetCallsLeft = 4;
	private int CSB_Set2_Parsing_index = 0;
	private int CSB_temp_Set_Parsing_index = 0;

	private BQueue tempBuffer = new BQueue();

	public ConnectionManager() {
		listeners = new Vector();
	}

	/**
	 * get port parameters
	 */
	public PortParameters getPortParameters() {
		return parameters;
	}

	/**
	 * set port parameters
	 */
	public void setPortParameters(PortParameters portParam) {
		parameters = portParam;
	}

	/**
	 * create connection
	 */
	private IPortConnection createConnection() {
		IPortConnection connection;

		String type = parameters.getPortType();

		// Bluetooth is handled by the serial connection; an unknown type throws PortException
		// unchecked through sneakyThrow.
		if (type.equalsIgnoreCase("Serial")
				|| type.equalsIgnoreCase("Bluetooth")) {
			connection = new SerialConnection(parameters.getSerialComm());
		} else if (type.equalsIgnoreCase("USB")) {
			connection = new UsbConnection(parameters.getUsbComm());
		} else if (type.equalsIgnoreCase("Ethernet")) {
			connection = new EthernetConnection();
		} else {
			throw sneakyThrow(new PortException(
					"not exist port type in createPortEventListener", null));
		}

		return connection;
	}

	void fireEvent(int portID, int status) {

		PortEvent e = new PortEvent(this, portID, status);
		ConnectionEventListener dst;

		synchronized (listeners) {
			int i = 0;
			while (i < listeners.size()) {
				dst = (ConnectionEventListener) listeners.elementAt(i);
				dst.portConnectionEvent(e);
				i++;
			}
		}
	}

	/**
	 * create port eventlistener
	 */
	private EventListener createEventListener() {
		PortEventRelay evtListener = null;

		String type = parameters.getPortType();

		if (type.equalsIgnoreCase("Serial")
				|| type.equalsIgnoreCase("Bluetooth")) {
			evtListener = new PortEventRelay(this);
		} else if (type.equalsIgnoreCase("USB")) {
			evtListener = new PortEventRelay(this);
		} else if (type.equalsIgnoreCase("Ethernet")) {
			evtListener = new PortEventRelay(this);
		} else {
			throw sneakyThrow(new PortException(
					"not exist port type in createPortEventListener", null));
		}
		return evtListener;
	}

	/**
	 * register listener for port connection
	 */
	public void addPortEventListener(EventListener el) {
		// Only the most recent listener is remembered, and removePortEventListener removes just
		// that one.
		eventListener = (ConnectionEventListener) el;
		synchronized (listeners) {
			listeners.addElement(el);
		}
		ServiceTracer.getInstance().writeDebug(this, "Added PortMng Event Listener");
	}

	/**
	 * unregister listener
	 */
	public void removePortEventListener() {
		synchronized (listeners) {
			listeners.removeElement(eventListener);
		}
		eventListener = null;
		ServiceTracer.getInstance().writeDebug(this, "Removed PortMng Event Listener");
	}

	/**
	 * refer this directly
	 * 
	 * @return ports handle
	 */
	public int createPort() {
		// Later calls return the cached handle without creating a second connection or new queues.
		if (connection == null) {
			statusQueue = new BQueue();
			statusQueue.clear();
			dataQueue = new BQueue();
			dataQueue.clear();
			connection = createConnection();
			portHandle = connection.createPort();
		}
		return portHandle;
	}

	public int deletePort(int portID) {
		return connection.deletePort(portID);

	}

	public boolean open(int portID, int timeout) throws PortException {
		boolean result = false;
		long startTime = System.currentTimeMillis();
		long endTime;

		// extra wait so a Bluetooth open is retried for at least 10 seconds
		long delay = 0;
		// Example: a Bluetooth open with timeout 3000 gets a delay of 7000, so attempts go on
		// until about 10000 ms have passed.
		if (parameters.isBluetooth() && (timeout < 10000))
			delay = 10000 - timeout;
		try {
			do {
				if (connection.open(parameters, portID) == false)
					result = false;
				else {
					result = true;
					break;
				}
				endTime = System.currentTimeMillis();
				long elapsedTime = endTime - startTime;

				// Elapsed time is taken before this 100 ms pause, so the last attempt can start up
				// to that much after the limit.
				CommonUtility.Sleep(100);

				// a timeout of -1 retries without limit
				if (timeout == -1)
					continue;
				if ((timeout != -1) && (timeout + delay) > elapsedTime)
					continue;
				result = false;
				break;
			} while (true);
		} catch (PortException pex) {
			result = false;
		}

		// On failure, by timeout or by PortException, both queues are emptied and no event
		// listener is attached.
		if (result == false) {
			ServiceTracer.getInstance().writeLog(this, "timeout in open in ConnectionManager.");
			statusQueue.clear();
			dataQueue.clear();
			return false;
		}

		// The relay attached here is what later triggers dataParser, so nothing is parsed until an
		// open succeeds.
		connection.addPortEventListener(createEventListener());
		return true;
	}

	public void close(int portID) {
		connection.removePortEventListener();
		statusQueue.clear();
		connection.close(portID);
		dataQueue.clear();
	}

	/**
	 * write the data to port
	 */
	public int writePort(int portID, byte[] data) {
		int writtenBytes = 0;

		try {
			// Nothing is written while clear to send is false, giving 0; a PortException is
			// rethrown unchecked with the method name added to its message.
			if (connection.IsCTS(portID))
				writtenBytes = connection.writePort(data, portID);
		} catch (PortException e) {
			throw sneakyThrow(new PortException(e.getMessage()
					+ "in writePort of PortManager", e));
		}
		return writtenBytes;

	}

	/**
	 * read the data from port
	 */
	public int readPort(int portID, byte[] data, int addedCount, int timeout) {
		int dataCount = 0;
		long startTime = System.currentTimeMillis();

		// Loops until addedCount bytes are copied or the timeout passes; data must have room for
		// addedCount bytes from index 0.
		while (addedCount > 0) {
			int readableCount = dataQueue.getLength();
			if (readableCount != 0) {
				for (int i = 0; i < readableCount; i++) {
					data[dataCount++] = (Byte) dataQueue.pop();
					addedCount--;
					if (addedCount == 0)
						break;
				}
				continue;
			}

			// The timeout is checked only when the queue is empty, so queued bytes are drained
			// first and a timeout of 0 returns what was already queued. Example: asking for 5 with
			// 3 queued copies 3, then polls every 10 ms for 2 more.
			if (System.currentTimeMillis() - startTime >= timeout)
				break;

			CommonUtility.Sleep(10);
		}
		return dataCount;
	}

	public int readPortAvailable(int portID) {
		return dataQueue.getLength();
	}

	public void clear(int portID) {
		dataQueue.clear();
		statusQueue.clear();
	}

	/**
	 * detect CTS or not
	 */
	public boolean IsCTS(int portID) {
		return connection.IsCTS(portID);
	}

	/**
	 * get Asb status
	 */
	public byte[] getAsbStatus(int portID) {
		if (statusQueue.getLength() == 0)
			return null;
		else
			return (byte[]) statusQueue.pop();
	}

	private boolean matchesFirst(byte checkData, int idx) {
		boolean result = false;

		switch (idx) {
		case 0:
			result = CSBValidate.matchesFirstSetByte0(checkData);
			break;
		case 1:
			result = CSBValidate.matchesFirstSetByte1(checkData);
			break;
		case 2:
			result = CSBValidate.matchesFirstSetByte2(checkData);
			break;
		case 3:
			result = CSBValidate.matchesFirstSetByte3(checkData);
			break;
		}
		return result;
	}

	private boolean matchesSecond(byte checkData, int idx) {
		boolean result = false;

		switch (idx) {

		case 0:
			result = CSBValidate.matchesSecondSetByte0(checkData);
			break;
		case 1:
			result = CSBValidate.matchesSecondSetByte1(checkData);
			break;
		case 2:
			result = CSBValidate.matchesSecondSetByte2(checkData);
			break;
		case 3:
			result = CSBValidate.matchesSecondSetByte3(checkData);
			break;
		}
		return result;
	}

	/**
	 * parse the data read from the port, separating status sets from data
	 */
	public void dataParser() {
		try {
			if (connection == null)
				return;

			byte[] readBuffer = null;
			int portAvailable = 0;
			// Everything reported as available is read in one go, allowing 100 ms; the count
			// actually read bounds the loop.
			portAvailable = connection.readPortAvailable(portHandle);
			if (portAvailable == 0) {
				return;
			}
			this.tempBuffer.clear();

			if (portAvailable > 0) {

				readBuffer = new byte[portAvailable];
				portAvailable = connection.readPort(readBuffer, portAvailable,
						100, portHandle);
				int i = 0;
				while (i < portAvailable) {
					// The first set is tried before the second, so a byte allowed at the current
					// position of both, such as 64 at position 1, extends the first set.
					if (matchesFirst(readBuffer[i],
							this.CSB_Set1_Parsing_index)) {
						BCSB_Confirm_Byte_Set1[this.CSB_Set1_Parsing_index] = readBuffer[i];
						temp_Set[this.CSB_temp_Set_Parsing_index++] = readBuffer[i];
						CSB_Set1_Parsing_index++;
					} else if (matchesSecond(readBuffer[i],
							this.CSB_Set2_Parsing_index)) {
						BCSB_Confirm_Byte_Set2[this.CSB_Set2_Parsing_index] = readBuffer[i];
						temp_Set[this.CSB_temp_Set_Parsing_index++] = readBuffer[i];
						CSB_Set2_Parsing_index++;
					} else {
						// A byte that fits neither set ends any partial match, and the held status
						// bytes go back out as data ahead of it. Example: 20 then 65 yields data
						// 20, 65, because 65 fits position 1 of neither set.
						if ((this.CSB_Set1_Parsing_index != 0)
								|| (this.CSB_Set2_Parsing_index != 0)) {
							for (int j = 0; j < this.CSB_temp_Set_Parsing_index; j++)
								this.tempBuffer.addLast(temp_Set[j]);
							CSB_Set1_Parsing_index = 0;
							CSB_Set2_Parsing_index = 0;
							CSB_temp_Set_Parsing_index = 0;
							this.partialSetCallsLeft = 4;
						}
						tempBuffer.addLast(readBuffer[i]);
					}
					i++;
					// When bytes of both sets interleave, a set index differs from the total held
					// and the held bytes are released as data. Example: 20 starts the first set,
					// then 53 fails first-set position 1 but starts the second set, so both are
					// released.
					if (((this.CSB_Set1_Parsing_index != 0) &&

					(this.CSB_Set1_Parsing_index != this.CSB_temp_Set_Parsing_index))
							|| ((this.CSB_Set2_Parsing_index != 0) &&

							(this.CSB_Set2_Parsing_index != this.CSB_temp_Set_Parsing_index))) {
						for (int j = 0; j < this.CSB_temp_Set_Parsing_index; j++)
							this.tempBuffer.addLast(temp_Set[j]);
						CSB_Set1_Parsing_index = 0;
						CSB_Set2_Parsing_index = 0;
						CSB_temp_Set_Parsing_index = 0;
						this.partialSetCallsLeft = 4;
					}
					if (CSB_Set1_Parsing_index == 4) {
						// More than 12 queued sets are discarded at once before a new one is
						// added, which keeps unread statuses bounded.
						if (statusQueue.getLength() > 12)
							statusQueue.clear();

						// A clone is queued because the same array is reused for the next set.
						// Example: 20, 0, 0, 15 completes a first set.
						statusQueue.addLast(this.BCSB_Confirm_Byte_Set1.clone());

						CSB_Set1_Parsing_index = 0;
						CSB_temp_Set_Parsing_index = 0;
						this.partialSetCallsLeft = 4;
					}
					if (CSB_Set2_Parsing_index == 4) {
						if (statusQueue.getLength() > 12)
							statusQueue.clear();

						statusQueue.addLast(this.BCSB_Confirm_Byte_Set2.clone());

						CSB_Set2_Parsing_index = 0;
						CSB_temp_Set_Parsing_index = 0;
						this.partialSetCallsLeft = 4;
					}
				}

				// A set still partial at the end of a call is kept for later calls; the fifth
				// consecutive call that ends with it partial drops its bytes without releasing
				// them as data.
				if (CSB_Set1_Parsing_index != 0) {
					if (this.partialSetCallsLeft == 0) {
						this.CSB_Set1_Parsing_index = 0;
						this.CSB_temp_Set_Parsing_index = 0;
						this.partialSetCallsLeft = 4;
					} else {
						this.partialSetCallsLeft -= 1;
					}

				} else if (this.CSB_Set2_Parsing_index != 0) {
					if (this.partialSetCallsLeft == 0) {
						this.CSB_Set2_Parsing_index = 0;
						this.CSB_temp_Set_Parsing_index = 0;
						this.partialSetCallsLeft = 4;
					} else
						this.partialSetCallsLeft -= 1;
				}

				// Data bytes reach dataQueue only here, at the end of the call, in arrival order.
				while (!this.tempBuffer.isEmpty())
					dataQueue.addLast((Byte) this.tempBuffer.pop());
			}

		} catch (PortException e) {
			e.printStackTrace();
		}
	}

	/** rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to a type parameter lets a checked PortException leave methods that
		// do not declare it.
		throw (T) thrown;
	}

}
