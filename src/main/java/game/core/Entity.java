/*
 * Base holding a position, bounds, depth, active flag and input-dispatch offsets, all in fixed
 * point. Subclasses supply translate and moveTo. setOffset re-applies the current position through
 * moveTo, so a subclass recomputes anything it derives from the offsets. View coordinates subtract
 * SpriteManager's static scroll.
 */
package game.core;

import app.SpriteManager;

/**
 * Base of {@link Layer}: position, bounds and depth in world units
 * (fixed point, 2880 = 1 px).
 */
public abstract class Entity {

	/** the active flag */
	private boolean active;
	/** world position */
	private int posX, posY;
	/** world size */
	private int boundsWidth, boundsHeight;
	/** depth (z order) */
	private int depth;

	/** input-dispatch offsets */
	protected int offsetX, offsetY;

	public Entity(boolean active)
	{
		this.active = active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void reset()
	{
	}

	protected void setDepth(int depth)
	{
		this.depth = depth;
	}

	/**
	 * @return the depth
	 */
	public int getDepth()
	{
		return depth;
	}

	public abstract void translate(int dx, int dy);

	public abstract void moveTo(int x, int y);

	public void setPosX(int x)
	{
		posX = x;
	}

	public void setPosY(int y)
	{
		posY = y;
	}

	public int getPosX()
	{
		return posX;
	}

	public int getPosY()
	{
		return posY;
	}

	/**
	 * @return the x position relative to the view
	 */
	public int getViewX()
	{
		// Example: posX 5760 with scrollX 2880 gives 2880, 1 px from the left edge of the view.
		return posX - SpriteManager.scrollX;
	}

	/**
	 * @return the y position relative to the view
	 */
	public int getViewY()
	{
		return posY - SpriteManager.scrollY;
	}

	public void setBounds(int w, int h)
	{
		boundsWidth = w;
		boundsHeight = h;
	}

	public int getBoundsWidth()
	{
		return boundsWidth;
	}

	public int getBoundsHeight()
	{
		return boundsHeight;
	}

	/**
	 * called after a real move
	 */
	protected void onMoved()
	{
	}

	/**
	 * set the input-dispatch offsets and refresh the screen position
	 */
	public void setOffset(int ox, int oy)
	{
		offsetX = ox;
		offsetY = oy;
		// Moves to the current position, so the subclass's moveTo runs with the new offsets.
		moveTo(getPosX(), getPosY());
	}
}
