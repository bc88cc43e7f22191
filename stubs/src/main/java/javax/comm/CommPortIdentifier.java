package javax.comm;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import standin.StandInSettings;

/**
 * STAND-IN for javax.comm (no registry serves it). The ports are the keys "javaxcomm.port.NAME"
 * of the settings file (system property "comms.settings", default "comms.properties"); each value
 * is "host:port" of the printer stand-in that is the far end of that serial line.
 */
public class CommPortIdentifier {
	private static final Set<String> openPorts = new HashSet<String>();

	private final String name;
	private final String address;

	private CommPortIdentifier(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
		Properties settings = StandInSettings.load();
		Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier>();
		for (String key : new TreeSet<String>(settings.stringPropertyNames())) {
			if (key.startsWith("javaxcomm.port."))
				ports.add(new CommPortIdentifier(key.substring(15), settings.getProperty(key).trim()));
		}
		return ports.elements();
	}

	public String getName() {
		return name;
	}

	/** opens the line: connects to its far end; CTS is high while that connection is up */
	public SerialPort open(String owner, int timeout) throws PortInUseException {
		synchronized (openPorts) {
			if (!openPorts.add(name))
				throw new PortInUseException(owner);
		}
		int colon = address.lastIndexOf(':');
		return new SerialPort(name, address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)), timeout);
	}

	static void released(String name) {
		synchronized (openPorts) {
			openPorts.remove(name);
		}
	}
}
