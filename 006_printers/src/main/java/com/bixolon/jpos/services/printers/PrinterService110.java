package com.bixolon.jpos.services.printers;

import jpos.JposException;
import jpos.services.POSPrinterService110;

/**
 * PrinterService for POS Printer include JavaPOS CCOs SPEC(1.10).
 */
public class PrinterService110 extends PrinterService19 implements POSPrinterService110 {
	/**
	 * Bitmaps are not supported (CapRecBitmap is false); always throws.
	 */
	public void printMemoryBitmap(int station, byte[] data, int type, int width, int alignment) throws JposException {
		throw notSupported();
	}
}
