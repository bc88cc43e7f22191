/*
 * Checks local port ranges. When a range is configured, an Ethernet open binds its local TCP port
 * from that range and records the port in the PortParameters. On close, the port goes back to
 * EthernetLocalPortManager.
 */
package com.bixolon.comms;

import static org.junit.Assert.*;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.comms.port.ethernet.EthernetLocalPortManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.PrinterStandIn;

public class PortRangeTest {
	@Test
	public void localPortComesFromTheRangeAndIsGivenBack() throws Exception {
		// a fresh range each run: a closed connection's local port stays in TIME_WAIT for a while
		int start = 47100 + 2 * (int) (Math.random() * 400);
		File settings = File.createTempFile("range", ".properties");
		// The settings turn the range on with exactly two ports and point discovery at the
		// loopback. Setting comms.settings makes the library read this file.
		Files.write(settings.toPath(), ("ethernet.discoveryAddress=127.0.0.1\nportrange.setLocalTcpPortRange=true\n"
				+ "portrange.localTcpStart=" + start + "\nportrange.localTcpEnd=" + (start + 1) + "\n").getBytes());
		System.setProperty("comms.settings", settings.getPath());
		PrinterStandIn printer = new PrinterStandIn(9303, File.createTempFile("printer", ".bin").getPath());
		printer.start();

		PortManager manager = PortManager.getInstance();
		PortParameters parameters = EthernetPortTest.ethernet(9303);
		int handle = manager.createPort("eth", 1, parameters);
		assertTrue(manager.openPort(handle, 3000, 1));
		assertTrue(parameters.isUsingLocalPortRange());
		// The open bound start, leaving start + 1 as the manager's current port. The test releases
		// that one, so the following check sees only what close gives back.
		assertEquals(start, parameters.getLocalPort());
		assertEquals("the next port of the range", start + 1, EthernetLocalPortManager.getInstance().getCurrentPort());
		EthernetLocalPortManager.getInstance().releaseLocalPort(start + 1);

		manager.closePort(handle, 1);
		assertEquals("given back on close", start, EthernetLocalPortManager.getInstance().getCurrentPort());
		printer.stop();
	}
}
