/*
 * Sets up each numbered stage and creates the sprites it starts with. A renderStage method sizes
 * and colours the scene, zeroes the scroll and sometimes loads an overlay. It then hands the
 * GameState.levelData entry for its number to parseSpriteCollection, which spawns sprites through
 * spawnPlainSprite, spawnFramedSprite or spawnSprite and returns their ids in record order. A
 * first pass over those ids applies per-position setup, a second calls runSpriteActions, which
 * performs the actions of a sprite's state codes, and present() comes last. initSpriteState and
 * resetSpriteState add and remove the per-sprite map entries that those codes read, and every
 * method shares the static GameState fields targetId, currentId, otherId and currentObject.
 */
package app;

import android.graphics.Color;
import game.core.PairList;
import game.core.CellRow;
import game.core.ObjectFactory;
import game.core.GameState;
import game.core.Geometry;
import game.core.Canvas2;
import game.core.MathUtil;
import app.core.Overlay;
import platforms.assets.AssetPaths;

/**
 * Builds the game's stages and spawns the sprites they are made of.
 */
public final class StageBuilder {

    /**
     * Static, so each constructor call overwrites it for all callers.
     */
    private static HeartsGame engine;
    /**
     * The SpriteManager the three spawn methods add sprites to. The stage methods and
     * runSpriteActions use HeartsGame.instance.world instead, so both must refer to the same
     * manager for spawned ids to be found later with getSprite or getBody.
     */
    private static SpriteManager world;
    /**
     * Points at the most recently constructed StageBuilder; it stays null until the constructor
     * runs once.
     */
    public static StageBuilder instance = null;

    /**
     * Must run before any spawn method is called, because those methods read the static world
     * field; while it is still null, the addSprite call in a spawn case throws
     * NullPointerException.
     */
    public StageBuilder(HeartsGame game, SpriteManager sprite_manager) {
        engine = game;
        world = sprite_manager;
        instance = this;
    }

	/**
	 * Stage 2: overlay 2 on an 800×480 canvas. The first pass gives table entries 3 to 7
	 * animations 10 to 14; the second runs the actions of entries 0 to 7. Both go by position in
	 * levelData[2], so reordering its records changes which sprite is affected.
	 */
	public static final void renderStage2() {
		// The manager comes from HeartsGame.instance.world here, not from the static world field
		// that the spawn methods use.
		SpriteManager manager = HeartsGame.instance.world;
		// The overlay is set before parseSpriteCollection runs, so it is already in place when the
		// stage's sprites are created and their actions run.
		manager.setOverlay(Overlay.load(2));
		Canvas2.setSceneSize(800,480);
		// The colour is a packed int, passed the same way Color.WHITE is passed in other stages;
		// stages 3 to 24 use the same value.
		Canvas2.setBackground(-11219544);
		// Scroll is reset to the origin on both axes before any sprite is spawned.
		// runSpriteActions codes 20 and 30 read scrollXOf and scrollYOf when they place new
		// sprites.
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		// Position i in the returned table is the i-th record of levelData[2]. An entry is -1 when
		// the record named an object id that its spawn method does not handle, or named -2.
		int [] sprite_table = parseSpriteCollection(GameState.levelData[2]);
		for(int i=0; i<sprite_table.length; ++i) {
			// Both loops leave targetId and currentId at the last table entry.
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			// The setup is chosen by table position, not by object id: entry i gets ints2d[i + 7].
			// For example, entry 5 gets ints2d[12].
			switch(i) {
				case 3:
					// getBody is looked up by id on every call, so this needs the id spawned for
					// entry 3 to be present in the manager.
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[10]);
					break;
				case 4:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[11]);
					break;
				case 5:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[12]);
					break;
				case 6:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[13]);
					break;
				case 7:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[14]);
					break;
			}
		}
		// Actions run in a separate pass, so when any sprite's actions run, every listed sprite
		// already has the animation the first pass gave it.
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			// Entries past position 7 are spawned but never run actions.
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					// runSpriteActions saves and restores targetId and currentId, so the loop's
					// values survive each call. It does not restore currentObject.
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		// Sound 9 starts only after every entry's actions have run; renderStage28 ends with the
		// same call.
		Canvas2.playSound(9, Integer.MAX_VALUE, 1, true);
		// Presenting comes last, after the overlay, scene settings, sprites and actions are all in
		// place.
		HeartsGame.instance.present();
	}

	/**
	 * Stage 1: overlay 1 on an 800×800 white scene. Entry 4 gets animation 9, entries 6 and 7 get
	 * starting stateValues, and entries 0 to 7 run their actions.
	 */
	public static final void renderStage1() {
		SpriteManager manager = HeartsGame.instance.world;
		manager.setOverlay(Overlay.load(1));
		Canvas2.setSceneSize(800,800);
		Canvas2.setBackground(Color.WHITE);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		int [] sprite_table = parseSpriteCollection(GameState.levelData[1]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 4:
					// ints2d[9] is the same animation spawnFramedSprite gives object 8 when
					// start_animation is set.
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[9]);
					break;
				case 6:
					// 2880000 is 1000 × 2880. This put replaces any value that initSpriteState
					// stored under the same id, and a later runSpriteActions reads it from there.
					GameState.stateValues.put(GameState.targetId, new Integer(2880000));
					break;
				case 7:
					// 3744000 is 1300 × 2880, written to entry 7 in the same way as entry 6.
					GameState.stateValues.put(GameState.targetId, new Integer(3744000));
					break;
			}
		}
		// Runs after the first pass, so entries 6 and 7 already hold their stateValues when their
		// actions read them.
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 0 loads no overlay and sets an 800×800 black scene. Entry 1 gets animation 8, then
	 * entries 0 and 1 run actions, and entry 1 is hidden after its actions.
	 */
	public static final void renderStage0() {
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,800);
		Canvas2.setBackground(Color.BLACK);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		int [] sprite_table = parseSpriteCollection(GameState.levelData[0]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 1:
					// ints2d[8] is also the animation spawnFramedSprite gives object 3 when
					// start_animation is set.
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[8]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
					// Entry 0 only runs actions; unlike entry 1 it is not hidden afterwards.
					runSpriteActions(GameState.targetId);
					break;
				case 1:
					runSpriteActions(GameState.targetId);
					// Looked up from currentId, because runSpriteActions does not restore
					// currentObject.
					GameState.currentObject = manager.getSprite(GameState.currentId);
					// Hiding comes after runSpriteActions, so it holds over any visibility change
					// that the sprite's own state codes made.
					Canvas2.setVisible(GameState.currentObject, false);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Creates the sprite for object_id with a fixed template and size and returns its id, or -1.
	 * Uses the static world set by the constructor. start_animation only matters for the objects
	 * created with a frame (14, 15, 16, 23, 28, 29, 46), which then get a fixed animation.
	 */
	public static int spawnSprite(int object_id, int x, int y, int layer, boolean is_visible, int initial_look, boolean start_animation) {
		// targetId is saved and restored, so a spawn made while a stage loop or an action holds
		// an id there leaves that value intact.
		int previous_target_id = GameState.targetId;
		// Starting at -1 makes case -2 and any unmatched path fall through to a -1 result.
		GameState.targetId = -1;
		// Reads the static world field that the constructor set, not HeartsGame.instance.world.
		SpriteManager manager = world;
		switch(object_id) {
			// -2 creates nothing; the method returns -1 with targetId restored.
			case -2:
				break;
			case 4:
				// Every case passes its object id as the second argument and uses a template index
				// that cannot be derived from the id. For example, object 4 uses templates[47] and
				// object 21 uses templates[24].
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[47], 4, initial_look, 556, 204, x, y, layer, null, is_visible));
				break;
			case 5:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[48], 5, initial_look, 800, 44, x, y, layer, null, is_visible));
				break;
			case 6:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[49], 6, initial_look, 370, 128, x, y, layer, null, is_visible));
				break;
			case 7:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[50], 7, initial_look, 370, 128, x, y, layer, null, is_visible));
				break;
			case 9:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[52], 9, initial_look, 123, 103, x, y, layer, null, is_visible));
				break;
			case 10:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[53], 10, initial_look, 87, 77, x, y, layer, null, is_visible));
				break;
			case 12:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[55], 12, initial_look, 236, 65, x, y, layer, null, is_visible));
				break;
			case 13:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[56], 13, initial_look, 210, 293, x, y, layer, null, is_visible));
				break;
			case 14:
				// Objects 14, 15, 16, 23, 28 and 29 pass ints3d[0] where the other cases pass
				// null; object 46 passes ints3d[4].
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[57], 14, initial_look, 162, 154, x, y, layer, GameState.ints3d[0], is_visible));
				// The animation is set only after addSprite has registered the sprite, because
				// getBody looks the id up in the manager.
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[10]);
				break;
			case 15:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[58], 15, initial_look, 162, 154, x, y, layer, GameState.ints3d[0], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[11]);
				break;
			case 16:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[59], 16, initial_look, 162, 154, x, y, layer, GameState.ints3d[0], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[12]);
				break;
			case 20:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[63], 20, initial_look, 800, 358, x, y, layer, null, is_visible));
				break;
			case 21:
				// Objects 21, 39, 42 and 55 share the two constants 68 and 65 but use different
				// templates (24, 42, 40 and 41).
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[24], 21, initial_look, 68, 65, x, y, layer, null, is_visible));
				break;
			case 22:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[64], 22, initial_look, 29, 29, x, y, layer, null, is_visible));
				break;
			case 23:
				// Object 23 gets animation 15 when asked, the same one that stages 3 to 24 assign
				// to one table entry in their first pass.
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[65], 23, initial_look, 184, 184, x, y, layer, GameState.ints3d[0], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
				break;
			case 24:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[67], 24, initial_look, 19, 20, x, y, layer, null, is_visible));
				break;
			case 25:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[68], 25, initial_look, 104, 104, x, y, layer, null, is_visible));
				break;
			case 26:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[69], 26, initial_look, 49, 48, x, y, layer, null, is_visible));
				break;
			case 27:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[70], 27, initial_look, 800, 480, x, y, layer, null, is_visible));
				break;
			case 28:
				// Objects 27, 28 and 29 all pass 800 and 480, matching the 800×480 scene size set
				// by most stages.
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[71], 28, initial_look, 800, 480, x, y, layer, GameState.ints3d[0], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[16]);
				break;
			case 29:
				// Animation 17 is the one renderStage27 applies to its entry 0.
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[72], 29, initial_look, 800, 480, x, y, layer, GameState.ints3d[0], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[17]);
				break;
			case 31:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[74], 31, initial_look, 52, 46, x, y, layer, null, is_visible));
				break;
			case 32:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[75], 32, initial_look, 52, 46, x, y, layer, null, is_visible));
				break;
			case 35:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[83], 35, initial_look, 98, 97, x, y, layer, null, is_visible));
				break;
			case 37:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[43], 37, initial_look, 24, 24, x, y, layer, null, is_visible));
				break;
			case 39:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[42], 39, initial_look, 68, 65, x, y, layer, null, is_visible));
				break;
			case 40:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[84], 40, initial_look, 28, 23, x, y, layer, null, is_visible));
				break;
			case 41:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[23], 41, initial_look, 33, 30, x, y, layer, null, is_visible));
				break;
			case 42:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[40], 42, initial_look, 68, 65, x, y, layer, null, is_visible));
				break;
			case 43:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[25], 43, initial_look, 14, 14, x, y, layer, null, is_visible));
				break;
			case 44:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[38], 44, initial_look, 103, 98, x, y, layer, null, is_visible));
				break;
			case 46:
				// Object 46 uses frame ints3d[4] and animation ints2d[6], unlike the other framed
				// objects here, which use ints3d[0].
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[36], 46, initial_look, 275, 82, x, y, layer, GameState.ints3d[4], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[6]);
				break;
			case 47:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[37], 47, initial_look, 142, 58, x, y, layer, null, is_visible));
				break;
			case 49:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[26], 49, initial_look, 81, 97, x, y, layer, null, is_visible));
				break;
			case 50:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[29], 50, initial_look, 103, 127, x, y, layer, null, is_visible));
				break;
			case 51:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[32], 51, initial_look, 100, 100, x, y, layer, null, is_visible));
				break;
			case 52:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[34], 52, initial_look, 166, 113, x, y, layer, null, is_visible));
				break;
			case 53:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[27], 53, initial_look, 261, 74, x, y, layer, null, is_visible));
				break;
			case 54:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[28], 54, initial_look, 74, 144, x, y, layer, null, is_visible));
				break;
			case 55:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[41], 55, initial_look, 68, 65, x, y, layer, null, is_visible));
				break;
			case 56:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[33], 56, initial_look, 64, 50, x, y, layer, null, is_visible));
				break;
			case 59:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[30], 59, initial_look, 147, 144, x, y, layer, null, is_visible));
				break;
			case 60:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[31], 60, initial_look, 90, 72, x, y, layer, null, is_visible));
				break;
			case 66:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[39], 66, initial_look, 161, 123, x, y, layer, null, is_visible));
				break;
			case 70:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[16], 70, initial_look, 41, 18, x, y, layer, null, is_visible));
				break;
			case 71:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[17], 71, initial_look, 41, 18, x, y, layer, null, is_visible));
				break;
			case 72:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[19], 72, initial_look, 405, 18, x, y, layer, null, is_visible));
				break;
			case 73:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[18], 73, initial_look, 230, 64, x, y, layer, null, is_visible));
				break;
			case 75:
				// Object 75 uses templates[6]; objects 75 to 90 draw on templates 0 to 14 in no
				// numeric order.
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[6], 75, initial_look, 40, 343, x, y, layer, null, is_visible));
				break;
			case 76:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[13], 76, initial_look, 195, 252, x, y, layer, null, is_visible));
				break;
			case 77:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[7], 77, initial_look, 26, 22, x, y, layer, null, is_visible));
				break;
			case 78:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[14], 78, initial_look, 94, 124, x, y, layer, null, is_visible));
				break;
			case 79:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[12], 79, initial_look, 221, 31, x, y, layer, null, is_visible));
				break;
			case 80:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[11], 80, initial_look, 241, 26, x, y, layer, null, is_visible));
				break;
			case 81:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[9], 81, initial_look, 142, 102, x, y, layer, null, is_visible));
				break;
			case 82:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[10], 82, initial_look, 301, 135, x, y, layer, null, is_visible));
				break;
			case 83:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[2], 83, initial_look, 232, 67, x, y, layer, null, is_visible));
				break;
			case 84:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[3], 84, initial_look, 174, 34, x, y, layer, null, is_visible));
				break;
			case 86:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[0], 86, initial_look, 258, 260, x, y, layer, null, is_visible));
				break;
			case 87:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[1], 87, initial_look, 248, 131, x, y, layer, null, is_visible));
				break;
			case 89:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[8], 89, initial_look, 26, 22, x, y, layer, null, is_visible));
				break;
			case 90:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[5], 90, initial_look, 115, 54, x, y, layer, null, is_visible));
				break;
			case 92:
				// Objects 92, 93 and 94 use consecutive templates 76 to 78, with the same value in
				// both constant arguments.
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[76], 92, initial_look, 28, 28, x, y, layer, null, is_visible));
				break;
			case 93:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[77], 93, initial_look, 38, 38, x, y, layer, null, is_visible));
				break;
			case 94:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[78], 94, initial_look, 57, 57, x, y, layer, null, is_visible));
				break;
			default:
				// Unknown ids return before the restore below, which leaves GameState.targetId at
				// -1.
				return(-1);
		}
		// Read before the restore, so the caller gets the new id while GameState.targetId goes
		// back to its previous value.
		int spawned_id = GameState.targetId;
		GameState.targetId = previous_target_id;
		return(spawned_id);
	}

	/**
	 * Same contract as spawnSprite, for objects built without object_id and initial_look. Every one of
	 * them is created with a frame and gets a fixed animation when start_animation is set.
	 */
	public static int spawnFramedSprite(int object_id, int x, int y, int layer, boolean is_visible, boolean start_animation) {
		// Same save, restore and -1 rules as spawnSprite, but the create call receives no object
		// id or initial_look, only the template, two constants, position, layer, frame and
		// visibility.
		SpriteManager manager = world;
		int previous_target_id = GameState.targetId;
		GameState.targetId = -1;
		switch(object_id) {
			case -2:
				break;
			case 3:
				// Object 3 uses frame ints3d[4]. Framed objects use one of three frames,
				// ints3d[0], ints3d[4] or ints3d[5], depending on the case.
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[46], 232, 33, x, y, layer, GameState.ints3d[4], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[8]);
				break;
			case 8:
				// Object 8 gets animation 9, the one renderStage1 applies to its entry 4.
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[51], 10, 11, x, y, layer, GameState.ints3d[5], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[9]);
				break;
			case 17:
				// Objects 17 and 18 share template-neighbour constants 350 and 70 and differ only
				// in template (60 or 61) and animation (13 or 14).
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[60], 350, 70, x, y, layer, GameState.ints3d[0], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[13]);
				break;
			case 18:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[61], 350, 70, x, y, layer, GameState.ints3d[0], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[14]);
				break;
			case 45:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[35], 115, 78, x, y, layer, GameState.ints3d[4], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[5]);
				break;
			case 48:
				// Object 48 is spawned by runSpriteActions code 30 with start_animation true, so
				// it always gets animation 19 on that path.
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[81], 370, 130, x, y, layer, GameState.ints3d[0], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[19]);
				break;
			case 58:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[44], 29, 38, x, y, layer, GameState.ints3d[5], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[7]);
				break;
			case 61:
				// Object 61 is spawned by runSpriteActions code 20, which passes start_animation
				// true, so it gets animation 20.
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[82], 3, 122, x, y, layer, GameState.ints3d[5], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[20]);
				break;
			case 62:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[20], 422, 130, x, y, layer, GameState.ints3d[0], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[2]);
				break;
			case 63:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[21], 150, 50, x, y, layer, GameState.ints3d[4], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[3]);
				break;
			case 64:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[22], 150, 50, x, y, layer, GameState.ints3d[4], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[4]);
				break;
			case 85:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[15], 58, 35, x, y, layer, GameState.ints3d[0], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[1]);
				break;
			case 91:
				// Object 91 uses frame ints3d[5] and animation ints2d[18].
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[79], 800, 340, x, y, layer, GameState.ints3d[5], is_visible));
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[18]);
				break;
			case 95:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[4], 46, 28, x, y, layer, GameState.ints3d[0], is_visible));
				// Object 95 gets ints2d[0], the lowest animation index used in this method.
				if(start_animation)
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[0]);
				break;
			default:
				// As in spawnSprite, this return skips the restore and leaves targetId at -1.
				return(-1);
		}
		int spawned_id = GameState.targetId;
		GameState.targetId = previous_target_id;
		return(spawned_id);
	}

	/**
	 * Spawns from a template alone: the create call receives no position, layer or frame. Objects
	 * 1, 11, 19, 30 and 74 are handled; -2 and every other id return -1.
	 */
	public static int spawnPlainSprite(int object_id, boolean is_visible) {
		int previous_target_id = GameState.targetId;
		GameState.targetId = -1;
		SpriteManager manager = world;
		switch(object_id) {
			case -2:
				break;
			case 1:
				// Only the template reaches create; is_visible is not passed to create or
				// addSprite.
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[45]));
				break;
			case 11:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[54]));
				break;
			case 19:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[62]));
				break;
			case 30:
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[73]));
				break;
			case 74:
				// Object 74 is spawned by runSpriteActions code 1 while GameClock.ticks is
				// nonzero.
				GameState.targetId = manager.addSprite(ObjectFactory.create(GameState.templates[80]));
				break;
			default:
				// This return also skips the restore and leaves targetId at -1.
				return(-1);
		}
		// Taken before the restore, just as in the other two spawn methods.
		int spawned_id = GameState.targetId;
		GameState.targetId = previous_target_id;
		return(spawned_id);
	}

	/**
	 * Stage 28: overlay 28 on an 800×481 canvas. Entry 1 starts with the value 2880, entry 2 with
	 * a timer of 2880 and frame 2; entries 0 to 3 run actions, then sound 9 is played.
	 */
	public static final void renderStage28() {
		// Declared before use and filled by parseSpriteCollection after the scene is set up.
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		manager.setOverlay(Overlay.load(28));
		// The height is 481, one more than the 800×480 used by most stages.
		Canvas2.setSceneSize(800,481);
		Canvas2.setBackground(Color.WHITE);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[28]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 1:
					// 2880 is 1 × 2880. It overwrites whatever initSpriteState stored for this id
					// when the sprite was created.
					GameState.stateValues.put(GameState.targetId, new Integer(2880));
					break;
				case 2:
					// Entry 2's timer value is the same 2880 that entry 1 gets in stateValues.
					GameState.timers.put(GameState.targetId, new Integer(2880));
					// currentObject is left pointing at entry 2's sprite after this loop; the
					// second loop's runSpriteActions calls replace it.
					GameState.currentObject = manager.getSprite(GameState.targetId);
					Canvas2.setTransform(GameState.currentObject, 2, false);
					break;
			}
		}
		// Actions of entries 0 to 3 run only after entries 1 and 2 have their starting values, so
		// their state codes can read them.
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		Canvas2.playSound(9, Integer.MAX_VALUE, 1, true);
		HeartsGame.instance.present();
	}

	/**
	 * Runs the action of every state code of sprite id whose group flags have bit 4 set.
	 * GameState.currentId, targetId and currentGroup are saved first and put back at the end, so
	 * this can be called from a stage loop or from another sprite's actions without changing the
	 * caller's globals. GameState.currentObject is not restored.
	 */
	public static final void runSpriteActions(int id) {
		// The owning sprite, looked up once; its groupIds array lists the state codes handled
		// below.
		ObjectFactory sprite;
		SpriteManager manager = HeartsGame.instance.world;
		// The three saved values are put back only after the loop, so every state code of this
		// sprite sees currentId equal to id unless a case changes it.
		int previous_sprite_id = GameState.currentId;
		int previous_target_id = GameState.targetId;
		CellRow previous_row = GameState.currentGroup;
		GameState.currentId = id;
		// id must name a sprite in the manager; otherwise reading groupIds fails.
		sprite = manager.getSprite(id);
		// Makes the markDirty call below happen at most once per call.
		boolean dirty_marked = false;
		// State codes are handled from the last to the first
		for(int s = sprite.groupIds.length-1; s>=0; --s) {
			// The code indexes SpriteManager.groupFlags and selects the switch case.
			short code = sprite.groupIds[s];
			// Only codes whose flags include the value 4 run an action; other codes skip the
			// switch, but the loop body still reaches the dirty mark.
			if((SpriteManager.groupFlags[code] & 4) != 0)	{
				// Reset to the owner before each code, because several cases point currentObject
				// at another sprite and the next code must start from the owner.
				GameState.currentObject = sprite;
				switch(code) {
					case 1:
						// The loading bar is built first, then the sprite's timer entry is
						// replaced with Geometry.clockOf for the running game.
						TimelineScheduler.buildLoadingBar(GameState.currentId);
						GameState.timers.put(GameState.currentId, new Integer(Geometry.clockOf(HeartsGame.instance)));
						if(GameClock.ticks != 0L) {
							// Only while GameClock.ticks is nonzero. The new plain sprite becomes
							// currentId with the owner as otherId for the layout call, and
							// both are put back afterwards so later state codes still act on the
							// owner.
							int layout_id = StageBuilder.spawnPlainSprite(74, true);
							int old_id = GameState.currentId;
							int old_other_id = GameState.otherId;
							GameState.otherId = GameState.currentId;
							GameState.currentId = layout_id;
							// The sum picks the layout. A positive result lays out panels; zero or
							// a negative result lays out the sidebar. For example, a randomize
							// result of 0 with randomValue 0 gives 0, so the sidebar is chosen.
							if((long)Geometry.randomize(0, 2880L) + Geometry.randomValue(0) > 0L)
								TimelineScheduler.layoutPanels(GameState.currentId);
							else
								TimelineScheduler.layoutSidebar(GameState.currentId);
							GameState.currentId = old_id;
							GameState.otherId = old_other_id;
						}
						break;
					case 8:
						// The sprite is hidden before continueGame runs, and the timer that
						// follows is started for the same currentId.
						Canvas2.setVisible(GameState.currentObject, false);
						TimelineScheduler.continueGame(GameState.currentId);
						// currentObject is looked up again after continueGame, so the timer
						// uses the sprite of currentId and its tag at this point.
						GameState.currentObject = manager.getSprite(GameState.currentId);
						// Starts timer 9 for 5000 with the last argument true, the same pattern as
						// codes 14, 15 and 16 with their own timer numbers and durations.
						Canvas2.startTimer(9, GameState.currentId, GameState.currentObject.tag, 5000, true);
						break;
					case 10:
						// Unboxes the Integer stored under currentId in stateValues;
						// initSpriteState puts 0 there for code 10. A missing entry throws
						// NullPointerException, and a PairList (codes 22, 24, 25, 26) throws
						// ClassCastException.
						Canvas2.startTimer(10, GameState.currentId, GameState.currentObject.tag, MathUtil.toInt(((Integer)GameState.stateValues.get(GameState.currentId)).intValue()), false);
						break;
					case 11:
						// Also sets counters[8] to 8640, which is 3 × 2880. Code 39 tests whether
						// counters[8] equals 2880, so right after code 11 that test is false.
						GameClock.ticks = 0;
						GameState.counters[8] = 8640;
						break;
					case 12:
						TimelineScheduler.bobTitleBanner(GameState.currentId);
						break;
					case 13:
						TimelineScheduler.bobMenuPicture(GameState.currentId);
						break;
					case 14:
						// Timer 2 for 150; code 16 starts timer 3 for 800 the same way.
						Canvas2.startTimer(2, GameState.currentId, GameState.currentObject.tag, 150, true);
						break;
					case 15:
						Canvas2.setVisible(GameState.currentObject, false);
						// Sets this sprite's stateValues entry to 0 before showContinueIfProgress
						// runs, so that call sees a fresh value.
						GameState.stateValues.put(GameState.currentId, new Integer(0));
						TimelineScheduler.showContinueIfProgress(GameState.currentId);
						// Looked up again after showContinueIfProgress for the same reason as in code 8.
						GameState.currentObject = manager.getSprite(GameState.currentId);
						Canvas2.startTimer(8, GameState.currentId, GameState.currentObject.tag, 400, true);
						break;
					case 16:
						Canvas2.startTimer(3, GameState.currentId, GameState.currentObject.tag, 800, true);
						break;
					case 17:
						// Code 17 hides only when records[0] is exactly zero, whereas code 18
						// hides for any value not above zero, negatives included.
						if(GameState.records[0] == 0L) {
							GameState.currentObject = manager.getSprite(GameState.currentId);
							Canvas2.setVisible(GameState.currentObject, false);
						}
						break;
					case 18:
						if(GameState.records[0] > 0L) {
							// records[0] is a long and is narrowed by MathUtil.toInt before
							// becoming the text in slot 0.
							manager.getBody(GameState.currentId).setText(0, Integer.toString(MathUtil.toInt(GameState.records[0])));
						}
						else {
							GameState.currentObject = manager.getSprite(GameState.currentId);
							Canvas2.setVisible(GameState.currentObject, false);
						}
						break;
					case 19: {
						GameClock.ticks = 0;
						// refCounts[21] is raised during the walk and lowered afterwards, clamped
						// so it never ends below zero.
						CellRow sub_group = SpriteManager.groups[21];
						SpriteManager.refCounts[21]++;
						// The loop bound is read on each pass, so it follows the group's size as
						// it stands at every step; entries holding -1 are skipped.
						for(int k = 0; k<sub_group.size; ++k)
							if(sub_group.items[k] != -1) {
								// targetId is overwritten for each member and only restored when
								// the whole method returns.
								GameState.targetId = sub_group.items[k];
								TimelineScheduler.attachHitBox(GameState.targetId);
							}
						SpriteManager.refCounts[21]--;
						if(SpriteManager.refCounts[21] < 0)
							SpriteManager.refCounts[21] = 0;
						// The seven stopSound calls together cover every sound number from 2 to 8.
						Canvas2.stopSound(5, 0);
						Canvas2.stopSound(6, 0);
						Canvas2.stopSound(7, 0);
						Canvas2.stopSound(3, 0);
						Canvas2.stopSound(8, 0);
						Canvas2.stopSound(4, 0);
						Canvas2.stopSound(2, 0);
						break;
					}
					case 20: {
						TimelineScheduler.buildLevelHud(GameState.currentId);
						// counters[2] is cleared after buildLevelHud. Code 37 tests counters[2]
						// against 2880, so on this path it takes the slower -1152000 speed unless
						// counters[2] is set again in between.
						GameState.counters[2] = 0;
						// Object 61 is spawned at the world's centre on layer Integer.MAX_VALUE,
						// hidden, with start_animation true so it gets animation 20. otherId and
						// currentId are switched to it only for the move and restored before
						// the next code.
						int spawned_id = StageBuilder.spawnFramedSprite(61, Geometry.scrollXOf(manager), Geometry.scrollYOf(manager), Integer.MAX_VALUE, false, true);
						int old_id = GameState.currentId;
						int old_other_id = GameState.otherId;
						GameState.otherId = GameState.currentId;
						GameState.currentId = spawned_id;
						GameState.currentObject = manager.getSprite(GameState.currentId);
						// Both targets are multiples of 2880: -2880 is -1 × 2880 and 1031040 is
						// 358 × 2880.
						Canvas2.moveTo(GameState.currentObject, -2880, 1031040);
						GameState.currentId = old_id;
						GameState.otherId = old_other_id;
						break;
					}
					case 21:
						// 576000 is 200 × 2880. records[1] takes the value counters[1] has
						// after setTimers returns.
						TimelineScheduler.setTimers(GameState.currentId, 576000L);
						GameState.records[1] = GameState.counters[1];
						break;
					case 23:
						// Animation 7 plays on the owner before counters 4, 5 and 6 are set;
						// counters[5] gets 2880, which is 1 × 2880.
						Canvas2.playAnimation(manager, GameState.currentObject, 7, true);
						Canvas2.playSound(0, 23, 0, false);
						GameState.counters[4] = 0;
						GameState.counters[5] = 2880;
						GameState.counters[6] = 0;
						break;
					case 27:
						GameClock.ticks = 0;
						break;
					case 28:
						GameClock.ticks = 0;
						// counters[1] is narrowed by MathUtil.toInt before it becomes the text of
						// slot 0.
						manager.getBody(GameState.currentId).setText(0, Integer.toString(MathUtil.toInt(GameState.counters[1])));
						Canvas2.playSound(4, 28, 0, false);
						break;
					case 29:
						GameClock.ticks = 0;
						// keepHighScore runs before the text is written, so the score shown is
						// counters[1] as that call leaves it.
						TimelineScheduler.keepHighScore(GameState.currentId);
						manager.getBody(GameState.currentId).setText(0, Integer.toString(MathUtil.toInt(GameState.counters[1])));
						Canvas2.playSound(2, 29, 0, false);
						break;
					case 30: {
						GameClock.ticks = 0;
						// Object 48 is spawned hidden at the current scroll position on the
						// topmost layer and gets animation 19.
						int spawned_id = StageBuilder.spawnFramedSprite(48, Geometry.scrollXOf(manager), Geometry.scrollYOf(manager), Integer.MAX_VALUE, false, true);
						int old_id = GameState.currentId;
						int old_other_id = GameState.otherId;
						GameState.otherId = GameState.currentId;
						GameState.currentId = spawned_id;
						GameState.currentObject = manager.getSprite(GameState.currentId);
						// 633600 is 220 × 2880 and 224640 is 78 × 2880.
						Canvas2.moveTo(GameState.currentObject, 633600, 224640);
						GameState.currentId = old_id;
						GameState.otherId = old_other_id;
						// Runs after currentId is restored, so it acts on the owning sprite,
						// not the one just spawned.
						TimelineScheduler.showPageOne(GameState.currentId);
						break;
					}
					case 35:
						Canvas2.playAnimation(manager, GameState.currentObject, 19, true);
						break;
					case 36:
						// Adds 2880 (1 × 2880) to counters[3] each time this code runs.
						GameState.counters[3] = GameState.counters[3] + 2880;
						// Depth 2880000 is 1000 × 2880; codes 43 and 44 set depths 0 and 1440000
						// (500 × 2880) the same way.
						Canvas2.setDepth(manager, GameState.currentObject, 2880000, false);
						break;
					case 37:
						// Only the exact value 2880 selects the faster speed: -2304000, which is
						// -800 × 2880. Any other value gives -1152000, which is -400 × 2880.
						if(GameState.counters[2] == 2880) {
							GameState.currentObject = manager.getSprite(GameState.currentId);
							Canvas2.setSpeedY(GameState.currentObject, -2304000);
						}
						else {
							GameState.currentObject = manager.getSprite(GameState.currentId);
							Canvas2.setSpeedY(GameState.currentObject, -1152000);
						}
						// 144000 is 50 × 2880; the schedule starts after the speed is set, for
						// either branch.
						TimelineScheduler.startSchedule(GameState.currentId, 144000L);
						break;
					case 39:
						Canvas2.playSound(8, 39, 0, false);
						// True only when counters[8] is exactly 2880. In that case the sprite
						// stores 2880 and plays animation 24; otherwise timer 0 starts for 70.
						if(GameState.counters[8] - 2880L == 0L) {
							GameState.stateValues.put(GameState.currentId, new Integer(2880));
							GameState.currentObject = manager.getSprite(GameState.currentId);
							Canvas2.playAnimation(manager, GameState.currentObject, 24, true);
						}
						else {
							GameState.currentObject = manager.getSprite(GameState.currentId);
							Canvas2.startTimer(0, GameState.currentId, GameState.currentObject.tag, 70, true);
						}
						break;
					case 40:
						// The stored value is randomizeRange(0, 0, 285120) plus randomValue(0),
						// narrowed to int; 285120 is 99 × 2880. It is read back from stateValues
						// for the band checks below.
						GameState.stateValues.put(GameState.currentId, new Integer((int)((long)Geometry.randomizeRange(0, 0L, 285120L) + Geometry.randomValue(0))));
						// The vertical acceleration is 806400, which is 280 × 2880.
						Canvas2.setAccelerationY(GameState.currentObject, 806400);
						// 100800 is 35 × 2880, 28800 is 10 × 2880 and 97920 is 34 × 2880. A value
						// of 120000 gets frame 23, 50000 gets frame 27, and 20000 or 99000, which
						// lie in neither band above, get frame 28.
						if(((Integer)GameState.stateValues.get(GameState.currentId)).intValue() >= 100800L) {
							GameState.currentObject = manager.getSprite(GameState.currentId);
							Canvas2.setFrame(manager, GameState.currentObject, 23);
						}
						else if(((Integer)GameState.stateValues.get(GameState.currentId)).intValue() > 28800L && ((Integer)GameState.stateValues.get(GameState.currentId)).intValue() <= 97920L) {
							GameState.currentObject = manager.getSprite(GameState.currentId);
							Canvas2.setFrame(manager, GameState.currentObject, 27);
						}
						else {
							GameState.currentObject = manager.getSprite(GameState.currentId);
							Canvas2.setFrame(manager, GameState.currentObject, 28);
						}
						break;
					case 42:
						// 13824000 is 4800 × 2880. The sprite is looked up again after initTimers,
						// and then its acceleration, speed and sound are set.
						TimelineScheduler.initTimers(GameState.currentId, 13824000L);
						GameState.currentObject = manager.getSprite(GameState.currentId);
						// The acceleration is 3744000 (1300 × 2880) and the upward speed is
						// -576000 (-200 × 2880).
						Canvas2.setAccelerationY(GameState.currentObject, 3744000);
						Canvas2.setSpeedY(GameState.currentObject, -576000);
						Canvas2.playSound(3, 42, 0, false);
						break;
					case 43:
						// Multiplying by 2880 and dividing by 2880 leaves randomValue(0) unchanged
						// unless the product overflows a long, so the shift is randomizeRange(0,
						// 144000, 432000) minus that offset, cast to int. For example a range
						// value of 200000 and an offset of 5000 shift by 195000.
						Canvas2.setSpeedY(GameState.currentObject, (int)(Geometry.randomizeRange(0, 144000L, 432000L) + (0L - Geometry.randomValue(0) * 2880L / 2880L)) + 0);
						// Depth 0 is set after the random speed, and this code does not change the
						// acceleration.
						Canvas2.setDepth(manager, GameState.currentObject, 0, false);
						break;
					case 44:
						Canvas2.setDepth(manager, GameState.currentObject, 1440000, false);
						break;
					case 45:
						// Code 45 writes counters[1] into text slot 1, and code 46 writes
						// GameClock.score into the same slot.
						manager.getBody(GameState.currentId).setText(1, Integer.toString(MathUtil.toInt(GameState.counters[1])));
						break;
					case 46:
						manager.getBody(GameState.currentId).setText(1, Integer.toString(MathUtil.toInt(GameClock.score)));
						break;
					case 47: {
						// Walks group 19 with the same reference counting and -1 skipping as code
						// 19, calling addLifeMarkers for each member.
						CellRow sub_group = SpriteManager.groups[19];
						SpriteManager.refCounts[19]++;
						for(int k = 0; k<sub_group.size; ++k)
							if(sub_group.items[k] != -1) {
								GameState.targetId = sub_group.items[k];
								TimelineScheduler.addLifeMarkers(GameState.targetId);
							}
						SpriteManager.refCounts[19]--;
						if(SpriteManager.refCounts[19] < 0)
							SpriteManager.refCounts[19] = 0;
						break;
					}
					case 58:
						// Codes 58 and 91 make the same call, passing ints3d[17] as both text
						// arguments for slot 0.
						manager.getBody(GameState.currentId).setText(0, GameState.ints3d[17], GameState.ints3d[17]);
						break;
					case 63:
						// Codes 63 and 64 both put AssetPaths.strings[20] into text slot 1.
						manager.getBody(GameState.currentId).setText(1, AssetPaths.strings[20]);
						break;
					case 64:
						manager.getBody(GameState.currentId).setText(1, AssetPaths.strings[20]);
						break;
					case 91:
						manager.getBody(GameState.currentId).setText(0, GameState.ints3d[17], GameState.ints3d[17]);
						break;
					default:
						break;
				}
			}
			// Because codes are walked from last to first, the mark happens on the first pass,
			// whatever that code's flags are. A sprite with an empty groupIds array never reaches
			// this line.
			if(!dirty_marked) {
				// This test has an empty body, so markDirty runs whatever the 0x40 flag holds.
				if((SpriteManager.groupFlags[code] & 0x40) == 0) {}
				EdgeFlagCache.getInstance().markDirty(id);
				dirty_marked = true;
			}
		}
		// The restore has to come after the loop, because the group walks and spawns below
		// overwrite targetId, and some cases point currentId at other sprites while they run.
		GameState.currentId = previous_sprite_id;
		// targetId is restored as well, because the group walks in codes 19 and 47 and the spawn
		// calls change it.
		GameState.targetId = previous_target_id;
		GameState.currentGroup = previous_row;
	}

	/**
	 * Creates the per-sprite map entries a state code needs. resetSpriteState removes exactly the
	 * same maps for the same codes, so a code added to one switch must be added to the other.
	 * Codes not listed create nothing. currentId is set to id only for the duration of the
	 * call.
	 */
	public static final void initSpriteState(short state, int id, ObjectFactory sprite) {
		// Only currentId is saved; targetId and currentObject are left untouched by this method.
		int previous_sprite_id = GameState.currentId;
		GameState.currentId = id;
		switch(state) {
			case 1:
				// Most codes start with stateValues at 0; codes 1, 11, 15, 31, 72 and 74 also
				// start timers at 0.
				GameState.stateValues.put(id, new Integer(0));
				GameState.timers.put(id, new Integer(0));
				break;
			case 10:
				GameState.stateValues.put(id, new Integer(0));
				break;
			case 11:
				GameState.stateValues.put(id, new Integer(0));
				GameState.timers.put(id, new Integer(0));
				break;
			case 14:
				GameState.stateValues.put(id, new Integer(0));
				break;
			case 15:
				GameState.stateValues.put(id, new Integer(0));
				GameState.timers.put(id, new Integer(0));
				break;
			case 16:
				GameState.stateValues.put(id, new Integer(0));
				break;
			case 19:
				GameState.stateValues.put(id, new Integer(0));
				break;
			case 21:
				GameState.stateValues.put(id, new Integer(0));
				GameState.timers.put(id, new Integer(0));
				GameState.delays.put(id, new Integer(0));
				// Code 21 needs nine entries; durations start at 288000 (100 × 2880), canMoveLeft and
				// canMoveRight at 2880.
				GameState.durations.put(id, new Integer(288000));
				GameState.timerArmed.put(id, new Integer(0));
				GameState.alreadyHit.put(id, new Integer(0));
				GameState.canMoveLeft.put(id, new Integer(2880));
				GameState.canMoveRight.put(id, new Integer(2880));
				GameState.pairLists.put(id, new PairList(HeartsGame.instance.world));
				break;
			case 22:
				// Codes 22, 24, 25 and 26 store a PairList in stateValues instead of an Integer,
				// so code reading stateValues for these sprites has to expect that type.
				GameState.stateValues.put(id, new PairList(HeartsGame.instance.world));
				break;
			case 23:
				// 8640 is 3 × 2880, the same value that code 11 in runSpriteActions writes to
				// counters[8].
				GameState.stateValues.put(id, new Integer(8640));
				break;
			case 24:
				GameState.stateValues.put(id, new PairList(HeartsGame.instance.world));
				break;
			case 25:
				GameState.stateValues.put(id, new PairList(HeartsGame.instance.world));
				break;
			case 26:
				GameState.stateValues.put(id, new PairList(HeartsGame.instance.world));
				break;
			case 30:
				GameState.stateValues.put(id, new Integer(0));
				break;
			case 31:
				GameState.stateValues.put(id, new Integer(0));
				GameState.timers.put(id, new Integer(0));
				break;
			case 37:
				GameState.stateValues.put(id, new Integer(0));
				GameState.timers.put(id, new Integer(0));
				// Code 37 starts delays at 288000 (100 × 2880).
				GameState.delays.put(id, new Integer(288000));
				break;
			case 39:
				GameState.stateValues.put(id, new Integer(0));
				// 144000 is 50 × 2880, the same value code 37 passes to startSchedule.
				GameState.timers.put(id, new Integer(144000));
				break;
			case 40:
				GameState.stateValues.put(id, new Integer(0));
				break;
			case 41:
				GameState.stateValues.put(id, new Integer(0));
				break;
			case 42:
				GameState.stateValues.put(id, new Integer(0));
				GameState.timers.put(id, new Integer(0));
				// 7200000 is 2500 × 2880.
				GameState.delays.put(id, new Integer(7200000));
				break;
			case 43:
				GameState.stateValues.put(id, new Integer(0));
				break;
			case 63:
				GameState.stateValues.put(id, new Integer(0));
				break;
			case 64:
				GameState.stateValues.put(id, new Integer(0));
				break;
			case 67:
				GameState.stateValues.put(id, new Integer(0));
				break;
			case 72:
				GameState.stateValues.put(id, new Integer(0));
				GameState.timers.put(id, new Integer(0));
				break;
			case 74:
				GameState.stateValues.put(id, new Integer(0));
				GameState.timers.put(id, new Integer(0));
				break;
			case 83:
				GameState.stateValues.put(id, new Integer(0));
				break;
			case 91:
				// Code 91 puts its PairList in timers, not stateValues, and resetSpriteState
				// removes it from timers.
				GameState.timers.put(id, new PairList(HeartsGame.instance.world));
				break;
		}
		// Restored before returning, so a caller iterating sprites keeps its currentId.
		GameState.currentId = previous_sprite_id;
	}

	/**
	 * Spawns the sprites of a collection. The first entry is the number of sprites;
	 * each record then starts with its kind (0 plain, 2 framed, 3 full) followed by its fields.
	 */
	public static int [] parseSpriteCollection(short [] sprite_collection) {
		// The table holds one id per record, in record order, and the stage loops use these
		// positions.
		int [] sprite_table = null;
		// A collection with fewer than three entries yields an empty table, even when its first
		// entry gives a nonzero count.
		if(sprite_collection.length >= 3) {
			// The header sets the table's length. With more records than that count, the write
			// past the end throws ArrayIndexOutOfBoundsException; with fewer, the unused slots
			// stay 0.
			sprite_table = new int [sprite_collection[0]];
			int num_items_parsed = 0;
			// i advances by the length of each record inside the switch, so a record cut short at
			// the end reads past the array and throws.
			for(int i=1; i<sprite_collection.length; ) {
				switch(sprite_collection[i]) {
					case 0:
						// Kind 0 is [0, object_id, visible], three entries. For example [0, 74, 1]
						// spawns object 74 with is_visible true.
						sprite_table[num_items_parsed++] = spawnPlainSprite(sprite_collection[i+1], sprite_collection[i+2] == 1);
						i += 3;
						break;
					case 2:
						// Kind 2 is [2, object_id, x, y, layer, visible, start_animation], seven
						// entries. x, y and layer are multiplied by 2880, so [2, 61, 10, 20, 1, 0,
						// 1] spawns object 61 at 28800, 57600 on layer 2880, hidden, with its
						// animation applied.
						sprite_table[num_items_parsed++] = spawnFramedSprite(sprite_collection[i+1], sprite_collection[i+2] * 2880, sprite_collection[i+3] * 2880, sprite_collection[i+4] * 2880, sprite_collection[i+5] == 1, sprite_collection[i+6] == 1);
						i += 7;
						break;
					case 3:
						// Kind 3 adds initial_look before start_animation, passed without scaling: eight
						// entries.
						sprite_table[num_items_parsed++] = spawnSprite(sprite_collection[i+1], sprite_collection[i+2] * 2880, sprite_collection[i+3] * 2880, sprite_collection[i+4] * 2880, sprite_collection[i+5] == 1, sprite_collection[i+6], sprite_collection[i+7] == 1);
						i += 8;
						break;
					default:
						// Any kind other than 0, 2 or 3 stops parsing with this exception, and no
						// table is returned.
						throw new RuntimeException("Error: Invalid sprite collection definition");
				}
			}
		}
		else
			sprite_table = new int [0];
		// Spawn failures are not filtered out, so the returned table can hold -1 entries.
		return(sprite_table);
	}

	/**
	 * Stage 27 loads no overlay, uses an 800×480 white scene and gives entry 0 animation 17, the
	 * same one spawnSprite gives object 29.
	 */
	public static final void renderStage27() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(Color.WHITE);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[27]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[17]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
					// Only entry 0 runs actions; any later entries are spawned and left as they
					// are.
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Mirrors initSpriteState code for code, removing the same maps; unlike initSpriteState it
	 * does not touch currentId.
	 */
	public static final void resetSpriteState(short state, int id, ObjectFactory sprite) {
		switch(state) {
			case 1:
				GameState.stateValues.remove(id);
				GameState.timers.remove(id);
				break;
			case 10:
				GameState.stateValues.remove(id);
				break;
			case 11:
				GameState.stateValues.remove(id);
				GameState.timers.remove(id);
				break;
			case 14:
				GameState.stateValues.remove(id);
				break;
			case 15:
				GameState.stateValues.remove(id);
				GameState.timers.remove(id);
				break;
			case 16:
				GameState.stateValues.remove(id);
				break;
			case 19:
				GameState.stateValues.remove(id);
				break;
			case 21:
				GameState.stateValues.remove(id);
				GameState.timers.remove(id);
				GameState.delays.remove(id);
				GameState.durations.remove(id);
				GameState.timerArmed.remove(id);
				GameState.alreadyHit.remove(id);
				GameState.canMoveLeft.remove(id);
				GameState.canMoveRight.remove(id);
				// Code 21 is the only code that clears all nine maps, matching the nine puts in
				// initSpriteState.
				GameState.pairLists.remove(id);
				break;
			case 22:
				GameState.stateValues.remove(id);
				break;
			case 23:
				GameState.stateValues.remove(id);
				break;
			case 24:
				GameState.stateValues.remove(id);
				break;
			case 25:
				GameState.stateValues.remove(id);
				break;
			case 26:
				GameState.stateValues.remove(id);
				break;
			case 30:
				GameState.stateValues.remove(id);
				break;
			case 31:
				GameState.stateValues.remove(id);
				GameState.timers.remove(id);
				break;
			case 37:
				GameState.stateValues.remove(id);
				GameState.timers.remove(id);
				GameState.delays.remove(id);
				break;
			case 39:
				GameState.stateValues.remove(id);
				GameState.timers.remove(id);
				break;
			case 40:
				GameState.stateValues.remove(id);
				break;
			case 41:
				GameState.stateValues.remove(id);
				break;
			case 42:
				GameState.stateValues.remove(id);
				GameState.timers.remove(id);
				GameState.delays.remove(id);
				break;
			case 43:
				GameState.stateValues.remove(id);
				break;
			case 63:
				GameState.stateValues.remove(id);
				break;
			case 64:
				GameState.stateValues.remove(id);
				break;
			case 67:
				GameState.stateValues.remove(id);
				break;
			case 72:
				GameState.stateValues.remove(id);
				GameState.timers.remove(id);
				break;
			case 74:
				GameState.stateValues.remove(id);
				GameState.timers.remove(id);
				break;
			case 83:
				GameState.stateValues.remove(id);
				break;
			case 91:
				// Code 91's entry is removed from timers, which is where initSpriteState stored
				// its PairList.
				GameState.timers.remove(id);
				break;
		}
	}

	/**
	 * Stage 26 matches stage 27 but gives entry 0 animation 16, the one spawnSprite gives object
	 * 28.
	 */
	public static final void renderStage26() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(Color.WHITE);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[26]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[16]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 25 gives no entry any setup; only entry 0 runs actions.
	 */
	public static final void renderStage25() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(Color.WHITE);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[25]);
		// This pass only sets targetId and currentId to each entry in turn, and the second loop
		// sets them again.
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stages 3 to 24 share this shape: no overlay, the packed background colour, animation 15 for
	 * one table position, and actions for every entry from 0 up to that position. Here the
	 * position is 10.
	 */
	public static final void renderStage24() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[24]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 10:
					// ints2d[15] is the animation spawnSprite gives object 23 when start_animation
					// is set.
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					// Entries past position 10 are spawned but run no actions.
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 23: entry 13 gets animation 15, and entries 0 to 13 run actions.
	 */
	public static final void renderStage23() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[23]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 13:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 22: entry 8 gets animation 15, and entries 0 to 8 run actions.
	 */
	public static final void renderStage22() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[22]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 8:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 21: entry 11 gets animation 15, and entries 0 to 11 run actions.
	 */
	public static final void renderStage21() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[21]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 11:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 20: entry 12 gets animation 15, and entries 0 to 12 run actions.
	 */
	public static final void renderStage20() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[20]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 12:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 19: entry 7 gets animation 15, and entries 0 to 7 run actions.
	 */
	public static final void renderStage19() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[19]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 7:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 18: entry 13 gets animation 15, and entries 0 to 13 run actions.
	 */
	public static final void renderStage18() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[18]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 13:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 17: entry 12 gets animation 15, and entries 0 to 12 run actions.
	 */
	public static final void renderStage17() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[17]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 12:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 16: entry 8 gets animation 15, and entries 0 to 8 run actions.
	 */
	public static final void renderStage16() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[16]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 8:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 15: entry 12 gets animation 15, and entries 0 to 12 run actions.
	 */
	public static final void renderStage15() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[15]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 12:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 14: entry 13 gets animation 15, and entries 0 to 13 run actions.
	 */
	public static final void renderStage14() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[14]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 13:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 13: entry 6 gets animation 15, and entries 0 to 6 run actions.
	 */
	public static final void renderStage13() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[13]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 6:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 12: entry 12 gets animation 15, and entries 0 to 12 run actions.
	 */
	public static final void renderStage12() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[12]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 12:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 11: entry 12 gets animation 15, and entries 0 to 12 run actions.
	 */
	public static final void renderStage11() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[11]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 12:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 10: entry 11 gets animation 15, and entries 0 to 11 run actions.
	 */
	public static final void renderStage10() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[10]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 11:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 9: entry 6 gets animation 15, and entries 0 to 6 run actions.
	 */
	public static final void renderStage9() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[9]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 6:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 8: entry 9 gets animation 15, and entries 0 to 9 run actions.
	 */
	public static final void renderStage8() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[8]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 9:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 7: entry 4 gets animation 15, and entries 0 to 4 run actions.
	 */
	public static final void renderStage7() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[7]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 4:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 6: entry 7 gets animation 15, and entries 0 to 7 run actions.
	 */
	public static final void renderStage6() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[6]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 7:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 5: entry 5 gets animation 15, and entries 0 to 5 run actions.
	 */
	public static final void renderStage5() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[5]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 5:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 4: entry 5 gets animation 15, and entries 0 to 5 run actions.
	 */
	public static final void renderStage4() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[4]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 5:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		HeartsGame.instance.present();
	}

	/**
	 * Stage 3: entry 4 gets animation 15, and entries 0 to 4 run actions.
	 */
	public static final void renderStage3() {
		int [] sprite_table;
		SpriteManager manager = HeartsGame.instance.world;
		Canvas2.setSceneSize(800,480);
		Canvas2.setBackground(-11219544);
		Canvas2.setScrollX(manager, 0);
		Canvas2.setScrollY(manager, 0);
		sprite_table = parseSpriteCollection(GameState.levelData[3]);
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 4:
					manager.getBody(GameState.targetId).setAnimation(GameState.ints2d[15]);
					break;
			}
		}
		for(int i=0; i<sprite_table.length; ++i) {
			GameState.targetId = sprite_table[i];
			GameState.currentId = GameState.targetId;
			switch(i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					runSpriteActions(GameState.targetId);
					break;
			}
		}
		// As in every stage, present() runs after the last action, and targetId and currentId are
		// left at the table's final entry.
		HeartsGame.instance.present();
	}
}
