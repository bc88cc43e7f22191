/*
 * Adapts a USB port to IPortConnection by pairing an IUsbPort backend with a background
 * UsbReaderTask. Writes go straight to the backend, while the reader thread gathers incoming bytes
 * into receiveQueue for readPort to hand out. Callers take a handle from createPort, call open to
 * start the reader thread and binary tracer, and finish with close. The reader thread also reports
 * attach, detach and data events to listeners through fireEvent.
 */
package com.bixolon.comms.port.usb;

import com.bixolon.comms.PortEvent;
import com.bixolon.comms.port.IPortConnection;
import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;
import com.bixolon.comms.port.usb.javaxusb.JavaxUsbPort;
import com.bixolon.jpos.trace.BinaryTracer;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import java.util.EventListener;
import java.util.Vector;

import org.apache.commons.lang.SystemUtils;

public class UsbConnection implements IPortConnection {
	IUsbPort usbPort;
	private PortParameters portParameters;
	private UsbPortEventListener eventListener; 
	private Vector eventListeners;
	private Thread readerThread = null;
	private UsbReaderTask readerTask = null;
	/**
	 * Set by createPort and read by the reader thread for connection checks, reopening and event
	 * objects.
	 */
	int portHandle;
	/**
	 * Each UsbReaderTask constructor replaces this queue, so every successful open starts empty;
	 * the reader thread appends and readPort pops.
	 */
	BQueue receiveQueue;
	
	private BinaryTracer binaryTracer;
	boolean useJavaxUsb = false;
	
	public UsbConnection() {
		this("open");
	}
	
	/**
	 * The javax.usb port is used only on Linux with type "open", which is the no-argument
	 * default. Every other case uses the shared native singleton.
	 */
	public UsbConnection(String type) {
		if (SystemUtils.IS_OS_LINUX)
		{
			if(type.equalsIgnoreCase("open"))
				useJavaxUsb = true;
		}
		else {
			useJavaxUsb = false;			
		}
		
		if(useJavaxUsb) {
			ServiceTracer.getInstance().writeDebug(this, "useJavaxUsb in USBConnection:"+portHandle);
			usbPort = new JavaxUsbPort();
		}
		else {
			usbPort = UsbPortImpl.getInstance();
		}
		
		eventListeners = new Vector();
	}	
	
	/**
	 * Runs on the reader thread; the lock keeps the list from changing while it is walked.
	 */
	final void fireEvent(int type) {
		PortEvent evt = new PortEvent(this, portHandle, type);
		
		synchronized (eventListeners) {
			for (int i = 0; i < eventListeners.size(); i++)
				((UsbPortEventListener) eventListeners.elementAt(i)).usbEvent(evt);
		}
	}

	public void addPortEventListener(EventListener el) {
		ServiceTracer.getInstance().writeDebug(this, "Added USB Port Event Listener:"+portHandle);
		eventListener = (UsbPortEventListener)el;		
		synchronized (eventListeners) {
			eventListeners.addElement(el);
		}		
	}

	/**
	 * Removes only the listener most recently passed to addPortEventListener; any added before it
	 * stay registered.
	 */
	public void removePortEventListener() {
		ServiceTracer.getInstance().writeDebug(this, "Removed USB Port Event Listener:"+portHandle);
		
		synchronized (eventListeners) {
			eventListeners.removeElement(eventListener);
		}	
		eventListener = null;
	}


	public boolean open(PortParameters parameters, int portHandle) {
		ServiceTracer.getInstance().writeDebug(this,"open in USBConnection:"+portHandle);
		portParameters = parameters;
		
		// The reader thread and tracer start only after the backend opens; on failure neither is
		// created, so a later close returns at once.
		boolean success = usbPort.open(portParameters, portHandle);
		if(success) {
			readerTask = new UsbReaderTask(this);
			readerThread = new Thread(readerTask);
			readerThread.setDaemon(true);
			readerThread.start();
		
			binaryTracer = new BinaryTracer(parameters.getPortType(), ServiceTracer.getInstance());
			binaryTracer.startBinaryTracer();		
			
			return true;
		}
		
		return false;
	}

	public void close(int portHandle) {
		ServiceTracer.getInstance().writeDebug(this,"close in UsbConnection:"+portHandle);
		if(readerTask == null)	return;
		readerTask.requestStop();		

		// With the javax.usb backend the thread gets up to three 100 ms checks to exit on its own,
		// after which haltRead unblocks a read it may be waiting in.
		for(int i=0; useJavaxUsb && i< 3; i++) {
			CommonUtility.Sleep(100);
			if(readerThread.isAlive() == false)	break;
		}
		if(useJavaxUsb && readerThread.isAlive()) {
			readerTask.haltRead();
		}
		
		try {
			// The thread is joined before the port is closed because, while it runs, it reopens
			// the port whenever IsCTS reports it disconnected.
			readerThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		readerTask = null;
		readerThread = null;

		usbPort.close(portHandle);
		
		binaryTracer.stopBinaryTracer();
	}

	public int writePort(byte[] data, int portHandle) throws PortException {
		int writtenCount = usbPort.write(data, 0, data.length, portHandle);
		binaryTracer.write(data, writtenCount);
		return writtenCount;
	}

	public int readPort(byte[] buffer, int size, int timeout, int portHandle) {
		long msec = System.currentTimeMillis();
		int receivedCount = 0;

		// Example: size 4, timeout 100, two bytes queued and no more arriving; both are popped,
		// then the loop sleeps in 10 ms steps until 100 ms pass and returns 2.
		if(receiveQueue.getLength() < size) {
			CommonUtility.Sleep(30);
		}
		
		while ((System.currentTimeMillis() - msec) < timeout) {
			while(receiveQueue.getLength() > 0 )
			{
				buffer[receivedCount++] = (Byte)receiveQueue.pop();
				if (receivedCount == size)	break;
			}
			if (receivedCount == size)
			{
			 	return receivedCount;
			}
			CommonUtility.Sleep(10);
		}
		return receivedCount;
	}

	public int readPortAvailable(int portHandle) {
		return receiveQueue.getLength();
	}

	public boolean IsCTS(int portHandle) {
		return usbPort.isConnected(portHandle);
	}
	
	public int createPort() {
		portHandle = usbPort.createPort();
		return portHandle;
	}
	
	public int deletePort(int portHandle) {
		return usbPort.deletePort(portHandle);
	}

	/**
	 * deviceNo is ignored; the port is reopened with the parameters saved by the last open, which
	 * is how UsbReaderTask recovers after a disconnect.
	 */
	public boolean openUSB(int deviceNo, int portHandle) {
		ServiceTracer.getInstance().writeDebug(this, "openUSB in USBConnection:"+portHandle);
		return usbPort.open(portParameters, portHandle);
	}
}
