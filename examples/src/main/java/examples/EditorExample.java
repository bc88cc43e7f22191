package examples;

import com.bixolon.jpos.jclutility.editor.POSPrinterAdvancedDialog;
import com.bixolon.jpos.jclutility.editor.UtilityCheckHealth;
import com.bixolon.jpos.jclutility.editor.xml.JposEntry;

import java.util.Enumeration;

import jpos.loader.JposServiceLoader;

/**
 * Shows the Advanced dialog for an entry of the configuration, prints the entry after it closes,
 * then runs the health check for a category and logical name.
 * <pre>EditorExample POSPrinter CashDrawer CashDrawer</pre>
 */
public class EditorExample {
	public static void main(String[] args) {
		jpos.config.JposEntry configured = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(args[0]);
		JposEntry entry = new JposEntry();
		for (Enumeration<?> names = configured.getPropertyNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			entry.addProperty(name, configured.getPropertyValue(name));
		}
		POSPrinterAdvancedDialog dialog = new POSPrinterAdvancedDialog();
		dialog.setModal(true);
		dialog.setJposEntry(entry);
		dialog.setVisible(true);
		System.out.println("saved: " + dialog.isSaveAdvOption());
		for (Enumeration<?> names = entry.getPropertyNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			System.out.println("  " + name + " = " + entry.getPropertyValue(name));
		}
		if (args.length > 2)
			System.out.println("executeBatch(" + args[1] + ", " + args[2] + "): '"
					+ new UtilityCheckHealth().executeBatch(args[1], args[2]) + "'");
		System.exit(0);
	}
}
