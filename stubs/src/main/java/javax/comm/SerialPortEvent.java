package javax.comm;

import java.util.EventObject;

/** STAND-IN for javax.comm (no registry serves it): the events a SerialPort's reader sends. */
public class SerialPortEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public static final int DATA_AVAILABLE = 1;
	public static final int CTS = 3;

	private final int eventType;

	public SerialPortEvent(SerialPort source, int eventType) {
		super(source);
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
