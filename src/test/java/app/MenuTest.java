/*
 * Drives the game activity under Robolectric through boot, the main menu, the new-game dialog, the
 * help pages, the promotion panels, music, and pause and resume. Each test changes records or
 * stages, then checks the screen number, sprite visibility and the GameState counters and records.
 * Before each test, fresh() clears the static counters, the records and the log, so records set
 * before go() are what the menu reads when it builds. Sounds, promotions and analytics are
 * observed through the log tags "Sound", "Promotion" and "Analytics". Saved records are read back
 * from the PersistentVariablesRecord file in the activity's files directory.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import game.core.GameState;
import game.core.ObjectFactory;
import game.core.SoundPlayer;
import platforms.Android.PersistentStore;
import platforms.Android.SolonGame;
import platforms.assets.AssetPaths;

/** Menu, dialog, help, records, promotions, sound and the activity's pause and resume. */
public class MenuTest extends GameCase {

	/**
	 * Log line that the menu and help write when they start their looping music; tests look for it
	 * as a whole line in sounds().
	 */
	private static final String MUSIC = "play id=9 channel=1 loop=true";

	/**
	 * GameState is static and outlives each test, so without these resets one test's records or
	 * counters would change how the next test's menu builds.
	 */
	@Before
	public void fresh() {
		GameState.resetCounters();
		GameState.resetRecords();
		ShadowLog.clear();
	}

	@Test
	public void bootShowsSplashThenLoadingThenMenuWithMusic() {
		// Timing trace: stage 0 is still up at 500 ms, stage 1 is up by 1200 ms, and the menu
		// (stage 2) is up by 2400 ms after go(0).
		go(0);
		idle(500);
		assertEquals(0, game.currentScreen);
		idle(700);
		assertEquals(1, game.currentScreen);
		idle(1200);
		assertEquals(2, game.currentScreen);
		assertTrue(game.clockMs < 500); // the title banner rises and comes back over 500 ms
		// Mid-animation the type-12 banner is away from its rest Y of 20 px while its X is already
		// 57 px; the closing idle(500) checks that it settles at 20.
		assertNotEquals(20 * PX, sprite(12).layer.getPosY());
		assertEquals(57 * PX, sprite(12).layer.getPosX());
		assertTrue(sounds().contains(MUSIC));
		// Entering the menu sets counters[8] (printed as lives by Play) to three units and
		// counters[7] to one unit; the dialog tests show counters[7] at 0 while the dialog blocks
		// the menu.
		assertEquals(3 * 2880, GameState.counters[8]);
		assertEquals(2880, GameState.counters[7]);
		// Type 14 is Play and type 16 is Help; both always appear, while Continue and the
		// high-score label depend on the records.
		assertTrue(shown(14) && shown(16));
		assertFalse(shown(15)); // level reached 1: no Continue
		assertFalse(shown(17)); // high score 0: no label
		idle(500);
		assertEquals(20 * PX, sprite(12).layer.getPosY());
	}

	@Test
	public void playStartsLevelOneOrOpensTheNewGameDialog() {
		// With reset records the level reached is one unit, so Play at (481, 97) starts stage 3
		// directly and sets counters[1], the current level, to level one.
		go(2);
		tap(481, 97);
		assertEquals(3, game.currentScreen);
		assertEquals(2880, GameState.counters[1]);

		// resetCounters clears the counters set by the first half. A level reached of 4 then makes
		// Play open the dialog instead: the stage stays 2, counters[7] drops to 0, three type-34
		// sprites form the dialog, and the menu buttons are hidden.
		GameState.resetCounters();
		GameState.records[1] = 4 * 2880;
		go(2);
		tap(481, 97);
		assertEquals(2, game.currentScreen);
		assertEquals(0, GameState.counters[7]);
		assertEquals(3, count(34));
		assertFalse(shown(14) || shown(15) || shown(16));
		tap(576, 277); // Help is inert under the dialog
		assertEquals(2, game.currentScreen);
	}

	@Test
	public void dialogYesResetsProgressAndStartsLevelOne() {
		GameState.records[1] = 4 * 2880;
		go(2);
		tap(481, 97);
		// Yes at (667, 296) sets the level reached back to one unit before starting level one, so
		// a later Continue would not offer the old level.
		tap(667, 296);
		assertEquals(3, game.currentScreen);
		assertEquals(2880, GameState.records[1]);
		assertEquals(2880, GameState.counters[1]);
	}

	@Test
	public void dialogNoGivesTheMenuBack() {
		GameState.records[1] = 4 * 2880;
		go(2);
		tap(481, 97);
		// No at (453, 296) removes the dialog, sets counters[7] back to one unit and leaves the
		// records as they were; the Help tap after it proves the menu takes input again.
		tap(453, 296);
		assertEquals(2, game.currentScreen);
		assertEquals(2880, GameState.counters[7]);
		assertEquals(0, count(34));
		assertTrue(shown(14) && shown(15) && shown(16));
		assertEquals(4 * 2880, GameState.records[1]);
		tap(576, 277);
		assertEquals(28, game.currentScreen);
	}

	@Test
	public void continueStartsTheLevelReachedOnlyWhenShown() {
		// Continue is shown only when the level reached is above one; here it jumps to stage 6
		// with the current level set to the level reached.
		GameState.records[1] = 4 * 2880;
		go(2);
		assertTrue(shown(15));
		tap(671, 97);
		assertEquals(6, game.currentScreen);
		assertEquals(4 * 2880, GameState.counters[1]);

		// With level reached at one, Continue is hidden, and a tap where it would be neither
		// changes the stage nor opens the dialog, even 100 ms later.
		GameState.resetCounters();
		GameState.records[1] = 2880;
		go(2);
		assertFalse(shown(15));
		tap(671, 97);
		idle(100);
		assertEquals(2, game.currentScreen);
		assertEquals(0, count(34));
	}

	@Test
	public void helpOpensOnPageOneWithMusic() {
		go(2);
		// Clearing the log here makes the music check prove that help starts its own music, not
		// that the menu did.
		ShadowLog.clear();
		tap(576, 277);
		assertEquals(28, game.currentScreen);
		assertEquals(AssetPaths.strings[0], helpText());
		// The product is 1 only when types 51, 52 and 56 each appear exactly once, so page one's
		// pictures are built once and not duplicated.
		assertEquals(1, count(51) * count(52) * count(56));
		// Arrows are told apart by pixel X: 300 is the back arrow, hidden on page 1, and 448 is
		// the forward arrow.
		assertFalse(arrowShown(300));
		assertTrue(arrowShown(448));
		assertTrue(sounds().contains(MUSIC));
	}

	@Test
	public void helpArrowsTurnFourPagesAndStopAtTheEnds() {
		go(28);
		// Forward at (474, 437) turns to page 2: the text becomes strings[1], page one's pictures
		// are removed, types 59 and 60 appear once each, and both arrows show.
		tap(474, 437);
		assertEquals(AssetPaths.strings[1], helpText());
		assertEquals(0, count(51) + count(52) + count(56));
		assertEquals(1, count(59) * count(60));
		assertTrue(arrowShown(300) && arrowShown(448));
		tap(474, 437);
		tap(474, 437);
		tap(474, 437); // already on page 4
		assertEquals(AssetPaths.strings[3], helpText());
		assertFalse(arrowShown(448));
		for (int i = 0; i < 4; i++) tap(326, 437); // the last one on page 1
		assertEquals(AssetPaths.strings[0], helpText());
		// Going back to page one rebuilds its pictures exactly once each, so turning pages does
		// not pile up sprites.
		assertEquals(1, count(51) * count(52) * count(56));
		assertFalse(arrowShown(300));
	}

	@Test
	public void helpBackRebuildsTheMenuWithMusic() {
		go(28);
		// The log is cleared after help has started, so the music line checked below must come
		// from rebuilding the menu.
		ShadowLog.clear();
		tap(46, 437);
		assertEquals(2, game.currentScreen);
		assertTrue(shown(14));
		assertTrue(sounds().contains(MUSIC));
	}

	@Test
	public void stageSwitchSavesTheRecords() throws Exception {
		GameState.records[0] = 1234 * 2880;
		GameState.records[1] = 5 * 2880;
		go(2);
		Hashtable saved = GameState.readRecords(Files.readAllBytes(recordFile().toPath()));
		assertEquals(1234 * 2880, saved.get("highScore@1"));
		assertEquals(5 * 2880, saved.get("levelReached@1"));
	}

	@Test
	public void recordsSurviveARestartOfTheActivity() {
		GameState.records[0] = 777 * 2880;
		GameState.records[1] = 9 * 2880;
		go(2);
		// The records live in static GameState, so after the old activity is torn down they are
		// wiped with resetRecords and reloaded from the file; the two values must match what was
		// saved.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(SolonGame.class).setup();
		GameState.resetRecords();
		GameState.loadPersistent();
		assertEquals(777 * 2880, GameState.records[0]);
		assertEquals(9 * 2880, GameState.records[1]);
		go(2);
		// With the reloaded records the menu shows Continue (level 9 > 1), the high-score label
		// (score > 0) and a type-18 sprite.
		assertTrue(shown(15));
		assertTrue(shown(17));
		assertTrue(shown(18));
	}

	@Test
	public void recordEncodingRoundTripsScrambled() throws Exception {
		Hashtable table = new Hashtable();
		table.put("highScore@1", 42 * 2880);
		table.put("levelReached@1", 7 * 2880);
		byte[] data = GameState.writeRecords(table);
		// Read as ISO-8859-1 text, the encoded bytes do not show the key name, yet they decode to
		// an equal table; a null table encodes to 12 bytes that decode to an empty table.
		assertFalse(new String(data, "ISO-8859-1").contains("highScore"));
		assertEquals(table, GameState.readRecords(data));
		assertEquals(12, GameState.writeRecords(null).length);
		assertTrue(GameState.readRecords(GameState.writeRecords(null)).isEmpty());
	}

	@Test
	public void damagedRecordLeavesTheDefaults() throws Exception {
		Hashtable table = new Hashtable();
		table.put("highScore@1", 42 * 2880);
		byte[] good = GameState.writeRecords(table);
		byte[] otherVersion = good.clone();
		otherVersion[3] = 2;
		// Three damaged forms: cut by two bytes, cut to six bytes, and the clone with byte 3 set
		// to 2. Each one is written as the stored record in turn, and loading must leave the
		// defaults: high score 0 and level reached one unit.
		byte[][] damaged = {Arrays.copyOf(good, good.length - 2), Arrays.copyOf(good, 6), otherVersion};
		for (byte[] data : damaged) {
			PersistentStore.write("PersistentVariablesRecord", data);
			GameState.resetRecords();
			GameState.loadPersistent();
			assertEquals(0, GameState.records[0]);
			assertEquals(2880, GameState.records[1]);
		}
	}

	@Test
	public void promotionButtonsOpenTheirLinkAndLogAnalytics() {
		// On the loading stage, the buttons at (200, 414) and (600, 414) each open their URL from
		// AssetPaths.strings and log an analytics event, and the screen stays at stage 1.
		go(1);
		tap(200, 414);
		assertLink(AssetPaths.strings[131], "/custom/SplashScreenPromotion/Selected/Bouncy_Bill_Seasons");
		tap(600, 414);
		assertLink(AssetPaths.strings[130], "/custom/SplashScreenPromotion/Selected/Ninja_Chicken");
		assertEquals(1, game.currentScreen);
	}

	@Test
	public void loadingPanelOfAFreshStartOpensItsLink() {
		GameClock.ticks = 2880; // as in a new process: stage 1 lays out one of the two panel sets
		go(1);
		tap(400, 170);
		// Which panel set is laid out is not fixed, so the test checks the link of whichever one
		// shows; type 82 marks the first set.
		if (shown(82)) assertLink(AssetPaths.strings[129], "/custom/LoadingScreenPromotion/Selected/Bubble_Monkey_Valentines");
		else assertLink(AssetPaths.strings[128], "/custom/LoadingScreenPromotion/Selected/Ninja_Chicken");
	}

	@Test
	public void musicLoopsOnTheMenuPausesWithTheAppAndStopsWithTheStage() throws Exception {
		// The music MediaPlayer stops on the activity's pause and plays again on resume; leaving
		// for stage 3 stops it and plays sound id 0 once on channel 0.
		go(2);
		assertTrue(sounds().contains(MUSIC));
		assertTrue(music().isPlaying());
		controller.pause();
		assertFalse(music().isPlaying());
		controller.resume();
		assertTrue(music().isPlaying());
		go(3);
		assertFalse(music().isPlaying());
		assertTrue(sounds().contains("play id=0 channel=0 loop=false"));
	}

	@Test
	public void pauseFreezesTheGameAndSavesAndResumeGoesOn() throws Exception {
		// The first type-36 ball is sampled after 300 ms of play; pausing must write the records
		// file at once and freeze movement and clockMs for a full second, while resume lets the
		// ball move on within 300 ms.
		go(3);
		idle(300);
		ObjectFactory ball = first(36);
		int x = ball.layer.getX(), y = ball.layer.getY(), clock = game.clockMs;
		GameState.records[0] = 55 * 2880;
		controller.pause();
		assertEquals(55 * 2880, GameState.readRecords(Files.readAllBytes(recordFile().toPath())).get("highScore@1"));
		idle(1000);
		assertEquals(x, ball.layer.getX());
		assertEquals(y, ball.layer.getY());
		assertEquals(clock, game.clockMs);
		controller.resume();
		idle(300);
		assertEquals(3, game.currentScreen);
		assertNotEquals(x + "," + y, ball.layer.getX() + "," + ball.layer.getY());
	}

	private void assertLink(String url, String event) {
		// getNextStartedActivity takes the intent off the queue, so calls made one after another
		// check each link in order; the log checks take the newest entry so earlier taps do not
		// interfere.
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
		assertEquals(url, ShadowLog.getLogsForTag("Promotion").get(ShadowLog.getLogsForTag("Promotion").size() - 1).msg);
		assertEquals(event, ShadowLog.getLogsForTag("Analytics").get(ShadowLog.getLogsForTag("Analytics").size() - 1).msg);
	}

	private String sounds() {
		// Messages are joined one per line, so contains(MUSIC) matches the text of a log line
		// rather than depending on log order.
		StringBuilder all = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sound")) all.append(item.msg).append('\n');
		return all.toString();
	}

	private MediaPlayer music() throws Exception {
		// The player is a private static field of SoundPlayer, so reflection reads it with
		// get(null); the tests check isPlaying on that same object.
		Field f = SoundPlayer.class.getDeclaredField("music");
		f.setAccessible(true);
		return (MediaPlayer) f.get(null);
	}

	private File recordFile() {
		// Same name as the key given to PersistentStore.write, which is how the tests read exactly
		// what the game saved.
		return new File(controller.get().getFilesDir(), "PersistentVariablesRecord");
	}

	/** Whether a live sprite of this object type is visible. */
	private boolean shown(int type) {
		return sprite(type) != null && sprite(type).layer.isVisible();
	}

	/** The first live sprite of this object type, or null. */
	private ObjectFactory sprite(int type) {
		// Slots 1 to 399 are scanned, skipping sprites flagged removed that still sit in their
		// slot; a sprite's type is its first group id.
		for (int i = 1; i < 400; i++) {
			ObjectFactory sprite = game.world.getSprite(i);
			if (sprite != null && !sprite.removed && sprite.groupIds[0] == type) return sprite;
		}
		return null;
	}

	private boolean arrowShown(int x) {
		// Arrows are found in group row 31 by pixel X. A missing arrow fails the test instead of
		// returning false, so an arrow that moved is not mistaken for a hidden one.
		for (int i = 0; i < SpriteManager.groups[31].size; i++) {
			ObjectFactory arrow = game.world.getSprite(SpriteManager.groups[31].items[i]);
			if (arrow != null && arrow.layer.getX() == x) return arrow.layer.isVisible();
		}
		throw new AssertionError("no arrow at " + x);
	}

	private String helpText() {
		// The page text is text 0 of the body held by the type-48 sprite's slot.
		return game.world.getBody(slot(48)).getText(0);
	}
}
