/*
 * Presents a javax.comm serial port through ISerialPort, with open and openBluetooth running the
 * same setup steps. Each one picks the first port whose name ends with the configured number,
 * opens it, applies the line settings and flow control (keeping the previous values if the new
 * ones are rejected) and takes the port's streams. It then requires CTS both before and after
 * attaching an event listener. The inner listener turns data-available and CTS changes into
 * PortEvent status codes, which go to every registered JNICommSerialPortEventListener. write, read
 * and readAvailable use the streams from the last open and return 0 instead of throwing.
 */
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

public class JavaxCommSerialPort implements ISerialPort {

	/**
	 * Counter shared by every instance; createPort hands out the current value and then increments
	 * it, so the first call returns 10000 and the next returns 10001.
	 */
	private static int defaultCommPortID = 10000;

	private CommPortIdentifier commPort;
	private SerialPort serialPort;

	private OutputStream writePipe;
	private InputStream readPipe;

	/**
	 * Milliseconds that CommPortIdentifier.open waits for another owner to release the port before
	 * throwing PortInUseException.
	 */
	int defaultTimeout = 1000;

	private CommSerialEventListener commListener = null;

	/**
	 * Registered JNI listeners; every add, remove and fire synchronizes on this vector itself.
	 */
	private Vector<Object> jniCommSerialEventListenerList;

	/**
	 * Holds only the most recently added listener, and removeJNICommSerialEventListener removes
	 * just this one, so earlier registrations stay in the list.
	 */
	private JNICommSerialPortEventListener jniListener = null;

	/**
	 * Identifier passed to the tracer and carried in every PortEvent; open sets it and close
	 * resets it to 0.
	 */
	private int portID;

	public JavaxCommSerialPort() {
		jniCommSerialEventListenerList = new Vector<Object>();
	}

	/**
	 * Status values come from the inner listener: 0 for data available, 1 for CTS dropped and 2
	 * for CTS raised. The lock is held while listeners run, so add and remove wait until every
	 * callback returns.
	 */
	public void fireJNISerialPortEvent(int status) {
		PortEvent e = new PortEvent(this, portID, status);

		synchronized(jniCommSerialEventListenerList)
		{
			for(int x =0 ; x < jniCommSerialEventListenerList.size(); x++)
			{
				((JNICommSerialPortEventListener)jniCommSerialEventListenerList.elementAt(x)).serialEvent(e);
			}
		}
	}


	/**
	 * Both appends the listener and replaces jniListener, so adding two listeners leaves only the
	 * second one removable.
	 */
	public void addJNICommSerialEventListener(final JNICommSerialPortEventListener listener) {
		ServiceTracer.getInstance().writeDebug(portID, this, "Add JNICommSerialPort EventListener") ;

		this.jniListener = listener;
		synchronized(jniCommSerialEventListenerList)
		{
			jniCommSerialEventListenerList.addElement(listener);
		}

	}

	/**
	 * When no listener was added, jniListener is null and the vector is left unchanged.
	 */
	public void removeJNICommSerialEventListener()
	{
		ServiceTracer.getInstance().writeDebug(portID, this, "Removed JNI Serial Port Event Listener") ;
		synchronized(jniCommSerialEventListenerList)
		{
			jniCommSerialEventListenerList.removeElement(this.jniListener);
		}
		jniListener = null;
	}



	/**
	 * Returns true only if the port opens, its settings and streams are in place, CTS is asserted,
	 * the listener attaches and CTS is still asserted afterwards. Each failure after the port
	 * opens closes it again.
	 */
	public boolean open(PortParameters portParameter , int portID) {

		ServiceTracer.getInstance().writeDebug(portID, this, "open in JavaxCommSerialPort") ;

		this.portID = portID;

		commPort = null;
		Enumeration iter = CommPortIdentifier.getPortIdentifiers();

		while(iter.hasMoreElements())
		{
			CommPortIdentifier id = (CommPortIdentifier)iter.nextElement();
			// Suffix match: with a configured number of "1", both "COM1" and "COM11" match, and
			// whichever the enumeration yields first is used.
			if(id.getName().endsWith(portParameter.getComPortNumber()))
			{
				commPort = id;
				break;
			}
		}

		if(commPort == null)
		{
			// Nothing was opened yet, so there is nothing to close here.
			return false;
		}

		try {

			// "Serial" is the owner name that javax.comm reports to other users of the port.
			serialPort = (SerialPort)commPort.open("Serial", defaultTimeout);

		} catch (PortInUseException e) {
			ServiceTracer.getInstance().writeError( portID, this, "PortInUseException in open:"+e.getMessage() );
			commPort = null;
			return false;
		}

		serialPort.setOutputBufferSize(portParameter.getOutputBufferSize());

		int baudrate  = portParameter.getBaudRate();
		int databits  = portParameter.getDatabits();
		int stopbits  = portParameter.getStopbits();
		int parity    = portParameter.getParity();

		// Current settings are read before the change so they can be put back if the requested
		// ones are rejected.
		int oldBaudrate = serialPort.getBaudRate();
		int oldDatabits = serialPort.getDataBits();
		int oldStopbits = serialPort.getStopBits();
		int oldParity = serialPort.getParity();

		// Port Open Check Flag
		boolean isInvalidSerialPortParams = false;

		try{
			ServiceTracer.getInstance().writeDebug( portID, this, "Serial Port set: ["+ portParameter.toString() + "]");
			serialPort.setSerialPortParams(baudrate, databits, stopbits, parity);
		}catch(UnsupportedCommOperationException e){
			isInvalidSerialPortParams = true;
			ServiceTracer.getInstance().writeError(portID, this,"UnsupportedCommOperationException in setSerialPortParams:"+e.getMessage() );
		}

		// If the rollback succeeds, open goes on with the port's previous settings rather than the
		// requested ones; only a failed rollback closes the port.
		if(isInvalidSerialPortParams){
			try{
				ServiceTracer.getInstance().writeDebug( portID, this, "Serial Port set: ["+ portParameter.toString() + "]");
				serialPort.setSerialPortParams(oldBaudrate, oldDatabits, oldStopbits, oldParity);
			}catch(UnsupportedCommOperationException e){
				ServiceTracer.getInstance().writeError(portID, this,"UnsupportedCommOperationException in setSerialPortParams. return false:"+e.getMessage() );
				serialPort.close();
				return false;
			}
		}

		// All event types are enabled, but the listener acts only on DATA_AVAILABLE and CTS and
		// ignores the rest.
		serialPort.notifyOnCTS(true);
		serialPort.notifyOnDSR(true);
		serialPort.notifyOnBreakInterrupt(true);
		serialPort.notifyOnCarrierDetect(true);
		serialPort.notifyOnDataAvailable(true);
		serialPort.notifyOnFramingError(true);
		serialPort.notifyOnOutputEmpty(true);
		serialPort.notifyOnOverrunError(true);
		serialPort.notifyOnParityError(true);
		serialPort.notifyOnRingIndicator(true);

		// Port Open Check Flag
		isInvalidSerialPortParams = false;

		// Current Flow Control mode
		int oldFlowControlMode = serialPort.getFlowControlMode();

		// Same rollback pattern as the line settings: a rejected mode falls back to the previous
		// mode and open continues.
		try {
			serialPort.setFlowControlMode(portParameter.getFlowControl());
		} catch (UnsupportedCommOperationException e) {
			isInvalidSerialPortParams = true;
			ServiceTracer.getInstance().writeError(portID, this,"UnsupportedCommOperationException in setFlowControlMode:"+e.getMessage() );
		}

		if(isInvalidSerialPortParams) {
			try {
				serialPort.setFlowControlMode(oldFlowControlMode);
			} catch (UnsupportedCommOperationException e) {
				ServiceTracer.getInstance().writeError(portID, this,"UnsupportedCommOperationException in setFlowControlMode. return false:"+e.getMessage() );
				serialPort.close();
				return false;
			}
		}

		try {
			writePipe = serialPort.getOutputStream();
			readPipe = serialPort.getInputStream();
		} catch (IOException e) {
			ServiceTracer.getInstance().writeError(portID, this,"IOException in getI/OStream. return false:"+e.getMessage() );
			serialPort.close();
			return false;
		}


		// CTS is treated as the connection signal. The log message calls isConnected again, so the
		// logged value is a second sample.
		if (!isConnected(portID)) {
			serialPort.close();
			ServiceTracer.getInstance().writeError(portID, this,"CTS line is "+ isConnected(portID));
			return false;
		}

		// addCommListener closes the port itself when it fails.
		if (!addCommListener(portID)) {
			return false;
		}

		return keepIfConnected(portID);
	}



	/**
	 * Returns false whatever happens. Only the listener, the port and portID are reset; the
	 * streams and commPort keep their old references.
	 */
	public boolean close(int portID) {
		ServiceTracer.getInstance().writeDebug(portID, this, "close in JavaxCommSerialPort") ;

		serialPort.removeEventListener();
		serialPort.close();

		this.portID = 0;

		return false;
	}
	/**
	 * Same sequence as open.
	 */
	public boolean openBluetooth(PortParameters portParameter , int portID) {

		// Only the trace messages differ from open; the checks, rollbacks and return rules are the
		// same.
		ServiceTracer.getInstance().writeDebug(portID, this, "openBluetooth in JavaxCommSerialPort") ;

		this.portID = portID;

		commPort = null;
		Enumeration iter = CommPortIdentifier.getPortIdentifiers();

		while(iter.hasMoreElements())
		{
			CommPortIdentifier id = (CommPortIdentifier)iter.nextElement();
			// Same suffix rule as in open, so the first matching name wins.
			if(id.getName().endsWith(portParameter.getComPortNumber()))
			{
				commPort = id;
				break;
			}
		}

		if(commPort == null)
		{
			return false;
		}

		try {

			serialPort = (SerialPort)commPort.open("Serial", defaultTimeout);

		} catch (PortInUseException e) {
			ServiceTracer.getInstance().writeError( portID, this, "PortInUseException in openBluetooth:"+e.getMessage() );
			commPort = null;
			return false;
		}

		serialPort.setOutputBufferSize(portParameter.getOutputBufferSize());

		int baudrate  = portParameter.getBaudRate();
		int databits  = portParameter.getDatabits();
		int stopbits  = portParameter.getStopbits();
		int parity    = portParameter.getParity();

		int oldBaudrate = serialPort.getBaudRate();
		int oldDatabits = serialPort.getDataBits();
		int oldStopbits = serialPort.getStopBits();
		int oldParity = serialPort.getParity();

		// Port Open Check Flag
		boolean isInvalidSerialPortParams = false;

		try{
			ServiceTracer.getInstance().writeDebug( portID, this, "Serial Port set: ["+ portParameter.toString() + "]");
			serialPort.setSerialPortParams(baudrate, databits, stopbits, parity);
		}catch(UnsupportedCommOperationException e){
			isInvalidSerialPortParams = true;
			ServiceTracer.getInstance().writeError(portID, this,"UnsupportedCommOperationException in setSerialPortParams:"+e.getMessage() );
		}

		if(isInvalidSerialPortParams){
			try{
				ServiceTracer.getInstance().writeDebug( portID, this, "Serial Port set: ["+ portParameter.toString() + "]");
				serialPort.setSerialPortParams(oldBaudrate, oldDatabits, oldStopbits, oldParity);
			}catch(UnsupportedCommOperationException e){
				ServiceTracer.getInstance().writeError(portID, this,"UnsupportedCommOperationException in setSerialPortParams. return false:"+e.getMessage() );
				serialPort.close();
				return false;
			}
		}

		serialPort.notifyOnCTS(true);
		serialPort.notifyOnDSR(true);
		serialPort.notifyOnBreakInterrupt(true);
		serialPort.notifyOnCarrierDetect(true);
		serialPort.notifyOnDataAvailable(true);
		serialPort.notifyOnFramingError(true);
		serialPort.notifyOnOutputEmpty(true);
		serialPort.notifyOnOverrunError(true);
		serialPort.notifyOnParityError(true);
		serialPort.notifyOnRingIndicator(true);

		// Port Open Check Flag
		isInvalidSerialPortParams = false;

		// Current Flow Control mode
		int oldFlowControlMode = serialPort.getFlowControlMode();

		try {
			serialPort.setFlowControlMode(portParameter.getFlowControl());
		} catch (UnsupportedCommOperationException e) {
			isInvalidSerialPortParams = true;
			ServiceTracer.getInstance().writeError(portID, this,"UnsupportedCommOperationException in setFlowControlMode:"+e.getMessage() );
		}

		if(isInvalidSerialPortParams) {
			try {
				serialPort.setFlowControlMode(oldFlowControlMode);
			} catch (UnsupportedCommOperationException e) {
				ServiceTracer.getInstance().writeError(portID, this,"UnsupportedCommOperationException in setFlowControlMode. return false:"+e.getMessage() );
				serialPort.close();
				return false;
			}
		}

		try {
			writePipe = serialPort.getOutputStream();
			readPipe = serialPort.getInputStream();
		} catch (IOException e) {
			ServiceTracer.getInstance().writeError(portID, this,"IOException in getI/OStream. return false:"+e.getMessage() );
			serialPort.close();
			return false;
		}


		if (!isConnected(portID)) {
			serialPort.close();
			ServiceTracer.getInstance().writeError(portID, this,"CTS line is "+ isConnected(portID));
			return false;
		}

		if (!addCommListener(portID)) {
			return false;
		}

		return keepIfConnected(portID);
	}

	/**
	 * CTS is sampled again after the listener is attached, so it can differ from the first check;
	 * without it the listener is removed and the port closed.
	 */
	private boolean keepIfConnected(int portID) {
		if (isConnected(portID))
			return true;
		serialPort.removeEventListener();
		serialPort.close();
		return false;
	}

	/**
	 * Attaches the CommSerialEventListener. javax.comm allows one listener per port, so a second
	 * registration raises TooManyListenersException, and the port is then closed.
	 */
	private boolean addCommListener(int portID) {
		try {
			// A new listener instance is created on each call; the previous one is not reused.
			commListener = new CommSerialEventListener();
			serialPort.addEventListener(commListener);
			return true;
		} catch (TooManyListenersException e) {
			ServiceTracer.getInstance().writeError(portID, this,"TooManyListenersException in addEventListener.");
			serialPort.removeEventListener();
			serialPort.close();
			return false;
		}
	}



	/**
	 * Performs the same steps as close and also always returns false.
	 */
	public boolean closeBluetooth(int portID) {
		ServiceTracer.getInstance().writeDebug(portID, this, "closeBluetooth in JavaxCommSerialPort") ;

		serialPort.removeEventListener();
		serialPort.close();

		this.portID = 0;

		return false;
	}

	/**
	 * Reports success as buffer.length. An IOException, or a null writePipe when no open has
	 * obtained streams, gives 0.
	 */
	public int write(byte[] buffer, int start, int bufferLength, int portID) {
		try {
			writePipe.write(buffer, 0, buffer.length);
			return buffer.length;
		} catch (IOException e) {
			return 0;
		} catch (NullPointerException npe) {
			return 0;
		}
	}

	/**
	 * Returns the count from InputStream.read, which can be -1 at end of stream. An exception or a
	 * null readPipe returns 0, so callers cannot tell "nothing read" from "failed".
	 */
	public int read(byte[] buffer, int portID) {
		int readed = 0;
		try {
			readed = readPipe.read(buffer, 0, buffer.length);
		} catch (IOException e) {
		} catch (NullPointerException npe) {
		}

		return readed;

	}

	/**
	 * Bytes that can be read without blocking; this is 0 on IOException or before streams exist.
	 */
	public int readAvailable(int portID) {
		int readAvailable = 0;
		try {
			readAvailable = readPipe.available();
		} catch (IOException e) {
		}
		catch (NullPointerException npe){
		}

		return readAvailable;
	}

	/**
	 * Maps a null serialPort (never opened) and IllegalStateException to false, so callers get a
	 * plain boolean for the CTS line.
	 */
	public boolean isConnected(int portID) {
		try {
			return serialPort.isCTS();
		} catch (IllegalStateException ise) {
			return false;
		} catch (NullPointerException npe) {
			return false;
		}

	}

	/**
	 * Inner, non-static class, so it reads the outer portID and calls the outer fire method for
	 * the port it was attached to.
	 */
	public class CommSerialEventListener implements SerialPortEventListener
	{
		public void serialEvent(SerialPortEvent spe) {

			switch(spe.getEventType()) {
			case SerialPortEvent.DATA_AVAILABLE:
				fireJNISerialPortEvent(0);
				break;
			case SerialPortEvent.CTS:
				// Samples the CTS line at handling time rather than using the event's new value,
				// then sends 2 for asserted or 1 for dropped.
				if(isConnected(portID))
				{
					fireJNISerialPortEvent(2);
				}
				else
				{
					fireJNISerialPortEvent(1);
				}

				break;
			// Break, framing, parity, overrun, ring, carrier, DSR and output-empty events are
			// enabled in open but fall through here without notifying anyone.
			default:
				break;
			}
		}
	}
	/**
	 * Each call yields a distinct id across all instances, because the counter is static and
	 * post-incremented.
	 */
	public int createPort()
	{
		return defaultCommPortID++;
	}

	/**
	 * Returns 0 and does not change the counter, so ids are never reused.
	 */
	public int deletePort(int portID)
	{
		return 0;
	}

}
