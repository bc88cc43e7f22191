/*
 * Keeps one shared checker for wired links and one for wireless links, each run on its own thread,
 * and routes each call by the wireless flag. startPingChecker registers a socket id and starts the
 * matching thread when the list reaches one entry; stopPingChecker unregisters it and, when the
 * returned count is 0, signals the thread and waits for it. isConnected answers from the same
 * lists, so callers must pass the same socket id and wireless flag throughout.
 */
package com.bixolon.comms.port.ethernet;

public class EthernetPingManager {

	EthernetPingRunnable ethernetPingRunnable;
	Thread ethernetPingThread;

	WirelessPingRunnable wirelessPingRunnable;
	Thread wirelessPingThread;

	private static EthernetPingManager instance = null;

	public static EthernetPingManager getInstance() {
		if(instance == null) {
			instance = new EthernetPingManager();
		}
		return instance;
	}

	private EthernetPingManager() {
		ethernetPingRunnable = new EthernetPingRunnable();
		wirelessPingRunnable = new WirelessPingRunnable();
	}

	public boolean isConnected(int _socketId, boolean _wireless) {

		if(_wireless) {
			return wirelessPingRunnable.isConnected(_socketId, _wireless);
		} else {
			return ethernetPingRunnable.isConnected(_socketId, _wireless);
		}
	}
	
	/**
	 * Registers the address and starts the checker thread when the first entry is added.
	 */
	public void startPingChecker(int _socketId, String _ipAddr, boolean _wireless, String _localipaddr) {

		if(_wireless) {
			// A count of 1 means the list was empty before this entry, so a new thread is made for
			// it.
			if(wirelessPingRunnable.addIPCheckList(_socketId, _ipAddr, _wireless, _localipaddr) == 1) {
				wirelessPingThread = new Thread(wirelessPingRunnable);			
				wirelessPingThread.start();
			}
		} else {
			if(ethernetPingRunnable.addIPCheckList(_socketId, _ipAddr, _wireless, _localipaddr) == 1) {
				ethernetPingThread = new Thread(ethernetPingRunnable);			
				ethernetPingThread.start();
			}
		}
	}

	/**
	 * Unregisters the address and stops the checker thread when no entries remain.
	 */
	public void stopPingChecker(int _socketId, String _ipAddr, boolean _wireless, String _localipaddr) {

		if(_wireless) {
			if(wirelessPingRunnable.removeIPCheckList(_socketId, _ipAddr, _wireless, _localipaddr) == 0) {
				// The thread checks running only after its list empties and its one-second delay
				// ends, so the join below can wait that long.
				wirelessPingRunnable.setTerminatedThread();

				try {
					wirelessPingThread.join();
				} catch (InterruptedException e) {
				}
			}
		} else {
			if(ethernetPingRunnable.removeIPCheckList(_socketId, _ipAddr, _wireless, _localipaddr) == 0) {
				ethernetPingRunnable.setTerminatedThread();

				try {
					ethernetPingThread.join();
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
