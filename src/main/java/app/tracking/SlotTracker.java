package app.tracking;

import app.HeartsGame;
import game.core.ObjectFactory;
import game.core.Updatable;

import java.util.Vector;

/**
 * Sprite timers and animation-end notices. A due entry fires HeartsGame.applyEvent(event, sprite)
 * only while its slot still holds the sprite it was started for (same tag).
 */
public final class SlotTracker implements Updatable {

	private static final SlotTracker instance = new SlotTracker();

	/** Entries in registration order: event, sprite, tag, delay, remaining ms, repeat (0/1). */
	private final Vector<long[]> timers = new Vector<long[]>();

	public static SlotTracker getInstance() {
		return instance;
	}

	public void start(int eventId, int spriteId, int tag, int delayMs, boolean repeat) {
		timers.addElement(new long[] {eventId, spriteId, tag, delayMs, delayMs, repeat ? 1 : 0});
	}

	/** Fires event on the next update for the sprite now in that slot. */
	public void post(int eventId, int spriteId) {
		start(eventId, spriteId, HeartsGame.instance.world.getSprite(spriteId).tag, 0, false);
	}

	public void release(int spriteId) {
		for (int i = timers.size() - 1; i >= 0; i--) {
			if (timers.elementAt(i)[1] == spriteId) timers.removeElementAt(i);
		}
	}

	public void reset() {
		timers.removeAllElements();
	}

	public void update(long elapsedMs) {
		Vector<long[]> due = new Vector<long[]>();
		for (int i = 0; i < timers.size(); i++) {
			long[] t = timers.elementAt(i);
			t[4] -= elapsedMs;
			if (t[4] <= 0) due.addElement(t);
		}
		for (int i = 0; i < due.size(); i++) {
			long[] t = due.elementAt(i);
			if (!timers.contains(t)) continue;
			if (t[5] == 1) t[4] += Math.max(t[3], 1);
			else timers.removeElement(t);
			ObjectFactory s = HeartsGame.instance.world.getSprite((int) t[1]);
			if (s != null && s.tag == t[2]) HeartsGame.instance.applyEvent((int) t[0], (int) t[1]);
		}
	}
}
