package com.bixolon.comms.port.serial.javaxcomm;

import com.bixolon.comms.PortEvent;
import com.bixolon.comms.port.PortParameters;
import com.bixolon.comms.port.serial.ISerialPort;
import com.bixolon.jpos.trace.ServiceTracer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * This is a class to access a serial port using Java comm API from a program with javax.comm package
 * 
 */
public class IbmCommSerialPort implements ISerialPort {

	/**
	 * Shared by all instances; createPort returns the current value and then increments it, so the
	 * first call gives 10000 and the next 10001.
	 */
	private static int defaultCommPortID = 10000;

	/** CommPortIdentifier object */
	private CommPortIdentifier commPort;

	/** SerialPort object */
	private SerialPort serialPort;

	/** OutputStream to write to the serial port */
	private OutputStream writePipe;

	/** InputStream to read from the serial port */
	private InputStream readPipe;

	/** timeout in ms for the open port method in Java comm API */
	int defaultTimeout = 1000;

	/** our PORT event listener, which listens to events from Java comm API's serial port listener */
	private CommSerialEventListener commListener = null;

	/** list of all our Serial Port listeners (our listeners, not javax.comm listeners) */
	private Vector<Object> jniCommSerialEventListenerList;

	/** our Serial Port listener */
	private JNICommSerialPortEventListener jniListener = null;

	/** portID */
	private int portID;

	/**
	 * Constructor
	 */
	public IbmCommSerialPort() {
		this.jniCommSerialEventListenerList = new Vector<Object>();
	}

	// ****************************************************************************
	// Java Comm API listener events handling (fire JNI Port event)
	// ****************************************************************************

	/**
	 * fire SerialPort Listener
	 */
	public void fireJNISerialPortEvent(int event) {
		// fire event
		PortEvent e = new PortEvent(this, portID, event);
		// Listeners are called in the order they were added, on the thread that delivers the
		// javax.comm event, while the list lock is held; other threads adding or removing
		// listeners wait until every listener has returned.
		synchronized (this.jniCommSerialEventListenerList) {
			for (int x = 0; x < jniCommSerialEventListenerList.size(); x++) {
				((JNICommSerialPortEventListener)jniCommSerialEventListenerList.elementAt(x)).serialEvent(e);
			}
		}
	}

	/**
	 * add Port Listener
	 */
	public void addJNICommSerialEventListener(JNICommSerialPortEventListener listener) {
		// Only the most recently added listener is remembered, and
		// removeJNICommSerialEventListener removes only that one; earlier listeners stay in the
		// list and keep receiving events.
		this.jniListener = listener;
		synchronized (this.jniCommSerialEventListenerList) {
			jniCommSerialEventListenerList.addElement(listener);
		}
	}

	/**
	 * remove Port Listener
	 */
	public void removeJNICommSerialEventListener() {
		synchronized (this.jniCommSerialEventListenerList) {
			// removeElement drops only the first occurrence, so a listener added twice is still
			// called once afterwards; a second call removes nothing because jniListener is then
			// null.
			jniCommSerialEventListenerList.removeElement(this.jniListener);
		}
		this.jniListener = null;
	}

	/**
	 * Open serial port
	 * 
	 * @return true : Success, false : Failed
	 */
	public boolean open(PortParameters portParameter, int portID) {
		// for serial port
		int baudrate, databits, stopbits, parity;
		int oldBaudrate, oldDatabits, oldStopbits, oldParity;

		ServiceTracer.getInstance().writeDebug(portID, this, "open in IbmCommSerialPort");
		this.portID = portID;

		// get CommPortIdentifier of target serial port
		this.commPort = null;
		Enumeration<?> iter = CommPortIdentifier.getPortIdentifiers();
		while (iter.hasMoreElements()) {
			CommPortIdentifier id = ((CommPortIdentifier)iter.nextElement());
			// Matches by name suffix and takes the first identifier in enumeration order, so "1"
			// matches both "COM1" and "COM11".
			if (id.getName().endsWith(portParameter.getComPortNumber())) {
				this.commPort = id;
				break;
			}
		}

		// CommPortIdentifier object is null(equal to null)?
		if (this.commPort == null) {
			return false;
		}

		// open target serial port
		try {
			// The owner name "Serial" is passed to javax.comm, which waits up to defaultTimeout ms
			// for the port to be released.
			this.serialPort = (SerialPort)this.commPort.open("Serial", defaultTimeout);
		} catch (PortInUseException e) {
			ServiceTracer.getInstance().writeError(portID, this, "PortInUseException in open:" + e.getMessage());
			// Cleared so the null check of a later open passes only if the search finds a port
			// again.
			this.commPort = null;
			return false;
		}

		// set OutputBufferSize
		this.serialPort.setOutputBufferSize(portParameter.getOutputBufferSize());

		// set serial port parameters
		baudrate = portParameter.getBaudRate();
		databits = portParameter.getDatabits();
		stopbits = portParameter.getStopbits();
		parity = portParameter.getParity();

		// serial port set
		boolean isInvalidSerialPortParams = false;

		// The current settings are read before any change so they can be put back if
		// setSerialPortParams rejects the requested ones.
		oldBaudrate = this.serialPort.getBaudRate();
		oldDatabits = this.serialPort.getDataBits();
		oldStopbits = this.serialPort.getStopBits();
		oldParity = this.serialPort.getParity();

		try {
			ServiceTracer.getInstance().writeDebug(portID, this, "Serial Port set: [" + portParameter.toString() + "]");
			this.serialPort.setSerialPortParams(baudrate, databits, stopbits, parity);
		} catch (UnsupportedCommOperationException e) {
			isInvalidSerialPortParams = true;
			ServiceTracer.getInstance().writeError(portID, this,
				"UnsupportedCommOperationException in setSerialPortParams:" + e.getMessage());
		}

		// When the requested settings are rejected the port keeps its previous settings and
		// opening continues; only a failed restore ends the open with false.
		if (isInvalidSerialPortParams == true) {
			// restore serial port parameters
			try {
				ServiceTracer.getInstance().writeDebug(portID, this, "Serial Port set: [" + portParameter.toString() + "]");
				this.serialPort.setSerialPortParams(oldBaudrate, oldDatabits, oldStopbits, oldParity);
			} catch (UnsupportedCommOperationException e) {
				ServiceTracer.getInstance().writeError(portID, this,
					"UnsupportedCommOperationException in setSerialPortParams. return false:" + e.getMessage());
				this.serialPort.close();
				return false;
			}
		}

		// set notify on serial
		this.serialPort.notifyOnCTS(true);
		// Only DATA_AVAILABLE and CTS are acted on by CommSerialEventListener; the other
		// notifications reach its default branch and are dropped.
		this.serialPort.notifyOnDSR(true);
		this.serialPort.notifyOnBreakInterrupt(true);
		this.serialPort.notifyOnCarrierDetect(true);
		this.serialPort.notifyOnDataAvailable(true);
		this.serialPort.notifyOnFramingError(true);
		this.serialPort.notifyOnOutputEmpty(true);
		this.serialPort.notifyOnOverrunError(true);
		this.serialPort.notifyOnParityError(true);
		this.serialPort.notifyOnRingIndicator(true);

		isInvalidSerialPortParams = false;
		// Same restore rule as the port parameters: a rejected flow control mode falls back to the
		// previous mode and is not an error.
		int oldFlowControlMode = this.serialPort.getFlowControlMode();
		try {
			this.serialPort.setFlowControlMode(portParameter.getFlowControl());
		} catch (UnsupportedCommOperationException e) {
			isInvalidSerialPortParams = true;
			ServiceTracer.getInstance().writeError(portID, this,
				"UnsupportedCommOperationException in setFlowControlMode:" + e.getMessage());
		}

		if (isInvalidSerialPortParams == true) {
			// restore flow control mode
			try {
				this.serialPort.setFlowControlMode(oldFlowControlMode);
			} catch (UnsupportedCommOperationException e) {
				ServiceTracer.getInstance().writeError(portID, this,
					"UnsupportedCommOperationException in setFlowControlMode. return false:" + e.getMessage());
				this.serialPort.close();
				return false;
			}
		}

		try {
			this.writePipe = this.serialPort.getOutputStream();
			this.readPipe = this.serialPort.getInputStream();
		} catch (IOException e) {
			ServiceTracer.getInstance().writeError(portID, this, "IOException in getI/OStream. return false:" + e.getMessage());
			this.serialPort.close();
			return false;
		}

		// check target connected
		if (this.isConnected(portID) == false) {
			// close serial port
			this.serialPort.close();
			// Logs the CTS state read again after the port was closed.
			ServiceTracer.getInstance().writeError(portID, this, "CTS line is " + this.isConnected(portID));
			return false;
		}

		// add comm event listener
		try {
			// add event listener, which must be triggered by Java comm API when serial event occurs
			this.commListener = new CommSerialEventListener();
			this.serialPort.addEventListener(this.commListener);
		} catch (TooManyListenersException e) {
			ServiceTracer.getInstance().writeError(portID, this, "TooManyListenersException in addEventListener.");
			// The javax.comm listener is removed before close, matching the order in close().
			this.serialPort.removeEventListener(); // remove CommSerialEventListener (*** note: this is a Java comm API's listener, not our JNICommSerialEventListener ***)
			this.serialPort.close();
			return false;
		}

		// CTS is read again; if it dropped after the check above, the port is closed and false
		// returned.
		if (isConnected(portID))
			return true;
		this.serialPort.removeEventListener();
		this.serialPort.close();
		return false;
	}

	/**
	 * Close Serial Port
	 * 
	 * @return always false
	 */
	public boolean close(int portID) {
		// serialPort must have been set by a successful open; the result is always false.
		ServiceTracer.getInstance().writeDebug(portID, this, "close in IbmCommSerialPort");

		// remove CommSerialEventListener
		// *** this is a Java comm API's listener, not our JNICommSerialEventListener
		this.serialPort.removeEventListener();

		// close
		this.serialPort.close();
		// Events fired after this carry port ID 0.
		this.portID = 0;
		return false;
	}

	/**
	 * Open serial port without registering a serial event listener
	 * 
	 * @return true : Success, false : Failed
	 */
	public boolean openBluetooth(PortParameters portParameter, int portID) {
		// for serial port
		int baudrate, databits, stopbits, parity;
		int oldBaudrate, oldDatabits, oldStopbits, oldParity;

		// Same steps as open() but no javax.comm listener is registered, so no JNI events are
		// fired and data must be fetched with read or readAvailable.
		ServiceTracer.getInstance().writeDebug(portID, this, "openBluetooth in IbmCommSerialPort");
		this.portID = portID;

		// get CommPortIdentifier of target serial port
		this.commPort = null;
		Enumeration<?> iter = CommPortIdentifier.getPortIdentifiers();
		while (iter.hasMoreElements()) {
			CommPortIdentifier id = ((CommPortIdentifier)iter.nextElement());
			if (id.getName().endsWith(portParameter.getComPortNumber())) {
				this.commPort = id;
				break;
			}
		}

		// CommPortIdentifier object is null?
		if (this.commPort == null) {
			return false;
		}

		// open target serial port
		try {
			this.serialPort = (SerialPort)this.commPort.open("Serial", defaultTimeout);
		} catch (PortInUseException e) {
			ServiceTracer.getInstance().writeError(portID, this, "PortInUseException in openBluetooth:" + e.getMessage());
			this.commPort = null;
			return false;
		}

		// set OutputBufferSize
		this.serialPort.setOutputBufferSize(portParameter.getOutputBufferSize());

		// set serial port parameters
		baudrate = portParameter.getBaudRate();
		databits = portParameter.getDatabits();
		stopbits = portParameter.getStopbits();
		parity = portParameter.getParity();

		// serial port set
		boolean isInvalidSerialPortParams = false;

		oldBaudrate = this.serialPort.getBaudRate();
		oldDatabits = this.serialPort.getDataBits();
		oldStopbits = this.serialPort.getStopBits();
		oldParity = this.serialPort.getParity();

		try {
			ServiceTracer.getInstance().writeDebug(portID, this, "Serial Port set: [" + portParameter.toString() + "]");
			this.serialPort.setSerialPortParams(baudrate, databits, stopbits, parity);
		} catch (UnsupportedCommOperationException e) {
			isInvalidSerialPortParams = true;
			ServiceTracer.getInstance().writeError(portID, this,
				"UnsupportedCommOperationException in setSerialPortParams:" + e.getMessage());
		}

		if (isInvalidSerialPortParams == true) {
			// restore serial port parameters
			try {
				ServiceTracer.getInstance().writeDebug(portID, this, "Serial Port set: [" + portParameter.toString() + "]");
				this.serialPort.setSerialPortParams(oldBaudrate, oldDatabits, oldStopbits, oldParity);
			} catch (UnsupportedCommOperationException e) {
				ServiceTracer.getInstance().writeError(portID, this,
					"UnsupportedCommOperationException in setSerialPortParams. return false:" + e.getMessage());
				this.serialPort.close();
				return false;
			}
		}

		// set notify on serial
		this.serialPort.notifyOnCTS(true);
		this.serialPort.notifyOnDSR(true);
		this.serialPort.notifyOnBreakInterrupt(true);
		this.serialPort.notifyOnCarrierDetect(true);
		this.serialPort.notifyOnDataAvailable(true);
		this.serialPort.notifyOnFramingError(true);
		this.serialPort.notifyOnOutputEmpty(true);
		this.serialPort.notifyOnOverrunError(true);
		this.serialPort.notifyOnParityError(true);
		this.serialPort.notifyOnRingIndicator(true);

		isInvalidSerialPortParams = false;
		int oldFlowControlMode = this.serialPort.getFlowControlMode();
		try {
			this.serialPort.setFlowControlMode(portParameter.getFlowControl());
		} catch (UnsupportedCommOperationException e) {
			isInvalidSerialPortParams = true;
			ServiceTracer.getInstance().writeError(portID, this,
				"UnsupportedCommOperationException in setFlowControlMode:" + e.getMessage());
		}

		if (isInvalidSerialPortParams == true) {
			// restore flow control mode
			try {
				this.serialPort.setFlowControlMode(oldFlowControlMode);
			} catch (UnsupportedCommOperationException e) {
				ServiceTracer.getInstance().writeError(portID, this,
					"UnsupportedCommOperationException in setFlowControlMode. return false:" + e.getMessage());
				this.serialPort.close();
				return false;
			}
		}

		try {
			this.writePipe = this.serialPort.getOutputStream();
			this.readPipe = this.serialPort.getInputStream();
		} catch (IOException e) {
			ServiceTracer.getInstance().writeError(portID, this, "IOException in getI/OStream. return false:" + e.getMessage());
			this.serialPort.close();
			return false;
		}

		// check target connected
		if (this.isConnected(portID) == false) {
			// close serial port
			this.serialPort.close();
			ServiceTracer.getInstance().writeError(portID, this, "CTS line is " + this.isConnected(portID));
			return false;
		}


		if (isConnected(portID))
			return true;
		this.serialPort.close();
		return false;
	}

	/**
	 * Close Serial Port
	 * 
	 * @return always false
	 */
	public boolean closeBluetooth(int portID) {
		// No removeEventListener here because openBluetooth never registers one.
		ServiceTracer.getInstance().writeDebug(portID, this, "closeBluetooth in IbmCommSerialPort");
		// close
		this.serialPort.close();
		this.portID = 0;
		return false;
	}

	/**
	 * write data to the serial port
	 * 
	 * @return written bytes
	 */
	public int write(byte[] buffer, int start, int bufferLength, int portID) {
		try {
			// The output buffer is resized to the length of every write before the data is sent.
			this.serialPort.setOutputBufferSize(bufferLength);
			this.writePipe.write(buffer, start, bufferLength);
			this.writePipe.flush();
			// Either the full length after flush or 0; a partial count is never reported. A write
			// before open returns 0 through the caught NullPointerException.
			return bufferLength;
		} catch (IOException e) {
			return 0;
		} catch (NullPointerException npe) {
			return 0;
		}
	}

	/**
	 * Read buffer from the serial port
	 * 
	 * @param buffer
	 * @return : readed bytes
	 */
	public int read(byte[] buffer, int portID) {
		int readed = 0;
		try {
			// Returns what the stream's read gives, including -1 at end of stream, and 0 on
			// IOException, on a null buffer or before the port is opened.
			readed = this.readPipe.read(buffer, 0, buffer.length);
		} catch (IOException e) {
		} catch (NullPointerException npe) {
		}
		return readed;
	}

	/**
	 * read available bytes
	 * 
	 * @return readAvailable
	 */
	public int readAvailable(int portID) {
		int readAvailable = 0;
		try {
			// 0 both when nothing is waiting and when the port has not been opened.
			readAvailable = this.readPipe.available();
		} catch (IOException e) {
		} catch (NullPointerException npe) {
		}
		return readAvailable;
	}

	/**
	 * Check whether peripheral target is connected to port
	 * 
	 * @return true|false
	 */
	public boolean isConnected(int portID) {
		try {
			// The CTS line is the only sign of a connected device; a port never opened or in an
			// illegal state reads as not connected.
			return this.serialPort.isCTS();
		} catch (java.lang.IllegalStateException ise) {
		} catch (NullPointerException npe) {
		}
		return false;
	}

	public int createPort() {
		return defaultCommPortID++;
	}

	/**
	 * portID is ignored and the result is always 0.
	 */
	public int deletePort(int portID) {
		return 0;
	}

	// ****************************************************************************
	// Java Comm API listener events handling
	// ****************************************************************************
	/**
	 * Java comm API Port event's listener
	 */
	public class CommSerialEventListener implements SerialPortEventListener {

		/**
		 * Event codes sent to the JNI listeners: 0 for data available, 2 when CTS is high, 1 when
		 * it is low.
		 */
		public void serialEvent(SerialPortEvent e) {
			// Determine type of event.
			switch (e.getEventType()) {
				// for read pipe full
				case SerialPortEvent.DATA_AVAILABLE: {
					// fire event
					fireJNISerialPortEvent(0);
					break;
				}

				// status event: CTS line changed
				case SerialPortEvent.CTS: {
					// check target powered
					if (isConnected(portID) == true) {
						fireJNISerialPortEvent(2);
					} else {
						fireJNISerialPortEvent(1);
					}
					break;
				}

				default:
					break;
			}
		}
	}
}
