/*
 * Hosts the game. onCreate wires up storage and services and creates the game only if none exists.
 * onResume and onPause start and stop a 33 ms frame loop on the main looper. Each frame advances
 * the game by the elapsed time and then invalidates GameView, whose onDraw renders the game.
 * GameView converts drawing and touches between the view size and the 800 x 480 design size.
 */
package platforms.Android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import app.HeartsGame;
import app.ServiceLocator;
import game.core.GameState;
import game.core.MathUtil;
import game.core.SoundPlayer;
import mominis.gameconsole.services.g;

/**
 * The launcher activity: starts the game once per process, shows it in a view scaled from
 * 800 x 480, passes touches on and drives the frame loop on the main looper.
 */
public class SolonGame extends Activity {

	public static SolonGame instance;
	public static RecordStore recordStore;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long last;
	private GameView view;

	private final Runnable frame = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			if (HeartsGame.instance.restartClock) {
				HeartsGame.instance.restartClock = false;
				last = now;
			}
			// Elapsed time is clamped to 0..100 ms, so a 500 ms stall advances the game by only
			// 100 ms; restartClock makes the next step 0.
			long dt = Math.max(0, Math.min(100, now - last));
			last = now;
			HeartsGame.instance.frame(dt);
			view.invalidate();
			// Rescheduling from inside run keeps a single chain going, which onResume and onPause
			// remove through this same Runnable.
			handler.postDelayed(this, 33);
		}
	};

	/** The asset at path, without its leading slash, read fully. */
	public static byte[] readResource(String path) throws Exception {
		InputStream in = instance.getAssets().open(path.substring(1));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		instance = this;
		PersistentStore.init(getFilesDir());
		recordStore = new RecordStore();
		if (!ServiceLocator.isInitialized()) {
			ServiceLocator.initialize();
			ServiceLocator.bindSocialService(new g(), new Intent());
		}
		// HeartsGame.instance outlives the activity within a process, so a recreated activity
		// reuses the running game.
		if (HeartsGame.instance == null) new HeartsGame().start();
		view = new GameView(this);
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MathUtil.paused = false;
		SoundPlayer.resumeAll();
		last = SystemClock.uptimeMillis();
		// Removing first prevents a second loop if the Runnable is still queued.
		handler.removeCallbacks(frame);
		handler.post(frame);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(frame);
		MathUtil.paused = true;
		SoundPlayer.pauseAll();
		GameState.savePersistent();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(frame);
		if (ServiceLocator.isInitialized()) ServiceLocator.destroy();
		super.onDestroy();
	}

	/** Draws the game scaled to the view and turns touches into 800 x 480 game touches. */
	static final class GameView extends View {

		private final Graphics graphics = new Graphics();

		GameView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(android.graphics.Canvas c) {
			int saved = c.save();
			// A 1600 x 960 view scales by 2 in both axes, so the game always draws in 800 x 480
			// coordinates.
			c.scale(getWidth() / 800f, getHeight() / 480f);
			graphics.setCanvas(c);
			HeartsGame.instance.render(graphics);
			c.restoreToCount(saved);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			int action = e.getActionMasked();
			int kind = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN ? 1
					: action == MotionEvent.ACTION_MOVE ? 2 : 4;
			for (int i = 0; i < e.getPointerCount(); i++) {
				// A move event reports every pointer; for presses and releases, only the pointer
				// that changed is passed on.
				if (kind != 2 && i != e.getActionIndex()) continue;
				// Reverses the draw scale: x 400 on a 1600 px wide view becomes 200.
				int x = Math.round(e.getX(i) * 800 / getWidth()), y = Math.round(e.getY(i) * 480 / getHeight());
				HeartsGame.instance.onTouch(e.getPointerId(i), x, y, kind);
			}
			return true;
		}
	}
}
