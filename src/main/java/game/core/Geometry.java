package game.core;

import app.HeartsGame;
import app.SpriteManager;

import java.util.Random;

/**
 * Class that serves as a collection of static functions necessary in the game to, for example,
 * read positions of sprites or to generate a random number.
 */
public final class Geometry {

	public static int randomValue(int slot) {
		// The stored random long is converted and then scaled by 2880.
		return MathUtil.toInt(randomValues[slot]) * 2880;
	}

	/**
	 * Stores a random value in [-1440, 1440 + extent) in the given offset slot.
	 *
	 * @param slot   the offset slot to fill
	 * @param extent added to the upper bound of the range
	 */
	public static int randomize(int slot, long extent) {
		// The range is [-1440, 1440 + extent): with extent 0 it is [-1440, 1440). The return value
		// is always 0.
		randomValues[slot] = randomBetween(-1440L, 1440L + extent);
		return 0;

	}

	/**
	 * Stores a random value in [low - 1440, high + 1440) in the given offset slot.
	 */
	public static int randomizeRange(int slot, long low, long high) {
		// For example, low 0 and high 0 give [-1440, 1440).
		randomValues[slot] = randomBetween(low - 1440L, 1440L + high);
		return 0;
	}

	public static int clockOf(HeartsGame heartsGame) {
		return heartsGame.clockMs * 2880;
	}

	public static int scrollXOf(SpriteManager sprites) {
		return SpriteManager.computeScrollX();
	}

	public static int viewWidthOf(HeartsGame heartsGame) {
		return 2304000;
	}

	public static int scrollYOf(SpriteManager sprites) {
		return SpriteManager.computeScrollY();
	}

	public static int spriteX(SpriteManager sprites, int spriteIndex) {
		return sprites.getSprite(spriteIndex).layer.getPosX();
	}

	public static int spriteY(SpriteManager sprites, int spriteIndex) {
		return sprites.getSprite(spriteIndex).layer.getPosY();
	}

	public static int spriteDepth(SpriteManager sprites, int spriteIndex) {
		return sprites.getSprite(spriteIndex).layer.getDepth();
	}

	public static int spriteBoundsWidth(SpriteManager sprites, int spriteIndex) {
		return sprites.getSprite(spriteIndex).layer.getBoundsWidth();
	}

	public static int spriteBoundsHeight(SpriteManager sprites, int spriteIndex) {
		return sprites.getSprite(spriteIndex).layer.getBoundsHeight();
	}

	public static int spriteFrame(SpriteManager sprites, int spriteIndex) {
		return sprites.getSprite(spriteIndex).layer.surface.getFrame();
	}

	public static int spriteSpeedX(SpriteManager sprites, int spriteIndex) {
		return sprites.getSprite(spriteIndex).speedX;
	}

	/** Returns a random value in [startRange, endRange), or startRange if both are equal. */
	public static long randomBetween(long startRange, long endRange) {
		// Equal bounds return startRange without touching the generator. The Random is created on
		// first real use.
		if (startRange != endRange) {
			if (random == null) {
				random = new Random();
			}

			startRange += Math.abs(random.nextInt()) % (endRange - startRange);
		}

		return startRange;
	}

	private static Random random = null;
	/**
	 * There are ten slots, so any slot outside 0..9 throws in randomValue, randomize and
	 * randomizeRange.
	 */
	private static long[] randomValues = new long[10];

}
