/*
 * Drives PortManager end to end over TCP against a PrinterStandIn. A fresh printer is started
 * before each test on the next port number and stopped after it. The tests cover writing, reading
 * a name reply, separating status sets from data, sharing one handle between creates with equal
 * parameters, open retrying until its timeout, refusing an unknown port type, and link-loss and
 * reconnect events. PortManager is a singleton, so handles and listeners left by one test carry
 * into later ones, which is why the tests close what they open.
 */
package com.bixolon.comms;

import static org.junit.Assert.*;

import com.bixolon.comms.port.ConnectionManager;
import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.PrinterStandIn;

public class EthernetPortTest {
	static final byte[] NAME_REQUEST = { 0x1D, 0x49, 0x43 }, STATUS_REQUEST = { 0x1D, 0x61, 0x01 };
	/** each test has its own printer port */
	static int port = 9320;
	PrinterStandIn printer;
	File output;
	PortManager manager = PortManager.getInstance();

	static PortParameters ethernet(int port) {
		PortParameters parameters = new PortParameters();
		parameters.setPortType("Ethernet");
		parameters.setTcpPort(port);
		return parameters;
	}

	@Before
	public void startPrinter() throws Exception {
		output = File.createTempFile("printer", ".bin");
		// Pre-increment: the first test gets 9321, the next 9322, and so on.
		printer = new PrinterStandIn(++port, output.getPath());
		printer.start();
	}

	@After
	public void stopPrinter() {
		printer.stop();
	}

	@Test
	public void printsReadsDataAndSplitsStatusSets() throws Exception {
		int handle = manager.createPort("eth", 1, ethernet(port));
		assertTrue(manager.openPort(handle, 3000, 1));
		assertTrue(manager.isConnected(handle, 0));
		// Writing a String returns its byte count, which is 6 for "Hello\n".
		assertEquals(6, manager.write(handle, "Hello\n", 0));
		manager.write(handle, NAME_REQUEST);
		manager.write(handle, STATUS_REQUEST);
		byte[] data = new byte[64];
		// Reads up to the name's 15 bytes, waiting at most 3000 ms. The status set requested just
		// after must not turn up among these bytes.
		int count = manager.read(handle, data, "STANDIN-PRINTER".length(), 3000, 0);
		assertEquals("STANDIN-PRINTER", new String(data, 0, count));
		// Status sets are queued apart from the data, and each getStatusData call removes one, so
		// the call after it finds the queue empty.
		assertArrayEquals(new byte[] { 0x10, 0, 0, 0x0F }, manager.getStatusData(handle));
		assertNull(manager.getStatusData(handle));

		manager.write(handle, NAME_REQUEST);
		// The sleep lets the reply arrive before readAvailable counts its 15 bytes; clear then
		// drops them.
		Thread.sleep(500);
		assertEquals(15, manager.readAvailable(handle, 0));
		manager.clear(handle, 0);
		assertEquals(0, manager.readAvailable(handle, 0));
		manager.closePort(handle, 1);
		assertTrue(manager.deletePort(handle, 1));
		// Deleting a handle that is already deleted reports false.
		assertFalse(manager.deletePort(handle, 1));
		// The printer file begins with the text and then the name request, so writes reach the
		// printer in call order.
		assertTrue(new String(Files.readAllBytes(output.toPath())).startsWith("Hello\n\u001dIC"));
	}

	@Test
	public void sharesOnePortUntilTheLastOpenAndCreateTypeAreGone() throws Exception {
		int handle = manager.createPort("eth", 1, ethernet(port));
		// A second create with equal parameters but another type (4) gets the same handle back.
		assertEquals(handle, manager.createPort("eth", 4, ethernet(port)));
		assertTrue(manager.openPort(handle, 3000, 1));
		assertTrue(manager.openPort(handle, 3000, 4));
		manager.closePort(handle, 4);
		// Closing for type 4 leaves the port open for type 1, so the write still sends 3 bytes.
		// After the last close, write returns 0.
		assertEquals(3, manager.write(handle, STATUS_REQUEST));
		manager.closePort(handle, 1);
		assertEquals(0, manager.write(handle, STATUS_REQUEST));

		assertTrue(manager.deletePort(handle, 1));
		// Deleting only type 1 keeps the port alive, so a new create still gets the same handle. A
		// create makes a new handle only after both types are deleted.
		assertEquals(handle, manager.createPort("eth", 1, ethernet(port)));
		manager.deletePort(handle, 1);
		manager.deletePort(handle, 4);
		assertNotEquals(handle, manager.createPort("eth", 1, ethernet(port)));
	}

	@Test
	public void openRetriesUntilTheTimeout() throws Exception {
		ConnectionManager connection = new ConnectionManager();
		connection.setPortParameters(ethernet(9302));
		int handle = connection.createPort();
		long start = System.currentTimeMillis();
		// Nothing listens on 9302, so open keeps retrying and fails no sooner than its 600 ms
		// timeout.
		assertFalse(connection.open(handle, 600));
		assertTrue(System.currentTimeMillis() - start >= 600);

		PrinterStandIn late = new PrinterStandIn(9302, output.getPath());
		// The printer starts 400 ms later, inside the 3000 ms timeout, so a later retry connects.
		startLater(late, 400);
		assertTrue(connection.open(handle, 3000));
		connection.close(handle);
		late.stop();
	}

	@Test
	public void unknownPortTypeIsRefused() {
		PortParameters parameters = ethernet(port);
		parameters.setPortType("Parallel");
		try {
			// A port type outside the known ones must make createPort throw PortException.
			manager.createPort("lpt", 1, parameters);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof PortException);
		}
	}

	@Test
	public void linkWatchReportsDisconnectAndConnect() throws Exception {
		Vector<Integer> events = new Vector<Integer>();
		// Collects the status code of every port event. Vector is synchronized, so the listener's
		// thread and the test can both touch it.
		PortEventListener listener = e -> events.add(e.getStatus());
		manager.addPortEventListener(listener, 0);
		int handle = manager.createPort("eth", 1, ethernet(port));
		assertTrue(manager.openPort(handle, 3000, 1));
		Thread.sleep(3000);
		assertTrue("stays connected while discovery answers", manager.isConnected(handle, 0));
		assertFalse(events.contains(1));

		// A silent printer stops answering, so the link watch must report a disconnect and
		// isConnected must turn false.
		printer.setSilent(true);
		waitFor(events, 1);
		assertFalse(manager.isConnected(handle, 0));
		Thread.sleep(3000); // away for a while: the misses go on counting
		printer.setSilent(false);
		waitFor(events, 2);
		assertTrue(manager.isConnected(handle, 0));
		printer.setSilent(true);
		waitFor(events, 1); // a second loss is reported too
		printer.setSilent(false);
		waitFor(events, 2);
		manager.removePortEventListener(listener, 0);
		manager.closePort(handle, 1);
		manager.deletePort(handle, 1);
	}

	/**
	 * Starts the printer on its own thread after delay ms, so the caller can begin opening before
	 * anything listens. Any exception is dropped.
	 */
	static void startLater(PrinterStandIn printer, long delay) {
		new Thread(() -> {
			try {
				Thread.sleep(delay);
				printer.start();
			} catch (Exception e) {
			}
		}).start();
	}

	/**
	 * Polls up to 200 times at 100 ms, about 20 s, for the status. It then asserts the status
	 * arrived and clears the list, so the next wait sees only newer events.
	 */
	static void waitFor(Vector<Integer> events, int status) throws InterruptedException {
		for (int i = 0; i < 200 && !events.contains(status); i++)
			Thread.sleep(100);
		assertTrue("event " + status + " in " + events, events.contains(status));
		events.clear();
	}
}
