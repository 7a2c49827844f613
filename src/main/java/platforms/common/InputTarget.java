/*
 * Lets an object receive touches as InputEvents in screen pixels.
 */
package platforms.common;

/**
 * Something that receives input events in screen pixels.
 */
public interface InputTarget {

	void handleInput(platforms.Android.InputEvent e);
}
