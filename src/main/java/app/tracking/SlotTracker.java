/*
 * A singleton that steps two lists each update: sprites moving along a path, then timers. Paths
 * are applied first and finished ones are dropped. Each timer is then counted down, the due ones
 * are collected, and each fires HeartsGame.applyEvent only if its sprite's tag still matches.
 * release drops one sprite's entries; reset clears both lists when the stage switches.
 */
package app.tracking;

import app.HeartsGame;
import game.core.ObjectFactory;
import game.core.Updatable;

import java.util.Vector;

/**
 * Sprite timers and animation-end notices. A due entry fires HeartsGame.applyEvent(event, sprite)
 * only while its slot still holds the sprite it was started for (same tag). Also steps the
 * sprites that move once along an effect path.
 */
public final class SlotTracker implements Updatable {

	private static final SlotTracker instance = new SlotTracker();

	/** Entries in registration order: event, sprite, tag, delay, remaining ms, repeat (0/1). */
	private final Vector<long[]> timers = new Vector<long[]>();

	/** Sprites on an effect path, in start order. */
	private final Vector<Move> moves = new Vector<Move>();

	/** A sprite moving once along rows of (dx, dy) px offsets from (x, y), fixed point. */
	private static final class Move {
		int sprite, x, y;
		int[][] path;
		long lengthMs, elapsedMs;
	}

	public static SlotTracker getInstance() {
		return instance;
	}

	public void start(int eventId, int spriteId, int tag, int delayMs, boolean repeat) {
		// The remaining time starts equal to the delay, so a delay of 0 fires on the next update.
		timers.addElement(new long[] {eventId, spriteId, tag, delayMs, delayMs, repeat ? 1 : 0});
	}

	/** Fires event on the next update for the sprite now in that slot. */
	public void post(int eventId, int spriteId) {
		// The tag is read now. If the slot holds a different sprite by the time of the update, the
		// event is dropped.
		start(eventId, spriteId, HeartsGame.instance.world.getSprite(spriteId).tag, 0, false);
	}

	/**
	 * Moves the sprite once along path over lengthMs, from where it stands or, while it is still
	 * on a path, from where that one began.
	 */
	public void move(int spriteId, int[][] path, long lengthMs) {
		Move m = null;
		// A sprite has at most one Move. A restart keeps the original x and y, so the new path is
		// relative to where the first path began.
		for (int i = 0; i < moves.size() && m == null; i++) {
			if (moves.elementAt(i).sprite == spriteId) m = moves.elementAt(i);
		}
		if (m == null) {
			m = new Move();
			m.sprite = spriteId;
			m.x = HeartsGame.instance.world.getSprite(spriteId).layer.getPosX();
			m.y = HeartsGame.instance.world.getSprite(spriteId).layer.getPosY();
			moves.addElement(m);
		}
		m.path = path;
		m.lengthMs = lengthMs;
		// lengthMs is a divisor in update and must be positive.
		m.elapsedMs = 0;
	}

	public void release(int spriteId) {
		// Walking backwards keeps the removals from skipping entries.
		for (int i = timers.size() - 1; i >= 0; i--) {
			if (timers.elementAt(i)[1] == spriteId) timers.removeElementAt(i);
		}
		for (int i = moves.size() - 1; i >= 0; i--) {
			if (moves.elementAt(i).sprite == spriteId) moves.removeElementAt(i);
		}
	}

	public void reset() {
		timers.removeAllElements();
		moves.removeAllElements();
	}

	public void update(long elapsedMs) {
		for (int i = moves.size() - 1; i >= 0; i--) {
			Move m = moves.elementAt(i);
			// Clamping makes the final step land exactly on the last row.
			m.elapsedMs = Math.min(m.elapsedMs + elapsedMs, m.lengthMs);
			// the rows are passed evenly over the time: row k, then part f of the way to row k + 1
			long at = m.elapsedMs * (m.path.length - 1), k = at / m.lengthMs, f = at % m.lengthMs;
			int[] a = m.path[(int) k], b = m.path[(int) Math.min(k + 1, m.path.length - 1)];
			// The px offsets are scaled by 2880 into fixed point and added to the fixed-point
			// origin.
			HeartsGame.instance.world.getSprite(m.sprite).layer.moveTo(
					(int) (m.x + (a[0] * m.lengthMs + (b[0] - a[0]) * f) * 2880 / m.lengthMs),
					(int) (m.y + (a[1] * m.lengthMs + (b[1] - a[1]) * f) * 2880 / m.lengthMs));
			if (m.elapsedMs == m.lengthMs) moves.removeElementAt(i);
		}
		// Due timers are collected first, so applyEvent can start or release timers without
		// disturbing the countdown walk.
		Vector<long[]> due = new Vector<long[]>();
		for (int i = 0; i < timers.size(); i++) {
			long[] t = timers.elementAt(i);
			t[4] -= elapsedMs;
			if (t[4] <= 0) due.addElement(t);
		}
		for (int i = 0; i < due.size(); i++) {
			long[] t = due.elementAt(i);
			// Skips a due timer that an earlier event in this pass has released.
			if (!timers.contains(t)) continue;
			// A repeating timer adds its delay, at least 1 ms, to the overdue remainder, so
			// lateness carries over. It fires at most once per update.
			if (t[5] == 1) t[4] += Math.max(t[3], 1);
			else timers.removeElement(t);
			ObjectFactory s = HeartsGame.instance.world.getSprite((int) t[1]);
			// On a tag mismatch the slot now holds another sprite: the event is dropped, but the
			// timer is still consumed or reloaded.
			if (s != null && s.tag == t[2]) HeartsGame.instance.applyEvent((int) t[0], (int) t[1]);
		}
	}
}
