package com.bixolon.comms.port;

import java.util.Arrays;

/**
 * Settings of one port. Ports are shared between creates whose parameters are equal; the values
 * the connection sets while open (local TCP port, output buffer size) take no part in that.
 */
public class PortParameters {
	/** "Ethernet", "Serial", "Bluetooth" or "USB" */
	private String portType = "Ethernet";

	private String ipAddress = "127.0.0.1";
	private int tcpPort = 9100;
	/** local address the sockets bind; the default binds every interface */
	private String localIPAddress = "0.0.0.0";
	private boolean wireless = false;
	private boolean usingLocalPortRange = false;
	private int localPort = 0;

	/** port name, or its ending, such as "COM1" or "ttyS0" */
	private String comPortNumber = "";
	private int baudRate = 9600;
	private int databits = 8;
	private int stopbits = 1;
	private int parity = 0;
	private int flowControl = 0;
	private int outputBufferSize = 64;
	/** "open" takes javax.comm on Linux, anything else the native library */
	private String serialComm = "open";

	/** "open" takes javax.usb on Linux, anything else the native library */
	private String usbComm = "open";
	private String usbDeviceName = "";
	private String vid = "";
	private String pid = "";

	public String getPortType() { return portType; }
	public void setPortType(String portType) { this.portType = portType; }
	public boolean isBluetooth() { return "Bluetooth".equalsIgnoreCase(portType); }

	public String getIpAddress() { return ipAddress; }
	public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
	public int getTcpPort() { return tcpPort; }
	public void setTcpPort(int tcpPort) { this.tcpPort = tcpPort; }
	public String getLocalIPAddress() { return localIPAddress; }
	public void setLocalIPAddress(String localIPAddress) { this.localIPAddress = localIPAddress; }
	public boolean getWireless() { return wireless; }
	public void setWireless(boolean wireless) { this.wireless = wireless; }
	public boolean isUsingLocalPortRange() { return usingLocalPortRange; }
	public int getLocalPort() { return localPort; }

	/** records the local TCP port the connection binds, when a port range is in use */
	public void setEthernetLocalPort(boolean usingLocalPortRange, int localPort) {
		this.usingLocalPortRange = usingLocalPortRange;
		this.localPort = localPort;
	}

	public String getComPortNumber() { return comPortNumber; }
	public void setComPortNumber(String comPortNumber) { this.comPortNumber = comPortNumber; }
	public int getBaudRate() { return baudRate; }
	public void setBaudRate(int baudRate) { this.baudRate = baudRate; }
	public int getDatabits() { return databits; }
	public void setDatabits(int databits) { this.databits = databits; }
	public int getStopbits() { return stopbits; }
	public void setStopbits(int stopbits) { this.stopbits = stopbits; }
	public int getParity() { return parity; }
	public void setParity(int parity) { this.parity = parity; }
	public int getFlowControl() { return flowControl; }
	public void setFlowControl(int flowControl) { this.flowControl = flowControl; }
	public int getOutputBufferSize() { return outputBufferSize; }
	public void setOutputBufferSize(int outputBufferSize) { this.outputBufferSize = outputBufferSize; }
	public String getSerialComm() { return serialComm; }
	public void setSerialComm(String serialComm) { this.serialComm = serialComm; }

	public String getUsbComm() { return usbComm; }
	public void setUsbComm(String usbComm) { this.usbComm = usbComm; }
	public String getUsbDeviceName() { return usbDeviceName; }
	public void setUsbDeviceName(String usbDeviceName) { this.usbDeviceName = usbDeviceName; }
	public String getVid() { return vid; }
	public void setVid(String vid) { this.vid = vid; }
	public String getPid() { return pid; }
	public void setPid(String pid) { this.pid = pid; }

	private Object[] values() {
		return new Object[] { portType, ipAddress, tcpPort, localIPAddress, wireless, comPortNumber, baudRate,
				databits, stopbits, parity, flowControl, serialComm, usbComm, usbDeviceName, vid, pid };
	}

	public boolean equals(Object other) {
		return other instanceof PortParameters && Arrays.equals(values(), ((PortParameters) other).values());
	}

	public int hashCode() {
		return Arrays.hashCode(values());
	}

	public String toString() {
		return "PortParameters" + Arrays.toString(values());
	}
}
