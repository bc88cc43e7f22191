package com.bixolon.jpos.services.printers;

import com.bixolon.comms.PortManager;
import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import java.util.concurrent.LinkedBlockingQueue;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.services.EventCallbacks;

/**
 * Base of the POSPrinter service: its state, and the output path. Every job is written to the port
 * followed by a status request; the status set the printer sends back gives the job's result.
 */
public abstract class StandardPrinterService implements JposConst, POSPrinterConst {
	/** how long a job waits for its status set */
	static final int STATUS_TIMEOUT = 3000;

	protected String logicalName = "";
	protected EventCallbacks callbacks;
	protected PortManager portManager = PortManager.getInstance();
	protected int portHandle = 0;
	protected int state = JPOS_S_CLOSED;
	protected boolean claimed = false;
	protected boolean deviceEnabled = false;

	protected boolean capRecPresent = true;
	protected boolean capRecPageMode = true;
	protected boolean capCompareFirmwareVersion = false;
	protected boolean capUpdateFirmware = false;
	protected boolean asyncMode = false;
	protected int mapMode = PTR_MM_DOTS;
	protected int outputID = 0;
	protected boolean coverOpen = false;
	protected boolean recEmpty = false;

	protected String pageModeArea = "512,832";
	protected int pageModeDescriptor = PTR_PM_BITMAP | PTR_PM_BARCODE | PTR_PM_BC_ROTATE;
	protected int pageModeHorizontalPosition = 0;
	protected String pageModePrintArea = "0,0,0,0";
	protected int pageModePrintDirection = PTR_PD_LEFT_TO_RIGHT;
	protected int pageModeStation = 0;
	protected int pageModeVerticalPosition = 0;

	/** page data collected between pageModePrint(PTR_PM_PAGE_MODE) and pageModePrint(PTR_PM_NORMAL) */
	protected BQueue pagemodeQueue = new BQueue();
	/** the last pageModePrint control; 1 while a page is collected */
	protected int pagemodeControl = 0;
	protected boolean changePagemodeHorizontal = false;
	protected boolean changePagemodeVertical = false;
	protected boolean changePagemodeDirection = false;
	protected boolean changePagemodeSetting = false;

	/** result of the last synchronous job */
	protected int resultCode = 0;
	protected int resultCodeExtended = 0;

	private final LinkedBlockingQueue<Object[]> outputJobs = new LinkedBlockingQueue<Object[]>();
	private Thread outputThread;

	public String getPageModeArea() {
		return pageModeArea;
	}

	public int getMapMode() throws JposException {
		return mapMode;
	}

	/** level 1: open, 2: claimed, 3: enabled */
	protected void checkPreCondition(int level) throws JposException {
		if (state == JPOS_S_CLOSED)
			throw new JposException(JPOS_E_CLOSED, "Device is not opened");
		if (level >= 2 && !claimed)
			throw new JposException(JPOS_E_NOTCLAIMED, "Device is not claimed");
		if (level >= 3 && !deviceEnabled)
			throw new JposException(JPOS_E_DISABLED, "Device is not enabled");
	}

	/** GS a 1: the printer answers with one status set once it has printed what came before */
	protected byte[] makeSecurityCode() {
		return new byte[] { 0x1D, 0x61, 0x01 };
	}

	protected void checkResultCode() throws JposException {
		if (resultCode != 0)
			throw new JposException(resultCode, resultCodeExtended, "Print failed: " + resultCode + "/" + resultCodeExtended);
	}

	/**
	 * Collects the job while page mode collects; otherwise writes it now, or through the output
	 * thread when async.
	 */
	protected void printOrEnqueue(JPOSPrintData data, boolean async) throws JposException {
		resultCode = 0;
		resultCodeExtended = 0;
		if (pagemodeControl == PTR_PM_PAGE_MODE && !data.isPagemodePrint()) {
			if (changePagemodeSetting) {
				JPOSPrintData setting = new JPOSPrintData();
				if (changePagemodeDirection)
					setting.setPrintData(BXLCommand.getPageModePrintDirectionCommand(pageModePrintDirection));
				if (changePagemodeHorizontal)
					setting.setPrintData(BXLCommand.getPageModeHorizontalPositionCommand(
							BXLCommand.Mapmode2Dots(mapMode, pageModeHorizontalPosition)));
				if (changePagemodeVertical)
					setting.setPrintData(BXLCommand.getPageModeVerticalPositionCommand(
							BXLCommand.Mapmode2Dots(mapMode, pageModeVerticalPosition)));
				pagemodeQueue.addLast(setting);
				changePagemodeDirection = changePagemodeHorizontal = changePagemodeVertical = changePagemodeSetting = false;
			}
			pagemodeQueue.addLast(data);
		} else if (async) {
			startOutputThread();
			outputJobs.add(new Object[] { data, ++outputID });
		} else {
			int[] result = send(data.getDataQueueToArrayByte());
			resultCode = result[0];
			resultCodeExtended = result[1];
		}
	}

	/** writes bytes that end with a status request; returns the result code and extended code */
	protected synchronized int[] send(byte[] bytes) {
		while (portManager.getStatusData(portHandle) != null)
			; // drop sets left from earlier jobs
		if (portManager.write(portHandle, bytes) != bytes.length)
			return new int[] { JPOS_E_FAILURE, 0 };
		long start = System.currentTimeMillis();
		byte[] status;
		while ((status = portManager.getStatusData(portHandle)) == null) {
			if (System.currentTimeMillis() - start > STATUS_TIMEOUT)
				return new int[] { JPOS_E_TIMEOUT, 0 };
			CommonUtility.Sleep(10);
		}
		coverOpen = (status[0] & 0x20) != 0;
		recEmpty = (status[2] & 0x0C) == 0x0C;
		if (coverOpen)
			return new int[] { JPOS_E_EXTENDED, JPOS_EPTR_COVER_OPEN };
		if (recEmpty)
			return new int[] { JPOS_E_EXTENDED, JPOS_EPTR_REC_EMPTY };
		return new int[] { 0, 0 };
	}

	private synchronized void startOutputThread() {
		if (outputThread != null)
			return;
		outputThread = new Thread(() -> {
			try {
				while (true) {
					Object[] job = outputJobs.take();
					int[] result = send(((JPOSPrintData) job[0]).getDataQueueToArrayByte());
					if (result[0] == 0)
						callbacks.fireOutputCompleteEvent(new OutputCompleteEvent(callbacks.getEventSource(), (Integer) job[1]));
					else
						callbacks.fireErrorEvent(new ErrorEvent(callbacks.getEventSource(), result[0], result[1],
								JPOS_EL_OUTPUT, JPOS_ER_CLEAR));
				}
			} catch (InterruptedException e) {
				// stopped by close
			}
		});
		outputThread.setDaemon(true);
		outputThread.start();
	}

	/** drops queued async jobs and ends the output thread */
	protected synchronized void stopOutputThread() {
		outputJobs.clear();
		if (outputThread != null)
			outputThread.interrupt();
		outputThread = null;
	}
}
