/*
 * Holds process-wide game values and reads the length-prefixed arrays of the data files from a
 * DataInputStream. Every readArray overload reads a signed short count and then that many
 * elements. The nested overloads fill each element by calling the overload one level shallower, so
 * an int[][][] is a count of int[][], each a count of int[], each a count of ints. The tag
 * argument carries no data: callers pass a typed null, and only its static type selects the
 * overload.
 */
package app;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Game-wide values read by the scripts, and the reader of the data files' arrays: each array is
 * a short length followed by its elements. The second argument of readArray only picks the
 * element type.
 */
public final class GameClock {

	/** Non-zero until a menu, level or end stage is built in this process. */
	public static int ticks = 2880;
	/** Current score, fixed point. */
	public static int score = 0;
	public static int bonusTime = 0;
	/** The game always draws at this size; the view scales it. */
	public static int screenWidth = 800, screenHeight = 480;

	/**
	 * Reads a count and then readShort for each element: the bytes 0,2, 0,5, 0,7 give {5, 7}. A
	 * count of 0 gives an empty array. A negative count makes the allocation throw
	 * NegativeArraySizeException.
	 */
	public static short[] readArray(DataInputStream in, short[][] tag) throws IOException {
		short[] a = new short[in.readShort()];
		for (int i = 0; i < a.length; i++) a[i] = in.readShort();
		return a;
	}

	public static int[] readArray(DataInputStream in, int[][] tag) throws IOException {
		int[] a = new int[in.readShort()];
		for (int i = 0; i < a.length; i++) a[i] = in.readInt();
		return a;
	}

	public static int[][] readArray(DataInputStream in, int[][][] tag) throws IOException {
		int[][] a = new int[in.readShort()][];
		// Casting null to int[][] selects the flat int overload; a bare null would match every
		// overload, and the call would not compile as ambiguous.
		for (int i = 0; i < a.length; i++) a[i] = readArray(in, (int[][]) null);
		return a;
	}

	public static int[][][] readArray(DataInputStream in, int[][][][] tag) throws IOException {
		int[][][] a = new int[in.readShort()][][];
		for (int i = 0; i < a.length; i++) a[i] = readArray(in, (int[][][]) null);
		return a;
	}

	public static short[][] readArray(DataInputStream in, short[][][] tag) throws IOException {
		short[][] a = new short[in.readShort()][];
		for (int i = 0; i < a.length; i++) a[i] = readArray(in, (short[][]) null);
		return a;
	}

	public static short[][][] readArray(DataInputStream in, short[][][][] tag) throws IOException {
		short[][][] a = new short[in.readShort()][][];
		for (int i = 0; i < a.length; i++) a[i] = readArray(in, (short[][][]) null);
		return a;
	}
}
