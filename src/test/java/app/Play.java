/*
 * Runs a step script from the play.script property against the running game, one step per
 * semicolon-separated command, words split on whitespace. After each step it prints a state line
 * and any new Sound, Promotion and Analytics log lines, and after the script it saves a "final"
 * screenshot. Touch steps feed motion events and then advance by 33 ms frames; shot writes PNGs to
 * the play.out folder.
 */
package app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import game.core.GameState;

/**
 * Run launcher, not a test: plays the game under Robolectric from a script of steps
 * (-Dplay.script="wait 2500; tap 481 97; shot menu"), prints the state after each step and
 * saves screenshots to target/play (or -Dplay.out).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play extends GameCase {

	/**
	 * Index of the first log entry not yet printed; it is kept across steps so each report prints
	 * only what that step logged.
	 */
	private int logs;

	@Test
	public void play() throws Exception {
		String script = System.getProperty("play.script", "wait 3000");
		int step = 0;
		for (String command : script.split(";")) {
			String[] w = command.trim().split("\\s+");
			// A blank command, as left by a trailing semicolon, has an empty first word and is
			// skipped without counting as a step.
			if (w[0].isEmpty()) continue;
			int[] a = new int[w.length];
			// a[i] holds word i as an integer, or 0 when the word is not one; a[0] is unused
			// because word 0 is the command name.
			for (int i = 1; i < w.length; i++) a[i] = w[i].matches("-?\\d+") ? Integer.parseInt(w[i]) : 0;
			switch (w[0]) {
			case "wait": idle(a[1]); break;
			case "tap": tap(a[1], a[2]); break;
			// hold x y ms: press, wait ms, release, then one more frame so the release is handled.
			case "hold": touch(MotionEvent.ACTION_DOWN, a[1], a[2]); idle(a[3]); touch(MotionEvent.ACTION_UP, a[1], a[2]); idle(33); break;
			case "down": touch(MotionEvent.ACTION_DOWN, a[1], a[2]); idle(33); break;
			case "move": touch(MotionEvent.ACTION_MOVE, a[1], a[2]); idle(33); break;
			case "up": touch(MotionEvent.ACTION_UP, a[1], a[2]); idle(33); break;
			case "drag":
				touch(MotionEvent.ACTION_DOWN, a[1], a[2]);
				// drag x1 y1 x2 y2 ms moves every 33 ms along a straight line with integer
				// division. For example, drag 100 200 300 200 99 moves to x 166 at t=33 and 233 at
				// t=66, then releases at 300. With ms of 33 or less there are no moves.
				for (int t = 33; t < a[5]; t += 33) {
					touch(MotionEvent.ACTION_MOVE, a[1] + (a[3] - a[1]) * t / a[5], a[2] + (a[4] - a[2]) * t / a[5]);
					idle(33);
				}
				touch(MotionEvent.ACTION_UP, a[3], a[4]);
				idle(33);
				break;
			case "pause": controller.pause(); break;
			case "resume": controller.resume(); break;
			// The screenshot name is the raw second word, not its numeric value.
			case "shot": shot(w[1]); break;
			default: throw new IllegalArgumentException("unknown step: " + command);
			}
			// The step number is incremented first, so numbering starts at 1.
			report(++step + " " + command.trim());
		}
		shot("final");
	}

	private void report(String step) {
		HeartsGame game = HeartsGame.instance;
		// Every value is divided by 2880 and truncated, so 5760 prints as 2 and 4000 prints as 1.
		System.out.println("step " + step + " -> stage=" + game.currentScreen + " score=" + GameClock.score / 2880
				+ " high=" + GameState.records[0] / 2880 + " level=" + GameState.counters[1] / 2880
				+ " reached=" + GameState.records[1] / 2880 + " lives=" + GameState.counters[8] / 2880
				+ " fire=" + GameState.counters[4] / 2880 + " balls=" + GameState.counters[3] / 2880);
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		for (; logs < items.size(); logs++) {
			ShadowLog.LogItem item = items.get(logs);
			if (item.tag.equals("Sound") || item.tag.equals("Promotion") || item.tag.equals("Analytics")) {
				System.out.println("  " + item.tag + ": " + item.msg);
			}
		}
	}

	private void shot(String name) throws Exception {
		View content = controller.get().findViewById(android.R.id.content);
		// The content view is drawn into a fixed 800x480 bitmap; the class runs in native graphics
		// mode so the drawing yields real pixels.
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("play.out", "target/play"));
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot " + file.getAbsolutePath());
	}
}
