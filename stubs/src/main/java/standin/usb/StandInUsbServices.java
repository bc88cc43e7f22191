package standin.usb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.usb.UsbConst;
import javax.usb.UsbDevice;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbHub;
import javax.usb.UsbIrp;
import javax.usb.UsbServices;
import javax.usb.event.UsbDeviceEvent;
import javax.usb.event.UsbDeviceListener;
import javax.usb.event.UsbServicesListener;

import standin.StandInSettings;

/**
 * STAND-IN for a javax.usb implementation and its USB printers (no device here). The root hub holds
 * one device per entry of the setting "javaxusb.devices" (settings file: system property
 * "comms.settings", default "comms.properties"), written VVVV:PPPP@host:port, hex vendor and product
 * id and the printer stand-in that is the far end. A device is attached while its connection is
 * up. Interface 0 has a bulk OUT endpoint (0x01) writing to the connection and a bulk IN endpoint
 * (0x81) whose IRP completes when bytes arrive, or is aborted by abortAllSubmissions; a pipe does
 * not open twice, and the IN pipe does not close while an IRP is pending. A dropped connection
 * detaches the device. Only what the port code calls is answered; any other member throws
 * UnsupportedOperationException.
 */
public class StandInUsbServices implements UsbServices {
	private final List<Device> devices = new ArrayList<Device>();
	private final UsbHub rootHub;

	public StandInUsbServices() {
		for (String entry : StandInSettings.load().getProperty("javaxusb.devices", "").split(",")) {
			if (entry.trim().isEmpty())
				continue;
			String[] ids = entry.trim().split("@")[0].split(":");
			String[] address = entry.trim().split("@")[1].split(":");
			devices.add(new Device(Integer.parseInt(ids[0], 16), Integer.parseInt(ids[1], 16), address[0],
					Integer.parseInt(address[1])));
		}
		rootHub = (UsbHub) proxy(UsbHub.class, (name, args) -> {
			switch (name) {
			case "getAttachedUsbDevices":
				List<UsbDevice> attached = new ArrayList<UsbDevice>();
				for (Device device : devices)
					if (device.attach())
						attached.add(device.usbDevice);
				return attached;
			case "isUsbHub":
			case "isRootUsbHub":
				return true;
			}
			return unsupported(name);
		});
	}

	public UsbHub getRootUsbHub() { return rootHub; }
	/**
	 * Services listeners are dropped, so a device that connects or drops sends no services event,
	 * unlike javax.usb implementations, which report attach and detach through these listeners.
	 * Only the device's own listeners hear of a detach.
	 */
	public void addUsbServicesListener(UsbServicesListener listener) { }
	public void removeUsbServicesListener(UsbServicesListener listener) { }
	public String getApiVersion() { return "1.0.2"; }
	public String getImpVersion() { return "stand-in"; }
	public String getImpDescription() { return "stand-in USB printers on loopback"; }

	interface Handler {
		Object call(String name, Object[] args) throws Exception;
	}

	static Object proxy(Class<?> type, Handler handler) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (target, method, args) -> {
			switch (method.getName()) {
			case "equals":
				return target == args[0];
			case "hashCode":
				return System.identityHashCode(target);
			case "toString":
				return type.getSimpleName() + "@" + System.identityHashCode(target);
			}
			return handler.call(method.getName(), args);
		});
	}

	static Object unsupported(String name) {
		throw new UnsupportedOperationException(name + " is not in the stand-in");
	}

	/** one printer on the root hub */
	static class Device {
		final int vendorId, productId;
		final String host;
		final int port;
		final List<UsbDeviceListener> listeners = new CopyOnWriteArrayList<UsbDeviceListener>();
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		volatile Socket socket;
		UsbIrp pendingIrp;
		final UsbDevice usbDevice;

		Device(int vendorId, int productId, String host, int port) {
			this.vendorId = vendorId;
			this.productId = productId;
			this.host = host;
			this.port = port;
			Object descriptor = proxy(javax.usb.UsbDeviceDescriptor.class, (name, args) -> name.equals("idVendor")
					? (short) vendorId : name.equals("idProduct") ? (short) productId : unsupported(name));
			Object out = endpoint(UsbConst.ENDPOINT_DIRECTION_OUT), in = endpoint(UsbConst.ENDPOINT_DIRECTION_IN);
			Object usbInterface = proxy(javax.usb.UsbInterface.class, (name, args) -> {
				switch (name) {
				case "claim":
					if (socket == null)
						throw new UsbDisconnectedException("detached");
					return null;
				case "release":
					return null;
				case "getUsbEndpoint":
					int address = ((Byte) args[0]) & 0xFF;
					return address == 0x01 ? out : address == 0x81 ? in : null;
				}
				return unsupported(name);
			});
			Object configuration = proxy(javax.usb.UsbConfiguration.class,
					(name, args) -> name.equals("getUsbInterface") ? ((Byte) args[0] == 0 ? usbInterface : null) : unsupported(name));
			usbDevice = (UsbDevice) proxy(UsbDevice.class, (name, args) -> {
				switch (name) {
				case "getUsbDeviceDescriptor":
					return descriptor;
				case "getActiveUsbConfiguration":
					return configuration;
				case "isUsbHub":
					return false;
				case "addUsbDeviceListener":
					listeners.add((UsbDeviceListener) args[0]);
					return null;
				case "removeUsbDeviceListener":
					listeners.remove(args[0]);
					return null;
				}
				return unsupported(name);
			});
		}

		private Object endpoint(byte direction) {
			boolean[] open = new boolean[1];
			Object pipe = proxy(javax.usb.UsbPipe.class, (name, args) -> {
				switch (name) {
				// Open does not require a claimed interface, where javax.usb throws
				// UsbNotClaimedException.
				case "open":
					if (open[0])
						throw new javax.usb.UsbException("the pipe is open");
					open[0] = true;
					return null;
				case "close":
					synchronized (received) {
						if (direction == UsbConst.ENDPOINT_DIRECTION_IN && pendingIrp != null)
							throw new javax.usb.UsbException("submissions are pending");
					}
					open[0] = false;
					return null;
				case "abortAllSubmissions":
					synchronized (received) {
						if (direction == UsbConst.ENDPOINT_DIRECTION_IN && pendingIrp != null) {
							pendingIrp.setUsbException(new javax.usb.UsbAbortException());
							pendingIrp.complete();
							pendingIrp = null;
						}
					}
					return null;
				case "isOpen":
					return open[0];
				// No open pipe is needed here, where javax.usb throws UsbNotOpenException. The
				// direction is also ignored: on the IN pipe this still writes the bytes to the
				// connection, where javax.usb would read into the array.
				case "syncSubmit":
					Socket connection = socket;
					if (connection == null)
						throw new UsbDisconnectedException("detached");
					byte[] data = (byte[]) args[0];
					connection.getOutputStream().write(data);
					return data.length;
				case "createUsbIrp":
					return new javax.usb.util.DefaultUsbIrp();
				case "asyncSubmit":
					synchronized (received) {
						pendingIrp = (UsbIrp) args[0];
						deliver();
					}
					return null;
				}
				return unsupported(name);
			});
			return proxy(javax.usb.UsbEndpoint.class, (name, args) -> name.equals("getDirection") ? direction
					: name.equals("getUsbPipe") ? pipe : unsupported(name));
		}

		/** attached while the connection to the printer is up; connects when it is not */
		synchronized boolean attach() {
			if (socket != null)
				return true;
			try {
				Socket connection = new Socket();
				connection.connect(new InetSocketAddress(host, port), 300);
				socket = connection;
				Thread reader = new Thread(() -> read(connection));
				reader.setDaemon(true);
				reader.start();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		private void read(Socket connection) {
			byte[] chunk = new byte[512];
			try {
				InputStream in = connection.getInputStream();
				int count;
				while ((count = in.read(chunk)) > 0) {
					synchronized (received) {
						received.write(chunk, 0, count);
						deliver();
					}
				}
			} catch (IOException e) {
			}
			socket = null;
			synchronized (received) {
				received.reset();
			}
			for (UsbDeviceListener listener : listeners)
				listener.usbDeviceDetached(new UsbDeviceEvent(usbDevice));
		}

		/** completes the pending IN IRP with what has arrived */
		private void deliver() {
			if (pendingIrp == null || received.size() == 0)
				return;
			byte[] all = received.toByteArray();
			int count = Math.min(all.length, pendingIrp.getLength());
			System.arraycopy(all, 0, pendingIrp.getData(), pendingIrp.getOffset(), count);
			received.reset();
			received.write(all, count, all.length - count);
			pendingIrp.setActualLength(count);
			pendingIrp.complete();
			pendingIrp = null;
		}
	}
}
