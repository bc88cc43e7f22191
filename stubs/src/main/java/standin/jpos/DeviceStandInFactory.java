package standin.jpos;

import java.lang.reflect.Proxy;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * STAND-IN for the services of other JavaPOS devices (CashDrawer, LineDisplay, MSR, ...) that the
 * project has no service for. Named as factoryClass in a jpos.xml entry, it gives a plain service
 * of the entry's category: open, claim, setDeviceEnabled, checkHealth, release and close change and
 * report its state; any other member throws JPOS_E_ILLEGAL.
 */
public class DeviceStandInFactory implements JposServiceInstanceFactory, JposConst {

	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
		String category = (String) entry.getPropertyValue(JposEntry.DEVICE_CATEGORY_PROP_NAME);
		try {
			Class<?> service = Class.forName("jpos.services." + category + "Service114");
			return (JposServiceInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { service, JposServiceInstance.class }, new Device(category)::call);
		} catch (ClassNotFoundException e) {
			throw new JposException(JPOS_E_NOSERVICE, "No stand-in for " + category, e);
		}
	}

	/** the state of one device */
	static class Device {
		final String category;
		int state = JPOS_S_CLOSED;
		boolean claimed, enabled;
		String checkHealthText = "";

		Device(String category) {
			this.category = category;
		}

		Object call(Object self, java.lang.reflect.Method method, Object[] args) throws JposException {
			String name = method.getName();
			switch (name) {
			case "equals": return self == args[0];
			case "hashCode": return System.identityHashCode(self);
			case "toString": return category + " stand-in";
			case "deleteInstance": return null;
			case "open": state = JPOS_S_IDLE; return null;
			case "getState": return state;
			case "getClaimed": return claimed;
			case "getDeviceEnabled": return enabled;
			case "getCheckHealthText": return checkHealthText;
			case "getDeviceServiceVersion": return 1014000;
			case "getDeviceServiceDescription":
			case "getPhysicalDeviceDescription":
			case "getPhysicalDeviceName": return category + " stand-in";
			}
			if (state == JPOS_S_CLOSED)
				throw new JposException(JPOS_E_CLOSED, category + " is not open");
			switch (name) {
			case "close": state = JPOS_S_CLOSED; claimed = enabled = false; return null;
			case "claim": claimed = true; return null;
			case "release": claimed = enabled = false; return null;
			case "setDeviceEnabled":
				if (!claimed)
					throw new JposException(JPOS_E_NOTCLAIMED, category + " is not claimed");
				enabled = (Boolean) args[0];
				return null;
			case "checkHealth":
				if (!enabled)
					throw new JposException(JPOS_E_DISABLED, category + " is not enabled");
				checkHealthText = category + " HCheck level " + args[0] + ": Successful";
				return null;
			}
			throw new JposException(JPOS_E_ILLEGAL, name + " is not supported by the " + category + " stand-in");
		}
	}
}
