/*
 * Holds a sprite's text strings, two optional descriptor arrays per slot and an animation clock.
 * ObjectFactory.update advances the clock through update. There is one slot per descriptor row,
 * but never fewer than 2.
 */
package app.core;

/**
 * Content of a sprite created with a frame descriptor: text slots, drawn
 * by the sprite's surface, and an animation. Row i of the descriptor is the
 * {x, y} offset in px of text slot i from the sprite's top-left corner.
 */
public final class Body {

	/** the frame descriptor */
	public final int[][] frame;
	private final String[] texts;
	/** descriptor pairs set by setText(int, int[][], int[][]), per slot */
	private final int[][][] textFramesA, textFramesB;
	/** the animation (frame indices) and the time since it started, in ms */
	private int[] animation;
	private long animationTime;

	public Body(int[][] frame)
	{
		this.frame = frame;
		// callers write slots 0 and 1
		int slots = Math.max(2, frame.length);
		texts = new String[slots];
		textFramesA = new int[slots][][];
		textFramesB = new int[slots][][];
	}

	/**
	 * install and start an animation
	 */
	public void setAnimation(int[] anim)
	{
		animation = anim;
		// Installing an animation, even the same one again, restarts its time at 0.
		animationTime = 0;
	}

	public void setText(int slot, String s)
	{
		texts[slot] = s;
	}

	/**
	 * set a slot from two frame descriptors (their meaning is not known;
	 * they are only stored)
	 */
	public void setText(int slot, int[][] a, int[][] b)
	{
		textFramesA[slot] = a;
		textFramesB[slot] = b;
	}

	public String getText(int slot)
	{
		return texts[slot];
	}

	/**
	 * advance the animation
	 */
	public void update(long elapsedMs)
	{
		// The time only grows and is kept as a long.
		animationTime += elapsedMs;
	}
}
