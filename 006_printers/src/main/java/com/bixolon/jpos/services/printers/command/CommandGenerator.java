package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * A printer command built from a method's parameters: checked first, then turned into bytes.
 */
public abstract class CommandGenerator implements JposConst, POSPrinterConst {

	public abstract void checkValidateParameter() throws JposException;

	/** the command bytes, or null when the parameters give none */
	public abstract byte[] getCommand(StandardPrinterService ps);

	/** only the receipt station is present */
	protected void checkStation(int station) throws JposException {
		if (station != PTR_S_RECEIPT)
			throw new JposException(JPOS_E_ILLEGAL, "Invalid station: " + station);
	}
}
