/*
 * Callback for a layer's input events and transform changes. orientationOf tests bit 2 of a
 * transform: 5 gives 1 and 3 gives 0.
 */
package game.core;

/**
 * Receives the input events and transform changes of a {@link Layer}.
 */
public interface LayerListener {

	void onInput(platforms.Android.InputEvent e);

	void onTransformChanged(int transform);

	/**
	 * @param transform a transform 0..7
	 * @return 1 for the transforms that swap width and height (4..7), else 0
	 */
	static int orientationOf(int transform) {
		return (transform >> 2) & 1;
	}
}
