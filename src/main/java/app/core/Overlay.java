/*
 * Stage background: a layer the size of the design screen whose surface is the image named
 * "overlay_" followed by the stage number. It keeps no per-frame state, so update does nothing.
 * release flushes the layer.
 */
package app.core;

import game.core.Layer;
import game.core.Updatable;
import platforms.Android.Surface;

/**
 * Background of a stage: a layer covering the screen, painted before all
 * sprites. SpriteManager keeps it in slot 0.
 */
public final class Overlay implements Updatable {

	private final Layer layer = new Layer();

	/**
	 * @return the overlay of stage 1, 2 or 28, with the surface of image
	 * "overlay_<stage>"
	 */
	public static Overlay load(int stage)
	{
		Overlay overlay = new Overlay();
		// 2304000 by 1382400 is 800 by 480 px at 2880 per px, the design screen size in GameClock.
		overlay.layer.setup(new Surface("overlay_" + stage, 0, 800, 480), 2304000, 1382400, null, true);
		// Anchored at the world origin.
		overlay.layer.moveTo(0, 0);
		return overlay;
	}

	public void release()
	{
		layer.flush();
	}

	public void setOffset(int x, int y)
	{
		layer.setOffset(x, y);
	}

	/**
	 * @return true: the background colour is filled before the overlay
	 */
	public boolean clearsBackground()
	{
		return true;
	}

	public Layer getLayer()
	{
		return layer;
	}

	public void update(long elapsedMs)
	{
	}
}
