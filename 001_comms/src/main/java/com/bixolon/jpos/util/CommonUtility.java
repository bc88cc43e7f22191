package com.bixolon.jpos.util;

/**
 * Small helpers shared by the comms library and the services.
 */
public class CommonUtility {

	/** sleeps, ignoring interruption */
	public static void Sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/** "32" or "64", the JVM's data model, as used in native library names */
	public static String getJavaBitsString() {
		return System.getProperty("sun.arch.data.model", "64");
	}

	/** returns head followed by tail */
	public static byte[] insertTail(byte[] head, byte[] tail) {
		byte[] result = new byte[head.length + tail.length];
		System.arraycopy(head, 0, result, 0, head.length);
		System.arraycopy(tail, 0, result, head.length, tail.length);
		return result;
	}

	/**
	 * Hex digits of value, zero-padded to minDigits and cut to its last maxDigits.
	 */
	public static String toHexString(int value, int minDigits, int maxDigits) {
		StringBuilder hex = new StringBuilder(Integer.toHexString(value));
		while (hex.length() < minDigits)
			hex.insert(0, '0');
		return hex.substring(Math.max(0, hex.length() - maxDigits));
	}
}
