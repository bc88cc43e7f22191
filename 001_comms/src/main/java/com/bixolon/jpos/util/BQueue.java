package com.bixolon.jpos.util;

import java.util.LinkedList;

/**
 * Synchronized FIFO queue shared between reader threads and their consumers.
 */
public class BQueue {
	private final LinkedList<Object> items = new LinkedList<Object>();

	public synchronized void addLast(Object item) {
		items.addLast(item);
	}

	/** removes and returns the first item, or null when empty */
	public synchronized Object pop() {
		return items.isEmpty() ? null : items.removeFirst();
	}

	/** removes and returns the item at index */
	public synchronized Object pop(int index) {
		return items.remove(index);
	}

	public synchronized Object get(int index) {
		return items.get(index);
	}

	public synchronized int getLength() {
		return items.size();
	}

	public synchronized boolean isEmpty() {
		return items.isEmpty();
	}

	public synchronized void clear() {
		items.clear();
	}
}
