package com.bixolon.jpos.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a process stream to its end on its own thread, so the process never blocks on a full pipe.
 */
public class RuntimeStreamer extends Thread {
	private final InputStream input;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public RuntimeStreamer(InputStream input) {
		this.input = input;
		setDaemon(true);
	}

	public void run() {
		byte[] chunk = new byte[1024];
		int count;
		try {
			while ((count = input.read(chunk)) > 0) {
				synchronized (buffer) {
					buffer.write(chunk, 0, count);
				}
			}
		} catch (IOException e) {
		}
	}

	/** everything the stream gave; waits for the stream's end when the reader was started */
	public String contents() {
		try {
			if (isAlive())
				join();
		} catch (InterruptedException e) {
		}
		synchronized (buffer) {
			return buffer.toString();
		}
	}
}
