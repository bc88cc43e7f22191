package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

/**
 * One print job: the command and data chunks in the order they were added.
 */
public class JPOSPrintData {
	private final BQueue dataQueue = new BQueue();
	private boolean pagemodePrint = false;

	/** appends a chunk */
	public void setPrintData(byte[] data) {
		dataQueue.addLast(data);
	}

	/** all chunks, joined in order */
	public byte[] getDataQueueToArrayByte() {
		byte[] all = new byte[0];
		for (int i = 0; i < dataQueue.getLength(); i++)
			all = CommonUtility.insertTail(all, (byte[]) dataQueue.get(i));
		return all;
	}

	/** true for the job that prints a collected page, which is never collected itself */
	public void setPagemodePrint(boolean pagemodePrint) {
		this.pagemodePrint = pagemodePrint;
	}

	public boolean isPagemodePrint() {
		return pagemodePrint;
	}
}
