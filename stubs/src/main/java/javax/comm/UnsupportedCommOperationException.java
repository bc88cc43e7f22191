package javax.comm;

/** STAND-IN for javax.comm (no registry serves it): a line setting the port does not take. */
public class UnsupportedCommOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
