/*
 * Wraps the current frame's canvas and one shared paint so game code can set a clip, set a colour
 * and fill rectangles in design coordinates. setCanvas must be called each frame before any other
 * call.
 */
package platforms.Android;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One frame's drawing target: the view's (already scaled) canvas and one
 * paint.
 */
public final class Graphics {

	private Canvas canvas;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/** save count of the canvas when it was set; setClip restores to it */
	private int baseCount;

	public void setCanvas(Canvas c)
	{
		canvas = c;
		// The count is taken after the caller's save and scale, so setClip never unwinds that
		// scale.
		baseCount = c.getSaveCount();
	}

	/**
	 * replace the clip (Android clip operations only intersect, so the
	 * previous clip is dropped by restoring the canvas first)
	 */
	public void setClip(int x, int y, int w, int h)
	{
		canvas.restoreToCount(baseCount);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void setColor(int argb)
	{
		paint.setColor(argb);
	}

	public void fillRect(int x, int y, int w, int h)
	{
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public Canvas canvas()
	{
		return canvas;
	}

	public Paint paint()
	{
		return paint;
	}
}
