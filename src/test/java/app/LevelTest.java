/*
 * Plays levels through touches, looper time and direct sprite placement. It then checks screen
 * numbers, GameState counters, group counts, sprite frames and sounds in the Sound log. Positions
 * are compared in px by dividing world units by PX.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import game.core.Canvas2;
import game.core.GameState;
import game.core.ObjectFactory;

/** A level from its start to the win, the game over or the end of the game. */
public class LevelTest extends GameCase {

	/** Position (px) of the first member of a group. */
	private int x(int group) {
		return first(group).layer.getPosX() / PX;
	}

	private int y(int group) {
		return first(group).layer.getPosY() / PX;
	}

	private int frame(int group) {
		return first(group).layer.surface.getFrame();
	}

	/** Live sprites of a type that keeps no group row (the ghost, 39). */
	private int sprites(int type) {
		int n = 0;
		for (Object o : game.world.backLayer) {
			// Removed sprites may still sit in backLayer, so they are skipped.
			if (((ObjectFactory) o).groupIds[0] == type && !((ObjectFactory) o).removed) n++;
		}
		return n;
	}

	private boolean played(int id) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sound")) {
			// The trailing space keeps id 1 from matching a log line for id 10.
			if (item.msg.startsWith("play id=" + id + " ")) return true;
		}
		return false;
	}

	/** Shoots, then puts the bullet at (100,150) and the first ball of the group on it. */
	private void shootBall(int group) {
		tap(700, 400);
		place(first(37), 100, 150);
		// The ball sits 5 px above the shot, so the two overlap on the next frame; freeze then
		// stops the pieces the hit produced.
		place(first(group), 100, 145);
		idle(33);
		freeze();
	}

	@Test
	public void levelStartsWithIntroHudAndLives() {
		// Ball counts of levels 1 to 22, indexed by n - 1.
		int[] balls = {1, 2, 2, 4, 1, 6, 3, 8, 9, 9, 3, 10, 9, 5, 9, 10, 4, 9, 8, 5, 10, 7};
		for (int n = 22; n >= 1; n--) {
			// Reset to 5 each round, yet it reads n after level(n) even when n is lower, so
			// starting a level overwrites it rather than keeping a maximum.
			GameState.records[1] = 5 * PX;
			ShadowLog.clear();
			level(n, 3);
			assertEquals(n + 2, game.currentScreen);
			assertEquals(n * PX, GameState.records[1]);
			assertEquals(balls[n - 1], count(36));
			assertEquals(balls[n - 1] * PX, GameState.counters[3]);
			assertEquals(1, count(21));
			assertEquals(1, count(58));
			assertEquals(1, sprites(23));
			assertEquals(0, GameState.counters[4]);
			assertTrue(played(0));
		}
		assertEquals(3, count(41));
		assertEquals("0", game.world.getBody(slot(46)).getText(1));
		assertEquals(366, x(21));
		assertEquals(318, y(21));
		idle(100);
		assertEquals(PX, GameState.counters[4]);
		assertEquals(0, sprites(23));
		assertTrue(first(36).speedX != 0);
	}

	@Test
	public void moveControlsMoveAndStopThePlayerAtTheWall() {
		level(1, 3);
		idle(100);
		freeze();
		// Holding the left control for 500 ms moves the player from 366 to between 250 and 290,
		// and the player stops when the touch is released.
		touch(MotionEvent.ACTION_DOWN, 45, 375);
		idle(500);
		assertEquals(32, frame(66));
		touch(MotionEvent.ACTION_UP, 45, 375);
		idle(33);
		assertEquals(3, frame(66));
		int left = x(21);
		assertTrue("moved " + left, left > 250 && left < 290);
		idle(300);
		assertEquals(left, x(21));
		touch(MotionEvent.ACTION_DOWN, 190, 375);
		// Three seconds of holding right reach the wall, where the speed is 0 and x stays within
		// 725..740.
		idle(3000);
		assertEquals(0, first(21).speedX);
		assertTrue(x(21) >= 725 && x(21) <= 740);
		touch(MotionEvent.ACTION_UP, 190, 375);
		idle(33);
	}

	@Test
	public void jumpStripShowsPose14WhileHeld() {
		level(1, 3);
		idle(100);
		freeze();
		touch(MotionEvent.ACTION_DOWN, 112, 460);
		idle(66);
		assertEquals(14, frame(21));
		assertEquals(34, frame(66));
		touch(MotionEvent.ACTION_UP, 112, 460);
		idle(66);
		assertEquals(5, frame(21));
		assertEquals(3, frame(66));
	}

	@Test
	public void oneShotAtATimeAndFireComesBack() {
		level(1, 3);
		idle(100);
		freeze();
		ShadowLog.clear();
		tap(700, 400);
		assertTrue(played(5));
		assertEquals(5, frame(21)); // the shot pose has ended
		assertEquals(0, GameState.counters[4]);
		assertEquals(1, count(37));
		assertEquals(-400 * PX, first(37).speedY);
		assertEquals(x(21) + 20, x(37));
		int top = y(37);
		assertTrue(top < 326 && top > 290);
		tap(700, 400);
		assertEquals(1, count(37));
		assertTrue(y(37) < top);
		idle(1500);
		assertEquals(0, count(37));
		// counters[4] is 0 while the shot is alive and goes back to PX once it is gone, which lets
		// the next tap fire.
		assertEquals(PX, GameState.counters[4]);
		tap(700, 400);
		assertEquals(1, count(37));
	}

	@Test
	public void hitsSplitBallsAndScore() {
		level(1, 3);
		idle(100);
		freeze();
		ShadowLog.clear();
		// Each hit splits a ball into two of the next group: 25 into 26s, 26 into 22s and 22 into
		// 24s, worth 800, 400, 200 and 100 points; a hit 24 just disappears.
		shootBall(25);
		assertNotEquals(0, first(20).layer.getPosX()); // the playfield shakes
		assertTrue(played(6));
		assertEquals(0, count(37));
		assertEquals(800 * PX, GameClock.score);
		assertEquals(2, count(26));
		assertEquals(2 * PX, GameState.counters[3]);
		shootBall(26);
		assertEquals(1200 * PX, GameClock.score);
		assertEquals(2, count(22));
		shootBall(22);
		assertEquals(1400 * PX, GameClock.score);
		assertEquals(2, count(24));
		shootBall(24);
		assertEquals(1500 * PX, GameClock.score);
		// Ball count traced: 1, then 2, then 3 after a 26 splits, 4 after a 22 splits, and 3 when
		// a 24 vanishes.
		assertEquals(3 * PX, GameState.counters[3]);
		assertEquals(3, count(36));
		assertEquals("1500", game.world.getBody(slot(46)).getText(1));
		idle(66);
		assertEquals(0, sprites(35));
		idle(600);
		assertEquals(0, first(20).layer.getPosX());
	}

	@Test
	public void bonusItemsGiveLifePowerAndPoints() {
		level(1, 2);
		idle(100);
		freeze();
		ShadowLog.clear();
		for (int type : new int[] {28, 27}) {
			int item = StageBuilder.spawnSprite(40, 0, 0, Integer.MAX_VALUE, false, 23, true);
			StageBuilder.runSpriteActions(item);
			Canvas2.setFrame(game.world, game.world.getSprite(item), type);
			place(game.world.getSprite(item), 100, 200);
			idle(1500);
			// The item falls and rests at y 345, then is dropped on the player at (380, 300) to be
			// collected.
			assertEquals(345, game.world.getSprite(item).layer.getPosY() / PX);
			place(game.world.getSprite(item), 380, 300);
			idle(66);
			assertEquals(0, count(40));
		}
		assertTrue(played(7));
		assertEquals(2000 * PX, GameClock.score);
		// Together the two items give one life (2 to 3), 2000 points and a faster shot at -800
		// instead of -400.
		assertEquals(3 * PX, GameState.counters[8]);
		assertEquals(3, count(41));
		tap(700, 400);
		assertEquals(-800 * PX, first(37).speedY);
	}

	@Test
	public void lostLifeLeavesAGhostThenThePlayerReturns() {
		level(1, 3);
		idle(100);
		freeze();
		ShadowLog.clear();
		// Putting a ball on the player costs a life and replaces the player with ghost sprite 39.
		place(first(36), 350, 300);
		idle(66);
		assertTrue(played(8));
		assertEquals(2 * PX, GameState.counters[8]);
		assertEquals(2, count(41));
		assertEquals(0, count(21));
		assertEquals(1, sprites(39));
		freeze();
		idle(1500);
		assertEquals(0, count(21));
		idle(700);
		assertEquals(0, sprites(39));
		assertEquals(1, count(21));
		assertEquals(1, count(58));
		assertEquals(366, x(21));
		place(first(36), 350, 300);
		idle(66);
		assertEquals(PX, GameState.counters[8]);
	}

	@Test
	public void lastBallGoneShowsWinPoseThenLevelComplete() {
		level(1, 3);
		idle(100);
		ShadowLog.clear();
		// Repeats until the ball counter reaches 0, with 100 rounds as a bound.
		for (int k = 0; k < 100 && GameState.counters[3] > 0; k++) {
			for (int i = 0; i < SpriteManager.groups[36].size; i++) {
				int ball = SpriteManager.groups[36].items[i];
				if (ball != -1) Canvas2.destroyInstance(game.world, ball, true);
			}
			idle(33);
		}
		idle(66);
		assertEquals(0, count(21));
		assertEquals(1, count(42));
		assertTrue(played(3));
		idle(4400);
		assertEquals(3, game.currentScreen);
		idle(600);
		assertEquals(26, game.currentScreen);
		assertTrue(played(4));
	}

	@Test
	public void tapOnLevelCompleteStartsTheNextLevel() {
		GameState.counters[1] = 4 * PX;
		go(26);
		idle(100);
		tap(400, 240);
		// Tapping level complete after level 4 starts level 5, stage 7, and stores 5 in both
		// counters[1] and records[1].
		assertEquals(7, game.currentScreen);
		assertEquals(5 * PX, GameState.counters[1]);
		assertEquals(5 * PX, GameState.records[1]);
	}

	@Test
	public void afterLevel22TheEndStageLeadsToAnUnlockedMenu() {
		GameState.counters[1] = 22 * PX;
		go(26);
		idle(100);
		tap(400, 240);
		idle(100);
		// After level 22 the tap leads to end stage 25, whose own tap sets counters[7] and clears
		// the score.
		assertEquals(25, game.currentScreen);
		GameState.counters[7] = 0;
		GameClock.score = 700 * PX;
		tap(400, 240);
		assertEquals(2, game.currentScreen);
		assertEquals(PX, GameState.counters[7]);
		assertEquals(0, GameClock.score);
	}

	@Test
	public void lastLifeLostEndsTheGameAndKeepsTheHighScore() {
		GameState.records[0] = 100 * PX;
		level(1, 1);
		idle(100);
		freeze();
		GameClock.score = 5000 * PX;
		ShadowLog.clear();
		place(first(36), 350, 300);
		idle(200);
		assertEquals(27, game.currentScreen);
		assertTrue(played(2));
		// The 5000-point score replaces the 100-point high score when the last life is lost.
		assertEquals(5000 * PX, GameState.records[0]);
		tap(400, 240);
		assertEquals(2, game.currentScreen);
		assertEquals(0, GameClock.score);
		assertEquals(5000 * PX, GameState.records[0]);
		GameClock.score = 50 * PX;
		go(27);
		// Entering the game over stage with a lower score leaves the high score unchanged.
		assertEquals(5000 * PX, GameState.records[0]);
	}
}
