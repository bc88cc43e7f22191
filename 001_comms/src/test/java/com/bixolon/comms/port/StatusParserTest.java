/*
 * Tests ConnectionManager's status parsing with no device. A FeedConnection replaces the manager's
 * connection, and each receive call queues bytes and runs one dataParser pass. The tests then read
 * what went to the data stream and what went to the status queue. They show four-byte sets taken
 * out of the stream in order, sets completed across passes, runs that break off returning to data,
 * a partial set dropped after several passes, and the queue cleared once it holds more than twelve
 * sets.
 */
package com.bixolon.comms.port;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.EventListener;

import org.junit.Before;
import org.junit.Test;

public class StatusParserTest {
	/** a connection whose received bytes the test gives */
	static class FeedConnection implements IPortConnection {
		final ArrayDeque<Byte> pending = new ArrayDeque<Byte>();
		/**
		 * Always reports at least one byte available, even when nothing is pending. readPort hands
		 * out pending bytes in the order they were added.
		 */
		public int readPortAvailable(int portID) { return Math.max(1, pending.size()); }
		public int readPort(byte[] data, int length, int timeout, int portID) {
			int count = 0;
			while (count < length && !pending.isEmpty())
				data[count++] = pending.poll();
			return count;
		}
		public boolean open(PortParameters portParams, int portID) { return true; }
		public int writePort(byte[] data, int portID) { return data.length; }
		public void addPortEventListener(EventListener eventListener) { }
		public void removePortEventListener() { }
		public void close(int portID) { }
		public boolean IsCTS(int portID) { return true; }
		public int createPort() { return 1; }
		public int deletePort(int portID) { return 0; }
	}

	ConnectionManager manager = new ConnectionManager();
	FeedConnection feed = new FeedConnection();

	@Before
	public void useFeed() throws Exception {
		PortParameters parameters = new PortParameters();
		manager.setPortParameters(parameters);
		manager.createPort();
		Field connection = ConnectionManager.class.getDeclaredField("connection");
		connection.setAccessible(true);
		// After createPort, replaces the manager's private connection with the feed, so dataParser
		// reads the test's bytes.
		connection.set(manager, feed);
	}

	/**
	 * Queues the bytes and runs one parse pass. A call with no bytes is still a pass, which ages a
	 * partial set.
	 */
	void receive(int... bytes) {
		for (int b : bytes)
			feed.pending.add((byte) b);
		manager.dataParser();
	}

	/**
	 * Reads up to 64 data bytes of port 1 and renders them as unsigned decimals separated by
	 * spaces.
	 */
	String data() {
		byte[] buffer = new byte[64];
		int count = manager.readPort(1, buffer, 64, 0);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++)
			text.append(buffer[i] & 0xFF).append(' ');
		return text.toString().trim();
	}

	@Test
	public void firstAndSecondSetsAreSplitFromDataInOrder() {
		// 0x10 0 0x0C 0x0F forms a set within this call, and 53 64 65 0 is taken as a set too.
		// 0x38 0 is completed by the next call's 0 0x0F. Only 'A' (65) and 'B' (66) stay as data.
		receive('A', 0x10, 0x00, 0x0C, 0x0F, 'B', 53, 64, 65, 0, 0x38, 0x00);
		receive(0x00, 0x0F);
		assertArrayEquals(new byte[] { 0x10, 0, 0x0C, 0x0F }, manager.getAsbStatus(1));
		assertArrayEquals(new byte[] { 53, 64, 65, 0 }, manager.getAsbStatus(1));
		assertArrayEquals(new byte[] { 0x38, 0, 0, 0x0F }, manager.getAsbStatus(1));
		assertNull(manager.getAsbStatus(1));
		assertEquals("65 66", data());
	}

	@Test
	public void aRunThatBreaksOffGoesBackToData() {
		// 0x10 0 followed by 'x' is not a set, and 53 followed by 'y' is not one either, so all
		// five bytes come back as data in the order received.
		receive(0x10, 0x00, 'x', 53, 'y');
		assertNull(manager.getAsbStatus(1));
		assertEquals("16 0 120 53 121", data());
	}

	@Test
	public void aPartialSetAgesOutOverCalls() {
		// After five empty passes, the held 0x10 0 is gone, counted neither as a set nor as data.
		// The 0 0x0F that would have finished it then arrive as data, and only the 0x18 set is
		// queued.
		receive(0x10, 0x00);
		for (int i = 0; i < 5; i++)
			receive();
		receive(0x00, 0x0F, 0x18, 0x00, 0x00, 0x0F);
		assertArrayEquals(new byte[] { 0x18, 0, 0, 0x0F }, manager.getAsbStatus(1));
		assertNull(manager.getAsbStatus(1));
		assertEquals("0 15", data());
	}

	@Test
	public void theStatusQueueIsClearedPastTwelveSets() {
		// Thirteen sets overflow a queue that keeps at most twelve, so the queue is cleared, and
		// after one more set only that set remains.
		for (int i = 0; i < 13; i++)
			receive(0x10, 0x00, 0x00, 0x0F);
		receive(0x30, 0x00, 0x00, 0x0F);
		assertArrayEquals(new byte[] { 0x30, 0, 0, 0x0F }, manager.getAsbStatus(1));
		assertNull(manager.getAsbStatus(1));
	}
}
