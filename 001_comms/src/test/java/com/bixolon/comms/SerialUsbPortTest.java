/*
 * Runs serial and Bluetooth over javax.comm and USB over javax.usb through PortManager. Each line
 * ends at a PrinterStandIn on its own TCP port. The helpers build parameters, start printers and
 * run one common cycle that NativePortTest reuses. The tests also cover rejected serial settings,
 * a port already in use, Bluetooth open retrying past its timeout, and the disconnect (1) and
 * connect (2) events raised when the printer stops and starts again.
 */
package com.bixolon.comms;

import static org.junit.Assert.*;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.comms.port.serial.javaxcomm.JavaxCommSerialPort;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import javax.comm.SerialPort;

import org.junit.Test;

import standin.PrinterStandIn;

/** serial and Bluetooth over javax.comm, USB over javax.usb, each line ending at a printer stand-in */
public class SerialUsbPortTest {
	PortManager manager = PortManager.getInstance();

	static PortParameters serial(String type, String name) {
		PortParameters parameters = new PortParameters();
		parameters.setPortType(type);
		parameters.setComPortNumber(name);
		return parameters;
	}

	static PortParameters usb(String vid, String pid) {
		PortParameters parameters = new PortParameters();
		parameters.setPortType("USB");
		parameters.setVid(vid);
		parameters.setPid(pid);
		return parameters;
	}

	static PrinterStandIn printer(int port, File output) throws Exception {
		PrinterStandIn printer = new PrinterStandIn(port, output.getPath());
		printer.start();
		return printer;
	}

	/**
	 * Polls getStatusData up to 20 times with 50 ms pauses, about 1 s, since the status set
	 * arrives from the port's reading side after the request.
	 */
	void assertStatusSet(int handle) throws Exception {
		byte[] status = null;
		for (int i = 0; i < 20 && status == null; i++, Thread.sleep(50))
			status = manager.getStatusData(handle);
		assertArrayEquals(new byte[] { 0x10, 0, 0, 0x0F }, status);
	}

	/** write, data back, a status set, close */
	void printAndRead(PortParameters parameters, File output) throws Exception {
		// Creates the port with type 1 and opens it. It writes "Hi\n" (3 bytes), asks for the name
		// and a status set, and reads the 15-byte name. Then it waits for the status set, closes
		// and deletes the port, and checks that the printer file begins with the text.
		int handle = manager.createPort("port", 1, parameters);
		assertTrue(manager.openPort(handle, 3000, 1));
		assertEquals(3, manager.write(handle, "Hi\n", 0));
		manager.write(handle, EthernetPortTest.NAME_REQUEST);
		manager.write(handle, EthernetPortTest.STATUS_REQUEST);
		byte[] data = new byte[32];
		assertEquals("STANDIN-PRINTER", new String(data, 0, manager.read(handle, data, 15, 3000, 0)));
		assertStatusSet(handle);
		manager.closePort(handle, 1);
		manager.deletePort(handle, 1);
		assertTrue(new String(Files.readAllBytes(output.toPath())).startsWith("Hi\n"));
	}

	@Test
	public void serialOverJavaxComm() throws Exception {
		File output = File.createTempFile("printer", ".bin");
		PrinterStandIn printer = printer(9311, output);
		printAndRead(serial("Serial", "ttyS0"), output);
		printer.stop();
	}

	@Test
	public void serialRules() throws Exception {
		PrinterStandIn printer = printer(9311, File.createTempFile("printer", ".bin"));
		// ttyS7 has no line behind it, so open fails within 300 ms.
		assertFalse("no such port", manager.openPort(manager.createPort("none", 1, serial("Serial", "ttyS7")), 300, 1));

		PortParameters rejected = serial("Serial", "ttyS0");
		rejected.setDatabits(9);
		rejected.setFlowControl(99);
		JavaxCommSerialPort port = new JavaxCommSerialPort();
		// Nine data bits and flow control 99 are rejected, yet open still succeeds. The private
		// serialPort field shows the line left at 8 data bits and flow control 0.
		assertTrue("rejected settings fall back", port.open(rejected, 1));
		Field field = JavaxCommSerialPort.class.getDeclaredField("serialPort");
		field.setAccessible(true);
		SerialPort line = (SerialPort) field.get(port);
		assertEquals(8, line.getDataBits());
		assertEquals(0, line.getFlowControlMode());

		// A second JavaxCommSerialPort cannot open ttyS0 while the first one holds it.
		assertFalse("port in use", new JavaxCommSerialPort().open(serial("Serial", "ttyS0"), 2));
		port.close(1);
		printer.stop();
	}

	@Test
	public void bluetoothRetriesOpenAndReopensAfterEachLoss() throws Exception {
		File output = File.createTempFile("printer", ".bin");
		PrinterStandIn printer = new PrinterStandIn(9313, output.getPath());
		long start = System.currentTimeMillis();
		EthernetPortTest.startLater(printer, 3000);
		int handle = manager.createPort("bt", 1, serial("Bluetooth", "rfcomm0"));
		// The printer comes up 3 s after start, while open has a 1 s timeout, so a Bluetooth open
		// must keep retrying past its timeout.
		assertTrue("open retried past its 1 s timeout", manager.openPort(handle, 1000, 1));
		assertTrue(System.currentTimeMillis() - start >= 3000);

		Vector<Integer> events = new Vector<Integer>();
		PortEventListener listener = e -> events.add(e.getStatus());
		manager.addPortEventListener(listener, 0);
		// Each stop must raise a disconnect and each start a connect, with isConnected following.
		// After the reconnect, a status request still yields a status set.
		printer.stop();
		EthernetPortTest.waitFor(events, 1);
		assertFalse(manager.isConnected(handle, 0));
		printer.start();
		EthernetPortTest.waitFor(events, 2);
		assertTrue(manager.isConnected(handle, 0));
		manager.write(handle, EthernetPortTest.STATUS_REQUEST);
		assertStatusSet(handle);
		printer.stop();
		EthernetPortTest.waitFor(events, 1);
		manager.removePortEventListener(listener, 0);
		manager.closePort(handle, 1);
		manager.deletePort(handle, 1);
	}

	@Test
	public void usbOverJavaxUsbWithDetachAndReattach() throws Exception {
		File output = File.createTempFile("printer", ".bin");
		PrinterStandIn printer = printer(9312, output);
		printAndRead(usb("VID_FFF0", "PID_0001"), output);
		// Ids that match no device make open fail within 300 ms.
		assertFalse("no device with these ids", manager.openPort(manager.createPort("usb", 1, usb("VID_FFF0", "PID_0002")), 300, 1));

		int handle = manager.createPort("usb", 1, usb("VID_FFF0", "PID_0001"));
		Vector<Integer> events = new Vector<Integer>();
		PortEventListener listener = e -> events.add(e.getStatus());
		manager.addPortEventListener(listener, 0);
		// The listener is added before open, so the connect event is seen. Stopping and restarting
		// the printer stands in for detaching and reattaching the device.
		assertTrue(manager.openPort(handle, 3000, 1));
		EthernetPortTest.waitFor(events, 2);
		printer.stop();
		EthernetPortTest.waitFor(events, 1);
		printer.start();
		EthernetPortTest.waitFor(events, 2);
		// Writes work again after the reattach, returning 3 bytes.
		assertEquals(3, manager.write(handle, EthernetPortTest.STATUS_REQUEST));
		manager.removePortEventListener(listener, 0);
		manager.closePort(handle, 1);
		manager.deletePort(handle, 1);
		printer.stop();
	}
}
