/*
 * Accepts connections on a loopback port and serves each on its own daemon thread, which appends
 * every chunk to the output file under the object's lock and watches the bytes for GS a and GS I.
 * Two UDP sockets answer discovery probes with the loopback address.
 */
package standin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for a receipt printer on the network (no device here). A TCP server on a loopback port
 * that appends every byte it receives to an output file and answers GS a n with one 4-byte status
 * set and GS I n with its name; it also answers link discovery over UDP (FIND on 48781,
 * __[I_F]__[PRT_REG] on 3337). Start: java standin.PrinterStandIn [--port 9100] [--out FILE]
 * [--name NAME] [--cover-open] [--paper-out] [--offline] [--silent]
 */
public class PrinterStandIn {
	public static final int FIND_PORT = 48781;
	public static final int WIRELESS_PORT = 3337;

	private final int port;
	private final String outFile;
	private String name = "STANDIN-PRINTER";
	private volatile boolean coverOpen, paperOut, offline, silent;

	private ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final List<DatagramSocket> discovery = new CopyOnWriteArrayList<DatagramSocket>();

	public PrinterStandIn(int port, String outFile) {
		this.port = port;
		this.outFile = outFile;
	}

	public static void main(String[] args) throws IOException {
		int port = 9100;
		String out = "printer-out.bin";
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[++i]);
			else if (args[i].equals("--out"))
				out = args[++i];
		}
		PrinterStandIn printer = new PrinterStandIn(port, out);
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--name"))
				printer.name = args[++i];
			printer.coverOpen |= args[i].equals("--cover-open");
			printer.paperOut |= args[i].equals("--paper-out");
			printer.offline |= args[i].equals("--offline");
			printer.silent |= args[i].equals("--silent");
		}
		printer.start();
		System.out.println("printer stand-in on 127.0.0.1:" + port + ", output " + out);
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
		}
	}

	public void setCoverOpen(boolean value) { coverOpen = value; }
	public void setPaperOut(boolean value) { paperOut = value; }
	public void setOffline(boolean value) { offline = value; }
	/** true: discovery requests get no reply */
	public void setSilent(boolean value) { silent = value; }

	/** the status set that GS a answers with */
	public byte[] statusSet() {
		int first = 0x10 | (offline ? 0x08 : 0) | (coverOpen ? 0x20 : 0);
		return new byte[] { (byte) first, 0x00, (byte) (paperOut ? 0x0C : 0x00), 0x0F };
	}

	public synchronized void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		daemon(() -> accept(server));
		for (int udpPort : new int[] { FIND_PORT, WIRELESS_PORT }) {
			try {
				DatagramSocket socket = new DatagramSocket(null);
				socket.setReuseAddress(true);
				socket.bind(new InetSocketAddress("127.0.0.1", udpPort));
				discovery.add(socket);
				daemon(() -> answerDiscovery(socket));
			} catch (IOException e) {
				System.err.println("printer stand-in: no discovery on " + udpPort + ": " + e.getMessage());
			}
		}
	}

	/** closes the server, every connection and the discovery sockets */
	public synchronized void stop() {
		close(server);
		for (Socket client : clients)
			close(client);
		clients.clear();
		for (DatagramSocket socket : discovery)
			socket.close();
		discovery.clear();
	}

	private void accept(ServerSocket server) {
		try {
			while (true) {
				Socket client = server.accept();
				clients.add(client);
				daemon(() -> serve(client));
			}
		} catch (IOException e) {
			// server closed
		}
	}

	private void serve(Socket client) {
		byte[] buffer = new byte[4096];
		int command = 0, held = 0;
		try (InputStream in = client.getInputStream(); OutputStream reply = client.getOutputStream()) {
			int count;
			while ((count = in.read(buffer)) > 0) {
				synchronized (this) {
					try (FileOutputStream out = new FileOutputStream(outFile, true)) {
						out.write(buffer, 0, count);
					}
				}
				for (int i = 0; i < count; i++) {
					int b = buffer[i] & 0xFF;
					if (held == 0) {
						held = (b == 0x1D) ? 1 : 0;
					} else if (held == 1) {
						command = b;
						held = (b == 0x61 || b == 0x49) ? 2 : (b == 0x1D) ? 1 : 0;
					} else {
						reply.write(command == 0x61 ? statusSet() : name.getBytes(StandardCharsets.US_ASCII));
						reply.flush();
						held = 0;
					}
				}
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			clients.remove(client);
			close(client);
		}
	}

	private void answerDiscovery(DatagramSocket socket) {
		byte[] buffer = new byte[256];
		try {
			while (true) {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				socket.receive(request);
				String text = new String(buffer, 0, request.getLength(), StandardCharsets.US_ASCII);
				int offset = text.equals("FIND") ? 10 : text.equals("__[I_F]__[PRT_REG]") ? 24 : -1;
				if (silent || offset < 0)
					continue;
				byte[] answer = new byte[offset + 4];
				System.arraycopy(InetAddress.getByName("127.0.0.1").getAddress(), 0, answer, offset, 4);
				socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
			}
		} catch (IOException e) {
			// socket closed
		}
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	private static void close(java.io.Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
		}
	}
}
