/*
 * Checks the rules that level play depends on. A collision acts once per contact and skips removed
 * sprites, wall and floor bounces and the player's wall stop happen once per contact, particles
 * are destroyed off screen, and buttons act only on a full press and release. Presses go to the
 * topmost object, and a second finger works the level controls. The level tests start a level,
 * place sprites at pixel positions, advance frames of 33 ms with idle, then compare score, lives
 * (counters[8]) and sprite counts.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;

import game.core.Canvas2;
import game.core.GameState;
import game.core.ObjectFactory;

/** The rules levels rest on: collision states, edge flags, scheduler rules, input phases. */
public class RulesTest extends GameCase {

	/**
	 * Returns the slot's content as is: a removed sprite stays until compacted, and the slot is
	 * null once it is freed.
	 */
	private ObjectFactory sprite(int id) {
		return game.world.getSprite(id);
	}

	/** One touch event; idXY holds (pointer id, x, y) for each pointer. */
	private void fingers(int action, int... idXY) {
		// Triples of (id, x, y) make one pointer each, so (0, 190, 375, 1, 700, 400) gives a
		// two-finger event.
		int n = idXY.length / 3;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = idXY[3 * i];
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = idXY[3 * i + 1];
			c[i].y = idXY[3 * i + 2];
		}
		long now = SystemClock.uptimeMillis();
		// The event is built with zero meta and button state, precision 1, device 0, no edge flags
		// and a touchscreen source, then dispatched to the decor view as a real touch would be;
		// one frame follows so the game reacts.
		MotionEvent e = MotionEvent.obtain(now, now, action, n, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		controller.get().getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
		idle(33);
	}

	@Test
	public void collisionsActOncePerContactAndSkipRemovedSprites() {
		// two balls reach the hit box in the same frame: one life
		level(2, 3);
		// Both balls from group row 36 are put on the same point in one frame; lives fall from
		// three to two, and the type-21 sprite is removed.
		idle(100);
		freeze();
		for (int i = 0; i < 2; i++) place(game.world.getSprite(SpriteManager.groups[36].items[i]), 370, 320);
		idle(66);
		assertEquals(2 * PX, GameState.counters[8]);
		assertEquals(0, count(21));
		// two bullets on one ball: the first destroys it, the second flies on
		level(1, 3);
		// Two shots are fired, both type-37 bullets are stacked at (100, 150) with the first ball
		// just above them, and one frame is run. Only one bullet is spent (one stays), the score
		// rises by 800 units and two type-26 sprites appear.
		idle(100);
		freeze();
		int player = slot(21);
		TimelineScheduler.fireShot(player);
		TimelineScheduler.fireShot(player);
		idle(33);
		for (int i = 0; i < SpriteManager.groups[37].size; i++) place(sprite(SpriteManager.groups[37].items[i]), 100, 150);
		place(first(36), 100, 145);
		idle(33);
		assertEquals(800 * PX, GameClock.score);
		assertEquals(1, count(37));
		assertEquals(2, count(26));
	}

	@Test
	public void winPoseCatchesItems() {
		level(1, 2);
		idle(100);
		// Every ball in group row 36 is destroyed each frame until counters[3] (printed as balls)
		// reaches 0, for at most 100 frames; a cell of -1 is an emptied entry and is skipped.
		for (int k = 0; k < 100 && GameState.counters[3] > 0; k++) {
			for (int i = 0; i < SpriteManager.groups[36].size; i++) {
				int ball = SpriteManager.groups[36].items[i];
				if (ball != -1) Canvas2.destroyInstance(game.world, ball, true);
			}
			idle(33);
		}
		idle(66);
		// Items already in group row 40 are moved to (20, 20), away from the pose, so only the new
		// item below can be caught and change the score.
		for (int i = 0; i < SpriteManager.groups[40].size; i++) {
			if (SpriteManager.groups[40].items[i] != -1) place(sprite(SpriteManager.groups[40].items[i]), 20, 20);
		}
		int score = GameClock.score, lives = GameState.counters[8];
		int item = StageBuilder.spawnSprite(40, 0, 0, Integer.MAX_VALUE, false, 23, true);
		StageBuilder.runSpriteActions(item);
		Canvas2.setFrame(game.world, sprite(item), 28);
		idle(33);
		ObjectFactory pose = first(42);
		// The item is put 20 px inside the type-42 pose sprite. One frame later, catching it adds
		// 1000 units of score and one life and frees its slot.
		place(sprite(item), pose.layer.getPosX() / PX + 20, pose.layer.getPosY() / PX + 20);
		idle(33);
		assertEquals(score + 1000 * PX, GameClock.score);
		assertEquals(lives + PX, GameState.counters[8]);
		assertEquals(null, sprite(item));
	}

	@Test
	public void particlesAreDestroyedOnlyWhenWhollyAboveTheView() {
		level(1, 3);
		idle(100);
		freeze();
		// With vertical speed set to 0, only place() moves the type-43 particle. At y -10 it lives
		// through two frames; at y -30 it is gone after one.
		int p = StageBuilder.spawnSprite(43, 0, 0, Integer.MAX_VALUE, false, 17, true);
		StageBuilder.runSpriteActions(p);
		place(sprite(p), 100, 100);
		Canvas2.setSpeedY(sprite(p), 0);
		idle(33);
		place(sprite(p), 100, -10);
		idle(66);
		assertTrue(sprite(p) != null && !sprite(p).removed);
		place(sprite(p), 100, -30);
		idle(33);
		assertEquals(null, sprite(p));
	}

	@Test
	public void ballsBounceOnceEachTimeTheyReachAWallOrTheFloor() {
		level(1, 3);
		idle(100);
		freeze();
		ObjectFactory ball = first(25);
		// At x 700 a speed of +120 px/s flips to -120, and the ball is pushed back to at most 696
		// px so it no longer overlaps the wall.
		Canvas2.setSpeedX(ball, 120 * PX);
		place(ball, 700, 100);
		idle(33);
		assertEquals(-120 * PX, ball.speedX);
		assertTrue(ball.layer.getPosX() <= 696 * PX);
		// the wall stays touched for 200 ms: no second bounce, even after 100 ticks
		for (int t = 0; t < 6; t++) {
			// Six frames of 33 ms make 198 ms, inside the 200 ms the wall counts as still touched,
			// so the speed set back to +120 is left alone.
			Canvas2.setSpeedX(ball, 120 * PX);
			place(ball, 700, 100);
			idle(33);
			assertEquals(120 * PX, ball.speedX);
		}
		// Moving the ball off to x 600 ends the contact, so the next touch at 700 bounces again;
		// the left wall at x -5 and the floor at y 300 bounce the same way, the floor setting
		// speed Y to -350 px/s.
		place(ball, 600, 100);
		idle(33);
		place(ball, 700, 100);
		idle(33);
		assertEquals(-120 * PX, ball.speedX);
		place(ball, -5, 100);
		idle(33);
		assertEquals(120 * PX, ball.speedX);
		place(ball, 300, 300);
		idle(33);
		assertEquals(-350 * PX, ball.speedY);
		assertTrue(ball.layer.getPosY() <= 280 * PX);
	}

	@Test
	public void playerStopsAtTheLeftWallUntilItMovesBackOut() {
		level(1, 3);
		idle(100);
		freeze();
		// Holding the left control for 2.2 s walks the player into the wall. It stops less than 10
		// px left of 0 with speed 0, and further left taps do not move it.
		touch(MotionEvent.ACTION_DOWN, 45, 375);
		idle(2200);
		touch(MotionEvent.ACTION_UP, 45, 375);
		idle(33);
		int wall = first(21).layer.getPosX();
		assertTrue(wall < 0 && wall > -10 * PX);
		assertEquals(0, first(21).speedX);
		tap(45, 375);
		assertEquals(wall, first(21).layer.getPosX());
		// Walking right for 300 ms takes it past 30 px; after that a left press moves it again, so
		// the stop lasts only while it touches the wall.
		touch(MotionEvent.ACTION_DOWN, 190, 375);
		idle(300);
		touch(MotionEvent.ACTION_UP, 190, 375);
		idle(33);
		int out = first(21).layer.getPosX();
		assertTrue(out > 30 * PX);
		touch(MotionEvent.ACTION_DOWN, 45, 375);
		idle(100);
		assertTrue(first(21).layer.getPosX() < out);
		touch(MotionEvent.ACTION_UP, 45, 375);
		idle(33);
	}

	@Test
	public void buttonActsOnlyWhenPressedAndReleasedOnIt() {
		// A level reached of one keeps Play from opening the dialog, and counters[7] is set to one
		// unit so the menu takes input.
		GameState.records[1] = PX;
		go(2);
		idle(100);
		GameState.counters[7] = PX;
		ObjectFactory play = first(14);
		touch(MotionEvent.ACTION_DOWN, 481, 97);
		idle(33);
		// Frame 30 shows while Play is held. Sliding off and releasing elsewhere does nothing and
		// puts frame 4 back; a lone release on the button without a press there is ignored too.
		assertEquals(30, play.layer.surface.getFrame());
		touch(MotionEvent.ACTION_MOVE, 100, 300);
		idle(33);
		touch(MotionEvent.ACTION_UP, 100, 300);
		idle(66);
		assertEquals(2, game.currentScreen);
		assertEquals(4, play.layer.surface.getFrame());
		touch(MotionEvent.ACTION_UP, 481, 97);
		idle(66);
		assertEquals(2, game.currentScreen);
		tap(481, 97);
		idle(33);
		assertEquals(3, game.currentScreen);
	}

	@Test
	public void pressGoesToTheTopmostObjectOnly() {
		// A level reached of 5 makes Play open the dialog, with one type-63 Yes sprite.
		GameState.records[1] = 5 * PX;
		go(2);
		idle(100);
		GameState.counters[7] = PX;
		tap(481, 97);
		assertEquals(1, count(63));
		// Yes lies over Help; Help would take the press too if the menu were enabled
		GameState.counters[7] = PX;
		// Setting counters[7] again re-enables the menu underneath. A press at (620, 300) sets the
		// Yes sprite's state value to one unit and leaves Help's at 0, and the release starts
		// level one with the level reached reset.
		touch(MotionEvent.ACTION_DOWN, 620, 300);
		idle(33);
		assertEquals(PX, GameState.stateValues.get(slot(63)));
		assertEquals(0, GameState.stateValues.get(slot(16)));
		touch(MotionEvent.ACTION_UP, 620, 300);
		idle(66);
		assertEquals(3, game.currentScreen);
		assertEquals(PX, GameState.records[1]);
	}

	@Test
	public void secondFingerWorksTheLevelControlsButNotTheScreens() {
		level(1, 3);
		idle(100);
		freeze();
		fingers(MotionEvent.ACTION_DOWN, 0, 190, 375);
		// Finger 1 goes down at (700, 400) while finger 0 holds the right control at (190, 375):
		// one bullet is fired, and the player keeps moving right.
		fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 190, 375, 1, 700, 400);
		assertEquals(1, count(37));
		assertTrue(first(21).speedX > 0);
		fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 190, 375, 1, 700, 400);
		fingers(MotionEvent.ACTION_UP, 0, 190, 375);
		// On stage 26 a press and release by pointer 1 alone leaves the stage unchanged, while a
		// tap moves on to stage 4.
		GameState.counters[1] = PX;
		go(26);
		idle(100);
		fingers(MotionEvent.ACTION_DOWN, 1, 400, 240);
		fingers(MotionEvent.ACTION_UP, 1, 400, 240);
		idle(33);
		assertEquals(26, game.currentScreen);
		tap(400, 240);
		idle(33);
		assertEquals(4, game.currentScreen);
	}
}
