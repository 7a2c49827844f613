package game.core;

import app.GameClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import platforms.Android.PersistentStore;
import platforms.Android.SolonGame;

public final class GameState {

	/** Pseudo-random state used by the record keystream (see {@link #setSeed}/{@link #nextSeedByte}). */
	private static long keystreamState;

	public static IntMap stateValues, timers, delays, durations,
	timerArmed, alreadyHit, canMoveLeft, canMoveRight, pairLists, stageJ;

	/** Persistent values: [0] high score, [1] level reached. */
	public static int[] records;

	/** Counters set to their defaults by {@link #resetCounters}. */
	public static int[] counters;

	/** Data read from /data/levels.bin. */
	public static short[][] levelData;
	/** Data read from /data/data.bin: short arrays. */
	public static short[][] templates;
	/** Data read from /data/data.bin: int arrays. */
	public static int[][] ints2d;
	/** Data read from /data/data.bin: two-dimensional int arrays. */
	public static int[][][] ints3d;
	/** Data read from /data/data.bin: three-dimensional int arrays. */
	public static int[][][][] ints4d;
	/** Data read from /data/data.bin: two-dimensional short arrays. */
	public static short[][][] shorts3d;
	/** Data read from /data/data.bin: three-dimensional short arrays. */
	public static short[][][][] shorts4d;

	public static ObjectFactory currentObject = null;
	public static int currentId = 0;
	public static int targetId = 0;
	public static int fillCount = 0;

	public static int stepCount = 0;
	public static int otherId = 0;
	public static CellRow currentGroup = null;
	public static CellRow cellRowB = null;
	public static final String[] recordKeys = {"highScore", "levelReached"};

	/** Set to true once {@link #enableAudio} has completed without error. */
	public static boolean soundEnabled = false;

	/**
	 * Reads persistent-record storage and returns a Hashtable of key/value pairs.
	 * <p>Storage format: an int version (1), a long seed, then UTF key / int value
	 * pairs XOR-ed from byte 12 on with the keystream of that seed.</p>
	 */
	public static final Hashtable readRecords(byte[] data) throws IOException {
		Hashtable table = new Hashtable();
		if (data != null) {
			ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
			DataInputStream dataIn = new DataInputStream(bytesIn);
			// The header is an int version (4 bytes) plus a long seed (8 bytes), so the scrambled
			// part starts at byte 12. Any version other than 1 yields an empty table.
			if (dataIn.readInt() == 1) {
				setSeed(dataIn.readLong());
				// Decrypt bytes 12..end using the LCG keystream
				for (int i = 12; i < data.length; ++i) {
					// This XORs the caller's array in place, so after the call data holds the
					// decoded bytes.
					data[i] ^= nextSeedByte();
				}

				// Re-parse key/value pairs from the decrypted buffer
				bytesIn = new ByteArrayInputStream(data);
				bytesIn.skip(12L);
				dataIn = new DataInputStream(bytesIn);

				// Pairs are read until the buffer is exhausted. A truncated pair throws
				// EOFException out of this method.
				while (dataIn.available() > 0) {
					table.put(dataIn.readUTF(), new Integer(dataIn.readInt()));
				}
			}
		}

		return table;
	}

	/**
	 * Loads the game data from its .bin files and initializes
	 * all the cache fields (arrays of data) that are needed for the game.
	 */
	public static void loadData() {
		try {
			levelData = new short[29][];
			templates = new short[86][];
			ints2d = new int[23][];
			ints3d = new int[31][][];
			ints4d = new int[3][][][];
			shorts3d = new short[3][][];
			shorts4d = new short[2][][][];
			stateValues = new IntMap();
			timers = new IntMap();
			delays = new IntMap();
			durations = new IntMap();
			timerArmed = new IntMap();
			alreadyHit = new IntMap();
			canMoveLeft = new IntMap();
			canMoveRight = new IntMap();
			pairLists = new IntMap();
			stageJ = new IntMap();
			records = new int[2];
			counters = new int[9];

			// readAsset returns null on failure. Wrapping null fails here and ends in the catch
			// below.
			ByteArrayInputStream levelBytes = new ByteArrayInputStream(readAsset("/data/levels.bin"));
			DataInputStream levelStream = new DataInputStream(levelBytes);
			ByteArrayInputStream dataBytes = new ByteArrayInputStream(readAsset("/data/data.bin"));
			DataInputStream dataStream = new DataInputStream(dataBytes);
			// Each count read from a file must not exceed the fixed array size allocated above, or
			// the loop throws and loading fails.
			short count = levelStream.readShort();

			for (int i = 0; i < count; ++i) {
				levelData[i] = GameClock.readArray(levelStream, levelData);
			}

			count = dataStream.readShort();

			for (int i = 0; i < count; ++i) {
				templates[i] = GameClock.readArray(dataStream, templates);
			}

			count = dataStream.readShort();

			for (int i = 0; i < count; ++i) {
				ints2d[i] = GameClock.readArray(dataStream, ints2d);
			}

			count = dataStream.readShort();

			for (int i = 0; i < count; ++i) {
				ints3d[i] = GameClock.readArray(dataStream, ints3d);
			}

			count = dataStream.readShort();

			for (int i = 0; i < count; ++i) {
				ints4d[i] = GameClock.readArray(dataStream, ints4d);
			}

			count = dataStream.readShort();

			for (int i = 0; i < count; ++i) {
				shorts3d[i] = GameClock.readArray(dataStream, shorts3d);
			}

			count = dataStream.readShort();

			for (int i = 0; i < count; ++i) {
				shorts4d[i] = GameClock.readArray(dataStream, shorts4d);
			}

			levelStream.close();
			dataStream.close();
		} catch (Exception e) {
			// The original exception is not attached to this one.
			throw new RuntimeException();
		}

		// resetCounters needs the counters array allocated above. resetRecords sets the defaults
		// before loadPersistent overwrites them with stored values.
		resetCounters();
		clearCaches();
		resetRecords();
		loadPersistent();
	}

	/** Seeds the LCG used for the record keystream. */
	private static final void setSeed(long seed) {
		keystreamState = seed;
	}

	/**
	 * Reads the full content of the asset file into a byte buffer, or null on failure.
	 */
	private static byte[] readAsset(String path) {
		byte[] data = null;

		try {
			data = SolonGame.readResource(path);
		} catch (Exception e) {
		}

		return data;
	}

	/** Serializes and encrypts the record. */
	public static final byte[] writeRecords(Hashtable table) throws IOException {
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(bytesOut);
		// encoding version
		dataOut.writeInt(1);
		// A fresh seed is written unscrambled with every save, and readRecords replays the same
		// keystream from it.
		long seed = System.currentTimeMillis();
		dataOut.writeLong(seed);
		byte[] result;
		if (table == null) {
			// With no table only the 12-byte header is written and nothing is XOR-ed.
			result = bytesOut.toByteArray();
		} else {
			// serialize the hashtable
			Enumeration keys = table.keys();
			String key;
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				dataOut.writeUTF(key);
				// Every value must be an Integer; any other type throws ClassCastException.
				dataOut.writeInt((Integer) table.get(key));
			}

			result = bytesOut.toByteArray();
			// same seed as readRecords, so the same keystream
			setSeed(seed);

			for (int i = 12; i < result.length; ++i) {
				result[i] ^= nextSeedByte();
			}
		}

		return result;
	}

	public static void clearCaches() {
	}

	/** Initializes the persistent values to their defaults. */
	public static void resetRecords() {
		records[1] = 2880;
		records[0] = 0;
	}

	/**
	 * Loads persisted values from the record store.
	 */
	public static void loadPersistent() {
		try {
			byte[] data = PersistentStore.read("PersistentVariablesRecord");
			Hashtable table;
			if (data != null) {
				table = readRecords(data);
			} else {
				// empty
				table = new Hashtable();
			}
			// Restore each value from the table, if present
			if (table.containsKey("levelReached@1")) {
				records[1] = (Integer) table.get("levelReached@1");
			}
			if (table.containsKey("highScore@1")) {
				records[0] = (Integer) table.get("highScore@1");
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Prepares the sound player and flags sound as available.
	 */
	public static void enableAudio() {
		try {
			// soundEnabled is set only if both prepare calls succeed.
			SoundPlayer.prepare(1, 1);
			SoundPlayer.prepare(0, 1);
			soundEnabled = true;
		} catch (Exception e) {
		}

	}

	/** Saves all persistent record values to the store. */
	public static void savePersistent() {
		Hashtable stored;
		Hashtable submitted;
		Hashtable empty;
		try {
			stored = new Hashtable();
			submitted = new Hashtable();
			empty = new Hashtable();
			stored.put("levelReached@1", new Integer(records[1]));
			submitted.put("levelReached@1", new Integer(records[1]));
			stored.put("highScore@1", new Integer(records[0]));
			submitted.put("highScore@1", new Integer(records[0]));
		} catch (Exception e) {
			return;
		}

		try {
			// Each of the three steps has its own try, so a failed submit does not stop the local
			// write.
			SolonGame.recordStore.submit(submitted, false);
		} catch (Exception e) {
		}

		try {
			SolonGame.recordStore.submit(empty, true);
		} catch (Exception e) {
		}

		try {
			PersistentStore.write("PersistentVariablesRecord", writeRecords(stored));
		} catch (Exception e) {
		}

	}

	/** Removes persisted values from the record store. */
	public static void deletePersistent() {
		PersistentStore.delete("PersistentVariablesRecord");
		clearCaches();
	}

	/**
	 * Resets the nine counter slots.
	 */
	public static final void resetCounters() {
		counters[8] = 0;
		counters[7] = 2880;
		counters[6] = 0;
		counters[5] = 2880;
		counters[4] = 0;
		counters[3] = 0;
		counters[2] = 0;
		counters[1] = 2880;
		counters[0] = 0;
	}

	private static final byte nextSeedByte() {
		// The multiply-add wraps modulo 2^64 under Java long arithmetic. The top byte is taken
		// because the low bits of such a generator repeat with short periods.
		keystreamState = keystreamState * 6364136223846793005L + 1442695040888963407L;
		// take the top byte of the new state
		return (byte)((int)(keystreamState >> 56) & 255);
	}

}
