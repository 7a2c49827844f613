/*
 * Wraps a Hashtable key enumeration. nextKey unboxes each key to int. The order is the table's,
 * not ascending key order.
 */
package game.core;

import java.util.Enumeration;

/**
 * An enumeration of the keys of an {@link IntMap}.
 */
public final class IntIterator implements Enumeration<Integer> {

	private final Enumeration<Integer> keys;

	IntIterator(Enumeration<Integer> keys) {
		this.keys = keys;
	}

	public boolean hasMoreElements() {
		return keys.hasMoreElements();
	}

	public Integer nextElement() {
		return keys.nextElement();
	}

	public int nextKey() {
		// Unboxes the key; throws NoSuchElementException once the keys are used up.
		return keys.nextElement();
	}
}
