/*
 * Central game object, reached through the static instance by the subsystems and the sprite
 * timers. start() loads data and audio, builds each system around the shared SpriteManager and
 * then builds stage 0. Each frame() steps input, touch, scheduler, world motion, collisions, edges
 * and timers in a fixed order, then applies queued effects and removals and updates the scroll.
 * setScreen only records a request; switchStage runs it at the end of the frame, saving persistent
 * state, stopping sounds, resetting every system and calling the StageBuilder routine. Timer and
 * animation-end events come back through applyEvent.
 */
package app;

import app.tracking.SlotTracker;
import game.core.Canvas2;
import game.core.CellRow;
import game.core.GameState;
import game.core.Geometry;
import game.core.PairList;
import game.core.SoundPlayer;

/**
 * The game object: owns the systems, runs one frame in a fixed order, switches stages between
 * frames and receives the sprite timers' events.
 */
public final class HeartsGame {

	public static HeartsGame instance;

	public SpriteManager world;
	/** Game clock in ms since the stage was built. */
	public int clockMs;
	/** Scene size, fixed point. */
	public int sceneWidth, sceneHeight;
	public int backgroundColor;
	public int currentScreen = -1;
	private int pendingScreen = -1;
	/** Set by present(): the build is no game time. */
	public boolean restartClock;

	private Scheduler scheduler;
	private GameStateTracker collisions;
	private EdgeFlagCache edges;
	private InputTimers keys;
	private Screen screen;
	private SlotTracker timers;
	/** Firings of the ghost timer since the last respawn. */
	private int ghostTicks;

	public void start() {
		// instance is set before anything else because the systems built below, and SlotTracker,
		// reach the game through HeartsGame.instance.
		instance = this;
		GameState.loadData();
		GameState.enableAudio();
		world = SpriteManager.getInstance();
		new StageBuilder(this, world);
		new TimelineScheduler(this, world);
		scheduler = new Scheduler(this, world);
		collisions = new GameStateTracker(this, world);
		edges = new EdgeFlagCache(this, world);
		keys = new InputTimers(this, world);
		screen = new Screen(this, world, 2);
		timers = SlotTracker.getInstance();
		// The request only records stage 0; the switchStage call right after builds it at once, so
		// the first frame already has a stage.
		setScreen(0, false, false);
		switchStage();
	}

	/** One frame of dtMs milliseconds. */
	public void frame(long dtMs) {
		clockMs += dtMs;
		// stage 0 registers no event: the boot splash moves on after a second
		if (currentScreen == 0 && clockMs >= 1000 && pendingScreen < 0) setScreen(1, false, false);
		keys.update(dtMs);
		screen.update(dtMs);
		scheduler.update(dtMs);
		world.update(dtMs);
		collisions.update(dtMs);
		edges.update(dtMs);
		timers.update(dtMs);
		// Destroyed sprites are only marked during the steps above. Their queued effects and their
		// removal run here, after every system has stepped this frame.
		world.applyPendingEffects();
		world.removeMarked();
		edges.flushPending();
		world.updateScroll();
		// The switch comes last, so the whole frame runs on the old stage's objects.
		if (pendingScreen >= 0) switchStage();
	}

	/** Requests stage n; the switch happens at the end of the frame. */
	public void setScreen(int n, boolean a, boolean b) {
		// A value below 0 or above 28 is dropped. A later valid call before the frame end replaces
		// an earlier one. a and b are not read.
		if (n >= 0 && n <= 28) pendingScreen = n;
	}

	public void switchStage() {
		// The request is cleared before the build. A setScreen called while the stage is being
		// built therefore queues a new switch for the next frame end.
		int n = pendingScreen;
		pendingScreen = -1;
		// Skipped on the first build, while currentScreen is still -1.
		if (currentScreen >= 0) GameState.savePersistent();
		SoundPlayer.stopAll();
		world.clear();
		world.clearPending();
		collisions.clearAll();
		edges.reset();
		keys.reset();
		screen.reset();
		timers.reset();
		ghostTicks = 0;
		currentScreen = n;
		// clockMs restarts at 0, so stage 0's one-second splash counts from its own build.
		clockMs = 0;
		// If no request is pending, n is -1 and no case matches: the systems are reset and no
		// stage is built.
		switch (n) {
		case 0: StageBuilder.renderStage0(); break;
		case 1: StageBuilder.renderStage1(); break;
		case 2: StageBuilder.renderStage2(); break;
		case 3: StageBuilder.renderStage3(); break;
		case 4: StageBuilder.renderStage4(); break;
		case 5: StageBuilder.renderStage5(); break;
		case 6: StageBuilder.renderStage6(); break;
		case 7: StageBuilder.renderStage7(); break;
		case 8: StageBuilder.renderStage8(); break;
		case 9: StageBuilder.renderStage9(); break;
		case 10: StageBuilder.renderStage10(); break;
		case 11: StageBuilder.renderStage11(); break;
		case 12: StageBuilder.renderStage12(); break;
		case 13: StageBuilder.renderStage13(); break;
		case 14: StageBuilder.renderStage14(); break;
		case 15: StageBuilder.renderStage15(); break;
		case 16: StageBuilder.renderStage16(); break;
		case 17: StageBuilder.renderStage17(); break;
		case 18: StageBuilder.renderStage18(); break;
		case 19: StageBuilder.renderStage19(); break;
		case 20: StageBuilder.renderStage20(); break;
		case 21: StageBuilder.renderStage21(); break;
		case 22: StageBuilder.renderStage22(); break;
		case 23: StageBuilder.renderStage23(); break;
		case 24: StageBuilder.renderStage24(); break;
		case 25: StageBuilder.renderStage25(); break;
		case 26: StageBuilder.renderStage26(); break;
		case 27: StageBuilder.renderStage27(); break;
		case 28: StageBuilder.renderStage28(); break;
		}
	}

	/** The stage is built: it goes live. */
	public void present() {
		edges.flushPending();
		restartClock = true;
		// all assets are local: each loader is told 0 % at once and finishes by its timer 11
		CellRow loaders = SpriteManager.groups[1];
		for (int i = 0; i < loaders.size; i++) {
			// Reports 0 of 288000. Event 11 later passes 288000 as both values, which is the 100 %
			// report.
			if (loaders.items[i] != -1) TimelineScheduler.showLoadProgress(loaders.items[i], 0, 288000);
		}
	}

	public void applyEvent(int eventId, int spriteId) {
		switch (eventId) {
		case 1: // a loading-stage panel got its promotion value (code 1 layout): the code-91 area lists it
			CellRow areas = SpriteManager.groups[91];
			// CellRow entries of -1 are removed sprites and are skipped.
			for (int i = 0; i < areas.size; i++) {
				// The cast requires the timers map to hold a PairList under each code-91 area id.
				if (areas.items[i] != -1) ((PairList) GameState.timers.get(areas.items[i])).addSprite(spriteId);
			}
			break;
		case 12: // end of the shot animation (TimelineScheduler.fireShot): the standing frame
			Canvas2.setFrame(world, world.getSprite(spriteId), 5);
			break;
		case 11: // loader timer, TimelineScheduler.showLoadProgress: report 100 %, which opens the menu
			TimelineScheduler.showLoadProgress(spriteId, 288000, 288000);
			break;
		case 7: // end of the level intro (code 23 blocked firing): firing allowed, the balls start
			// Set to 2880, which is 1 in the game's fixed point.
			GameState.counters[4] = 2880;
			CellRow balls = SpriteManager.groups[36];
			for (int i = 0; i < balls.size; i++) {
				if (balls.items[i] != -1) TimelineScheduler.startIfIdle(balls.items[i]);
			}
			// The intro sprite that owned this timer is destroyed, with its removal effects.
			Canvas2.destroyInstance(world, spriteId, true);
			break;
		case 0: // ghost timer while lives remain (code 39): the player comes back after 2 s
			// ghostTicks is a single game-wide count, not a per-sprite one. It is reset by
			// respawnFromGhost and switchStage, so every 30th firing after one of those respawns
			// the player.
			if (++ghostTicks >= 30) respawnFromGhost(spriteId);
			break;
		case 19: // end of the debris animation (code 35): the debris goes
			Canvas2.destroyInstance(world, spriteId, true);
			break;
		case 24: // end of the last-life ghost animation (code 39): game over
			// Only a request: stage 27 is built at the end of the current frame.
			setScreen(27, false, false);
			break;
		}
	}

	/** Replaces the ghost by a new player with its hit box, as the level start builds it. */
	private void respawnFromGhost(int ghost) {
		ghostTicks = 0;
		int x = Geometry.spriteX(world, ghost), y = Geometry.spriteY(world, ghost);
		// The new player is spawned at the ghost's position.
		int player = StageBuilder.spawnSprite(21, x, y, 11520, true, 5, false);
		// The three script ids are saved here and restored below. The new player's actions run
		// with the player as current and target and the ghost as other, and the caller's context
		// is left unchanged.
		int lastId = GameState.currentId, lastOtherId = GameState.otherId, lastTargetId = GameState.targetId;
		GameState.otherId = ghost;
		GameState.currentId = player;
		GameState.targetId = player;
		StageBuilder.runSpriteActions(player);
		// Moving after the actions puts the player back on the ghost's spot. A sprite created
		// hidden is also shown by this move.
		Canvas2.moveTo(world.getSprite(player), x, y);
		TimelineScheduler.attachHitBox(player);
		GameState.currentId = lastId;
		GameState.otherId = lastOtherId;
		GameState.targetId = lastTargetId;
		// The ghost is destroyed last, so it is still a live sprite while it serves as otherId
		// during the actions.
		Canvas2.destroyInstance(world, ghost, true);
	}

	/** No keys on this host. */
	public int getKeyMask() {
		// Always 0, so any code that reads this mask sees no key held.
		return 0;
	}

	public void clearKeys() {
	}

	/** The view shown over the game: this program shows none. */
	public android.view.View getOverlay() {
		return null;
	}

	public void render(platforms.Android.Graphics g) {
		world.paint(g, backgroundColor);
	}

	public void onTouch(int pointer, int x, int y, int kind) {
		screen.onTouch(pointer, x, y, kind);
	}
}
