/*
 * Handles page mode printing and firmware capability queries on top of PrinterService18. Page mode
 * state is shared across calls: pageModePrint(PAGE_MODE) clears pagemodeQueue and sets
 * pagemodeControl; the position and direction setters work only while that control stays
 * PAGE_MODE; pageModePrint(NORMAL) drains the queue into one print job, and CANCEL discards it.
 * setPageModePrintArea checks the requested area against PageModeArea, and the page mode getters
 * read their values through getPageModeStation. Firmware comparison and update do nothing.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposException;
import jpos.services.POSPrinterService19;

/**
 * BixolonPrinter Service v1.x
 * This class implements the POSPrinterService 1.9 of JavaPOS CCOs
 * POSPrinter Spec.
 * 
 */
public class PrinterService19 extends PrinterService18 implements POSPrinterService19 {
	/**
	 * @see jpos.services.POSPrinterService19#getCapCompareFirmwareVersion()
	 */
	public boolean getCapCompareFirmwareVersion() {
		return capCompareFirmwareVersion;
	}

	/**
	 * @see jpos.services.POSPrinterService19#getCapUpdateFirmware()
	 */
	public boolean getCapUpdateFirmware() {
		return capUpdateFirmware;
	}

	/**
	 * @see jpos.services.POSPrinterService19#compareFirmwareVersion(java.lang.String, int[])
	 * @param firmwareFileName
	 * @param result
	 */
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		// not supported
	}

	/**
	 * @see jpos.services.POSPrinterService19#updateFirmware(java.lang.String)
	 * @param firmwareFileName
	 */
	public void updateFirmware(String firmwareFileName) throws JposException {
		// not supported
	}

	/**
	 * Resets the page mode print area and cancels page mode.
	 */
	public void clearPrintArea() throws JposException {
		// The area is cleared before cancelling, so it stays "0,0,0,0" even if the cancel
		// then throws, for example when receipt page mode is unsupported.
		setPageModePrintArea("0,0,0,0");
		pageModePrint(PTR_PM_CANCEL); 
	}

	public boolean getCapConcurrentPageMode() {
		return false;
	}

	public boolean getCapRecPageMode() {
		return capRecPageMode;
	}

	public boolean getCapSlpPageMode() {
		return false; // not supported
	}

	public String getPageModeArea() {
		return pageModeArea;
	}

	public int getPageModeDescriptor() {
		if (getPageModeStation() == PTR_S_RECEIPT || getPageModeStation() == PTR_S_JOURNAL)
			return pageModeDescriptor;
		else
			return 0;
	}

	public int getPageModeHorizontalPosition() {
		if (getPageModeStation() == PTR_S_RECEIPT || getPageModeStation() == PTR_S_JOURNAL)
			return pageModeHorizontalPosition;
		else
			return 0;
	}

	public String getPageModePrintArea() {
		if (getPageModeStation() == PTR_S_RECEIPT || getPageModeStation() == PTR_S_JOURNAL)
			return pageModePrintArea;
		else
			return "";
	}

	public int getPageModePrintDirection() {
		if (getPageModeStation() == PTR_S_RECEIPT || getPageModeStation() == PTR_S_JOURNAL)
			return pageModePrintDirection;
		else
			return 0;
	}

	public int getPageModeStation() {
		// When receipt page mode is not available, the stored station is ignored and 0 is
		// reported, so the other page mode getters then return 0 or an empty string.
		if (!capRecPageMode) {
			return 0;
		} else
			return pageModeStation;
	}

	public int getPageModeVerticalPosition() {
		if (getPageModeStation() == PTR_S_RECEIPT || getPageModeStation() == PTR_S_JOURNAL)
			return pageModeVerticalPosition;
		else
			return 0;
	}

	public void pageModePrint(int control) throws JposException {
		// checkPreCondition runs outside the try, so a failure there is not traced by the catch
		// below.
		checkPreCondition(3);
		try {
			if (!capRecPageMode) {
				throw new JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
			}
			// Only PAGE_MODE (enter), NORMAL (print and leave) and CANCEL are accepted.
			if (control != PTR_PM_PAGE_MODE && control != PTR_PM_NORMAL && control != PTR_PM_CANCEL) {
				throw new JposException(JPOS_E_ILLEGAL, "Wrong control");
			}
			if (control == PTR_PM_PRINT_SAVE) {
				throw new JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
			}
			// enter page mode
			if (control == PTR_PM_PAGE_MODE) {
				ServiceTracer.getInstance().writeLog(logicalName, this, "**Pagemode Start");
				// Data queued in an earlier page mode session is dropped, so the next NORMAL
				// prints only data queued after this call.
				pagemodeQueue.clear();
				pagemodeControl = PTR_PM_PAGE_MODE;
			}
			// print the collected page mode data and leave page mode
			else if (control == PTR_PM_NORMAL) {
				// NORMAL requires a preceding PAGE_MODE. pagemodeControl becomes NORMAL below, so a
				// second NORMAL fails.
				if (pagemodeControl!= PTR_PM_PAGE_MODE)
					throw new JposException(JPOS_E_ILLEGAL);
				
				ServiceTracer.getInstance().writeLog(logicalName, this, "**Pagemode End");
				// The job starts with a fixed two-byte prefix, followed by the print-area command
				// built from the current PageModePrintArea string.
				byte[] buffer = { 0x1B, 0x4C };
				buffer = CommonUtility.insertTail(buffer, BXLCommand.getPageModePrintAreaCommand(getPageModePrintArea()));

				JPOSPrintData bxlData = new JPOSPrintData();
				bxlData.setPrintData(buffer);

				// The bytes of each queued job are appended in pop order, which leaves
				// pagemodeQueue empty.
				while (!pagemodeQueue.isEmpty()) {
					JPOSPrintData temp = (JPOSPrintData) pagemodeQueue.pop();
					bxlData.setPrintData(temp.getDataQueueToArrayByte());

				}

				// A closing byte follows the page data and the job is flagged as a page mode
				// print. The makeSecurityCode output is appended last, before the job is printed
				// or queued.
				bxlData.setPrintData(new byte[] { 0x0C });
				bxlData.setPagemodePrint(true);
				pagemodeControl = PTR_PM_NORMAL;
				bxlData.setPrintData(makeSecurityCode());
				 printOrEnqueue(bxlData, false);
			}
			// cancel page mode
			else if (control == PTR_PM_CANCEL) {
				// Cancel sends nothing. It discards the queued data and zeroes both result codes,
				// so the checkResultCode call below sees zeros.
				pagemodeQueue.clear();
				pagemodeControl = PTR_PM_NORMAL;
				pageModeStation = 0;
				resultCode = 0;
				resultCodeExtended = 0;
			}

			// Runs after every accepted control, including the NORMAL print just issued.
			checkResultCode(); 

		} catch (JposException je) {
			// The error is traced and then rethrown unchanged.
			ServiceTracer.getInstance().writeError(logicalName, this, je.getErrorCode(), je);
			throw je;
		}

	}

	
	
	
	public void setPageModeHorizontalPosition(int position) throws JposException {
		try {
			// Position and direction setters work only between PAGE_MODE and a following NORMAL or
			// CANCEL.
			if (pagemodeControl!= PTR_PM_PAGE_MODE) {
				throw new JposException (JPOS_E_ILLEGAL,"currently not pagemode");
			}

			if (position < 0) {
				throw new JposException(JPOS_E_ILLEGAL, "position value is more than zero");
			}

			pageModeHorizontalPosition = position;
			// Both flags are set on every successful call, even when the position value does not
			// change.
			changePagemodeHorizontal = true;
			changePagemodeSetting = true;

		} catch (Exception e) {
			// Every failure, including the two thrown above, becomes a new JPOS_E_ILLEGAL with the
			// message "setPageModeHorizontalPosition" and the original exception as its cause.
			throw new JposException(JPOS_E_ILLEGAL, "setPageModeHorizontalPosition", e);
		}
	}

	public void setPageModePrintArea(String area) throws JposException {
		try {
			// Expects "x,y,width,height". Fewer than four fields, non-integer text or a null area
			// fails and is rethrown as JPOS_E_ILLEGAL.
			String[] temp = area.split(",");
			int PMPA_x = Integer.parseInt(temp[0]);
			int PMPA_y = Integer.parseInt(temp[1]);
			int PMPA_width = Integer.parseInt(temp[2]);
			int PMPA_height = Integer.parseInt(temp[3]);

			// Each value is converted from the current map mode to dots for the bounds check, but
			// the string that gets stored is the unconverted one.
			PMPA_x = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_x);
			PMPA_y = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_y);
			PMPA_width = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_width);
			PMPA_height = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_height);

			// The first two PageModeArea fields give the width and height limits.
			String[] PMArea = getPageModeArea().split(",");
			int PMA_width = Integer.parseInt(PMArea[0]);
			int PMA_height = Integer.parseInt(PMArea[1]);

			// Example: converted x=100 and width=500 against an area width of 512 gives 512 < 600,
			// so the stored area becomes "0,0,0,0" instead of raising an error. An area that
			// exactly fills the width is kept.
			if (PMA_width < PMPA_x + PMPA_width) {
				area = "0,0,0,0";
			}
			if (PMA_height < PMPA_y + PMPA_height) {
				area = "0,0,0,0";
			}
			pageModePrintArea = area;
		} catch (Exception e) {
			throw new JposException(JPOS_E_ILLEGAL, "setPageModePrintArea", e);
		}
	}

	
	
	public void setPageModePrintDirection(int direction) throws JposException {
		if (pagemodeControl!= PTR_PM_PAGE_MODE) {
			throw new JposException (JPOS_E_ILLEGAL,"currently not pagemode");
		}

		// The direction is stored as given, with no range check, and both change flags are set.
		pageModePrintDirection = direction;
		changePagemodeDirection = true;
		changePagemodeSetting = true;
	}

	public void setPageModeStation(int station) throws JposException {
		// 0 is always accepted. The receipt station is accepted only when the receipt station is
		// present and supports page mode, and any other value throws.
		if (station == 0) {
			pageModeStation = station;
		} else if (capRecPresent && capRecPageMode && station == PTR_S_RECEIPT) {
			pageModeStation = station;
		} else
			throw new JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	public void setPageModeVerticalPosition(int position) throws JposException {
		// Unlike the horizontal setter, this one throws its errors directly instead of wrapping
		// them.
		if (pagemodeControl!= PTR_PM_PAGE_MODE) {
			throw new JposException (JPOS_E_ILLEGAL,"currently not pagemode");
		}

		if (position < 0) {
			throw new JposException(JPOS_E_ILLEGAL, "position value is more than zero");
		}

		pageModeVerticalPosition= position;
		changePagemodeVertical = true;
		changePagemodeSetting = true;
	} 
}
