package game.core;

/**
 * Receives the input events and state changes of a {@link Layer}.
 */
public interface LayerListener {

	void onInput(platforms.Android.InputEvent e);

	void onStateChanged(int mask);

	/**
	 * @param mask a transform 0..7
	 * @return 1 for the transforms that swap width and height (4..7), else 0
	 */
	static int orientationOf(int mask) {
		return (mask >> 2) & 1;
	}
}
