package com.bixolon.jpos.prop;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings file and the per-device defaults.
 * <p>
 * Settings: Java properties, key "section.key", from the file named by the system property
 * "comms.settings" (default "comms.properties" in the working directory); without a file, the
 * defaults. Device defaults: the resource "com/bixolon/jpos/prop/&lt;category&gt;.properties" on the
 * class path, key prefix + device name + "." + key.
 */
public class PropUtil {

	public static String getValueFromFile(String section, String key, String defaultValue) {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("comms.settings", "comms.properties"))) {
			settings.load(in);
		} catch (IOException e) {
			return defaultValue;
		}
		return settings.getProperty(section + "." + key, defaultValue).trim();
	}

	public static boolean hasKeyWithName(String category, String prefix, String deviceName, String key) {
		return deviceDefaults(category).containsKey(prefix + deviceName + "." + key);
	}

	public static String getDevicePropertyValue(String category, String prefix, String deviceName, String key,
			String defaultValue) {
		return deviceDefaults(category).getProperty(prefix + deviceName + "." + key, defaultValue).trim();
	}

	private static Properties deviceDefaults(String category) {
		Properties defaults = new Properties();
		try (InputStream in = PropUtil.class.getResourceAsStream(category + ".properties")) {
			if (in != null)
				defaults.load(in);
		} catch (IOException e) {
		}
		return defaults;
	}
}
