/*
 * Polls the devices in ipCheckList by UDP broadcast to learn whether each still answers. For each
 * entry, run binds a socket to the entry's local address, broadcasts a request, reads replies
 * until a 300 ms timeout, and marks the entry connected if any reply carries its IPv4 address. A
 * miss raises failCount and the same entry is polled again until it answers or reaches the miss
 * limit; only then does polling move to the next entry. Other threads change the list through the
 * synchronized methods while run reads it.
 */
package com.bixolon.comms.port.ethernet;

import com.bixolon.jpos.prop.PropUtil;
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

public class EthernetPingRunnable implements Runnable{

	private volatile boolean running;
	private int loopDelay = 1000;
	List ipCheckList;
	
	byte[] responseAddress = new byte[4];
	InetAddress broadcastAddress = null;
	int localPort = 48780;
	int remotePort = 48781;
	String requestMessage = "FIND";
	/**
	 * Replies carry the device address in bytes 6+headerOffset to 9+headerOffset, here bytes 10 to
	 * 13.
	 */
	int headerOffset = 4;
	
	public EthernetPingRunnable() {
		ipCheckList = new ArrayList();
	}

	public synchronized int addIPCheckList(int _socketid, String _ipaddr, boolean _wireless, String _localipaddr) {
		// New entries start connected with no misses, so IsCTS can be true right after open.
		ipCheckList.add(new EthernetIpCheckEntry(this, _socketid, _ipaddr, _localipaddr, true, _wireless));

		return ipCheckList.size();
	}

	public synchronized int removeIPCheckList(int _socketid, String _ipaddr, boolean _wireless, String _localipaddr) {
		for(int i=0; i<ipCheckList.size(); i++) {
			EthernetIpCheckEntry entry = (EthernetIpCheckEntry)ipCheckList.get(i);

			if(entry.socketId == _socketid) ipCheckList.remove(i);
		}
		
		return ipCheckList.size();
	}

	public boolean isRunning() {
		return running;
	}

	public void setTerminatedThread() {
		running = false;
	}

	/*
	 * Broadcasts a discovery request per entry and marks it connected when the printer answers.
	 */
	public void run() {

		running = true;
		CommonUtility.Sleep(1000);
		
		while(running) {

			if(!ipCheckList.isEmpty()){
				int listIdx = 0;
				
				// Entries are visited in turn while any remain; listIdx moves on only after an
				// answer, the miss limit or an exception.
				while(ipCheckList.size() > 0){

					EthernetIpCheckEntry entry = (EthernetIpCheckEntry)ipCheckList.get(listIdx);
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
							
							// While the entry is connected each miss adds 1, so five misses in a
							// row mark it disconnected and reset the count; a miss while already
							// disconnected adds 2.
							if(!recvCheck){
								entry.failCount++;
								
								if(!entry.connected) entry.failCount++;
								
								if(entry.failCount == 5 ) { 	//too many missed responses: mark as disconnected
									entry.connected = false;
									entry.failCount = 0;
								}
								
								// A nonzero count undoes the listIdx++ above, so the same entry is
								// polled again after 100 ms.
								if(entry.failCount != 0){
									listIdx--;
									System.out.println("listIdx=" + listIdx);
								}
							} else entry.failCount = 0;	// a reply ends the run of misses
							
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
			EthernetIpCheckEntry entry = (EthernetIpCheckEntry)ipCheckList.get(i);

			if(entry.socketId == _socketId) {
				return entry.connected;
			}
		}
		
		return false;
	}
}
