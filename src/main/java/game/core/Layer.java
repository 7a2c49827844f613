package game.core;

import app.SpriteManager;

/**
 * Layer — a rectangular area of the game map that may carry a graphical
 * surface and a listener. Input events that fall inside the layer are passed
 * on to both.
 */
public final class Layer extends Entity
	implements platforms.common.InputTarget {

	/** the layer surface */
	public platforms.Android.Surface surface;
	/** layer width and height */
	private int width, height;

	/** listener receiving input events and transform changes */
	private LayerListener listener;

	/** transform 0..7 */
	private int transform;

	/**
	 * True while an input event is dispatched with the layer temporarily
	 * moved by its offset
	 */
	boolean dispatching = false;

	/** these attributes mark the display area of the layer on the x,y plane */
	private int screenX = 0, screenY = 0;
	/** this is true iff the layer has to be drawn on the screen */
	private boolean visible = true;

	/** value of {@link SpriteManager#scrollChanges} at the last move */
	public int scrollMark = 0;

	/**
	 * create a Layer
	 */
	public Layer ()
	{
		super(false);
	}

	/** Maps a transform to its mirror image; unlisted values give 0. */
	public static final int mirrorTransform(int transform) {
		int ret = 0;
		switch (transform) {
			case 0:
				ret = 2;
				break;
			case 1:
				ret = 3;
				break;
			case 3:
				ret = 1;
				break;
			case 4:
				ret = 6;
				break;
			case 5:
				ret = 7;
				break;
			case 6:
				ret = 4;
				break;
			case 7:
				ret = 5;
				break;
		}
		return ret;
	}

	/** Turns a transform {@code quarterTurns} times a quarter clockwise; unlisted values give 0. */
	public static final int rotateTransform(int transform, int quarterTurns) {
		// Each step maps 0→5, 1→4, 2→7, 3→6, 4→2, 5→3, 6→0, 7→1. For example, rotateTransform(0, 2)
		// goes 0→5→3. If quarterTurns ≤ 0, transform is returned as given, even when it is out of range.
		for (int i = 0; i < quarterTurns; ++i) {
			switch (transform) {
				case 0:
					transform = 5;
					break;
				case 1:
					transform = 4;
					break;
				case 2:
					transform = 7;
					break;
				case 3:
					transform = 6;
					break;
				case 4:
					transform = 2;
					break;
				case 5:
					transform = 3;
					break;
				case 6:
					transform = 0;
					break;
				case 7:
					transform = 1;
					break;
				default:
					transform = 0;
					break;
			}
		}
		return transform;
	}

	/**
	 * recompute width and height of the layer from its bounds
	 */
	private void refreshScreenSize() {
		width = MathUtil.toScreenX(getBoundsWidth(), true);
		height = MathUtil.toScreenY(getBoundsHeight(), true);
	}

	/**
	 * reset the layer
	 */
	@Override
	public void reset()
	{
		setActive(false);
		this.listener = null;
		this.height= this.width = 0;
		this.visible = true;
		this.surface = null;
		this.screenX = this.screenY = 0;
		this.transform = 0;
		this.scrollMark = 0;
		dispatching = false;
	}

	@Override
	protected void setDepth(int newDepth) {
		// The superclass setter is called only when the depth actually changes.
		if (newDepth != getDepth())
			super.setDepth(newDepth);
	}

	/**
	 * translate the layer on the x, y plane
	 * @param dx the x displacement to apply to the layer
	 * @param dy the y displacement to apply to the layer
	 */
	@Override
	public final void translate(int dx, int dy)
	{
		setPosX(getPosX() + dx);
		setPosY(getPosY() + dy);
		// The screen position is derived from the view position after the move. Unlike moveTo,
		// translate never calls onMoved.
		int screenX = MathUtil.toScreenX(getViewX(), false);
		int screenY = MathUtil.toScreenY(getViewY(), false);
		this.screenX = screenX;
		this.screenY = screenY;
		if (hasSurface())
			this.surface.setPosition(screenX, screenY);
		this.scrollMark = SpriteManager.scrollChanges;
	}

	/**
	 * set up a layer
	 * @param boundsWidth the width of the layer bounds
	 * @param boundsHeight the height of the layer bounds
	 * @param listener the listener
	 * @param active the active flag passed to the entity
	 */
	public void setup(int boundsWidth, int boundsHeight, LayerListener listener, boolean active)
	{
		setActive(active);
		this.listener = listener;
		setBounds(boundsWidth, boundsHeight);

		// update screen
		refreshScreenSize();
	}

	/**
	 * handle input events
	 * @param e an input event
	 */
	public void handleInput(platforms.Android.InputEvent e)
	{
		// check if the event occured on this object
		if (this.intersects(e.getX(), e.getY(), e.getWidth(),
			e.getHeight()))
		{
			// With no offset the event is delivered where the layer is. Otherwise the layer is
			// shifted for the duration of delivery only.
			if (offsetX == 0 && offsetY == 0) {
				if (surface != null)
					surface.handleInput(e);
				if (listener != null)
					listener.onInput(e);
			} else {
				// dispatch with the layer moved by its offset, then move it back
				dispatching = true;
				int ox = getPosX(), oy = getPosY();
				moveTo(ox + offsetX, oy + offsetY);
				if (surface != null)
					surface.handleInput(e);
				if (listener != null)
					listener.onInput(e);
				moveTo(ox, oy);
				dispatching = false;
			}
		}
	}

	/**
	 * an extended setup method
	 * @param surface the layer surface
	 * @param boundsWidth the width of the layer bounds
	 * @param boundsHeight the height of the layer bounds
	 * @param listener a listener for this layer
	 * @param active the active flag passed to the entity
	 */
	public void setup(platforms.Android.Surface surface, int boundsWidth, int boundsHeight, LayerListener listener, boolean active)
	{
		setActive(active);
		this.surface = surface;
		this.listener = listener;
		setBounds(boundsWidth, boundsHeight);

		// update screen
		refreshScreenSize();
	}

	/**
	 * @param visible The visible to set.
	 */
	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 * check if a rectangle intersects this layer
	 * @param rectX x of the rectangle
	 * @param rectY y of the rectangle
	 * @param rectWidth width of the rectangle
	 * @param rectHeight height of the rectangle
	 * @return true if the layer is visible and intersects the rectangle
	 */
	public final boolean intersects(int rectX, int rectY, int rectWidth, int rectHeight)
	{
		// Screen coordinates are compared with strict inequalities, so a rectangle that only
		// touches an edge does not intersect.
		return (
			isVisible() &&
			(getY()+getHeight())>rectY &&
			getY()<(rectY+rectHeight) &&
			(getX()+getWidth())>rectX &&
			getX()<(rectX+rectWidth));
	}

	/**
	 * check if the bounds of this layer overlap those of other
	 * @param other another layer
	 * @return true iff both are visible and this layer overlaps other
	 */
	public final boolean overlaps(Layer other)
	{
		boolean ret = false;
		if (visible &&other.visible)
		{
			int otherX = other.getPosX(),
				otherY = other.getPosY(),
				otherWidth = other.getBoundsWidth(),
				otherHeight = other.getBoundsHeight();
			int ownX = getPosX(), ownY = getPosY(),
				ownWidth = getBoundsWidth(),
				ownHeight = getBoundsHeight();
			// Position and bounds units are compared, not screen values. Layers that only share an
			// edge do not overlap.
			ret =
				(
					(ownY+ownHeight)>otherY &&
					ownY<(otherY+otherHeight) &&
					(ownX+ownWidth)>otherX &&
					ownX<(otherX+otherWidth));
		}
		return ret;
	}

	/**
	 * iff pixelwise is true
	 * check if the surfaces of this layer and other collide,
	 * otherwise, if the bounds of this layer overlap
	 * the bounds of other
	 * @param other the other layer
	 * @param pixelwise true iff the pixelwise collision is required
	 * @return true iff the two collide
	 */
	public final boolean collides(Layer other, boolean pixelwise)
	{
		boolean ret = false;
		// A pixelwise check needs both surfaces. Without them the result is false, with no
		// fallback to bounds.
		if (!pixelwise)
			ret = overlaps(other);
		else if (visible &&other.visible &&
			surface != null &&
			other.surface != null &&
			overlaps(other))
		{
			ret =
				surface.collidesWith(other.surface);
		}
		return ret;
	}

	/**
	 * @return the height
	 */
	public final int getHeight()
	{
		return height;
	}

	/**
	 * set the layer transform field and update
	 * - the surface
	 * - the listener
	 * @param transform
	 */
	public final void setTransform(int transform)
	{
		// update the surface
		if (hasSurface())
			surface.setTransform(transform);
		// The surface and listener are told before transform is stored, so getTransform() still returns
		// the old transform while they run.
		if (hasListener())
			listener.onTransformChanged(transform);

		// When the orientation changes, the bounds are swapped: 40x20 becomes 20x40, and the
		// screen size is recomputed.
		if (LayerListener.orientationOf(transform) !=
			LayerListener.orientationOf(this.transform))
		{
			// swap the bounds
			setBounds(getBoundsHeight(), getBoundsWidth());
			refreshScreenSize();
		}

		this.transform = transform;
	}


	/**
	 * place the layer at a given location
	 * and move its surface there
	 * @param x the x coordinate of the new layer position
	 * @param y the y coordinate of the new layer position
	 */
	@Override
	public final void moveTo(int x, int y)
	{
		// The old position is kept so a move to the same spot can be recognised.
		int oldX = getPosX(),
			oldY = getPosY();
		setPosX(x);
		setPosY(y);
		int screenX = MathUtil.toScreenX(getViewX(), false);
		int screenY = MathUtil.toScreenY(getViewY(), false);
		if (hasSurface())
			surface.setPosition(screenX, screenY);
		this.screenX = screenX;
		this.screenY = screenY;

		this.scrollMark = SpriteManager.scrollChanges;

		/**
		 * while dispatching or for the identity translation
		 * do nothing
		 */
		if (dispatching || (oldX == x && oldY == y))
			return;
		onMoved();
	}

	/**
	 * @return the width
	 */
	public final int getWidth()
	{
		return width;
	}

	/**
	 * @return the x
	 */
	public final int getX()
	{
		return screenX;
	}

	/**
	 * return the y
	 */
	public final int getY()
	{
		return screenY;
	}

	/**
	 * @return is the layer visible
	 */
	public final boolean isVisible()
	{
		return visible;
	}

	/**
	 * @return the transform of this layer
	 */
	public int getTransform()
	{
		return transform;
	}

	/**
	 * return true if the layer has a surface
	 */
	public final boolean hasSurface()
	{
		return surface != null;
	}

	/**
	 * return true if the layer has a listener
	 */
	public final boolean hasListener()
	{
		return listener != null;
	}

	/**
	 * paint the layer
	 * @param g the graphics to draw on
	 */
	public void paint(platforms.Android.Graphics g)
	{
		// refresh the screen position after a scroll change
		if (scrollMark != SpriteManager.scrollChanges)
			moveTo(getPosX(), getPosY());
		if (visible && surface != null)
			surface.paint(g);
	}

	/**
	 * flush the surface, if any
	 */
	public void flush()
	{
		if (surface != null) {
			surface.flush();
		}
	}
}
