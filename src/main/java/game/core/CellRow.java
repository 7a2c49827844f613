/*
 * An int list in which remove leaves -1 in the slot. size counts used slots and count counts live
 * entries, so index-based walks stay valid and must skip -1 entries. compact squeezes out the
 * holes; removeAt instead shifts the later entries left.
 */
package game.core;

/**
 * A growable list of ints. {@link #remove(int)} leaves -1 in the slot, so
 * positions stay valid during a walk; {@link #compact()} drops those entries.
 */
public final class CellRow {

	/** the entries; -1 marks a removed one */
	public int[] items;
	/** used slots, removed entries included */
	public int size;
	/** live entries */
	public int count;

	public CellRow() {
		this(16);
	}

	public CellRow(int capacity) {
		// A capacity of 0 or less becomes 1, so the doubling in add always grows the array.
		items = new int[Math.max(capacity, 1)];
	}

	public void add(int v) {
		if (size == items.length) {
			// Capacity doubles when full, for example 16, then 32, then 64.
			int[] grown = new int[items.length * 2];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		items[size++] = v;
		count++;
	}

	public void remove(int v) {
		// -1 is the hole marker, so it is never searched for. Only the first matching entry is
		// replaced.
		if (v == -1)
			return;
		for (int i = 0; i < size; i++) {
			if (items[i] == v) {
				items[i] = -1;
				count--;
				return;
			}
		}
	}

	public void removeAt(int pos) {
		if (items[pos] != -1)
			count--;
		// Unlike remove, the later entries move left one place, so their positions change.
		System.arraycopy(items, pos + 1, items, pos, size - pos - 1);
		size--;
	}

	public boolean contains(int v) {
		for (int i = 0; i < size; i++) {
			if (items[i] == v)
				return true;
		}
		return false;
	}

	public void clear() {
		// Only the counters reset; the old ints stay in the array.
		size = count = 0;
	}

	public void compact() {
		int j = 0;
		for (int i = 0; i < size; i++) {
			if (items[i] != -1)
				items[j++] = items[i];
		}
		size = count = j;
	}

	public void flush() {
	}

	@Override
	public CellRow clone() {
		// The copy has the same capacity, and holes are copied as -1.
		CellRow copy = new CellRow(items.length);
		System.arraycopy(items, 0, copy.items, 0, size);
		copy.size = size;
		copy.count = count;
		return copy;
	}
}
