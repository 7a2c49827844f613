/*
 * Gives the renderer one shared flush target whose end-of-frame call is empty.
 */
package platforms.Android;

/**
 * End-of-frame hook of the renderer; drawing goes straight to the canvas,
 * so there is nothing queued.
 */
public final class RenderQueue {

	public static final RenderQueue instance = new RenderQueue();

	/**
	 * called once after all drawing of a frame; does nothing
	 */
	public void flush()
	{
	}
}
