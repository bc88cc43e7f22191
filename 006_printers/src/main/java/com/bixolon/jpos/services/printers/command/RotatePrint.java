/*
 * Builds the printer command bytes for a rotated-print request on one station.
 * checkValidateParameter checks the station and maps the rotation to a direction code. getCommand
 * then returns a page-mode end command for NORMAL, or for the three rotations a page-mode begin,
 * area and direction sequence.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposException;

public class RotatePrint extends CommandGenerator {
	private int station;
	private int rotation;
	/**
	 * Stays 0 until checkRotation sets it.
	 */
	private int direction;
	
	public RotatePrint(int station, int rotation) {
		this.station = station;
		this.rotation = rotation;
	}
	
	@Override
	public void checkValidateParameter() throws JposException {
		checkStation(station);
		checkRotation();
	}
	private void checkRotation() throws JposException {
		// Sets direction: RIGHT90→3, LEFT90→1, ROTATE180→2, anything else→4. getCommand relies on
		// this having run first.
		switch (rotation) {
		case PTR_RP_RIGHT90:
			direction = 3;
			break;
		case PTR_RP_LEFT90:
			direction = 1;
			break;
		case PTR_RP_ROTATE180:
			direction = 2;
			break;
		default:
			direction = 4;
			break;
		}
	}

	@Override
	public byte[] getCommand(StandardPrinterService ps) {
		byte[] cmd = null;
		
		// NORMAL ends page mode, and RIGHT90, LEFT90 and ROTATE180 begin it sized to PageModeArea.
		// Any other value returns null.
		switch (rotation) {
		case PTR_RP_NORMAL:
			cmd = BXLCommand.getPageModeEndCommand();
			break;			
		case PTR_RP_RIGHT90:
		case PTR_RP_LEFT90:
		case PTR_RP_ROTATE180:
			// dx and dy come from the first two PageModeArea fields and are split into high and
			// low bytes; for dx=576, dxH=2 and dxL=64. The area command takes a zero origin
			// followed by width and height, each with the low byte first.
			String[] temp = ps.getPageModeArea().split(",");
			int dx = Integer.parseInt(temp[0]);
			int dy = Integer.parseInt(temp[1]);
			byte dxH = (byte)(dx/256);
			byte dxL = (byte)(dx%256);
			byte dyH = (byte)(dy/256);
			byte dyL = (byte)(dy%256);
			cmd = BXLCommand.getPageModeBeginCommand();
			cmd = CommonUtility.insertTail(cmd, BXLCommand.getPageModeAreaCommand((byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, dxL, dxH, dyL, dyH));
			cmd = CommonUtility.insertTail(cmd, BXLCommand.getPageModePrintDirectionCommand(direction));
			break;
		}
		
		return cmd;
	}

}
