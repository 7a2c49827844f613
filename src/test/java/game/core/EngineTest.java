/*
 * Tests engine parts directly: sprite slots and group rows (CellRow), depth-ordered drawing,
 * PairList locking and compaction, CellRow and IntMap basics, layer collision, motion per frame,
 * animation ends, random ranges and unit conversions. Positions, speeds and depths are fixed-point
 * with 2880 units per pixel, as the conversions show: toInt(2880 × 1000000) is 1000000. Tests that
 * need a world first call go(25) and then use game.world.
 */
package game.core;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.GameCase;
import app.SpriteManager;
import platforms.assets.AssetPaths;

/** Engine rules: sprite slots and group rows, pair lists, collisions, motion, animation ends, conversions. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest extends GameCase {

	/**
	 * Only the first size cells are in use; a cell may hold -1 for a removed entry until the row
	 * is compacted.
	 */
	private static int[] live(CellRow r) {
		return Arrays.copyOf(r.items, r.size);
	}

	/**
	 * The pixel position is scaled by 2880, and the group ids are always {4}.
	 */
	private static ObjectFactory drawn(int type, int w, int h, int xPx, int yPx, int depth) {
		return ObjectFactory.create(new short[] {4}, type, 0, w, h, xPx * 2880, yPx * 2880, depth, null, true);
	}

	@Test
	public void groupRowIsCopiedWhileWalkedCompactedPerFrameAndSlotsReused() {
		go(25);
		SpriteManager w = game.world;
		ObjectFactory first = ObjectFactory.create(new short[] {31});
		int a = w.addSprite(first);
		int b = w.addSprite(ObjectFactory.create(new short[] {31}));
		assertTrue(GameState.stateValues.containsKey(a) && GameState.timers.containsKey(a));
		CellRow walked = SpriteManager.groups[31];
		// Raising refCounts[31] marks the row as being walked, so the add and remove below write
		// to a fresh copy; the copy held in walked still reads {a, b}.
		SpriteManager.refCounts[31]++;
		int c = w.addSprite(ObjectFactory.create(new short[] {31}));
		w.removeSprite(a);
		assertArrayEquals(new int[] {a, b}, live(walked));
		CellRow row = SpriteManager.groups[31];
		assertNotSame(walked, row);
		// Removing a leaves -1 in its cell, and count includes only the other cells. It also drops
		// a's state value, timer and tag match at once.
		assertArrayEquals(new int[] {-1, b, c}, live(row));
		assertEquals(2, row.count);
		assertFalse(w.matchesTag(a, first.tag));
		assertFalse(GameState.stateValues.containsKey(a) || GameState.timers.containsKey(a));
		// Once nothing walks the row, update(0) and removeMarked compact that same row object and
		// free slot a; the next addSprite reuses slot a and puts it at the end of the row.
		SpriteManager.refCounts[31] = 0;
		w.update(0);
		w.removeMarked();
		assertSame(row, SpriteManager.groups[31]);
		assertArrayEquals(new int[] {b, c}, live(row));
		assertNull(w.getSprite(a));
		ObjectFactory reuse = ObjectFactory.create(new short[] {31});
		assertEquals(a, w.addSprite(reuse));
		assertSame(reuse, w.getSprite(a));
		assertArrayEquals(new int[] {b, c, a}, live(SpriteManager.groups[31]));
	}

	@Test
	public void depthChangeResortsTheDrawList() {
		go(25);
		SpriteManager w = game.world;
		ObjectFactory deep = drawn(4, 10, 10, 0, 0, 5760), flat = drawn(4, 10, 10, 0, 0, 2880);
		w.addSprite(deep);
		w.addSprite(flat);
		// The back layer is kept in ascending depth: 2880 is drawn before 5760. Lowering deep to
		// the same depth keeps flat first, while raising flat to 8640 moves it behind deep.
		assertTrue(w.backLayer.indexOf(flat) < w.backLayer.indexOf(deep));
		Canvas2.setDepth(w, deep, 2880, false);
		assertTrue(w.backLayer.indexOf(flat) < w.backLayer.indexOf(deep));
		Canvas2.setDepth(w, flat, 8640, false);
		assertTrue(w.backLayer.indexOf(deep) < w.backLayer.indexOf(flat));
		assertEquals(8640, Geometry.spriteDepth(w, w.indexOf(flat)));
	}

	@Test
	public void pairListCompactsOnlyAtTheOutermostUnlock() {
		go(25);
		SpriteManager w = game.world;
		int[] slot = new int[4];
		PairList pairs = new PairList(w);
		for (int i = 0; i < 4; i++) {
			slot[i] = w.addSprite(ObjectFactory.create(new short[] {4}));
			pairs.addSprite(slot[i]);
		}
		// Slot 1 is freed and at once reused by a new sprite, so the PairList entry for it is
		// stale; slot 2's sprite is only flagged removed. Neither entry counts as live.
		w.removeSprite(slot[1]);
		assertEquals(slot[1], w.addSprite(ObjectFactory.create(new short[] {4})));
		w.getSprite(slot[2]).removed = true;
		pairs.lock();
		pairs.lock();
		pairs.addSprite(slot[1]);
		// Under the two locks, the new entry is appended at index 4 and nothing is compacted.
		assertEquals(5, pairs.size());
		assertTrue(pairs.isLive(0));
		assertFalse(pairs.isLive(1));
		assertFalse(pairs.isLive(2));
		assertEquals(slot[1], pairs.idAt(4));
		assertTrue(pairs.isLive(4));
		pairs.unlock();
		assertEquals(5, pairs.size());
		pairs.unlock();
		// Only the outermost unlock compacts. It drops the stale entry and keeps the one only
		// flagged removed, so the size goes from 5 to 4 with 3 live, and the reused slot ends at
		// index 3. One unlock too many throws with strings[92].
		assertEquals(4, pairs.size());
		assertEquals(3, pairs.liveCount());
		assertEquals(slot[1], pairs.idAt(3));
		RuntimeException e = assertThrows(RuntimeException.class, pairs::unlock);
		assertEquals(AssetPaths.strings[92], e.getMessage());
	}

	@Test
	public void cellRowAndIntMapRules() {
		CellRow r = new CellRow(2);
		r.add(5);
		r.add(6);
		r.add(7);
		r.remove(6);
		r.remove(-1);
		r.remove(9);
		// The third add grows the row past its capacity of 2. remove(6) leaves a -1 hole, while
		// removing -1 or an absent value changes nothing.
		assertArrayEquals(new int[] {5, -1, 7}, live(r));
		assertEquals(2, r.count);
		// The clone is independent: adding 8 and compacting r leave it as it was. removeAt drops
		// the cell itself, hole included.
		CellRow copy = r.clone();
		r.add(8);
		r.compact();
		assertArrayEquals(new int[] {5, 7, 8}, live(r));
		assertEquals(3, r.count);
		assertArrayEquals(new int[] {5, -1, 7}, live(copy));
		copy.removeAt(1);
		assertArrayEquals(new int[] {5, 7}, live(copy));
		assertEquals(2, copy.count);

		IntMap m = new IntMap();
		m.put(1, Integer.valueOf(2));
		assertTrue(m.containsKey(1));
		assertFalse(m.containsKey(2));
	}

	@Test
	public void boxAndPixelCollisionOfTwoBalls() {
		go(25);
		ObjectFactory a = drawn(26, 49, 48, 0, 0, 0), b = drawn(26, 49, 48, 40, 39, 0);
		// The 49x48 balls at (0, 0) and (40, 39) overlap as boxes but not as pixels. At x 24 the
		// pixels meet; a hidden layer never collides; at x 49 the boxes only share an edge, which
		// does not count.
		assertTrue(a.layer.collides(b.layer, false));
		assertFalse(a.layer.collides(b.layer, true));
		b.layer.moveTo(24 * 2880, 0);
		assertTrue(a.layer.collides(b.layer, true));
		b.layer.setVisible(false);
		assertFalse(a.layer.collides(b.layer, true));
		b.layer.setVisible(true);
		b.layer.moveTo(49 * 2880, 0);
		assertFalse(a.layer.collides(b.layer, false));
	}

	@Test
	public void speedAndAccelerationMoveTheSpriteEachFrame() {
		go(25);
		ObjectFactory s = drawn(4, 10, 10, 0, 0, 0);
		// Trace: update(500) first sets speedY to 806400 × 0.5 = 403200, then moves X by 576000 ×
		// 0.5 = 288000 (100 px) and Y by the new speedY × 0.5 = 201600 (70 px). Each 33 ms frame
		// adds 576000 × 33 / 1000 = 19008 to X and 26611 to speedY, the fraction dropped.
		s.speedX = 576000;
		s.accelY = 806400;
		s.update(500);
		assertEquals(403200, s.speedY);
		assertEquals(288000, s.layer.getPosX());
		assertEquals(201600, s.layer.getPosY());
		assertEquals(100, s.layer.getX());
		assertEquals(70, s.layer.getY());
		for (int i = 0; i < 3; i++) s.update(33);
		assertEquals(288000 + 3 * 19008, s.layer.getPosX());
		assertEquals(403200 + 3 * 26611, s.speedY);
	}

	@Test
	public void animationEndIsReportedOnTheNextFrame() {
		go(25);
		SpriteManager w = game.world;
		ObjectFactory s = drawn(23, 10, 10, 0, 0, 0);
		int slot = w.addSprite(s);
		GameState.counters[4] = 0;
		// Frame 7 is set at once and marks the surface dirty. Only on the next frame is the end
		// handled: counters[4] becomes 2880 and the sprite is gone.
		Canvas2.playAnimation(w, s, 7, true);
		assertEquals(7, Geometry.spriteFrame(w, slot));
		assertTrue(s.layer.surface.dirty);
		idle(33);
		assertFalse(s.layer.surface.dirty);
		assertEquals(2880, GameState.counters[4]);
		assertNull(w.getSprite(slot));
	}

	@Test
	public void randomRangeIsUniformOverWholeSteps() {
		int[] hits = new int[3];
		for (int i = 0; i < 3000; i++) {
			// The sum is always 2880, 5760 or 8640. Over 3000 draws each value is expected 1000
			// times, and 850 to 1150 is accepted.
			long v = Geometry.randomizeRange(0, 2880L, 8640L) + Geometry.randomValue(0);
			assertTrue(v == 2880 || v == 5760 || v == 8640);
			hits[(int) (v / 2880) - 1]++;
		}
		for (int h : hits) assertTrue(Arrays.toString(hits), h > 850 && h < 1150);
		int up = 0;
		for (int i = 0; i < 2000; i++) {
			// The sum is 0 or 2880 about equally often, checked over 2000 draws against the same
			// 850 to 1150 band.
			long v = Geometry.randomize(0, 2880L) + Geometry.randomValue(0);
			assertTrue(v == 0 || v == 2880);
			if (v > 0) up++;
		}
		assertTrue(String.valueOf(up), up > 850 && up < 1150);
	}

	@Test
	public void conversionsRound() {
		// toInt rounds to nearest with halves going up: 1439 gives 0, 1440 gives 1, -1440 gives 0
		// and -1441 gives -1. A long input works as long as the result fits.
		assertEquals(0, MathUtil.toInt(1439));
		assertEquals(1, MathUtil.toInt(1440));
		assertEquals(0, MathUtil.toInt(-1440));
		assertEquals(-1, MathUtil.toInt(-1441));
		assertEquals(1000000, MathUtil.toInt(2880L * 1000000));
		// With true the screen conversions round up (1 gives 1, 2881 gives 2); with false they
		// round down (2879 gives 0, -1 gives -1). 4608000 / 2880 = 1600 and 1382400 / 2880 = 480.
		assertEquals(1, MathUtil.toScreenX(1, true));
		assertEquals(2, MathUtil.toScreenY(2881, true));
		assertEquals(0, MathUtil.toScreenX(2879, false));
		assertEquals(-1, MathUtil.toScreenX(-1, false));
		assertEquals(1600, MathUtil.toScreenX(4608000, false));
		assertEquals(480, MathUtil.toScreenY(1382400, false));
	}
}
