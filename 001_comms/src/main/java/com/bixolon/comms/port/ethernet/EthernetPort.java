/*
 * Owns one TCP client socket and its streams for talking to a device. open connects to the address
 * and TCP port in PortParameters, binding first to a configured local address and port when a
 * range is in use, and stores the streams that write, read and readAvailable use. close shuts the
 * streams and socket and clears them. Methods report failure as false or 0 instead of throwing,
 * and stream calls made before open or after close return 0.
 */
package com.bixolon.comms.port.ethernet;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.jpos.trace.ServiceTracer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class EthernetPort {
	
	private Socket socket;
	
	private InputStream inputStream;
	private OutputStream outputStream;
	
	public EthernetPort() {
	}
	
	public boolean isConnected() {
		if(socket != null) {
			// Socket.isConnected stays true once a connection was made, even after the peer goes
			// away; only close clearing the field makes this false.
			return socket.isConnected();
		}

		return false;
	}
	

	public boolean open(PortParameters _parameters, int _socketId){
		ServiceTracer.getInstance().writeDebug(this, "ipAddress :" + _parameters.getIpAddress() + ", port : " + _parameters.getTcpPort());
		
		try {
			InetSocketAddress endPoint = new InetSocketAddress(_parameters.getIpAddress(), _parameters.getTcpPort());
			// Each open makes a new socket without closing the old one, so callers close first, as
			// openSocket does.
			this.socket = new Socket();
			
			if(_parameters.isUsingLocalPortRange()){
				ServiceTracer.getInstance().writeDebug(this, "LocalIPAddress :" + _parameters.getLocalIPAddress() + ",localport : " + _parameters.getLocalPort());
				InetSocketAddress localSockAddr = new InetSocketAddress(_parameters.getLocalIPAddress(), _parameters.getLocalPort());
				// Binding has to precede connect, so the connection leaves from the reserved local
				// port.
				this.socket.bind(localSockAddr);
			}
			
			// Gives up after 300 ms; the resulting SocketTimeoutException is an IOException and
			// lands in the last catch.
			socket.connect(endPoint, 300);
			this.outputStream = socket.getOutputStream();
			this.inputStream = socket.getInputStream();
	
			socket.setKeepAlive(true);
			// Linger of 1 s lets close wait up to a second for unsent data; the 500 ms read
			// timeout turns a blocked read into an exception that read maps to 0.
			socket.setSoLinger(true, 1);
			socket.setSoTimeout(500);
			
			return true;
		} catch (ConnectException e) {
			ServiceTracer.getInstance().writeDebug(this, "ConnectException in EthernetSocket: " + e.getMessage());
			return false;
		} catch (UnknownHostException e) {
			ServiceTracer.getInstance().writeDebug(this, "ConnectException in EthernetSocket: " + e.getMessage());
			return false;
		} catch (IOException e) {
			ServiceTracer.getInstance().writeDebug(this, "ConnectException in EthernetSocket: " + e.getMessage());
			return false;
		}
	}

	public boolean close(int _socketId){
		ServiceTracer.getInstance().writeDebug(this, "close in EhternetSocket");
		
		try {
			// Each close has its own try, so one failure does not stop the rest; a field is
			// cleared only after its close succeeds.
			if(outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		}
		catch(IOException e) {}
		try {
			if(inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		}
		catch(IOException e) {}
		try {
			if(socket != null) {
				socket.close();
				socket = null;
			}
		}
		catch(IOException e) {}
		
		return true;
	}

	public int write(byte[] _sendBuffer, int _offset, int _byteCount, int _socketId) {
		if(outputStream == null) {
			return 0;
		}
		try {
			outputStream.write(_sendBuffer, _offset, _byteCount);
			outputStream.flush();
			
			// Reports the full count once write and flush return; any IOException gives 0.
			return _byteCount;
		}
		catch(IOException e) {
			return 0;
		}
	}
	
	public int read(byte[] _buffer, int _byteCount, int _socketId) {
		if(inputStream == null) {
			return 0;
		}
		try {
			// Returns -1 at end of stream and 0 on timeout or error; with _byteCount 0, as when
			// readAvailable found nothing, it returns 0 at once without blocking.
			return inputStream.read(_buffer, 0, _byteCount);
		}
		catch(IOException e) {
			return 0;
		}
	}
	
	/*
	 * returns how many bytes can be read without blocking
	 */
	public int readAvailable(int _socketId){
		if(inputStream == null) {
			return 0;
		}
		try {
			return inputStream.available();
		}
		catch(IOException e) {
			return 0;
		}
	}
}
