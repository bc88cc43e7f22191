/*
 * Imitates a javax.comm serial line whose far end is a TCP connection; baud rate, data bits, stop
 * bits, parity, flow control and output buffer size are only stored and read back, whereas the
 * real SerialPort applies them to the line.
 */
package javax.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.TooManyListenersException;

/**
 * STAND-IN for javax.comm (no registry serves it): a serial line whose far end is a TCP
 * connection. Line settings are kept and read back; DATA_AVAILABLE and CTS events reach the
 * listener from a reader thread.
 */
public class SerialPort {
	private final String name;
	private Socket socket;
	private volatile boolean cts;
	private volatile boolean closed;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private SerialPortEventListener listener;
	private boolean notifyData, notifyCTS;

	private int baudRate = 9600, dataBits = 8, stopBits = 1, parity = 0, flowControl = 0;
	private int outputBufferSize;

	SerialPort(String name, String host, int port, int timeout) {
		this.name = name;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), Math.max(timeout, 1));
			cts = true;
			Thread reader = new Thread(this::readLine);
			reader.setDaemon(true);
			reader.start();
		} catch (IOException e) {
			cts = false;
		}
	}

	private void readLine() {
		byte[] chunk = new byte[1024];
		try {
			InputStream in = socket.getInputStream();
			int count;
			while ((count = in.read(chunk)) > 0) {
				synchronized (received) {
					received.write(chunk, 0, count);
				}
				fire(notifyData, SerialPortEvent.DATA_AVAILABLE);
			}
		} catch (IOException e) {
		}
		cts = false;
		if (!closed)
			fire(notifyCTS, SerialPortEvent.CTS);
	}

	private void fire(boolean wanted, int type) {
		SerialPortEventListener target = listener;
		if (wanted && target != null)
			target.serialEvent(new SerialPortEvent(this, type));
	}

	private void checkOpen() {
		if (closed)
			throw new IllegalStateException("port " + name + " is closed");
	}

	public boolean isCTS() {
		checkOpen();
		return cts;
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		if (baudRate <= 0 || dataBits < 5 || dataBits > 8 || stopBits < 1 || stopBits > 3 || parity < 0 || parity > 4)
			throw new UnsupportedCommOperationException(
					"unsupported line settings " + baudRate + "," + dataBits + "," + stopBits + "," + parity);
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
	}

	public int getBaudRate() { return baudRate; }
	public int getDataBits() { return dataBits; }
	public int getStopBits() { return stopBits; }
	public int getParity() { return parity; }

	public void setFlowControlMode(int mode) throws UnsupportedCommOperationException {
		if (mode < 0 || mode > 15)
			throw new UnsupportedCommOperationException("unsupported flow control " + mode);
		flowControl = mode;
	}

	public int getFlowControlMode() { return flowControl; }

	public void setOutputBufferSize(int size) { outputBufferSize = size; }

	public int getOutputBufferSize() { return outputBufferSize; }

	public void notifyOnDataAvailable(boolean enable) { notifyData = enable; }
	public void notifyOnCTS(boolean enable) { notifyCTS = enable; }
	/**
	 * These eight notify flags are ignored in this stub, so DSR, break, carrier, framing,
	 * output-empty, overrun, parity and ring events never arrive, unlike the real port, which
	 * delivers each enabled event type.
	 */
	public void notifyOnDSR(boolean enable) { }
	public void notifyOnBreakInterrupt(boolean enable) { }
	public void notifyOnCarrierDetect(boolean enable) { }
	public void notifyOnFramingError(boolean enable) { }
	public void notifyOnOutputEmpty(boolean enable) { }
	public void notifyOnOverrunError(boolean enable) { }
	public void notifyOnParityError(boolean enable) { }
	public void notifyOnRingIndicator(boolean enable) { }

	public void addEventListener(SerialPortEventListener newListener) throws TooManyListenersException {
		if (listener != null)
			throw new TooManyListenersException();
		listener = newListener;
	}

	public void removeEventListener() {
		listener = null;
	}

	/** writes to the far end; fails while there is no connection */
	public OutputStream getOutputStream() throws IOException {
		checkOpen();
		return new OutputStream() {
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] buffer, int offset, int length) throws IOException {
				if (!cts)
					throw new IOException("no connection on " + name);
				socket.getOutputStream().write(buffer, offset, length);
			}
		};
	}

	/** reads what has arrived, without waiting */
	public InputStream getInputStream() throws IOException {
		checkOpen();
		return new InputStream() {
			public int read() {
				byte[] one = new byte[1];
				return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
			}

			public int read(byte[] buffer, int offset, int length) {
				synchronized (received) {
					byte[] all = received.toByteArray();
					int count = Math.min(length, all.length);
					System.arraycopy(all, 0, buffer, offset, count);
					received.reset();
					received.write(all, count, all.length - count);
					return count;
				}
			}

			public int available() {
				synchronized (received) {
					return received.size();
				}
			}
		};
	}

	public void close() {
		if (closed)
			return;
		closed = true;
		listener = null;
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
		CommPortIdentifier.released(name);
	}
}
