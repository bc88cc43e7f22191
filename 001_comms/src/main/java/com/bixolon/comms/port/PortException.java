/*
 * Checked port failure that can carry the lower-level exception behind it, returned by
 * getOrigException.
 */
package com.bixolon.comms.port;

public class PortException extends Exception
{
	private Exception origException;

	public PortException()
	{
	}

	public PortException(String s, Exception origException)
	{
		super(s);
		this.origException = origException;
	}

	public Exception getOrigException()
	{
		return origException;
	}
}
