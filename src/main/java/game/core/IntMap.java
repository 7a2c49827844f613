/*
 * Wraps a Hashtable whose int keys are autoboxed. Hashtable throws NullPointerException on a null
 * value, so values are never null. get returns null for a missing key.
 */
package game.core;

import java.util.Hashtable;

/**
 * A map from int keys to non-null values.
 */
public final class IntMap {

	private final Hashtable<Integer, Object> table;

	public IntMap() {
		table = new Hashtable<Integer, Object>();
	}

	/** the growth step is ignored */
	public IntMap(int capacity, int growBy) {
		// growBy is not read; only the initial capacity is passed on.
		table = new Hashtable<Integer, Object>(capacity);
	}

	public Object get(int key) {
		return table.get(key);
	}

	public void put(int key, Object v) {
		table.put(key, v);
	}

	public void remove(int key) {
		table.remove(key);
	}

	public boolean containsKey(int key) {
		return table.containsKey(key);
	}

	public void clear() {
		table.clear();
	}

	public IntIterator keys() {
		return new IntIterator(table.keys());
	}
}
