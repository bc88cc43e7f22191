package com.bixolon.jpos.services.printers;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PrinterStandIn;

public class PrinterServiceTest implements POSPrinterConst {
	static PrinterStandIn printerStandIn;
	static File output;
	POSPrinter printer = new POSPrinter();

	@BeforeClass
	public static void startPrinter() throws Exception {
		output = File.createTempFile("printer", ".bin");
		printerStandIn = new PrinterStandIn(9340, output.getPath());
		printerStandIn.start();
	}

	@AfterClass
	public static void stopPrinter() {
		printerStandIn.stop();
	}

	@Before
	public void openPrinter() throws Exception {
		Files.write(output.toPath(), new byte[0]);
		printerStandIn.setCoverOpen(false);
		printerStandIn.setPaperOut(false);
		printer.open("TestPrinter");
		printer.claim(3000);
		printer.setDeviceEnabled(true);
	}

	@After
	public void closePrinter() throws Exception {
		printer.close();
	}

	static String printed() throws Exception {
		return new String(Files.readAllBytes(output.toPath()), "ISO-8859-1");
	}

	interface Call {
		void run() throws JposException;
	}

	static void assertFails(int code, int extended, Call call) {
		try {
			call.run();
			fail("no JposException");
		} catch (JposException e) {
			assertEquals(code, e.getErrorCode());
			assertEquals(extended, e.getErrorCodeExtended());
		}
	}

	@Test
	public void printsTextAndReleases() throws Exception {
		printer.printNormal(PTR_S_RECEIPT, "Hello\n");
		assertEquals("Hello\n\u001da\u0001", printed());
		printer.release();
		assertFalse(printer.getClaimed());
		assertFails(JposConst.JPOS_E_NOTCLAIMED, 0, () -> printer.printNormal(PTR_S_RECEIPT, "x"));
	}

	@Test
	public void pageModeSendsOnePageAndCancels() throws Exception {
		printer.setPageModeStation(PTR_S_RECEIPT);
		printer.pageModePrint(PTR_PM_PAGE_MODE);
		printer.setPageModePrintArea("8,0,400,300");
		printer.setPageModePrintDirection(PTR_PD_BOTTOM_TO_TOP);
		printer.setPageModeHorizontalPosition(16);
		printer.setPageModeVerticalPosition(32);
		assertEquals("8,0,400,300", printer.getPageModePrintArea());
		assertEquals(16, printer.getPageModeHorizontalPosition());
		printer.printNormal(PTR_S_RECEIPT, "Page");
		assertEquals("collected, not sent", "", printed());
		printer.pageModePrint(PTR_PM_NORMAL);
		assertEquals("\u001bL\u001bW\u0008\0\0\0\u0090\u0001\u002c\u0001\u001bT\u0001\u001b$\u0010\0\u001d$\u0020\0Page\u000c\u001da\u0001",
				printed());

		printer.setPageModeStation(PTR_S_RECEIPT);
		printer.pageModePrint(PTR_PM_PAGE_MODE);
		printer.printNormal(PTR_S_RECEIPT, "Dropped");
		printer.pageModePrint(PTR_PM_CANCEL);
		assertEquals(0, printer.getPageModeStation());
		printer.clearPrintArea();
		printer.setPageModeStation(PTR_S_RECEIPT);
		assertEquals("0,0,0,0", printer.getPageModePrintArea());
		assertFalse(printed().contains("Dropped"));
	}

	@Test
	public void pageModeRules() throws Exception {
		assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.pageModePrint(2));
		assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.pageModePrint(PTR_PM_NORMAL));
		assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.setPageModeVerticalPosition(1));
		assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.setPageModeHorizontalPosition(1));
		assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.setPageModePrintDirection(PTR_PD_LEFT_TO_RIGHT));
		assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.setPageModeStation(PTR_S_SLIP));
		assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.setPageModePrintArea("1,2,3"));

		assertEquals("station 0 hides the area", "", printer.getPageModePrintArea());
		printer.setPageModeStation(PTR_S_RECEIPT);
		printer.setPageModePrintArea("100,0,450,100");
		assertEquals("past the page-mode area", "0,0,0,0", printer.getPageModePrintArea());
		printer.setMapMode(PTR_MM_METRIC);
		printer.setPageModePrintArea("0,0,7000,1000");
		assertEquals("0,0,7000,1000", printer.getPageModePrintArea());
	}

	@Test
	public void rotatedPrinting() throws Exception {
		printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_RIGHT90);
		printer.printNormal(PTR_S_RECEIPT, "R");
		printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_NORMAL);
		printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_ROTATE180);
		assertEquals("\u001bL\u001bW\0\0\0\0\0\u0002\u0040\u0003\u001bT\u0002\u001da\u0001R\u001da\u0001\u000c\u001da\u0001"
				+ "\u001bL\u001bW\0\0\0\0\0\u0002\u0040\u0003\u001bT\u0001\u001da\u0001", printed());
		assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_BARCODE));
		assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.rotatePrint(PTR_S_SLIP, PTR_RP_RIGHT90));
	}

	@Test
	public void resultsComeFromTheStatusReply() throws Exception {
		printerStandIn.setCoverOpen(true);
		assertFails(JposConst.JPOS_E_EXTENDED, JPOS_EPTR_COVER_OPEN, () -> printer.printNormal(PTR_S_RECEIPT, "x"));
		assertFails(JposConst.JPOS_E_EXTENDED, JPOS_EPTR_COVER_OPEN, () -> printer.checkHealth(JposConst.JPOS_CH_INTERNAL));
		assertEquals("Internal HCheck: Cover open", printer.getCheckHealthText());
		printerStandIn.setCoverOpen(false);
		printerStandIn.setPaperOut(true);
		assertFails(JposConst.JPOS_E_EXTENDED, JPOS_EPTR_REC_EMPTY, () -> printer.printNormal(PTR_S_RECEIPT, "x"));

		Vector<Object> events = new Vector<Object>();
		printer.addErrorListener(e -> events.add(e.getErrorCodeExtended()));
		printer.addOutputCompleteListener(e -> events.add("done " + e.getOutputID()));
		printer.setAsyncMode(true);
		printer.printNormal(PTR_S_RECEIPT, "async");
		for (int i = 0; i < 50 && events.isEmpty(); i++)
			Thread.sleep(100);
		printerStandIn.setPaperOut(false);
		printer.printNormal(PTR_S_RECEIPT, "async");
		for (int i = 0; i < 50 && events.size() < 2; i++)
			Thread.sleep(100);
		assertEquals("[" + JPOS_EPTR_REC_EMPTY + ", done 2]", events.toString());
	}

	@Test
	public void healthRuledLinesAndFirmware() throws Exception {
		printer.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
		assertEquals("Interactive HCheck: Successful", printer.getCheckHealthText());
		assertEquals(0, printer.getCapRecRuledLine());
		assertEquals(0, printer.getCapSlpRuledLine());
		assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.drawRuledLine(PTR_S_RECEIPT, "0,10", 1, 1, 1, 1));
		assertFalse(printer.getCapUpdateFirmware());
		assertFalse(printer.getCapCompareFirmwareVersion());
		printer.updateFirmware("firmware.bin");
		printer.compareFirmwareVersion("firmware.bin", new int[1]);
	}

	@Test
	public void preconditions() throws Exception {
		PrinterService113 service = new PrinterService113();
		try {
			service.printNormal(PTR_S_RECEIPT, "x");
			fail();
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_CLOSED, e.getErrorCode());
		}
		printer.setDeviceEnabled(false);
		assertFails(JposConst.JPOS_E_DISABLED, 0, () -> printer.printNormal(PTR_S_RECEIPT, "x"));
		assertFails(JposConst.JPOS_E_DISABLED, 0, () -> printer.pageModePrint(PTR_PM_PAGE_MODE));
	}
}
