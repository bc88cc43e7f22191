package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * STAND-IN support: the settings file the stand-ins read (system property "comms.settings",
 * default "comms.properties"; the same file the port library reads); empty when there is none.
 */
public class StandInSettings {
	public static Properties load() {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("comms.settings", "comms.properties"))) {
			settings.load(in);
		} catch (IOException e) {
		}
		return settings;
	}
}
