package examples;

import com.bixolon.comms.PortManager;
import com.bixolon.comms.port.PortParameters;

import java.util.Arrays;

/**
 * Opens a port, writes its arguments (text, or bytes written as 0xNN), prints the data and status
 * sets that come back, and closes.
 * <pre>
 * PortExample Ethernet 127.0.0.1:9100 Hello 0x0A 0x1D 0x49 0x43 0x1D 0x61 0x01
 * PortExample Serial ttyS0 ...            (javax.comm; -Dcomm=native for the native library)
 * PortExample USB VID_1504:PID_0006 ...   (javax.usb; -Dcomm=native with the device name)
 * PortExample search VENDOR PRODUCT  /  PortExample check VENDOR PRODUCT SERIAL
 * </pre>
 */
public class PortExample {
	public static void main(String[] args) {
		PortManager manager = PortManager.getInstance();
		if (args[0].equals("search")) {
			System.out.println("ports: " + Arrays.toString(manager.searchUsbPort(args[1], args[2])));
			return;
		} else if (args[0].equals("check")) {
			System.out.println("port: '" + manager.checkUsbPort(args[1], args[2], args[3]) + "'");
			return;
		}
		PortParameters parameters = new PortParameters();
		parameters.setPortType(args[0]);
		String comm = System.getProperty("comm", "open");
		parameters.setSerialComm(comm);
		parameters.setUsbComm(comm);
		if (args[0].equalsIgnoreCase("Ethernet")) {
			parameters.setIpAddress(args[1].split(":")[0]);
			parameters.setTcpPort(Integer.parseInt(args[1].split(":")[1]));
		} else if (args[0].equalsIgnoreCase("USB")) {
			parameters.setUsbDeviceName(args[1]);
			if (args[1].contains(":")) {
				parameters.setVid(args[1].split(":")[0]);
				parameters.setPid(args[1].split(":")[1]);
			}
		} else {
			parameters.setComPortNumber(args[1]);
		}

		int handle = manager.createPort(args[1], 1, parameters);
		System.out.println("created: " + handle);
		if (!manager.openPort(handle, 3000, 1)) {
			System.out.println("open failed");
			manager.deletePort(handle, 1);
			return;
		}
		System.out.println("opened");
		for (int i = 2; i < args.length; i++) {
			byte[] data = args[i].matches("0x[0-9A-Fa-f]{2}") ? new byte[] { (byte) Integer.parseInt(args[i].substring(2), 16) }
					: args[i].getBytes();
			System.out.println("written: " + manager.write(handle, data));
		}
		byte[] buffer = new byte[256];
		int count = manager.read(handle, buffer, buffer.length, 2000, 0);
		System.out.println("data: " + new String(buffer, 0, count));
		byte[] status;
		while ((status = manager.getStatusData(handle)) != null)
			System.out.println("status set: " + Arrays.toString(status));
		manager.closePort(handle, 1);
		manager.deletePort(handle, 1);
		System.out.println("closed");
		System.exit(0);
	}
}
