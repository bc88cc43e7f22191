/*
 * Polls a UsbConnection's port on a daemon thread and reopens it when it reports disconnected. It
 * fires attach and detach events only when the state changes. After each read it moves the bytes
 * into the owner's receiveQueue and then fires a data event, and it keeps running until
 * requestStop clears running.
 */
package com.bixolon.comms.port.usb;

import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

class UsbReaderTask implements Runnable {
	/**
	 * Volatile because close clears it from another thread while run checks it on each pass.
	 */
	private volatile boolean running;
	private boolean connected;
	final UsbConnection owner;

	public UsbReaderTask(UsbConnection owner) {
		this.owner = owner;
		this.connected = false;
		this.running = true;
		owner.receiveQueue = new BQueue();
	}

	public void requestStop() {
		this.running = false;
	}
	
	public void haltRead() {
		if (owner.useJavaxUsb)
			owner.usbPort.readHalt();
	}

	public void run() {
		byte[] tempBuffer = new byte[512];
		while (running) {
			CommonUtility.Sleep(100);
			
			if(owner.IsCTS(owner.portHandle) == false)
			{
				owner.openUSB(0, owner.portHandle);
				if(owner.IsCTS(owner.portHandle) == false)
				{
					if(connected) {
						connected = false;
						// event 1: device detached
						owner.fireEvent(1);
					}
					// Waiting here as well spaces reopen attempts about 600 ms apart while the
					// device is detached.
					CommonUtility.Sleep(500);
					continue;
				}
				else {
					if( connected == false) {
						connected = true;
						// event 2: device attached
						owner.fireEvent(2);
					}
				}
			}
			else {
				if( connected == false) {
					connected = true;
					owner.fireEvent(2);
				}
			}
			
			CommonUtility.Sleep(100);
			int readSize = owner.usbPort.read(tempBuffer, owner.portHandle);
			if (readSize > 0) {
				for (int i=0; i < readSize; i++) {
					owner.receiveQueue.addLast(tempBuffer[i]);
					tempBuffer[i] = 0;
				}
				// event 0: data received
				owner.fireEvent(0);
			}
		}
	}
}
