package com.bixolon.jpos.services.printers;

import jpos.JposException;
import jpos.services.POSPrinterService113;
import jpos.services.POSPrinterService114;

/**
 * PrinterService for POS Printer include JavaPOS CCOs SPEC(1.13). This class
 * inherits PrinterService110 and implements POSPrinter 1.13
 * 
 */
public class PrinterService113 extends PrinterService110 implements POSPrinterService113, POSPrinterService114 {
	/**
	 * Ruled lines are not supported on the receipt station.
	 */
	public int getCapRecRuledLine() throws JposException {
		// Both paths return 0, so callers see no ruled-line capability whether or not a receipt
		// station is present.
		if (!capRecPresent) {
			return 0;
		}

		return 0; //Not supported
	}

	/**
	 * Ruled lines are not supported on the slip station.
	 */
	public int getCapSlpRuledLine() throws JposException {
		return 0; //Not supported
	}

	/**
	 * Ruled lines are not supported; always throws.
	 */
	public void drawRuledLine(int station, String positionList, int lineDirection, int lineWidth, int lineStyle,
			int lineColor) throws JposException {
		// Fails with JPOS_E_ILLEGAL for every station and argument, matching the zero capabilities
		// above.
		throw new JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}
}
