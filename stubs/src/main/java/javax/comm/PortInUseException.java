package javax.comm;

/** STAND-IN for javax.comm (no registry serves it): the port is open already. */
public class PortInUseException extends Exception {
	private static final long serialVersionUID = 1L;

	public PortInUseException(String owner) {
		super("port in use by " + owner);
	}
}
