/*
 * Holds one touch position, rounded to whole pixels when built, and reports it as a 1 x 1 area.
 */
package platforms.Android;

import android.view.MotionEvent;

/**
 * A touch point in screen pixels, made from a {@link MotionEvent}; its size
 * is one pixel.
 */
public final class InputEvent {

	private final int x, y;

	public InputEvent(MotionEvent e)
	{
		// Math.round rounds halves up, so 12.5 becomes 13.
		x = Math.round(e.getX());
		y = Math.round(e.getY());
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return 1;
	}

	public int getHeight()
	{
		return 1;
	}
}
