package com.bixolon.jpos.jclutility.editor;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

import standin.PrinterStandIn;

public class CheckHealthTest {
	UtilityCheckHealth utility = new UtilityCheckHealth();

	/** closes the first error box that shows and keeps its message */
	static Thread dismissErrorBox(String[] messages) {
		Thread dismiss = new Thread(() -> {
			while (messages[0] == null) {
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing()) {
						JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
						messages[0] = String.valueOf(pane.getMessage());
						window.dispose();
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		dismiss.setDaemon(true);
		dismiss.start();
		return dismiss;
	}

	@Test
	public void runsTheScriptWithCategoryAndName() throws Exception {
		File script = new File("checkhealth.sh");
		Files.write(script.toPath(), "#!/bin/sh\necho \"checked $1 $2\"\necho warning >&2\n".getBytes());
		script.setExecutable(true);
		try {
			assertEquals("checked MSR My MSR\nwarning\n", utility.executeBatch("MSR", "My MSR"));
		} finally {
			script.delete();
		}
	}

	@Test(timeout = 60000) // an error box that nothing closes fails the test
	public void checksEachCategoryThroughItsDevice() throws Exception {
		File output = File.createTempFile("printer", ".bin");
		PrinterStandIn printer = new PrinterStandIn(9360, output.getPath());
		printer.start();
		String[] messages = new String[1];
		Thread dismiss = dismissErrorBox(messages);
		for (String category : new String[] { "POSPrinter", "LabelPrinter", "CashDrawer", "LineDisplay", "MSR" })
			assertEquals("", utility.executeBatch(category, category.equals("POSPrinter") ? "TestPrinter" : category));
		assertNull("no error box", messages[0]);
		assertEquals("two health requests reached the printer", "\u001da\u0001\u001da\u0001", new String(Files.readAllBytes(output.toPath())));
		printer.stop();

		utility.executeBatch("CashDrawer", "NoSuchDrawer");
		dismiss.join(10000);
		assertNotNull("the error box", messages[0]);
	}

	@Test
	public void closesTheDeviceWhenTheCheckFails() throws Exception {
		// a printer that takes the connection and never answers, so the health check times out;
		// a stand-in on another port answers discovery, so the link watch keeps the link up
		PrinterStandIn discovery = new PrinterStandIn(9361, File.createTempFile("printer", ".bin").getPath());
		discovery.start();
		try (ServerSocket silentPrinter = new ServerSocket(9360, 1, InetAddress.getLoopbackAddress())) {
			String[] messages = new String[1];
			Thread dismiss = dismissErrorBox(messages);
			utility.executeBatch("POSPrinter", "TestPrinter");
			dismiss.join(10000);
			assertNotNull("the error box", messages[0]);
			Socket link = silentPrinter.accept();
			link.setSoTimeout(3000);
			assertEquals("the health request, then the port is closed", 3, link.getInputStream().readAllBytes().length);
		} finally {
			discovery.stop();
		}
	}
}
