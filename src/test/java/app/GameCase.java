/*
 * Each test builds and resumes a SolonGame, which posts its frame loop on the main looper; idle
 * then advances time so that each 33 ms step runs one frame. The game and its static state outlive
 * the activity, so tests move to the stage they need with go or level instead of relying on a
 * fresh start.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import game.core.Canvas2;
import game.core.GameState;
import game.core.ObjectFactory;
import platforms.Android.SolonGame;

/**
 * Starts the game from SolonGame on an 800 x 480 screen and drives it as a user would: looper
 * time and touches. The game lives once per process, so tests go to the stage they need.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class GameCase {

	/** One px in world units. */
	static final int PX = 2880;

	protected ActivityController<SolonGame> controller;
	protected HeartsGame game;

	@Before
	public void launch() {
		// Every media source reports a 1000 ms duration, so sound players can be prepared in the
		// test environment.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(SolonGame.class).setup();
		// Read after setup, because onCreate creates the game when none exists.
		game = HeartsGame.instance;
	}

	@After
	public void close() {
		// Pausing runs the save and stops the frame loop before the activity is destroyed.
		controller.pause().stop().destroy();
	}

	/** Lets ms of game time pass in frames of 33 ms. */
	protected void idle(int ms) {
		// Time is cut into steps of at most 33 ms; for example, idle(100) runs 33, 33, 33 and 1.
		for (int t = 0; t < ms; t += 33) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(33, ms - t)));
	}

	/** Switches to stage n at the next frame boundary. */
	protected void go(int stage) {
		game.setScreen(stage, false, false);
		// One frame lets the requested switch take effect.
		idle(33);
	}

	protected void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		controller.get().getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	protected void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(33);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(33);
	}

	/** Starts level n as the menu would, with the given lives and a score of 0. */
	protected void level(int n, int lives) {
		// Values are in world units, so level 3 is stored as 3 * 2880; the level's stage is n + 2.
		GameState.counters[1] = n * PX;
		GameState.counters[8] = lives * PX;
		GameState.counters[2] = GameState.counters[3] = 0;
		GameClock.score = 0;
		go(n + 2);
	}

	/** Stops every ball at the top-left corner, so that nothing hits the player by chance. */
	protected void freeze() {
		for (int i = 0; i < SpriteManager.groups[36].size; i++) {
			// Group rows keep -1 for freed entries, which every helper here skips.
			if (SpriteManager.groups[36].items[i] == -1) continue;
			ObjectFactory b = game.world.getSprite(SpriteManager.groups[36].items[i]);
			Canvas2.moveTo(b, 0, 0);
			Canvas2.setSpeedX(b, 0);
			Canvas2.setSpeedY(b, 0);
			Canvas2.setAcceleration(b, 0, 0);
		}
	}

	protected void place(ObjectFactory s, int xPx, int yPx) {
		Canvas2.moveTo(s, xPx * PX, yPx * PX);
	}

	/** Live members of a group. */
	protected int count(int group) {
		int n = 0;
		for (int i = 0; i < SpriteManager.groups[group].size; i++) {
			if (SpriteManager.groups[group].items[i] != -1) n++;
		}
		return n;
	}

	/** The first live member of a group, or null. */
	protected ObjectFactory first(int group) {
		return game.world.getSprite(slot(group));
	}

	protected int slot(int group) {
		for (int i = 0; i < SpriteManager.groups[group].size; i++) {
			if (SpriteManager.groups[group].items[i] != -1) return SpriteManager.groups[group].items[i];
		}
		return -1;
	}
}
