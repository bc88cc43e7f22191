/*
 * Process-wide logger reached through getInstance. The first call reads the settings once,
 * choosing either an appending file or standard error, and deciding whether debug lines are
 * written. Every public method passes its arguments to write, which prints one line: the time, the
 * level, an optional tag in brackets, the source's simple class name and the message. Debug lines
 * are dropped unless debug was on when the instance was built.
 */
package com.bixolon.jpos.trace;

import com.bixolon.jpos.prop.PropUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes log, debug and error lines. Settings: "trace.file" (default: standard error),
 * "trace.debug" (default false).
 */
public class ServiceTracer {
	private static ServiceTracer instance;

	private final PrintStream out;
	private final boolean debug;

	/**
	 * Creates the single instance on first use. The method is synchronized, so two first calls at
	 * once cannot build two tracers with two file streams.
	 */
	public static synchronized ServiceTracer getInstance() {
		if (instance == null)
			instance = new ServiceTracer();
		return instance;
	}

	private ServiceTracer() {
		PrintStream stream = System.err;
		String file = PropUtil.getValueFromFile("trace", "file", "");
		if (file.length() > 0) {
			try {
				// Opens the file for appending, and println flushes each line. If the file cannot
				// be opened, the stack trace is printed and standard error stays the target.
				stream = new PrintStream(new FileOutputStream(file, true), true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		out = stream;
		debug = Boolean.parseBoolean(PropUtil.getValueFromFile("trace", "debug", "false"));
	}

	private void write(String level, Object tag, Object source, String message) {
		// When a Class is passed as the source, its own simple name is logged, so static code can
		// pass X.class. For any other object, the name of the object's class is logged. A null
		// source throws here.
		String name = (source instanceof Class) ? ((Class<?>) source).getSimpleName()
				: source.getClass().getSimpleName();
		String time = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
		// For example, writeLog(3, this, "open") called from a PortManager prints the time, then
		// "LOG [3] PortManager: open".
		out.println(time + " " + level + " " + (tag == null ? "" : "[" + tag + "] ") + name + ": " + message);
	}

	public void writeLog(Object source, String message) {
		write("LOG", null, source, message);
	}

	public void writeLog(int portID, Object source, String message) {
		write("LOG", portID, source, message);
	}

	public void writeLog(String logicalName, Object source, String message) {
		write("LOG", logicalName, source, message);
	}

	public void writeDebug(Object source, String message) {
		if (debug)
			write("DEBUG", null, source, message);
	}

	public void writeDebug(int portID, Object source, String message) {
		if (debug)
			write("DEBUG", portID, source, message);
	}

	public void writeError(int portID, Object source, String message) {
		write("ERROR", portID, source, message);
	}

	public void writeError(Object source, Throwable error) {
		write("ERROR", null, source, String.valueOf(error));
	}

	public void writeError(String logicalName, Object source, int errorCode, Exception error) {
		// The code is printed before the exception's message. A message that is null prints as
		// "null".
		write("ERROR", logicalName, source, errorCode + " " + error.getMessage());
	}
}
