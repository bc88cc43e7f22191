package com.bixolon.comms.port;

import java.util.EventListener;

public interface IPortConnection
{
	/** open the port	 */
	boolean open(PortParameters portParams, int portID) throws PortException;

	/** write the data	 */
	int writePort(byte data[], int portID) throws PortException;

	/** read the data	 */
	int readPort(byte data[], int length, int timeout, int portID) throws PortException;

	/**
	 * Bytes readable now without waiting. dataParser returns early when this is 0.
	 */
	int readPortAvailable(int portID);

	/** register for port event	 */
	void addPortEventListener(EventListener eventListener);

	/** unregister for port event	 */
	void removePortEventListener();

	/** close the port	 */
	void close(int portID);

	/** check clear to send	 */
	boolean IsCTS(int portID);

	/** create the port	 */
	int createPort();

	/**
	 * ConnectionManager passes this result back, and PortManager ignores it.
	 */
	int deletePort(int portID);

}
