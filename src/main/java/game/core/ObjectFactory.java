/*
 * A sprite: group ids, an optional layer, motion values and an optional Body. The create overloads
 * give each sprite a new tag from a static counter; SlotTracker compares tags to detect a reused
 * slot. update integrates acceleration into speed and speed into the layer's position, then
 * advances the body.
 */
package game.core;

import app.core.Body;
import platforms.Android.Surface;

/**
 * A sprite: its group ids, its layer, its motion and its optional body.
 * Sprites are made by the static {@code create} methods.
 */
public final class ObjectFactory implements Updatable {

	/** last tag given out */
	private static int lastTag = 0;

	/** the graphic and geometry; null for sprites that are never drawn */
	public Layer layer;
	/** the template: element 0 is the object type, all elements are group ids */
	public short[] groupIds;
	/** serial number of this sprite */
	public int tag;
	/** true once queued for destruction */
	public boolean removed;
	/** the body of a sprite made with a frame descriptor */
	public Body body;
	/** a sprite created hidden is shown by its first move */
	public boolean showOnMove;
	/** speed (2880 = 1 px/s) and acceleration (2880 = 1 px/s^2) */
	public int speedX, speedY, accelX, accelY;

	/**
	 * create a drawn sprite
	 * @param template the group ids
	 * @param type the object type whose image is shown
	 * @param look the initial look
	 * @param w width in px
	 * @param h height in px
	 * @param x world x
	 * @param y world y
	 * @param depth depth
	 * @param frame the body descriptor, or null
	 * @param visible shown at once; else hidden until its first move
	 */
	public static ObjectFactory create(short[] template, int type, int look, int w, int h, int x, int y, int depth, int[][] frame, boolean visible) {
		ObjectFactory sprite = create(template);
		Surface surface = new Surface(String.valueOf(type), look, w, h);
		sprite.layer = new Layer();
		// Width and height in px become fixed-point layer bounds.
		sprite.layer.setup(surface, w * 2880, h * 2880, null, true);
		sprite.layer.setDepth(depth);
		sprite.layer.moveTo(x, y);
		sprite.layer.setVisible(visible);
		// A hidden sprite is shown by its first Canvas2.moveTo.
		sprite.showOnMove = !visible;
		if (frame != null) {
			sprite.body = new Body(frame);
			// The body is attached to the surface, which draws its texts.
			surface.setBody(sprite.body);
		}
		return sprite;
	}

	/**
	 * create a drawn sprite of the type template[0]
	 */
	public static ObjectFactory create(short[] template, int w, int h, int x, int y, int depth, int[][] frame, boolean visible) {
		return create(template, template[0], 0, w, h, x, y, depth, frame, visible);
	}

	/**
	 * create a sprite without layer and body
	 */
	public static ObjectFactory create(short[] template) {
		ObjectFactory sprite = new ObjectFactory();
		sprite.groupIds = template;
		// Tags start at 1 and increase by one with every sprite created in this process.
		sprite.tag = ++lastTag;
		return sprite;
	}

	@Override
	public void update(long elapsedMs) {
		// The layer is touched only if a motion value is non-zero, so a sprite without a layer
		// must keep all four at 0.
		if (speedX != 0 || speedY != 0 || accelX != 0 || accelY != 0) {
			// Speed changes before position, and the integer divisions truncate. Example: accelX
			// 5760, speedX 0, 500 ms gives speedX 2880, then a move of 1440 (half a px).
			speedX += (int) (accelX * elapsedMs / 1000);
			speedY += (int) (accelY * elapsedMs / 1000);
			layer.moveTo((int) (layer.getPosX() + speedX * elapsedMs / 1000),
				(int) (layer.getPosY() + speedY * elapsedMs / 1000));
		}
		if (body != null)
			body.update(elapsedMs);
	}
}
