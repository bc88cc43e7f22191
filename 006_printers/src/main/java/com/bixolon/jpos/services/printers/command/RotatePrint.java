package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposException;

public class RotatePrint extends CommandGenerator {
	private int station;
	private int rotation;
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
		// Sets direction: 257→3, 258→1, 259→2, anything else→4. getCommand relies on this having
		// run first.
		switch (rotation) {
		case 257:
			direction = 3;
			break;
		case 258:
			direction = 1;
			break;
		case 259:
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
		
		// Rotation 1 ends page mode, and 257–259 begin it sized to PageModeArea. Any other value
		// returns null.
		switch (rotation) {
		case 1:
			cmd = BXLCommand.getPageModeEndCommand();
			break;			
		case 257:
		case 258:
		case 259:
			String[] temp = ps.getPageModeArea().split(",");
			int dx = Integer.parseInt(temp[0]);
			int dy = Integer.parseInt(temp[1]);
			// Splits into high and low bytes. For example, dx=576 gives dxH=2 and dxL=64.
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
