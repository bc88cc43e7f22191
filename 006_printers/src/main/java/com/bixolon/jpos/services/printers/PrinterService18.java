/*
 * Runs a JavaPOS receipt printer service over the port, job queue and state fields it inherits.
 * open reads port settings, the line and character-set lists and the product name from the logical
 * name's registry entry, then creates a port. claim opens the port, release closes it and close
 * deletes it, so open must come first because every later call works on the handle it stores.
 * printNormal and rotatePrint wrap their bytes in a JPOSPrintData job, hand it to printOrEnqueue
 * and then call checkResultCode. checkHealth sends makeSecurityCode's bytes straight to the
 * printer and turns the reply into text.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.jpos.services.printers.command.RotatePrint;
import com.bixolon.jpos.trace.ServiceTracer;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService18;

/**
 * PrinterService for POS Printer include JavaPOS CCOs SPEC(1.8): the device's life cycle, printing
 * on the receipt station and rotation. What the device does not support answers false or 0, or
 * throws JPOS_E_ILLEGAL; a plain property keeps the value it is given.
 */
public class PrinterService18 extends StandardPrinterService implements POSPrinterService18 {
	/**
	 * Stays empty until checkHealth runs, and then keeps the text of the last check, whether it
	 * passed or failed.
	 */
	private String checkHealthText = "";
	private String physicalDeviceName = "";
	private boolean freezeEvents, flagWhenIdle, mapCharacterSet;
	private boolean jrnLetterQuality, recLetterQuality, slpLetterQuality;
	/**
	 * These defaults are what the getters return before any setter runs. Each setter stores any
	 * value without a range check.
	 */
	private int characterSet = 437, rotateSpecial = PTR_RP_NORMAL, powerNotify = JPOS_PN_DISABLED, cartridgeNotify;
	private int jrnLineChars, jrnLineHeight, jrnLineSpacing, slpLineChars, slpLineHeight, slpLineSpacing;
	/**
	 * These are the receipt defaults. recLineChars is overwritten by open from the entry or from
	 * the first list item.
	 */
	private int recLineChars = 42, recLineHeight = 24, recLineSpacing = 30;
	private int jrnCurrentCartridge, recCurrentCartridge, slpCurrentCartridge;
	/**
	 * These serve as defaults for open when the entry lacks the lists. Because open writes the
	 * lists back into these fields, an entry without a list inherits the list of the entry opened
	 * before it on the same instance.
	 */
	private String characterSetList = "437", recLineCharsList = "42";

	/**
	 * Returns the exception rather than throwing it, so callers write "throw notSupported()".
	 * Subclasses use it for their own unsupported methods too.
	 */
	protected JposException notSupported() {
		return new JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	/**
	 * Only a missing property falls back to the default. A present value is trimmed, so a value of
	 * spaces becomes "" and is kept. A later Integer.parseInt on "" then throws
	 * NumberFormatException rather than a JposException.
	 */
	private static String property(JposEntry entry, String name, String defaultValue) {
		Object value = entry.getPropertyValue(name);
		return value == null ? defaultValue : value.toString().trim();
	}

	// ---- life cycle

	/** reads the entry's port properties and creates its port */
	public void open(String logicalName, EventCallbacks callbacks) throws JposException {
		// A second open without close is refused, and the existing port handle is left alone.
		if (state != JPOS_S_CLOSED)
			throw new JposException(JPOS_E_ILLEGAL, "Device is already opened");
		// The entry comes from the loader's registry by logical name, so the logical name must
		// match an entry in the loaded configuration.
		JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(logicalName);
		if (entry == null)
			throw new JposException(JPOS_E_NOEXIST, "No entry for " + logicalName);
		PortParameters parameters = new PortParameters();
		parameters.setPortType(property(entry, "portType", "Ethernet"));
		parameters.setIpAddress(property(entry, "ipAddress", "127.0.0.1"));
		// Each numeric property is parsed as it is read. A non-numeric value stops open with
		// NumberFormatException, before any port exists.
		parameters.setTcpPort(Integer.parseInt(property(entry, "port", "9100")));
		parameters.setLocalIPAddress(property(entry, "localIPAddress", "0.0.0.0"));
		parameters.setWireless(Boolean.parseBoolean(property(entry, "wireless", "false")));
		parameters.setComPortNumber(property(entry, "portName", ""));
		parameters.setBaudRate(Integer.parseInt(property(entry, "baudRate", "9600")));
		parameters.setDatabits(Integer.parseInt(property(entry, "dataBits", "8")));
		parameters.setStopbits(Integer.parseInt(property(entry, "stopBits", "1")));
		parameters.setParity(Integer.parseInt(property(entry, "parity", "0")));
		parameters.setFlowControl(Integer.parseInt(property(entry, "flowControl", "0")));
		parameters.setSerialComm(property(entry, "serialComm", "open"));
		parameters.setUsbComm(property(entry, "usbComm", "open"));
		parameters.setUsbDeviceName(property(entry, "usbDeviceName", ""));
		parameters.setVid(property(entry, "vid", ""));
		parameters.setPid(property(entry, "pid", ""));
		recLineCharsList = property(entry, "RecLineCharsList", recLineCharsList);
		// The current line width defaults to the first list item. For example, RecLineCharsList
		// "42,56" with no RecLineChars gives 42, and "56,42" gives 56. The value is not checked
		// against the list.
		recLineChars = Integer.parseInt(property(entry, "RecLineChars", recLineCharsList.split(",")[0]));
		characterSetList = property(entry, "CharacterSetList", characterSetList);
		// Follows the same rule as the line width: CharacterSetList "437,850" with no CharacterSet
		// gives 437.
		characterSet = Integer.parseInt(property(entry, "CharacterSet", characterSetList.split(",")[0]));
		physicalDeviceName = property(entry, JposEntry.PRODUCT_NAME_PROP_NAME, "POS Printer");

		// A handle of 0 means the port was not created. The lists and current values above are
		// already assigned by then, so a failed open leaves them changed while state stays closed.
		portHandle = portManager.createPort(logicalName, 1, parameters);
		if (portHandle == 0)
			throw new JposException(JPOS_E_NOHARDWARE, "Port can not be created: " + parameters);
		// The logical name and callbacks are stored only once the port exists, and state becomes
		// idle last. An open that throws earlier therefore still counts as closed.
		this.logicalName = logicalName;
		this.callbacks = callbacks;
		state = JPOS_S_IDLE;
		ServiceTracer.getInstance().writeLog(logicalName, this, "opened");
	}

	/** opens the port */
	public void claim(int timeout) throws JposException {
		// checkPreCondition runs before the claimed test, so a claim on a closed service fails
		// there instead of returning quietly.
		checkPreCondition(1);
		if (claimed)
			return;
		// claimed is set only after openPort succeeds, so a failed claim can simply be retried.
		if (!portManager.openPort(portHandle, timeout, 1))
			throw new JposException(JPOS_E_NOHARDWARE, "Printer is not connected: " + logicalName);
		claimed = true;
	}

	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		checkPreCondition(2);
		this.deviceEnabled = deviceEnabled;
	}

	public void release() throws JposException {
		checkPreCondition(2);
		// The output thread is stopped before the flags are cleared and the port is closed.
		// Release also disables the device, so a later claim must enable it again.
		stopOutputThread();
		deviceEnabled = false;
		claimed = false;
		portManager.closePort(portHandle, 1);
	}

	public void close() throws JposException {
		checkPreCondition(1);
		// Closing a claimed device releases it first, so close alone is enough to stop output and
		// close the port.
		if (claimed)
			release();
		portManager.deletePort(portHandle, 1);
		portHandle = 0;
		// Page-mode control and the collected page queue are reset, so the next open starts with
		// neither.
		pagemodeControl = 0;
		pagemodeQueue.clear();
		state = JPOS_S_CLOSED;
	}

	/**
	 * Does nothing on an already closed instance, so calling it twice is harmless.
	 */
	public void deleteInstance() throws JposException {
		if (state != JPOS_S_CLOSED)
			close();
	}

	/** asks the printer for its status; an error status throws */
	public void checkHealth(int level) throws JposException {
		checkPreCondition(3);
		// Any level other than internal or external is labelled Interactive.
		String name = level == JPOS_CH_INTERNAL ? "Internal" : level == JPOS_CH_EXTERNAL ? "External" : "Interactive";
		// result[0] is the error code and result[1] the extended code. A zero error code is the
		// only success.
		int[] result = send(makeSecurityCode());
		if (result[0] == 0) {
			checkHealthText = name + " HCheck: Successful";
			return;
		}
		// Only cover open and paper empty get their own words, and every other extended code reads
		// No response. For example, an external check whose reply has result[1] equal to
		// JPOS_EPTR_COVER_OPEN stores "External HCheck: Cover open" and throws with result[0] as
		// its code.
		checkHealthText = name + " HCheck: " + (result[1] == JPOS_EPTR_COVER_OPEN ? "Cover open"
				: result[1] == JPOS_EPTR_REC_EMPTY ? "Paper empty" : "No response");
		throw new JposException(result[0], result[1], checkHealthText);
	}

	/**
	 * Unlike the plain getters that follow, this one runs checkPreCondition first.
	 */
	public String getCheckHealthText() throws JposException { checkPreCondition(1); return checkHealthText; }
	public boolean getClaimed() throws JposException { return claimed; }
	public boolean getDeviceEnabled() throws JposException { return deviceEnabled; }
	public String getDeviceServiceDescription() throws JposException { return "POSPrinter JavaPOS service"; }
	public int getDeviceServiceVersion() throws JposException { return 1014000; }
	public boolean getFreezeEvents() throws JposException { return freezeEvents; }
	public void setFreezeEvents(boolean freezeEvents) throws JposException { this.freezeEvents = freezeEvents; }
	/**
	 * With no product name in the entry and logical name TestPrinter, this reads "POS Printer
	 * (TestPrinter)".
	 */
	public String getPhysicalDeviceDescription() throws JposException { return physicalDeviceName + " (" + logicalName + ")"; }
	public String getPhysicalDeviceName() throws JposException { return physicalDeviceName; }
	public int getState() throws JposException { return state; }
	public void directIO(int command, int[] data, Object object) throws JposException { throw notSupported(); }

	// ---- printing

	/** prints on the receipt station */
	public void printNormal(int station, String data) throws JposException {
		// Only the receipt station is accepted. Any other station, including a combination that
		// contains the receipt, throws JPOS_E_ILLEGAL.
		checkPreCondition(3);
		if (station != PTR_S_RECEIPT)
			throw new JposException(JPOS_E_ILLEGAL, "Invalid station: " + station);
		JPOSPrintData job = new JPOSPrintData();
		// The text becomes bytes in the platform default charset. A null data string throws
		// NullPointerException before any job is built.
		job.setPrintData(data.getBytes());
		// In page mode the job carries only the text. Otherwise makeSecurityCode's bytes follow it
		// in the same job.
		if (pagemodeControl != PTR_PM_PAGE_MODE)
			job.setPrintData(makeSecurityCode());
		// asyncMode is read at call time, so setAsyncMode affects only jobs submitted after it.
		printOrEnqueue(job, asyncMode);
		checkResultCode();
	}

	/** 90, 180 and 270 degree printing runs in page mode; PTR_RP_NORMAL prints and ends it */
	public void rotatePrint(int station, int rotation) throws JposException {
		checkPreCondition(3);
		RotatePrint command = new RotatePrint(station, rotation);
		// Parameters are checked before any bytes are built. A null command from getCommand still
		// means the rotation was not accepted.
		command.checkValidateParameter();
		byte[] bytes = command.getCommand(this);
		if (bytes == null)
			throw new JposException(JPOS_E_ILLEGAL, "Invalid rotation: " + rotation);
		JPOSPrintData job = new JPOSPrintData();
		job.setPrintData(bytes);
		// makeSecurityCode's bytes always follow a rotation command, whatever pagemodeControl
		// holds.
		job.setPrintData(makeSecurityCode());
		// printOrEnqueue gets false here whatever asyncMode holds, while printNormal passes
		// asyncMode.
		printOrEnqueue(job, false);
		checkResultCode();
	}

	/** drops the jobs that wait for the output thread */
	public void clearOutput() throws JposException {
		checkPreCondition(2);
		// stopOutputThread is also the first step of release, so clearOutput and release both drop
		// waiting jobs the same way.
		stopOutputThread();
	}

	/**
	 * These plain setters store their value without checkPreCondition, so they work even before
	 * open.
	 */
	public boolean getAsyncMode() throws JposException { return asyncMode; }
	public void setAsyncMode(boolean asyncMode) throws JposException { this.asyncMode = asyncMode; }
	public int getOutputID() throws JposException { return outputID; }
	public void setMapMode(int mapMode) throws JposException { this.mapMode = mapMode; }
	public boolean getCoverOpen() throws JposException { return coverOpen; }
	public boolean getRecEmpty() throws JposException { return recEmpty; }
	/**
	 * This comes from an inherited field, unlike the fixed true capabilities that follow.
	 */
	public boolean getCapRecPresent() throws JposException { return capRecPresent; }
	public boolean getCapCoverSensor() throws JposException { return true; }
	public boolean getCapRecEmptySensor() throws JposException { return true; }
	public boolean getCapRecLeft90() throws JposException { return true; }
	public boolean getCapRecRight90() throws JposException { return true; }
	public boolean getCapRecRotate180() throws JposException { return true; }
	public int getCapCharacterSet() throws JposException { return PTR_CCS_ASCII; }
	public int getCharacterSet() throws JposException { return characterSet; }
	/**
	 * Any value is stored, whether or not it appears in getCharacterSetList.
	 */
	public void setCharacterSet(int characterSet) throws JposException { this.characterSet = characterSet; }
	public String getCharacterSetList() throws JposException { return characterSetList; }
	public int getRecLineChars() throws JposException { return recLineChars; }
	/**
	 * Like setCharacterSet, this takes any width, even one missing from getRecLineCharsList.
	 */
	public void setRecLineChars(int recLineChars) throws JposException { this.recLineChars = recLineChars; }
	public String getRecLineCharsList() throws JposException { return recLineCharsList; }
	public int getRecLineHeight() throws JposException { return recLineHeight; }
	public void setRecLineHeight(int recLineHeight) throws JposException { this.recLineHeight = recLineHeight; }
	public int getRecLineSpacing() throws JposException { return recLineSpacing; }
	public void setRecLineSpacing(int recLineSpacing) throws JposException { this.recLineSpacing = recLineSpacing; }
	public boolean getRecLetterQuality() throws JposException { return recLetterQuality; }
	public void setRecLetterQuality(boolean recLetterQuality) throws JposException { this.recLetterQuality = recLetterQuality; }
	/**
	 * Takes the first comma-separated field of getPageModeArea. For example, "512,832" gives 512.
	 * A value whose first field is not a number throws NumberFormatException.
	 */
	public int getRecLineWidth() throws JposException { return Integer.parseInt(getPageModeArea().split(",")[0]); }
	public boolean getFlagWhenIdle() throws JposException { return flagWhenIdle; }
	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException { this.flagWhenIdle = flagWhenIdle; }
	public int getRotateSpecial() throws JposException { return rotateSpecial; }
	public void setRotateSpecial(int rotateSpecial) throws JposException { this.rotateSpecial = rotateSpecial; }
	/**
	 * Error level, station and string are fixed, so they never reflect a failed job or check.
	 */
	public int getErrorLevel() throws JposException { return PTR_EL_NONE; }
	public int getErrorStation() throws JposException { return 0; }
	public String getErrorString() throws JposException { return ""; }

	// ---- not supported: capabilities false or 0, methods JPOS_E_ILLEGAL

	public boolean getCapConcurrentJrnRec() throws JposException { return false; }
	public boolean getCapConcurrentJrnSlp() throws JposException { return false; }
	public boolean getCapConcurrentRecSlp() throws JposException { return false; }
	public boolean getCapJrn2Color() throws JposException { return false; }
	public boolean getCapJrnBold() throws JposException { return false; }
	public boolean getCapJrnDhigh() throws JposException { return false; }
	public boolean getCapJrnDwide() throws JposException { return false; }
	public boolean getCapJrnDwideDhigh() throws JposException { return false; }
	public boolean getCapJrnEmptySensor() throws JposException { return false; }
	public boolean getCapJrnItalic() throws JposException { return false; }
	public boolean getCapJrnNearEndSensor() throws JposException { return false; }
	public boolean getCapJrnPresent() throws JposException { return false; }
	public boolean getCapJrnUnderline() throws JposException { return false; }
	public boolean getCapRec2Color() throws JposException { return false; }
	public boolean getCapRecBarCode() throws JposException { return false; }
	public boolean getCapRecBitmap() throws JposException { return false; }
	public boolean getCapRecBold() throws JposException { return false; }
	public boolean getCapRecDhigh() throws JposException { return false; }
	public boolean getCapRecDwide() throws JposException { return false; }
	public boolean getCapRecDwideDhigh() throws JposException { return false; }
	public boolean getCapRecItalic() throws JposException { return false; }
	public boolean getCapRecNearEndSensor() throws JposException { return false; }
	public boolean getCapRecPapercut() throws JposException { return false; }
	public boolean getCapRecStamp() throws JposException { return false; }
	public boolean getCapRecUnderline() throws JposException { return false; }
	public boolean getCapSlp2Color() throws JposException { return false; }
	public boolean getCapSlpBarCode() throws JposException { return false; }
	public boolean getCapSlpBitmap() throws JposException { return false; }
	public boolean getCapSlpBold() throws JposException { return false; }
	public boolean getCapSlpDhigh() throws JposException { return false; }
	public boolean getCapSlpDwide() throws JposException { return false; }
	public boolean getCapSlpDwideDhigh() throws JposException { return false; }
	public boolean getCapSlpEmptySensor() throws JposException { return false; }
	public boolean getCapSlpFullslip() throws JposException { return false; }
	public boolean getCapSlpItalic() throws JposException { return false; }
	public boolean getCapSlpLeft90() throws JposException { return false; }
	public boolean getCapSlpNearEndSensor() throws JposException { return false; }
	public boolean getCapSlpPresent() throws JposException { return false; }
	public boolean getCapSlpRight90() throws JposException { return false; }
	public boolean getCapSlpRotate180() throws JposException { return false; }
	public boolean getCapSlpUnderline() throws JposException { return false; }
	public boolean getCapTransaction() throws JposException { return false; }
	public int getCapPowerReporting() throws JposException { return JPOS_PR_NONE; }
	public int getCapJrnCartridgeSensor() throws JposException { return 0; }
	public int getCapJrnColor() throws JposException { return 0; }
	public int getCapRecCartridgeSensor() throws JposException { return 0; }
	public int getCapRecColor() throws JposException { return 0; }
	public int getCapRecMarkFeed() throws JposException { return 0; }
	public boolean getCapSlpBothSidesPrint() throws JposException { return false; }
	public int getCapSlpCartridgeSensor() throws JposException { return 0; }
	public int getCapSlpColor() throws JposException { return 0; }
	public boolean getCapMapCharacterSet() throws JposException { return false; }
	public boolean getCapStatisticsReporting() throws JposException { return false; }
	public boolean getCapUpdateStatistics() throws JposException { return false; }

	/**
	 * The typeface list is always empty, as are the journal, slip and rotation lists below.
	 */
	public String getFontTypefaceList() throws JposException { return ""; }
	public boolean getJrnEmpty() throws JposException { return false; }
	/**
	 * Journal and slip settings store and return what they are given, even though journal and slip
	 * report no presence. Their widths, limits and states stay 0 or false.
	 */
	public boolean getJrnLetterQuality() throws JposException { return jrnLetterQuality; }
	public void setJrnLetterQuality(boolean jrnLetterQuality) throws JposException { this.jrnLetterQuality = jrnLetterQuality; }
	public int getJrnLineChars() throws JposException { return jrnLineChars; }
	public void setJrnLineChars(int jrnLineChars) throws JposException { this.jrnLineChars = jrnLineChars; }
	public String getJrnLineCharsList() throws JposException { return ""; }
	public int getJrnLineHeight() throws JposException { return jrnLineHeight; }
	public void setJrnLineHeight(int jrnLineHeight) throws JposException { this.jrnLineHeight = jrnLineHeight; }
	public int getJrnLineSpacing() throws JposException { return jrnLineSpacing; }
	public void setJrnLineSpacing(int jrnLineSpacing) throws JposException { this.jrnLineSpacing = jrnLineSpacing; }
	public int getJrnLineWidth() throws JposException { return 0; }
	public boolean getJrnNearEnd() throws JposException { return false; }
	public String getRecBarCodeRotationList() throws JposException { return ""; }
	public int getRecLinesToPaperCut() throws JposException { return 0; }
	public boolean getRecNearEnd() throws JposException { return false; }
	public int getRecSidewaysMaxChars() throws JposException { return 0; }
	public int getRecSidewaysMaxLines() throws JposException { return 0; }
	public String getSlpBarCodeRotationList() throws JposException { return ""; }
	public boolean getSlpEmpty() throws JposException { return false; }
	public boolean getSlpLetterQuality() throws JposException { return slpLetterQuality; }
	public void setSlpLetterQuality(boolean slpLetterQuality) throws JposException { this.slpLetterQuality = slpLetterQuality; }
	public int getSlpLineChars() throws JposException { return slpLineChars; }
	public void setSlpLineChars(int slpLineChars) throws JposException { this.slpLineChars = slpLineChars; }
	public String getSlpLineCharsList() throws JposException { return ""; }
	public int getSlpLineHeight() throws JposException { return slpLineHeight; }
	public void setSlpLineHeight(int slpLineHeight) throws JposException { this.slpLineHeight = slpLineHeight; }
	public int getSlpLinesNearEndToEnd() throws JposException { return 0; }
	public int getSlpLineSpacing() throws JposException { return slpLineSpacing; }
	public void setSlpLineSpacing(int slpLineSpacing) throws JposException { this.slpLineSpacing = slpLineSpacing; }
	public int getSlpLineWidth() throws JposException { return 0; }
	public int getSlpMaxLines() throws JposException { return 0; }
	public boolean getSlpNearEnd() throws JposException { return false; }
	public int getSlpSidewaysMaxChars() throws JposException { return 0; }
	public int getSlpSidewaysMaxLines() throws JposException { return 0; }
	/**
	 * setPowerNotify keeps any value, while getCapPowerReporting stays JPOS_PR_NONE and
	 * getPowerState stays JPOS_PS_UNKNOWN.
	 */
	public int getPowerNotify() throws JposException { return powerNotify; }
	public void setPowerNotify(int powerNotify) throws JposException { this.powerNotify = powerNotify; }
	public int getPowerState() throws JposException { return JPOS_PS_UNKNOWN; }
	public int getCartridgeNotify() throws JposException { return cartridgeNotify; }
	public void setCartridgeNotify(int cartridgeNotify) throws JposException { this.cartridgeNotify = cartridgeNotify; }
	public int getJrnCartridgeState() throws JposException { return 0; }
	public int getJrnCurrentCartridge() throws JposException { return jrnCurrentCartridge; }
	/**
	 * The current-cartridge setters store their value, while every cartridge state and sensor
	 * capability reads 0.
	 */
	public void setJrnCurrentCartridge(int cartridge) throws JposException { jrnCurrentCartridge = cartridge; }
	public int getRecCartridgeState() throws JposException { return 0; }
	public int getRecCurrentCartridge() throws JposException { return recCurrentCartridge; }
	public void setRecCurrentCartridge(int cartridge) throws JposException { recCurrentCartridge = cartridge; }
	public int getSlpCartridgeState() throws JposException { return 0; }
	public int getSlpCurrentCartridge() throws JposException { return slpCurrentCartridge; }
	public void setSlpCurrentCartridge(int cartridge) throws JposException { slpCurrentCartridge = cartridge; }
	public int getSlpPrintSide() throws JposException { return 0; }
	public boolean getMapCharacterSet() throws JposException { return mapCharacterSet; }
	public void setMapCharacterSet(boolean mapCharacterSet) throws JposException { this.mapCharacterSet = mapCharacterSet; }
	public String getRecBitmapRotationList() throws JposException { return ""; }
	public String getSlpBitmapRotationList() throws JposException { return ""; }

	/**
	 * These throw JPOS_E_ILLEGAL without checkPreCondition, so they fail the same way whether the
	 * device is closed, open or claimed.
	 */
	public void beginInsertion(int timeout) throws JposException { throw notSupported(); }
	public void beginRemoval(int timeout) throws JposException { throw notSupported(); }
	public void endInsertion() throws JposException { throw notSupported(); }
	public void endRemoval() throws JposException { throw notSupported(); }
	public void cutPaper(int percentage) throws JposException { throw notSupported(); }
	public void printBarCode(int station, String data, int symbology, int height, int width, int alignment,
			int textPosition) throws JposException { throw notSupported(); }
	public void printBitmap(int station, String fileName, int width, int alignment) throws JposException { throw notSupported(); }
	public void printImmediate(int station, String data) throws JposException { throw notSupported(); }
	public void printTwoNormal(int stations, String data1, String data2) throws JposException { throw notSupported(); }
	public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException { throw notSupported(); }
	public void setLogo(int location, String data) throws JposException { throw notSupported(); }
	public void transactionPrint(int station, int control) throws JposException { throw notSupported(); }
	public void validateData(int station, String data) throws JposException { throw notSupported(); }
	public void changePrintSide(int side) throws JposException { throw notSupported(); }
	public void markFeed(int type) throws JposException { throw notSupported(); }
	public void resetStatistics(String statistics) throws JposException { throw notSupported(); }
	public void retrieveStatistics(String[] statistics) throws JposException { throw notSupported(); }
	public void updateStatistics(String statistics) throws JposException { throw notSupported(); }
}
