/*
 * Runs the same polling scheme as the wired checker for wireless devices: per entry it binds the
 * entry's local address on a fixed port, broadcasts its own request to its own remote port,
 * gathers replies for 300 ms and marks the entry connected when a reply's address bytes match. It
 * differs in header offset, in how misses are weighted and in the miss limit, and it logs misses
 * and recoveries through ServiceTracer. removeIPCheckList returns the number of entries it passed
 * over without removing rather than the list size.
 */
package com.bixolon.comms.port.ethernet;

import com.bixolon.jpos.prop.PropUtil;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class WirelessPingRunnable implements Runnable{

	private volatile boolean running;
	private int loopDelay = 1000;
	List ipCheckList;

	byte[] responseAddress = new byte[4];
	InetAddress broadcastAddress = null;
	int localPort = 9000;
	int remotePort = 3337;
	String requestMessage = "__[I_F]__[PRT_REG]";
	/**
	 * Address bytes are read at 6+18 to 9+18, that is bytes 24 to 27 of the reply.
	 */
	int headerOffset = 18;

	public WirelessPingRunnable() {
		ipCheckList = new ArrayList();
	}

	public synchronized int addIPCheckList(int _socketid, String _ipaddr, boolean _wireless, String _localipaddr) {
		// New entries start connected with no misses, so IsCTS can be true right after open.
		ipCheckList.add(new WirelessIpCheckEntry(this, _socketid, _ipaddr, _localipaddr, true, _wireless));

		return ipCheckList.size();
	}

	public synchronized int removeIPCheckList(int _socketid, String _ipaddr, boolean _wireless, String _localipaddr) {
		// Counts entries seen and kept; EthernetPingManager stops the thread when this is 0.
		int remValue = 0;

		for(int i=0; i<ipCheckList.size(); i++) {
			WirelessIpCheckEntry entry = (WirelessIpCheckEntry)ipCheckList.get(i);
			if(entry.socketId == _socketid) ipCheckList.remove(i);
			else remValue++;
		}

		return remValue;
	}

	public boolean isRunning() {
		return running;
	}

	public void setTerminatedThread() {
		running = false;
	}

	public void run() {

		running = true;
		CommonUtility.Sleep(1000);

		while(running) {

			if(!ipCheckList.isEmpty()){
				int listIdx = 0;

				// Entries are visited in turn while any remain; listIdx moves on only after an
				// answer, the miss limit or an exception.
				while(ipCheckList.size() > 0){

					WirelessIpCheckEntry entry = (WirelessIpCheckEntry)ipCheckList.get(listIdx);
					DatagramSocket receiveSocket = null;

					try {
						InetSocketAddress localAddress = new InetSocketAddress(entry.getLocalIpAddress(), localPort);
						// A failed bind of the fixed local port lands in the SocketException
						// branch and marks the entry disconnected.
						receiveSocket = new DatagramSocket(localAddress);
						receiveSocket.setBroadcast(true);
						receiveSocket.setSoTimeout(300);
						// Read from the ethernet section of the properties file on every poll,
						// with the limited broadcast address as default.
						broadcastAddress = InetAddress.getByName(PropUtil.getValueFromFile("ethernet", "discoveryAddress", "255.255.255.255"));

						DatagramPacket sendPacket = new DatagramPacket(requestMessage.getBytes(), requestMessage.getBytes().length, broadcastAddress, remotePort);		//broadcast
						byte[] dataBuffer = new byte[receiveSocket.getReceiveBufferSize()];
						receiveSocket.send(sendPacket);

						DatagramPacket receivePacket = new DatagramPacket(dataBuffer, dataBuffer.length);
						String receiveIpAddr = "";
						boolean recvCheck = false;

						try {
							// Leaving this loop normally takes 300 ms with no reply, which raises
							// SocketTimeoutException.
							while(true){

								receiveIpAddr = "";
								receiveSocket.receive(receivePacket);

								responseAddress[0] = dataBuffer[6+headerOffset];
								responseAddress[1] = dataBuffer[7+headerOffset];
								responseAddress[2] = dataBuffer[8+headerOffset];
								responseAddress[3] = dataBuffer[9+headerOffset];

								// The & 0xFF turns each signed byte into 0 to 255, so a byte of
								// -64 prints as 192.
								receiveIpAddr = ((responseAddress[0] & 0xFF)+"."+(responseAddress[1] & 0xFF)+"."+(responseAddress[2] & 0xFF)+"."+(responseAddress[3] & 0xFF));

								if (receiveIpAddr.equals(entry.ipAddress)){	//check response address is same with the address in entry of ipCheckList
									recvCheck = true;
									entry.connected = true;
								}

							}
						} catch (SocketTimeoutException ste) {	
							receiveSocket.close();
							receiveSocket = null;
							listIdx++;

							// While the entry is connected each miss adds 1, so 25 misses in a row
							// mark it disconnected and reset the count; a miss while already
							// disconnected adds 3.
							if(!recvCheck){
								entry.failCount++;

								if(!entry.connected){
									entry.failCount++;
									entry.failCount++;
								}

								// Logged on every miss, before the limit is checked.
								ServiceTracer.getInstance().writeLog(this,"not receive broadcast packet response " + entry.ipAddress + ". " + "but, re-try check connection");
								
								if(entry.failCount == 25 ) {	//too many missed responses: mark as disconnected
									entry.connected = false;
									entry.failCount = 0;

									ServiceTracer.getInstance().writeLog(this,"not receive broadcast packet response " + entry.ipAddress);
								}

								// A nonzero count undoes the listIdx++ above, so the same entry is
								// polled again after 100 ms.
								if(entry.failCount != 0) listIdx--;

							} else {
								// Recovery is logged only when this reply ends a run of misses.
								if(entry.failCount != 0){
									ServiceTracer.getInstance().writeLog(this,"receive broadcast packet response " + entry.ipAddress);	
								}

								entry.failCount = 0;
							}
							// Wraps back to 0 after the last entry, and pulls the index back into
							// range if the list shrank.
							listIdx = (listIdx % ipCheckList.size());
						}
					} catch (UnknownHostException e) {
						// Other failures mark the entry disconnected without changing failCount or
						// listIdx, so the same entry is tried on the next pass.
						entry.connected = false;
					} catch (SocketException e) {
						entry.connected = false;
					}  catch (IOException e) {
						entry.connected = false;
					} catch (Exception e) {
						entry.connected = false;
					} finally {
						// The timeout path already closed and cleared the socket; this covers the
						// exception paths.
						if(receiveSocket != null) {
							receiveSocket.close();
							receiveSocket = null;
						}
					}

					CommonUtility.Sleep(100);
				}
			}

			CommonUtility.Sleep(loopDelay);
		}
	}

	/*
	 * Returns the connection state of the entry for the given socket id
	 */
	public synchronized boolean isConnected(int _socketId, boolean _wireless) {
		// Returns the state of the first entry with this socket id, or false when there is none;
		// the wireless flag is not consulted.
		for(int i=0; i<ipCheckList.size(); i++) {
			WirelessIpCheckEntry entry = (WirelessIpCheckEntry)ipCheckList.get(i);

			if(entry.socketId == _socketId) {
				return entry.connected;
			}
		}

		return false;
	}
}
