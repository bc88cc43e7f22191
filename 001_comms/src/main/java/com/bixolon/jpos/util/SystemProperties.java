package com.bixolon.jpos.util;

/**
 * Access to the system properties the utilities need.
 */
public class SystemProperties {
	public static String getFileSeparator() {
		return System.getProperty("file.separator");
	}
}
