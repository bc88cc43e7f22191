/*
 * Runs one fixed pass of POSPrinter calls on the logical name in args[0], or "POSPrinter" when
 * absent: open, claim, enable, a normal print, one page in page mode, rotated text, a health
 * check, the ruled-line and firmware capabilities, then close. Each call goes through step, so a
 * JposException is printed and the next call still runs, even when open or claim failed.
 */
package examples;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

/**
 * The host's part of a POS application: opens the printer by its logical name through
 * jpos.POSPrinter, prints, prints a page in page mode and rotated, checks its health, closes.
 * <pre>PrinterExample POSPrinter "Hello"</pre>
 */
public class PrinterExample implements POSPrinterConst {
	static POSPrinter printer = new POSPrinter();

	interface Step {
		Object run() throws JposException;
	}

	/**
	 * Prints "ok" when the call returns null and its value otherwise; a JposException is printed
	 * as code/extended code and message, and is not rethrown.
	 */
	static void step(String name, Step step) {
		try {
			Object result = step.run();
			System.out.println(name + ": " + (result == null ? "ok" : result));
		} catch (JposException e) {
			System.out.println(name + ": JposException " + e.getErrorCode() + "/" + e.getErrorCodeExtended() + " " + e.getMessage());
		}
	}

	public static void main(String[] args) {
		String name = args.length > 0 ? args[0] : "POSPrinter";
		// Appends a line feed so that each printNormal ends its line.
		String text = (args.length > 1 ? args[1] : "Hello") + "\n";
		step("open " + name, () -> { printer.open(name); return printer.getDeviceServiceDescription(); });
		step("claim", () -> { printer.claim(3000); return null; });
		step("enable", () -> { printer.setDeviceEnabled(true); return null; });
		step("printNormal", () -> { printer.printNormal(PTR_S_RECEIPT, text); return null; });

		step("setPageModeStation", () -> { printer.setPageModeStation(PTR_S_RECEIPT); return null; });
		// Text printed between pageModePrint(PTR_PM_PAGE_MODE) and pageModePrint(PTR_PM_NORMAL) is
		// collected into one page, and the PTR_PM_NORMAL call sends that page.
		step("pageModePrint(1)", () -> { printer.pageModePrint(PTR_PM_PAGE_MODE); return null; });
		step("PageModeArea", () -> printer.getPageModeArea());
		step("setPageModePrintArea", () -> { printer.setPageModePrintArea("0,0,400,300"); return printer.getPageModePrintArea(); });
		step("setPageModeVerticalPosition", () -> { printer.setPageModeVerticalPosition(20); return null; });
		step("printNormal (page)", () -> { printer.printNormal(PTR_S_RECEIPT, text); return null; });
		step("pageModePrint(3)", () -> { printer.pageModePrint(PTR_PM_NORMAL); return null; });

		// Output between RIGHT90 and NORMAL is printed rotated; the NORMAL call ends the rotation.
		step("rotatePrint(RIGHT90)", () -> { printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_RIGHT90); return null; });
		step("printNormal (rotated)", () -> { printer.printNormal(PTR_S_RECEIPT, text); return null; });
		step("rotatePrint(NORMAL)", () -> { printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_NORMAL); return null; });

		step("checkHealth", () -> { printer.checkHealth(JposConst.JPOS_CH_INTERNAL); return printer.getCheckHealthText(); });
		step("CapRecRuledLine", () -> printer.getCapRecRuledLine());
		step("drawRuledLine", () -> { printer.drawRuledLine(PTR_S_RECEIPT, "0,100", PTR_RL_HORIZONTAL, 1, PTR_LS_SINGLE_SOLID_LINE, PTR_COLOR_PRIMARY); return null; });
		step("CapUpdateFirmware", () -> printer.getCapUpdateFirmware());
		step("close", () -> { printer.close(); return null; });
		System.exit(0);
	}
}
