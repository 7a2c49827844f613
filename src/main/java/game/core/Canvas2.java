/*
 * Static actions called by the stage scripts. Each one maps onto HeartsGame, SpriteManager,
 * SlotTracker, SoundPlayer or the sprite's layer. Sizes given in px are turned into fixed point
 * here at 2880 per px; the other setters store their value as given. Timed actions go through
 * SlotTracker, so their events come back through HeartsGame.applyEvent.
 */
package game.core;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.GameClock;
import app.HeartsGame;
import app.SpriteManager;
import app.tracking.SlotTracker;
import platforms.Android.SolonGame;

/**
 * The actions of the stage scripts: scene set-up, sound, sprite timers,
 * platform actions and sprite changes.
 */
public final class Canvas2 {

	/** Sets the scene size in px. */
	public static void setSceneSize(int wPx, int hPx) {
		// Example: 800 px becomes 2304000.
		HeartsGame.instance.sceneWidth = wPx * 2880;
		HeartsGame.instance.sceneHeight = hPx * 2880;
	}

	public static void setBackground(int argb) {
		HeartsGame.instance.backgroundColor = argb;
	}

	public static void setScrollX(SpriteManager w, int x) {
		w.setScrollXNow(x);
	}

	public static void setScrollY(SpriteManager w, int y) {
		w.setScrollYNow(y);
	}

	public static void setScore(int v) {
		GameClock.score = v;
	}

	/** Plays a sound if sound is enabled. */
	public static void playSound(int soundId, int priority, int channel, boolean loop) {
		// Only playing is gated by soundEnabled; stopping is not.
		if (GameState.soundEnabled)
			SoundPlayer.play(soundId, priority, channel, loop);
	}

	/** Stops a sound. */
	public static void stopSound(int soundId, int channel) {
		// The channel is not read; SoundPlayer.stop checks the id against both the music and the
		// last effect.
		SoundPlayer.stop(soundId);
	}

	/** Starts a sprite timer. */
	public static void startTimer(int eventId, int spriteId, int tag, int delayMs, boolean repeat) {
		SlotTracker.getInstance().start(eventId, spriteId, tag, delayMs, repeat);
	}

	public static void openPromotion(String url) {
		// Opens the url with an ACTION_VIEW intent from the running SolonGame activity.
		SolonGame.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		Log.i("Promotion", url);
	}

	public static void logEvent(String path) {
		Log.i("Analytics", path);
	}

	/** Starts a new game. */
	public static void reset() {
		GameState.resetCounters();
		GameClock.score = 0;
	}

	/** Marks a sprite removed and queues its removal. */
	public static void destroyInstance(SpriteManager w, int id, boolean effects) {
		ObjectFactory s = w.getSprite(id);
		// An id with no sprite does nothing.
		if (s == null)
			return;
		// removed is set at once. The sprite itself only goes at world.removeMarked, at the end of
		// HeartsGame.frame.
		s.removed = true;
		if (effects)
			w.queueRemoval(id);
		w.markForRemoval(id);
	}

	public static void setVisible(ObjectFactory s, boolean v) {
		// An explicit visibility change clears show-on-move, so a sprite hidden again stays hidden
		// when it is moved later.
		s.showOnMove = false;
		s.layer.setVisible(v);
	}

	public static void moveTo(ObjectFactory s, int x, int y) {
		s.layer.moveTo(x, y);
		// The first move of a sprite created hidden shows it. setVisible clears the flag, so later
		// moves leave visibility alone.
		if (s.showOnMove) setVisible(s, true);
	}

	public static void setX(ObjectFactory s, int x) {
		// setX and setY go straight to the layer and do not apply show-on-move.
		s.layer.moveTo(x, s.layer.getPosY());
	}

	public static void setY(ObjectFactory s, int y) {
		s.layer.moveTo(s.layer.getPosX(), y);
	}

	public static void setSpeedX(ObjectFactory s, int v) {
		s.speedX = v;
	}

	public static void setSpeedY(ObjectFactory s, int v) {
		s.speedY = v;
	}

	public static void setAccelerationX(ObjectFactory s, int v) {
		s.accelX = v;
	}

	public static void setAccelerationY(ObjectFactory s, int v) {
		s.accelY = v;
	}

	public static void setAcceleration(ObjectFactory s, int ax, int ay) {
		s.accelX = ax;
		s.accelY = ay;
	}

	/** Sets the depth and re-sorts the sprite. */
	public static void setDepth(SpriteManager w, ObjectFactory s, int depth, boolean front) {
		s.layer.setDepth(depth);
		w.setLayer(s, front);
	}

	public static void setFrame(SpriteManager w, ObjectFactory s, int seq) {
		s.layer.surface.setFrame(seq);
	}

	/**
	 * Plays an animation once; if notify, its end is reported as event seq.
	 */
	public static void playAnimation(SpriteManager w, ObjectFactory s, int seq, boolean notify) {
		// The timer delay is the sequence's duration and the event id is the sequence number. For
		// example, sequence 19 with notify posts event 19 after durationOf(19) ms.
		w.updateAnimation(s, seq, true, notify);
		if (notify)
			SlotTracker.getInstance().start(seq, w.indexOf(s), s.tag, s.layer.surface.durationOf(seq), false);
	}

	/** Sets the transform; the flag is ignored. */
	public static void setTransform(ObjectFactory s, int transform, boolean flag) {
		s.layer.setTransform(transform);
	}

	/**
	 * Moves the sprite once along path, rows of (dx, dy) px offsets from where it stands, passed
	 * evenly over duration (fixed point, 2880 = 1 ms); it ends on the last row. b and c are 0 at
	 * every call and are not read; loop is true at every call, yet the path plays once, as a repeat
	 * would shake the playfield for ever after a hit.
	 */
	public static void moveAlongPath(ObjectFactory s, int[][] path, int duration, int b, int c, boolean loop) {
		// Dividing by 2880 truncates to whole ms, so a duration below 2880 gives 0.
		SlotTracker.getInstance().move(HeartsGame.instance.world.indexOf(s), path, duration / 2880);
	}
}
