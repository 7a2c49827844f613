/*
 * Converts between fixed-point world units (2880 per design px, on an 800 by 480 design screen)
 * and real screen px, using GameClock's screen size. It also holds shared input flags.
 */
package game.core;

import app.GameClock;

/**
 * Conversions between fixed point (2880 = 1) and screen pixels, and a few
 * input-state flags.
 */
public final class MathUtil {

	/** keys ignored by the input timers */
	public static int blockedMask = 0;
	/** value taken by {@link #blockedMask} at the next input update */
	public static int nextBlockedMask = 0;
	/** true while the activity is paused */
	public static boolean paused = false;

	/** Converts a fixed point value to an int, rounding half up. */
	public static int toInt(long v) {
		// Adds 1440 (half of 2880) and floors: 4319 gives 1, 4320 gives 2, and -1441 gives -1.
		return (int) Math.floorDiv(v + 1440L, 2880L);
	}

	/**
	 * Converts a view-relative fixed point x to screen px. Sizes round up,
	 * positions round down.
	 */
	public static int toScreenX(int v, boolean isSize) {
		// 2304000 is 800 design px in fixed point. On a 1600 px wide screen, v 2880 gives 2880 ×
		// 1600 / 2304000 = 2 px.
		return scale((long) v * GameClock.screenWidth, 2304000L, isSize);
	}

	/**
	 * Converts a view-relative fixed point y to screen px. Sizes round up,
	 * positions round down.
	 */
	public static int toScreenY(int v, boolean isSize) {
		return scale((long) v * GameClock.screenHeight, 1382400L, isSize);
	}

	private static int scale(long v, long d, boolean roundUp) {
		if (roundUp)
			return (int) -Math.floorDiv(-v, d);
		return (int) Math.floorDiv(v, d);
	}

	/** Converts a screen px x to fixed point. */
	public static int toFixedX(int px) {
		// Long division truncates toward zero.
		return (int) ((long) px * 2304000L / GameClock.screenWidth);
	}

	/** Converts a screen px y to fixed point. */
	public static int toFixedY(int px) {
		return (int) ((long) px * 1382400L / GameClock.screenHeight);
	}

	/** Converts a screen px distance to design px. */
	public static int scaleDistance(int px) {
		return px * 800 / GameClock.screenWidth;
	}

	/** x component of a vector of length m at angle a (fixed point degrees). */
	public static long offsetX(long m, long a) {
		// a / 2880 is the angle in degrees; the cast truncates toward zero.
		return (long) (m * Math.cos(Math.toRadians(a / 2880.0)));
	}

	/** y component of a vector of length m at angle a (fixed point degrees). */
	public static long offsetY(long m, long a) {
		return (long) (m * Math.sin(Math.toRadians(a / 2880.0)));
	}
}
