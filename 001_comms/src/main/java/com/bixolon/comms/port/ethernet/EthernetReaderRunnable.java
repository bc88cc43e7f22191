/*
 * Background loop for one EthernetConnection that keeps its socket connected and moves incoming
 * bytes into the connection's receiveQueue. About every 100 ms it checks IsCTS, reopens the socket
 * when the check fails, and fires event 1 when the link goes down and 2 when it comes up, each
 * only on a change of state. It then reads what the socket has available and fires event 0 after
 * queueing any bytes.
 */
package com.bixolon.comms.port.ethernet;

import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

class EthernetReaderRunnable implements Runnable {
	
	private volatile boolean running;
	private boolean connected;
	
	final EthernetConnection connection;
	
	public EthernetReaderRunnable(EthernetConnection connection) {

		this.connection = connection;
		
		this.connected = false;
		this.running = true;
		
		// A fresh queue drops bytes left over from an earlier open.
		connection.receiveQueue = new BQueue();
	}
	
	public void stop() {
		this.running = false;
	}

	public void run() {
		int count;
		byte[] readBuffer = null;
		while(running) {
			CommonUtility.Sleep(10);
			if(connection.IsCTS(connection.portId) == false) {
				connection.openSocket(connection.portId);
				// Still down after a reconnect: the read step is skipped until a later pass
				// succeeds.
				if(connection.IsCTS(connection.portId) == false) {
					if(connected) {
						connected = false;
						
						connection.fireEvent(1); // connection lost
					}
					continue;
				}
				if(connected == false) {
					connected = true;
					
					connection.fireEvent(2); // connection established
				}
			}
			else if(connected == false) {
				connected = true;
				
				connection.fireEvent(2); // connection established
			}
			CommonUtility.Sleep(90);
			
			count =  connection.ethernetPort.readAvailable(connection.portId);
			readBuffer = new byte[count];
			count = connection.ethernetPort.read(readBuffer, count, connection.portId);
			if (count > 0) {
				for(int i=0; i<count; i++) {
					connection.receiveQueue.addLast(readBuffer[i]);
				}
				
				connection.fireEvent(0); // data received
			}
		}
	}
}
