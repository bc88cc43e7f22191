package javax.comm;

import java.util.EventListener;

/** STAND-IN for javax.comm (no registry serves it). */
public interface SerialPortEventListener extends EventListener {
	public void serialEvent(SerialPortEvent event);
}
