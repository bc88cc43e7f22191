/*
 * JNI binding to a platform library whose name is built as "bxl" plus the Java bitness string plus
 * "Com". The library is loaded once, when the class is initialized. A load failure is only logged,
 * so the class still loads, and the first native call then throws UnsatisfiedLinkError.
 */
package com.bixolon.comms.port.serial;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

public class SerialNative implements ISerialNative {
	private static final String libraryName = "bxl"
			+ CommonUtility.getJavaBitsString() + "Com";

	static {
		try {
			System.loadLibrary(libraryName);
		} catch (UnsatisfiedLinkError e) {
			ServiceTracer.getInstance().writeError(SerialNative.class, e);
		}
	}

	public native boolean open(PortParameters portParameters, int portHandle);

	public native boolean close(int portHandle);

	public native int write(byte[] buffer, int offset,
			int length, int portHandle);

	public native int read(byte[] buffer, int portHandle);

	public native int readAvailable(int portHandle);

	public native boolean isConnected(int portHandle);

	public native int getErrorCode(int portHandle);

	public native int createPort();

	public native int deletePort(int portHandle);
}
