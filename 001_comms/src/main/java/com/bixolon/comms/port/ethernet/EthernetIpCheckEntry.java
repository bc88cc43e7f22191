/*
 * Holds the polling state of one socket id in EthernetPingRunnable's list: the device address
 * sought in replies, the local address to bind, whether it last answered, and its running miss
 * count.
 */
package com.bixolon.comms.port.ethernet;

class EthernetIpCheckEntry {

	int socketId;
	String ipAddress;
	boolean connected;
	String localIpAddress;
	boolean wireless;
	int failCount;
	
	final EthernetPingRunnable owner;
	
	/**
	 * Constructor
	 */
	public EthernetIpCheckEntry(final EthernetPingRunnable _owner, int _socketid, String _ipaddr, String _localipaddr, boolean _connected, boolean _wireless) {

		this.owner = _owner;
		
		socketId = _socketid;
		ipAddress = _ipaddr;
		localIpAddress = _localipaddr;
		connected = _connected;
		wireless = _wireless;
		failCount = 0;
	}
	public String getLocalIpAddress() {
		return localIpAddress;
	}
}
