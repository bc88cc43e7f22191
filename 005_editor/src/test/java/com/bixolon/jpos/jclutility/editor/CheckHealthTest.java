package com.bixolon.jpos.jclutility.editor;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

import standin.PrinterStandIn;

public class CheckHealthTest {
	UtilityCheckHealth utility = new UtilityCheckHealth();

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

	@Test
	public void checksEachCategoryThroughItsDevice() throws Exception {
		File output = File.createTempFile("printer", ".bin");
		PrinterStandIn printer = new PrinterStandIn(9360, output.getPath());
		printer.start();
		String[] messages = new String[1];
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
		for (String category : new String[] { "POSPrinter", "LabelPrinter", "CashDrawer", "LineDisplay", "MSR" })
			assertEquals("", utility.executeBatch(category, category.equals("POSPrinter") ? "TestPrinter" : category));
		assertNull("no error box", messages[0]);
		assertEquals("two health requests reached the printer", "\u001da\u0001\u001da\u0001", new String(Files.readAllBytes(output.toPath())));
		printer.stop();

		utility.executeBatch("CashDrawer", "NoSuchDrawer");
		dismiss.join(10000);
		assertNotNull("the error box", messages[0]);
	}
}
