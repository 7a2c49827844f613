package game.core;

/**
 * Something that advances once per frame.
 */
public interface Updatable {

	/**
	 * @param elapsedMs milliseconds since the previous frame
	 */
	void update(long elapsedMs);
}
