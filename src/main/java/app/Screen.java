/*
 * Routes touches to one InputTracker per pointer index and steps every tracker each frame. It also
 * holds a shared probe Layer with half sizes for hit tests, and a static table of the touch phases
 * each object type accepts. isBlocked lets a tracker ask whether some tracker is hovering over a
 * given object. reset clears all trackers when the stage switches.
 */
package app;

import game.core.Layer;
import game.core.ObjectFactory;
import game.core.Updatable;

/**
 * The touch system: one InputTracker per pointer, the probe used for precise hit tests and the
 * per-type input weights.
 */
public final class Screen implements Updatable {

	/**
	 * Indexed by object type - 6. Low 16 bits: the phases an object accepts (1 press, 4 release,
	 * 8 hover); high 16 bits: precise hit test per phase (none).
	 */
	static final int[] typeFlags = new int[86];

	static {
		// The table index is the type minus 6, so only types 6 to 91 fit. Types 6, 7, 31 and 91
		// accept press only (1). Types 14, 15, 16, 63 and 64 get 5, which is press plus release (1
		// | 4). Type 32 accepts release only.
		typeFlags[6 - 6] = typeFlags[7 - 6] = typeFlags[31 - 6] = typeFlags[91 - 6] = 1;
		typeFlags[14 - 6] = typeFlags[15 - 6] = typeFlags[16 - 6] = 5;
		typeFlags[63 - 6] = typeFlags[64 - 6] = 5;
		typeFlags[32 - 6] = 4;
	}

	final HeartsGame host;
	final SpriteManager sprites;
	final InputTracker[] pointers;
	final Layer probe = new Layer();
	/** Half size of the probe box, fixed point; 0 is a point test. */
	int halfWidth = 0, halfHeight = 0;

	public Screen(HeartsGame host, SpriteManager sprites, int pointerCount) {
		this.host = host;
		this.sprites = sprites;
		pointers = new InputTracker[pointerCount];
		for (int i = 0; i < pointerCount; i++) pointers[i] = new InputTracker(this, i);
	}

	/** True if another pointer hovers over the object. */
	static boolean isBlocked(Screen s, ObjectFactory o) {
		for (int i = 0; i < s.pointers.length; i++) {
			// Every tracker is compared by reference, the caller's own included.
			if (s.pointers[i].hoverTarget == o) return true;
		}
		return false;
	}

	public void update(long elapsedMs) {
		for (int i = 0; i < pointers.length; i++) pointers[i].update(elapsedMs);
	}

	/** Passes a touch (kind 1 down, 2 move, 4 up; screen px) to its pointer's tracker. */
	public void onTouch(int pointer, int x, int y, int kind) {
		// Pointer indices at or beyond the tracker count are dropped; a negative index throws.
		if (pointer < pointers.length) pointers[pointer].onTouch(x, y, kind);
	}

	public void reset() {
		for (int i = 0; i < pointers.length; i++) pointers[i].reset();
	}
}
