/*
 * Draws one game object from a cached asset bitmap scaled to its size, with a mirror and rotation
 * chosen by a transform index, and tests pixel collisions with the same geometry. matrix maps
 * bitmap pixels to the screen, and footprint gives the rotated box. collidesWith inverts the
 * matrix to sample both images. Looks have a single frame, so add marks a look as playing and the
 * next advance ends it.
 */
package platforms.Android;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import app.core.Body;
import game.core.MathUtil;

/**
 * The image of a drawn object: the bitmap of its current look, its size and
 * position in screen px, its transform and the texts of an attached
 * {@link Body}. The image of look f of name n is the asset
 * images/n_f.png, else images/n.png; without either nothing is drawn. The
 * placeholder art has one frame per look, so a played look ends at once.
 */
public final class Surface {

	/** text size of the body texts, px */
	private static final float TEXT_SIZE = 18;
	/** rotation (clockwise, degrees) of transforms 0..7 */
	private static final int[] DEGREES = { 0, 180, 0, 180, 270, 90, 270, 90 };

	/** bitmaps by asset path; null for a missing asset */
	private static final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	private final String name;
	/** size in screen px, before the transform */
	private final int width, height;
	/** position of the top-left corner, screen px */
	private int x, y;
	/** transform 0..7 */
	private int transform;
	/** the current look */
	private int frame;
	private Body body;

	/** true while a once-only look is playing */
	public boolean dirty;

	/**
	 * @param name image base name
	 * @param frame initial look
	 * @param w width in design px
	 * @param h height in design px
	 */
	public Surface(String name, int frame, int w, int h)
	{
		this.name = name;
		this.frame = frame;
		// Design px are multiplied by 2880, the same factor GameCase calls PX, before conversion
		// to screen px.
		width = MathUtil.toScreenX(w * 2880, true);
		height = MathUtil.toScreenY(h * 2880, true);
	}

	private static Bitmap load(String path)
	{
		// Misses are cached as null too, so a missing asset is looked up only once.
		if (bitmaps.containsKey(path))
			return bitmaps.get(path);
		Bitmap b = null;
		try (InputStream in = SolonGame.instance.getAssets().open(path)) {
			b = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
		}
		bitmaps.put(path, b);
		return b;
	}

	/**
	 * @return the bitmap of the current look, or null
	 */
	private Bitmap bitmap()
	{
		Bitmap b = load("images/" + name + "_" + frame + ".png");
		if (b == null)
			b = load("images/" + name + ".png");
		return b;
	}

	/**
	 * @return the matrix drawing a bw x bh image scaled to the surface size
	 * with the transform, at the position
	 */
	private Matrix matrix(float bw, float bh)
	{
		Matrix m = new Matrix();
		m.setScale(width / bw, height / bh);
		// Transforms 1, 2, 4 and 7 are the mirrored ones; mirroring before rotating gives the
		// combinations listed at setTransform.
		if (transform == 1 || transform == 2 || transform == 4 || transform == 7)
			m.postScale(-1, 1);
		m.postRotate(DEGREES[transform]);
		RectF r = new RectF(0, 0, bw, bh);
		m.mapRect(r);
		// Mapping the bitmap rectangle shows where the rotation moved it. For example, a 10 x 20
		// image turned 90 degrees spans x -20..0, so it is shifted right by 20 to put its top-left
		// at x.
		m.postTranslate(x - r.left, y - r.top);
		return m;
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * @param t transform: 0 none, 1 mirror + 180, 2 mirror, 3 rotate 180,
	 * 4 mirror + 270, 5 rotate 90, 6 rotate 270, 7 mirror + 90 (mirror
	 * about the vertical axis first, then rotate clockwise)
	 */
	public void setTransform(int t)
	{
		transform = t;
	}

	/**
	 * @return true if some pixel of the overlap is opaque in both images;
	 * a surface without an image is opaque
	 */
	public boolean collidesWith(Surface o)
	{
		RectF r = footprint();
		if (!r.intersect(o.footprint()))
			return false;
		Bitmap a = bitmap(), b = o.bitmap();
		Matrix ia = inverse(a), ib = o.inverse(b);
		// Tests the centre of every screen pixel in the overlap and stops at the first pixel that
		// is opaque in both images.
		for (int py = (int) r.top; py < r.bottom; py++)
			for (int px = (int) r.left; px < r.right; px++)
				if (opaque(a, ia, px + 0.5f, py + 0.5f) && opaque(b, ib, px + 0.5f, py + 0.5f))
					return true;
		return false;
	}

	/**
	 * @return the drawn area in screen px
	 */
	private RectF footprint()
	{
		// Transforms 4 to 7 turn by 90 or 270 degrees, which swaps width and height.
		boolean swap = transform >= 4;
		return new RectF(x, y, x + (swap ? height : width), y + (swap ? width : height));
	}

	/**
	 * @return the matrix from screen px to pixels of b (the identity
	 * without a bitmap, which opaque does not use)
	 */
	private Matrix inverse(Bitmap b)
	{
		Matrix inv = new Matrix();
		if (b != null)
			matrix(b.getWidth(), b.getHeight()).invert(inv);
		return inv;
	}

	private static boolean opaque(Bitmap b, Matrix inv, float sx, float sy)
	{
		if (b == null)
			return true;
		float[] p = { sx, sy };
		inv.mapPoints(p);
		// Clamping keeps points that land just outside the bitmap edge within its bounds.
		int bx = Math.min(Math.max((int) Math.floor(p[0]), 0), b.getWidth() - 1);
		int by = Math.min(Math.max((int) Math.floor(p[1]), 0), b.getHeight() - 1);
		return Color.alpha(b.getPixel(bx, by)) != 0;
	}

	/**
	 * input is not handled by surfaces
	 */
	public void handleInput(InputEvent e)
	{
	}

	/**
	 * nothing is pending
	 */
	public void flush()
	{
	}

	public void setFrame(int seq)
	{
		frame = seq;
	}

	public int getFrame()
	{
		return frame;
	}

	/**
	 * @return true: the surface plays looks
	 */
	public boolean isActive()
	{
		return true;
	}

	/**
	 * play look seq once; it lasts until the next advance
	 */
	public void add(int seq, boolean notify)
	{
		frame = seq;
		dirty = true;
	}

	/**
	 * stop look seq if it is playing
	 */
	public void remove(int seq)
	{
		if (frame == seq)
			dirty = false;
	}

	/**
	 * @return frames in the current look
	 */
	public int size()
	{
		return 1;
	}

	/**
	 * end a played look (its only frame has been shown)
	 * @return false: nothing changes any more
	 */
	public boolean advance(long elapsedMs)
	{
		// add sets dirty and every advance clears it, so a once-only look lasts exactly one
		// advance.
		dirty = false;
		return false;
	}

	/**
	 * @return the length of a once-only play of seq in ms
	 */
	public int durationOf(int seq)
	{
		return 0;
	}

	public void setBody(Body b)
	{
		body = b;
	}

	/**
	 * draw the current look at the position with the transform, then the
	 * body's texts at the descriptor offsets
	 */
	public void paint(Graphics g)
	{
		Canvas c = g.canvas();
		Paint p = g.paint();
		// Full alpha draws the bitmap at full opacity and also makes the text black.
		p.setColor(Color.BLACK);
		Bitmap b = bitmap();
		if (b != null)
			c.drawBitmap(b, matrix(b.getWidth(), b.getHeight()), p);
		if (body != null) {
			p.setTextSize(TEXT_SIZE);
			for (int i = 0; i < body.frame.length; i++) {
				String text = body.getText(i);
				if (text != null)
					c.drawText(text, x + body.frame[i][0], y + body.frame[i][1] - p.ascent(), p);
			}
		}
	}
}
