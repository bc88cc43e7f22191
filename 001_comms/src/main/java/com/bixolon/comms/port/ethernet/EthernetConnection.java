/*
 * Wraps one TCP link to a networked device behind IPortConnection. open reserves a local port,
 * connects an EthernetPort, then starts a daemon EthernetReaderRunnable that copies socket bytes
 * into receiveQueue, and registers a ping entry in the shared EthernetPingManager. close stops the
 * reader, closes the socket, releases the port and unregisters the ping entry. readPort and
 * readPortAvailable only touch receiveQueue, which is created when a reader is built, so they need
 * a successful open first. IsCTS reports the link up only when both the ping entry and the socket
 * say connected.
 */
package com.bixolon.comms.port.ethernet;

import com.bixolon.comms.PortEvent;
import com.bixolon.comms.port.IPortConnection;
import com.bixolon.comms.port.PortParameters;
import com.bixolon.jpos.trace.BinaryTracer;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import java.util.EventListener;
import java.util.Vector;

/**
 * Ethernet connection
 * 
 */
public class EthernetConnection implements IPortConnection{
	
	/**
	 * Class -EthernetPort- Interface
	 */
	EthernetPort ethernetPort = new EthernetPort();	
	private PortParameters parameters;
	private EthernetPortEventListener eventListener;
	private Vector listeners = new Vector();
	private Thread readerThread;
	private EthernetReaderRunnable reader;
	private EthernetPingManager pingManager;
	/**
	 * Set by createPort; the reader thread passes it as the socket id to IsCTS and openSocket, so
	 * it must match the _socketId given to open.
	 */
	int portId;
    /**
     * Shared by every instance; createPort pre-increments it, so the first id handed out is 40001.
     */
    private static int portCounter = 40000;
	private BinaryTracer binaryTracer;
	private EthernetLocalPortManager localPortManager = EthernetLocalPortManager.getInstance();
	
	/**
	 * Queue instance to manage received byte stream
	 */
	BQueue receiveQueue;
	
	public EthernetConnection() {
		pingManager = EthernetPingManager.getInstance();
	}

	/**
	 * Notifies all registered listeners of the given event type.
	 */
	final void fireEvent(int eventType) {
		PortEvent event = new PortEvent(this, portId, eventType);
		// Holding the vector's lock keeps add and remove from changing it mid-loop; listeners run
		// on the calling thread, which is the reader thread.
		synchronized(listeners) {
			for(int i=0; i<listeners.size(); i++) {
				EthernetPortEventListener listener = (EthernetPortEventListener)listeners.elementAt(i);
				listener.ethernetEvent(event);
			}	
		}
	}

	public void addPortEventListener(EventListener eventListener){
		ServiceTracer.getInstance().writeDebug(this, "Add Ethernet Event Listener");
		// Only the most recently added listener is remembered, and removePortEventListener removes
		// just that one.
		this.eventListener = (EthernetPortEventListener)eventListener;
		synchronized(listeners) {
			listeners.addElement(eventListener);
		}
			
	}

	public void removePortEventListener(){
		ServiceTracer.getInstance().writeDebug(this, "Removed Ethernet Event Listener");
		synchronized(listeners) {
			listeners.removeElement(eventListener);
		}
			
		eventListener = null;
	}

	public boolean open(PortParameters parameters, int _socketId){
		ServiceTracer.getInstance().writeDebug(this, "open in EthernetConnection");
		
		this.parameters = parameters;
		
		// Reserves a local port before connecting; without a configured range the manager returns
		// a random port from 10000 to 19999 and reserves nothing.
		this.parameters.setEthernetLocalPort(localPortManager.isUsingLocalPortRange(), localPortManager.getCurrentPort());
		
		boolean isOpen  = ethernetPort.open(this.parameters, _socketId);
		
		if(isOpen)
		{
			reader = new EthernetReaderRunnable(this);
			readerThread = new Thread(reader);
			readerThread.setDaemon(true);
			readerThread.start();		
			
			// The ping entry is keyed by _socketId. IsCTS and stopPingChecker look it up by that
			// number, so open, close and IsCTS must get the same value.
			EthernetPingManager.getInstance().startPingChecker(_socketId, this.parameters.getIpAddress(), this.parameters.getWireless(), this.parameters.getLocalIPAddress());	
			
			binaryTracer = new BinaryTracer(parameters.getPortType(), ServiceTracer.getInstance());
			binaryTracer.startBinaryTracer();
		}
		else {
			// The connect failed and no reader was made, so close would return early; the reserved
			// port is given back here instead.
			localPortManager.releaseLocalPort(this.parameters.getLocalPort());
		}
		
		// After a successful connect the result still rests on IsCTS, which finds the entry just
		// registered; new entries start out connected.
		if((ethernetPort != null) && (IsCTS(_socketId))) {
			return true;
		} else{
			return false;
		}	
	}

	public void close(int _socketId){
		
		ServiceTracer.getInstance().writeDebug(this, "close in EthernetConnection:" + _socketId);
		
		// If open never succeeded nothing was started, so there is nothing to undo.
		if(reader == null) return;
		
		// The reader is stopped and joined before the socket closes, since a running reader calls
		// openSocket whenever IsCTS fails.
		reader.stop();
		
		try {
			readerThread.join();
		} catch(InterruptedException ie) {
			ie.printStackTrace();
		}
		reader = null;
		readerThread = null;		
		
		ethernetPort.close(_socketId);
		localPortManager.releaseLocalPort(parameters.getLocalPort());
		
		pingManager.stopPingChecker(_socketId, parameters.getIpAddress(), parameters.getWireless(), parameters.getLocalIPAddress());
		binaryTracer.stopBinaryTracer();

		CommonUtility.Sleep(500);
	}

	public int writePort(byte[] _buffer, int _socketId){
		int write = ethernetPort.write(_buffer, 0, _buffer.length, _socketId);
		
		// Traces only the count that write reports, which is 0 on failure.
		binaryTracer.write(_buffer, write);
		
		return write;
	}

	/**
	 * Reads up to _bufferSize bytes from the receive queue, waiting at most _deviceTimeout ms.
	 */
	public int readPort(byte[] _readBuffer, int _bufferSize, int _deviceTimeout, int _socketId){

		// counter counts bytes taken in one pass and the outer loop ends when a pass fills the
		// buffer or _deviceTimeout ms pass. Example: _bufferSize 4, 2 bytes queued, 2 more
		// arriving later: pass one takes 2 and sleeps 10 ms, pass two reaches RecvCount 4, sets
		// counter to 4 and returns 4. A timeout of 0 returns 0 at once.
		int counter=0;
		int RecvCount=0;
		long s_time = System.currentTimeMillis();
		
		// When fewer bytes than requested are waiting, a 30 ms pause gives the reader thread time
		// to queue more.
		if(receiveQueue.getLength() < _bufferSize)
			CommonUtility.Sleep(30);
	
		while(System.currentTimeMillis() - s_time < _deviceTimeout) {
			counter=0;
			while(receiveQueue.getLength() > 0) {
				_readBuffer[RecvCount++] = (Byte)receiveQueue.pop();
				if(RecvCount == _bufferSize) {
					counter = RecvCount;
					break;
				}	
				counter++;
			}
			
			if ((counter == _bufferSize) ) {
				break;
			}
			CommonUtility.Sleep(10);
		}
		
		return RecvCount;
	}

	/*
	 * returns how many bytes are waiting in the receive queue
	 */
	public int readPortAvailable(int _socketId){
		return receiveQueue.getLength();
	}
	
	public boolean IsCTS(int _socketId){
		if(pingManager.isConnected(_socketId, parameters.getWireless()) && ethernetPort.isConnected()) return true;
		else return false;
	}

	public int createPort(){

		// Ids come from the static counter, so they are unique within one process run.
		portId = ++portCounter;
		
		return portId;
	}
	
	public int deletePort(int _socketId){

		return 0;
	}

	/**
	 * Closes and reopens the socket.
	 */
	public boolean openSocket(int _socketId) {
		ServiceTracer.getInstance().writeDebug(this, "openSocket in EthernetConnection:" + _socketId);	
		// Called by the reader thread when IsCTS fails; reconnects with the parameters from open,
		// including the same local port, after a 500 ms pause.
		ethernetPort.close(_socketId);
		CommonUtility.Sleep(500);
		
		
		return ethernetPort.open(parameters, _socketId);
	}
}
