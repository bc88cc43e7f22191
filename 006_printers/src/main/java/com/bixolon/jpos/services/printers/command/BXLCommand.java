package com.bixolon.jpos.services.printers.command;

import jpos.POSPrinterConst;

/**
 * Printer command bytes (ESC/POS page mode) and unit conversion.
 */
public class BXLCommand {
	/** printer resolution in dots per inch */
	public static final int DPI = 180;

	/** ESC L: select page mode */
	public static byte[] getPageModeBeginCommand() {
		return new byte[] { 0x1B, 0x4C };
	}

	/** FF: print the page and return to standard mode */
	public static byte[] getPageModeEndCommand() {
		return new byte[] { 0x0C };
	}

	/** ESC W xL xH yL yH dxL dxH dyL dyH: the print area in page mode */
	public static byte[] getPageModeAreaCommand(byte xL, byte xH, byte yL, byte yH, byte dxL, byte dxH, byte dyL,
			byte dyH) {
		return new byte[] { 0x1B, 0x57, xL, xH, yL, yH, dxL, dxH, dyL, dyH };
	}

	/** the print area command for "x,y,width,height" in dots */
	public static byte[] getPageModePrintAreaCommand(String area) {
		String[] values = area.split(",");
		byte[] bytes = new byte[8];
		for (int i = 0; i < 4; i++) {
			int value = Integer.parseInt(values[i].trim());
			bytes[2 * i] = (byte) (value % 256);
			bytes[2 * i + 1] = (byte) (value / 256);
		}
		return getPageModeAreaCommand(bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5], bytes[6], bytes[7]);
	}

	/** ESC T n: print direction; direction is a PTR_PD_ value (1 to 4) */
	public static byte[] getPageModePrintDirectionCommand(int direction) {
		return new byte[] { 0x1B, 0x54, (byte) (direction - 1) };
	}

	/** ESC $ nL nH: horizontal position in dots */
	public static byte[] getPageModeHorizontalPositionCommand(int dots) {
		return new byte[] { 0x1B, 0x24, (byte) (dots % 256), (byte) (dots / 256) };
	}

	/** GS $ nL nH: vertical position in page mode, in dots */
	public static byte[] getPageModeVerticalPositionCommand(int dots) {
		return new byte[] { 0x1D, 0x24, (byte) (dots % 256), (byte) (dots / 256) };
	}

	/** converts a value in the given map mode to dots */
	public static int Mapmode2Dots(int mapMode, int value) {
		switch (mapMode) {
		case POSPrinterConst.PTR_MM_TWIPS:
			return value * DPI / 1440;
		case POSPrinterConst.PTR_MM_ENGLISH:
			return value * DPI / 1000;
		case POSPrinterConst.PTR_MM_METRIC:
			return value * DPI * 10 / 25400;
		default:
			return value;
		}
	}
}
