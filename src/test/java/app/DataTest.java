/*
 * Checks that every stage's level data is well formed and that building a stage places at least
 * one sprite per record. Also checks that malformed sprite collections throw, and how SlotTracker
 * timers fire, repeat and are dropped.
 */
package app;

import static org.junit.Assert.*;

import org.junit.Test;

import app.tracking.SlotTracker;
import game.core.GameState;
import game.core.Geometry;
import game.core.ObjectFactory;

/** The data files and the stages they build; the sprite timers. */
public class DataTest extends GameCase {

	/** Record length by kind: 0 plain, 2 with effect, 3 full (kind 1 is no record). */
	private static final int[] LENGTH = {3, 0, 7, 8};

	@Test
	public void dataLoadsAndEveryStagePlacesItsRecords() {
		go(25);
		GameState.loadData();
		assertEquals(105, GameState.ints2d[22].length);
		for (int n = 0; n <= 28; n++) {
			short[] data = GameState.levelData[n];
			int[] wanted = new int[100];
			int records = 0, balls = 0, i = 1;
			while (i < data.length) {
				// Each record starts with its kind and its object; the stage's first short holds
				// the record count.
				int kind = data[i], object = data[i + 1];
				assertTrue("stage " + n + " kind " + kind, kind >= 0 && kind < 4 && LENGTH[kind] > 0);
				wanted[object]++;
				if (object == 22 || object == 24 || object == 25 || object == 26) balls++;
				// A kind-3 record consumes 8 shorts. Kind 1 has already failed the assertion
				// above, since its length of 0 would never advance i.
				i += LENGTH[kind];
				records++;
			}
			// i must land exactly on the end, so a truncated last record fails here.
			assertEquals("stage " + n, data.length, i);
			assertEquals("stage " + n, data[0], records);

			go(n);
			assertEquals(n, game.currentScreen);
			assertFalse("stage " + n, game.world.backLayer.isEmpty());
			int[] found = new int[100];
			for (int s = 1; s < 1000; s++) {
				ObjectFactory o = game.world.getSprite(s);
				if (o != null) found[o.groupIds[0]]++;
			}
			for (int t = 0; t < 100; t++) assertTrue("stage " + n + " object " + t, found[t] >= wanted[t]);
			if (n >= 3 && n <= 24) {
				assertEquals(1, count(21));
				assertTrue(balls > 0);
				assertEquals(balls, count(36));
			}
		}
	}

	@Test
	public void badSpriteCollectionsThrow() {
		go(25);
		RuntimeException e = assertThrows(RuntimeException.class, () -> StageBuilder.parseSpriteCollection(new short[] {1, 1, 0, 0}));
		// Compared by class, so a subclass such as an index error would not pass.
		assertEquals(RuntimeException.class, e.getClass());
		assertThrows(ArrayIndexOutOfBoundsException.class,
				() -> StageBuilder.parseSpriteCollection(new short[] {1, 0, 74, 1, 0, 74, 1}));
	}

	@Test
	public void timersFireOnlyForTheirSpriteRepeatAndAreReleased() {
		go(25);
		SpriteManager w = game.world;
		SlotTracker t = SlotTracker.getInstance();
		ObjectFactory s = ObjectFactory.create(new short[] {4});
		int a = w.addSprite(s);
		// event 7 destroys its sprite, which shows as s.removed
		t.start(7, a, s.tag + 1, 0, false);
		// The first timer names another tag, so only this one fires, once, at 60 + 40 = 100 ms.
		t.start(7, a, s.tag, 100, false);
		t.update(60);
		assertFalse(s.removed);
		t.update(40);
		assertTrue(s.removed);
		s.removed = false;
		t.update(100);
		assertFalse(s.removed);

		// A repeating 50 ms timer fires at 50 ms and again at 100 ms, after 49 + 1.
		t.start(7, a, s.tag, 50, true);
		t.update(50);
		assertTrue(s.removed);
		s.removed = false;
		t.update(49);
		assertFalse(s.removed);
		t.update(1);
		assertTrue(s.removed);
		s.removed = false;
		t.release(a);
		t.update(100);
		assertFalse(s.removed);

		t.start(7, a, s.tag, 0, false);
		// The sprite gets slot a back, yet the timer started before its removal no longer fires.
		w.removeSprite(a);
		assertEquals(a, w.addSprite(s));
		t.update(1);
		assertFalse(s.removed);
	}

	@Test
	public void timerStartedByAHandlerFiresLater() {
		go(25);
		ObjectFactory loader = ObjectFactory.create(new short[] {1});
		int a = game.world.addSprite(loader);
		GameState.timers.put(a, Integer.valueOf(Geometry.clockOf(game)));
		int bonus = GameClock.bonusTime;
		GameClock.bonusTime = 2880;
		// the loader event under a second after its start schedules itself for the rest of the second
		SlotTracker.getInstance().start(11, a, loader.tag, 0, false);
		idle(33);
		GameClock.bonusTime = bonus;
		// The handler's rescheduled call comes only after the rest of the second, so the stage is
		// still 25 at about 533 ms and has become 2 by about 1133 ms.
		idle(500);
		assertEquals(25, game.currentScreen);
		idle(600);
		assertEquals(2, game.currentScreen);
	}
}
