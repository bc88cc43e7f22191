package com.bixolon.jpos.trace;

import com.bixolon.jpos.prop.PropUtil;

/**
 * Traces the bytes written to a port, in hex, while started and when the setting
 * "trace.binary" is true.
 */
public class BinaryTracer {
	private final String portType;
	private final ServiceTracer tracer;
	private final boolean enabled;
	private boolean started;

	public BinaryTracer(String portType, ServiceTracer tracer) {
		this.portType = portType;
		this.tracer = tracer;
		this.enabled = Boolean.parseBoolean(PropUtil.getValueFromFile("trace", "binary", "false"));
	}

	public void startBinaryTracer() {
		started = true;
	}

	public void stopBinaryTracer() {
		started = false;
	}

	public void write(byte[] data, int count) {
		if (!enabled || !started)
			return;
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < count && i < data.length; i++)
			hex.append(String.format("%02X ", data[i]));
		tracer.writeLog(this, portType + " write " + count + ": " + hex);
	}
}
