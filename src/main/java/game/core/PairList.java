package game.core;

import app.SpriteManager;
import platforms.assets.AssetPaths;

/**
 * A reference-counted list of pairs backed by an integer array, supporting safe iteration.
 *
 * Entries are stored as a flat array where every two consecutive ints form one pair
 * ({sprite ID, key}). Iteration should be bracketed by {@link #lock()} and
 * {@link #unlock()} calls so that compaction is deferred until the lock is released,
 * preventing corruption of an in-progress traversal.
 *
 * Public indices are pair indices (0..size()-1); the backing array position of a
 * pair is twice its index.
 */
public final class PairList {

	/** Reentrant lock depth. Compaction only runs when this reaches 0. */
	public int _lockDepth = 0;

	private final int initialSize = 4;
	private SpriteManager sprites;

	/** Backing array of pairs: {id, key, id, key, ...}. */
	private int[] entries;

	/** One past the highest array position written. */
	private int highestIndex;

	/** Number of pairs stored. */
	private int pairCount;

	/** True if a compaction is pending until the lock is released. */
	private boolean compactPending;

	/**
	 * Copy constructor. Clones the backing array so the new list is independent
	 * of the source.
	 */
	public PairList(PairList src) {
		this.sprites = src.sprites;
		// The whole array is copied, unused tail included. The sprite manager is shared, and
		// _lockDepth is not copied, so the copy starts unlocked.
		this.entries = new int[src.entries.length];
		System.arraycopy(src.entries, 0, this.entries, 0, this.entries.length);
		this.highestIndex = src.highestIndex;
		this.pairCount = src.pairCount;
		this.compactPending = src.compactPending;
	}

	/**
	 * Creates a new empty PairList backed by the given sprite store.
	 *
	 * @param sprites the SpriteManager used to look up sprites by id and key
	 */
	public PairList(SpriteManager sprites) {
		this.sprites = sprites;
		clearEntries();
	}

	/**
	 * Appends a pair to the backing array, growing it if needed.
	 *
	 * @return the array position of the newly written pair (first element of the pair)
	 */
	private int append(int id, int key) {
		// The array grows only when completely full. highestIndex moves in steps of 2, so one
		// check covers both ints of the pair.
		if (entries.length == highestIndex) {
			grow();
		}
		entries[highestIndex] = id;
		entries[highestIndex + 1] = key;
		highestIndex += 2;
		pairCount++;
		return highestIndex - 2;
	}

	/**
	 * Returns the array position of the pair matching both {@code id} and {@code key}.
	 * If a pair with the same id exists but a different key, it is invalidated
	 * (id set to -1). If no matching pair is found, a new one is appended.
	 *
	 * @return array position of the existing or newly appended pair's first element
	 */
	private int findOrAppend(int id, int key) {
		int i;
		// Scans only the first pairCount pairs. A pair with the same id but another key gets the -1
		// tombstone and the scan continues, so a sprite whose key changed gets a new pair rather
		// than reusing its old slot.
		for (i = 0; i < pairCount * 2; i += 2) {
			if (entries[i] == id) {
				if (entries[i + 1] == key) {
					return i;
				} else {
					entries[i] = -1;  // Invalidate stale pair so it gets compacted out later
				}
			}
		}
		// The returned value is an array position (always even), not a pair index.
		return append(id, key);
	}

	/**
	 * Resets the backing array and counters to the empty initial state with an
	 * initial capacity of 8 ints (4 pairs).
	 */
	private void clearEntries() {
		// The array holds initialSize pairs, so 4 pairs take 8 ints. Its length stays even, so a
		// pair never straddles the end.
		this.entries = new int[ (initialSize * 2) ];
		this.highestIndex = 0;
		this.pairCount = 0;
		this.compactPending = false;
	}

	/**
	 * Grows the backing array to 4 ints per pair in {@link #pairCount} (not the array
	 * length). If unlocked and stale entries exist, compacts first and returns
	 * early if space is now sufficient.
	 */
	private void grow() {
		// The pending flag is set even while locked, so the outermost unlock() still compacts.
		if (liveCount() < pairCount) {
			compactPending = true;
			if (_lockDepth == 0) {
				compact();
				// If compaction dropped at least one pair there is room again and no new array is
				// needed.
				if (entries.length > highestIndex) {
					return;
				}
			}
		}
		// The new length is 4 ints per stored pair: a full 4-pair array (8 ints) becomes 16 ints.
		// Only the pairCount*2 used ints are copied.
		int[] arrayCopy = new int[ (pairCount * 2) * 2 ];
		for (int i = 0; i < pairCount * 2; i++) {
			arrayCopy[i] = entries[i];
		}
		entries = arrayCopy;
	}

	/**
	 * Removes stale entries (id == -1) and entries whose sprites no longer exist.
	 * Compacts the array in place, updating {@link #highestIndex} and {@link #pairCount}.
	 */
	private void compact() {
		int j = 0;
		for (int i = 0; i < pairCount * 2; i += 2) {
			if (entries[i] != -1) {
				if (sprites.matchesTag(entries[i], entries[i + 1])) {
					// Until the first dropped pair, i == j and nothing needs moving.
					if (j != i) {
						entries[j] = entries[i];
						entries[j + 1] = entries[i + 1];
					}
					j += 2;
				}
			}
		}
		this.compactPending = false;
		this.highestIndex = j;
		// j counts ints, so halving it gives the pair count.
		this.pairCount = j / 2;
	}

	@Override
	public PairList clone() {
		return new PairList(this);
	}

	/**
	 * Returns whether the pair at the given index refers to a live, non-removed sprite.
	 *
	 * @param index pair index of the entry to check
	 * @return false if the entry is a tombstone, its sprite is missing, or it is marked removed
	 */
	public boolean isLive(int index) {
		// A pair index is doubled to get its array position. No bounds check is made, so an index
		// past size() reads unused slots or throws.
		int i = index * 2;
		return entries[i] != -1 && sprites.matchesTag(entries[i], entries[i + 1]) && sprites.getSprite(entries[i]).removed == false;
	}

	/**
	 * Returns the sprite ID of the pair at the given index.
	 * Does not validate that the entry is live.
	 */
	public int idAt(int index) {
		return entries[index * 2];
	}

	/** Increments the lock depth, suppressing compaction until the lock is released. */
	public void lock() {
		_lockDepth++;
	}

	/**
	 * Returns the array position of the pair for the given sprite id.
	 * Looks up the sprite's current key and adds it to the list if not already present.
	 *
	 * @param id the sprite ID to look up
	 * @return array position of the entry, or -1 if the sprite does not exist
	 */
	public int addSprite(int id) {
		// The result is an array position; halve it before passing it to isLive or idAt.
		ObjectFactory sprite = sprites.getSprite(id);
		if (sprite == null) {
			return -1;
		} else {
			return findOrAppend(id, sprite.tag);
		}
	}

	/**
	 * Decrements the lock depth. If this brings it to zero and a compaction is
	 * pending, compacts immediately.
	 *
	 * @throws RuntimeException if called without a matching {@link #lock()}
	 */
	public void unlock() {
		// Unbalanced unlock() calls throw instead of letting the depth go negative.
		if (_lockDepth == 0) {
			throw new RuntimeException(AssetPaths.strings[92]);
		} else {
			_lockDepth--;
			// Compaction runs only at the outermost unlock and only if something flagged it.
			if (_lockDepth == 0 && this.compactPending) {
				compact();
			}
		}
	}

	/** Returns the number of pairs stored, including any stale (tombstone) entries. */
	public int size() {
		return pairCount;
	}

	/**
	 * Returns the number of pairs that correspond to live, non-removed sprites.
	 */
	public int liveCount() {
		int count = 0;
		for (int i = 0; i < pairCount * 2; i += 2) {
			if (entries[i] != -1) {
				if (sprites.matchesTag(entries[i], entries[i + 1])) {
					if (sprites.getSprite(entries[i]).removed == false) {
						count++;
					}
				}
			}
		}
		return count;
	}
}
