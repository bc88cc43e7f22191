package com.bixolon.comms;

import static org.junit.Assert.*;

import com.bixolon.comms.port.PortParameters;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.PrinterStandIn;

/** the native serial and USB paths, through the native library stand-in */
public class NativePortTest {
	PortManager manager = PortManager.getInstance();

	@Test
	public void serialAndUsbOverTheNativeLibrary() throws Exception {
		File output = File.createTempFile("printer", ".bin");
		PrinterStandIn printer = SerialUsbPortTest.printer(9314, output);
		PortParameters serial = SerialUsbPortTest.serial("Serial", "com1");
		serial.setSerialComm("native");
		new SerialUsbPortTest().printAndRead(serial, output);

		PortParameters usb = new PortParameters();
		usb.setPortType("USB");
		usb.setUsbComm("native");
		usb.setUsbDeviceName("usb1");
		// Empties the printer file, so the USB run's "Hi\n" check sees only its own output.
		Files.write(output.toPath(), new byte[0]);
		new SerialUsbPortTest().printAndRead(usb, output);

		usb.setUsbDeviceName("usb9");
		// A device name the native library does not know makes open fail within its 300 ms.
		assertFalse(manager.openPort(manager.createPort("usb", 1, usb), 300, 1));
		printer.stop();
	}

	@Test
	public void searchAndCheckUsbPorts() throws Exception {
		assertArrayEquals(new String[] { "usb0", "usb1" }, manager.searchUsbPort("fff0", "0001"));
		assertArrayEquals(new String[0], manager.searchUsbPort("fff1", "0001"));
		// checkUsbPort returns the matching device's name, or an empty string when the ids match
		// no device.
		assertEquals("usb1", manager.checkUsbPort("FFF0", "0001", "sn002"));
		assertEquals("", manager.checkUsbPort("FFF0", "0002", "SN002"));

		File settings = File.createTempFile("open", ".properties");
		Files.write(settings.toPath(), "comms.usb=open\n".getBytes());
		// With a settings file saying comms.usb=open, later calls go through javax.usb, where
		// search returns null and check returns an empty string. The system property stays set for
		// any test run after this one.
		System.setProperty("comms.settings", settings.getPath());
		assertNull("javax.usb answers no list", manager.searchUsbPort("fff0", "0001"));
		assertEquals("", manager.checkUsbPort("FFF0", "0001", "SN002"));
	}
}
