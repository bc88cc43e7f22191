/*
 * Serial port connection that picks one of two backends and buffers incoming bytes for polling
 * reads. On Linux, when the type is "open", it uses JavaxCommSerialPort and is fed by
 * JniEventHandler. Otherwise it uses the shared native SerialPortImpl, polled by a SerialReadTask
 * thread. Both paths push bytes into receiveQueue and call fireEvent. readPort drains the queue.
 * createPort must run before open, because the stored portHandle tags events and is used by the
 * tasks.
 */
package com.bixolon.comms.port.serial;

import com.bixolon.comms.PortEvent;
import com.bixolon.comms.port.IPortConnection;
import com.bixolon.comms.port.PortParameters;
import com.bixolon.comms.port.serial.javaxcomm.JavaxCommSerialPort;
import com.bixolon.jpos.trace.BinaryTracer;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import java.util.EventListener;
import java.util.Vector;

import org.apache.commons.lang.SystemUtils;

public class SerialConnection implements IPortConnection {
	ISerialPort serialPort;

	PortParameters parameters;
	private int outputBufferSize;
	private int writeDelay;

	private BXLSerialPortEventListener eventListener;
	private Vector listeners;
	int portHandle;

	private Thread readThread;
	private SerialReadTask readTask;
	private boolean useJavaxComm = false;

	private JniEventHandler jniListener;
	/**
	 * Shared between the producer thread (read task or JNI callback) and callers of readPort.
	 */
	BQueue receiveQueue;
	private BinaryTracer binaryTracer;

	BluetoothReopenTask bluetoothRetry;
	Thread bluetoothRetryThread;

	public SerialConnection() {
		this("open");
	}

	public SerialConnection(String type) {
		// Off Linux, or with any type other than "open", the native singleton backend is used.
		if (SystemUtils.IS_OS_LINUX) {
			if (type.equalsIgnoreCase("open")) {
				this.useJavaxComm = true;
			}
		} else {
			this.useJavaxComm = false;
		}

		if (useJavaxComm) {
			ServiceTracer.getInstance().writeDebug(this,
					"useJavaxComm in SerialConnection:" + portHandle);
			// The output buffer size is pushed into the parameters in open; writeDelay is the
			// pause after each writePort.
			outputBufferSize = 50;
			writeDelay = 80;
			this.jniListener = null;

			this.serialPort = new JavaxCommSerialPort();
		} else {
			outputBufferSize = 64;
			writeDelay = 50;

			this.serialPort = SerialPortImpl.getInstance();
		}

		this.listeners = new Vector();
		receiveQueue = new BQueue();
	}

	/**
	 * Dispatch happens on the calling thread (read task, JNI callback or reopen task) while
	 * holding the listeners lock, so a listener that blocks stalls further events.
	 */
	final void fireEvent(int type) {
		PortEvent event = new PortEvent(this, portHandle, type);

		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				((BXLSerialPortEventListener) listeners.elementAt(i))
						.serialEvent(event);
			}
		}
	}

	public void addPortEventListener(EventListener eventListener) {
		ServiceTracer.getInstance().writeDebug(this,
				"Add Serial Port Event Listener");

		// Only the most recently added listener is remembered, and removePortEventListener removes
		// just that one.
		this.eventListener = ((BXLSerialPortEventListener) eventListener);

		synchronized (listeners) {
			listeners.addElement(eventListener);
		}
	}

	public void removePortEventListener() {
		ServiceTracer.getInstance().writeDebug(this,
				"Removed Serial Port Event Listener");
		synchronized (listeners) {
			listeners.removeElement(eventListener);
		}

		eventListener = null;
	}

	public boolean open(PortParameters params, int portHandle) {
		ServiceTracer.getInstance().writeDebug(this,
				"open in SerialConnection");

		parameters = params;

		if (useJavaxComm) {
			parameters.setOutputBufferSize(outputBufferSize);
		}

		ServiceTracer.getInstance().writeDebug(
				this,
				"Serial Port OutputBufferSize : "
						+ parameters.getOutputBufferSize());

		// The queue is cleared and the reader is started only if the backend opened successfully.
		if (this.serialPort.open(parameters, portHandle)) {
			receiveQueue.clear();

			if (useJavaxComm) {
				jniListener = new JniEventHandler(this);

				((JavaxCommSerialPort) this.serialPort)
						.addJNICommSerialEventListener(jniListener);
			} else {
				readTask = new SerialReadTask(this);

				readThread = new Thread(readTask);
				readThread.setDaemon(true);
				readThread.start();
			}

			binaryTracer = new BinaryTracer(params.getPortType(),
					ServiceTracer.getInstance());
			binaryTracer.startBinaryTracer();
		}

		// The result is the connection (CTS) state, queried even when the open failed.
		return IsCTS(portHandle);
	}

	public void close(int portHandle) {
		ServiceTracer.getInstance().writeDebug(this,
				"close in SerialConnection");

		if (useJavaxComm) {
			if (parameters.isBluetooth()) {
				// wait for executing of the task for bt retry
				if (bluetoothRetry != null)
					bluetoothRetry.stop();

				if (bluetoothRetryThread != null) {
					try {
						bluetoothRetryThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			((JavaxCommSerialPort) serialPort)
					.removeJNICommSerialEventListener();
			jniListener = null;
		} else {
			// Returns before closing the port if open never started a read task.
			if (readTask == null)
				return;

			// wait for executing of the task for serial read
			readTask.stop();

			try {
				readThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			readTask = null;
			readThread = null;
		}

		// The port is closed only after the reader has been joined, so no read races the close.
		serialPort.close(portHandle);

		binaryTracer.stopBinaryTracer();
		// Fixed pauses after closing: 1 s, plus 3 s more for Bluetooth.
		CommonUtility.Sleep(1000);

		if (parameters.isBluetooth())
			CommonUtility.Sleep(3000);
	}

	public int writePort(byte[] buff, int portHandle) {
		int result = serialPort.write(buff, 0, buff.length, portHandle);
		binaryTracer.write(buff, result);

		CommonUtility.Sleep(writeDelay);

		return result;
	}

	/**
	 * Polls the queue until length bytes are collected or timeout ms pass, and returns the count,
	 * which may be smaller. For example, with length 10, timeout 500 and 4 bytes queued, it sleeps
	 * 30 ms, takes the 4 bytes, then rechecks every 10 ms. If nothing more arrives it returns 4
	 * after about 500 ms. buffer must hold length bytes.
	 */
	public int readPort(byte[] buffer, int length, int timeout, int portHandle) {
		long readTime = System.currentTimeMillis();

		int nCount = 0;

		if (receiveQueue.getLength() < length) {
			CommonUtility.Sleep(30);
		}

		while (true) {
			if (System.currentTimeMillis() - readTime < timeout) {

				while (receiveQueue.getLength() > 0) {
					buffer[nCount++] = (Byte) receiveQueue.pop();

					if (nCount == length) {
						break;
					}
				}

				if (nCount == length)
					break;

				CommonUtility.Sleep(10);
			} else {
				break;
			}
		}

		return nCount;
	}

	public int readPortAvailable(int portHandle) {
		return this.receiveQueue.getLength();
	}

	/**
	 * Any IllegalStateException from the backend is reported as not connected.
	 */
	public boolean IsCTS(int portHandle) {
		boolean isCTS = false;

		try {
			isCTS = serialPort.isConnected(portHandle);
		} catch (IllegalStateException e1) {
		}

		return isCTS;
	}

	public int createPort() {
		// The handle is stored because fireEvent and both tasks read this field.
		portHandle = serialPort.createPort();
		return portHandle;
	}

	public int deletePort(int portHandle) {
		return serialPort.deletePort(portHandle);
	}

	// no event-thread
	public boolean openSerial(int retryCount, int portHandle) {
		ServiceTracer.getInstance().writeDebug(this,
				"open in SerialConnection");

		if (SystemUtils.IS_OS_LINUX) {
			parameters.setOutputBufferSize(outputBufferSize);
		}

		ServiceTracer.getInstance().writeDebug(
				this,
				"Serial Port OutputBufferSize : "
						+ parameters.getOutputBufferSize());

		serialPort.open(parameters, portHandle);

		return IsCTS(portHandle);
	}

	/**
	 * Casts to JavaxCommSerialPort, so this works only with the javax.comm backend.
	 */
	final boolean openBluetooth() {
		ServiceTracer.getInstance().writeDebug(this,
				"bluetoothOpen in SerialConnection");
		return ((JavaxCommSerialPort) serialPort).openBluetooth(parameters,
				portHandle);
	}

	final void closeBluetooth(int portHandle) {
		ServiceTracer.getInstance().writeDebug(this,
				"closeBluetooth in SerialConnection");
		// Waits 3 s before and 5 s after closing; BluetoothReopenTask goes through both waits
		// before its first reopen attempt.
		CommonUtility.Sleep(3000);

		((JavaxCommSerialPort) serialPort).closeBluetooth(portHandle);

		CommonUtility.Sleep(5000);
	}
}
