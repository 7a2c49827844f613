package app;

import game.core.CellRow;
import game.core.Canvas2;
import game.core.GameState;
import game.core.Geometry;
import game.core.MathUtil;
import game.core.ObjectFactory;
import game.core.PairList;
import platforms.assets.AssetPaths;

// Level scripts; each one saves and restores the shared GameState cursor around its work.
public final class TimelineScheduler {
    /**
     * Holds the first scheduler constructed; the constructor throws when it is already set, and no
     * code here resets it to null.
     */
    private static TimelineScheduler instance = null;

    private SpriteManager world;
    private HeartsGame game;

    /**
     * Both fields are assigned before the check, so a second construction fills its own fields and
     * then throws, while instance keeps pointing at the first object.
     */
    public TimelineScheduler(HeartsGame game, SpriteManager world) {
        this.world = world;
        this.game = game;
        if (instance != null) {
            throw new RuntimeException("Only one instance is allowed");
        }
        instance = this;
    }

    /**
     * Moves the slot's level and counters[8] one 2880 step forward and drops a type-41 marker at the
     * new level. loseLife undoes both steps. E.g. level 0 becomes 2880 and the marker lands at x
     * = 1552320 + 2880 * 15 = 1595520.
     */
    public static final void addLife(int slot) {
        // Used only for the scroll position of the marker spawn; placeLifeMarker looks the world
        // up again through HeartsGame.instance.
        SpriteManager world = HeartsGame.instance.world;
        // Saves the cursor each script moves; the restore at the end runs only on a normal return.
        // GameState.currentObject is not part of the save and is left on the last sprite fetched, so
        // callers must not rely on it across a call.
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Unboxing the slot's stateValues entry throws NullPointerException when it is missing.
        // E.g. level 2880 becomes 5760.
        GameState.stateValues.put(GameState.currentId, new Integer(((Integer) GameState.stateValues.get(GameState.currentId)).intValue() + 2880));
        // counters[8] moves with the slot's level here and back with it in loseLife, so across
        // these two scripts the gap between them does not change; addLifeMarkers moves only the
        // level.
        GameState.counters[8] = GameState.counters[8] + 2880;
        // The marker is spawned at the current scroll position and moved by placeLifeMarker below,
        // before the script returns.
        int markerId = StageBuilder.spawnSprite(41, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 29, true);
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId;
        // otherId is pointed at the slot before currentId moves to the marker, so the call below
        // can still read the slot's level.
        GameState.otherId = GameState.currentId;
        GameState.currentId = markerId;
        // The marker stores the slot's new level, the same value a later loseLife on this slot
        // passes to removeIfLevel for group 41. E.g. a slot going from 5760 to 8640 gets a marker
        // with level 8640 at x = 1552320 + 8640 * 15 = 1681920.
        placeLifeMarker(GameState.currentId, ((Integer) GameState.stateValues.get(GameState.otherId)).intValue());
        // The inner pair is restored first and the outer values after it, so the cursor ends where
        // the caller left it rather than on the slot.
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Needs a stateValues entry for slot; unboxing a missing one throws NullPointerException. counters[8]
     * is only read, and the loop ends because only the slot's level moves.
     */
    public static final void addLifeMarkers(int slot) {
        // Used for the scroll position of each marker spawn inside the loop.
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // One marker per 2880 step from the slot's level up to but not including counters[8]. E.g.
        // level 0 and counters[8] 5760: markers at 0 and 2880, the level reaches 5760, and the
        // subtraction below leaves it at 2880, the last marker's value.
        while ((long) ((Integer) GameState.stateValues.get(GameState.currentId)).intValue() < GameState.counters[8]) {
            // Each pass spawns a new marker and none of the earlier ones are looked up, so a
            // second call can add a marker at a level that already has one. E.g. after the example
            // above ends at 2880, a second call with counters[8] still 5760 adds another marker at
            // 2880.
            int markerId = StageBuilder.spawnSprite(41, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 29, true);
            int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId;
            GameState.otherId = GameState.currentId;
            GameState.currentId = markerId;
            // The marker takes the level as it is before this pass's increment, so the first
            // marker sits at the starting level.
            placeLifeMarker(GameState.currentId, ((Integer) GameState.stateValues.get(GameState.otherId)).intValue());
            GameState.currentId = lastId2;
            GameState.otherId = lastOtherId2;
            // The increment runs after the inner restore, on the slot. Done before it, currentId
            // would still be the marker, the slot's level would not move and the loop condition
            // would never change.
            GameState.stateValues.put(GameState.currentId, new Integer(((Integer) GameState.stateValues.get(GameState.currentId)).intValue() + 2880));
        }
        // Runs even when the loop body never ran, so a level already at or past counters[8] still
        // drops by 2880.
        GameState.stateValues.put(GameState.currentId, new Integer(((Integer) GameState.stateValues.get(GameState.currentId)).intValue() - 2880));
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * E.g. counters[1] 2880 becomes 5760 and setScreen receives MathUtil.toInt(11520); a second
     * call moves to 8640 and MathUtil.toInt(14400). The slot is made current but not read.
     */
    public static final void startNextLevel(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        GameState.counters[1] = GameState.counters[1] + 2880;
        // Uses counters[1] after the increment above, so each call asks for a screen 2880 further
        // on.
        HeartsGame.instance.setScreen(MathUtil.toInt(GameState.counters[1] + 5760L), false, false);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Same two steps as openHelp and backToMenu, bonusTime 2880 and then a constant screen, which
     * is 74880 here and 80640 and 5760 there. The slot is made current but not read.
     */
    public static final void showLevelComplete(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // bonusTime is set before the screen switch; buildLoadingBar and showLoadProgress read it.
        GameClock.bonusTime = 2880;
        // The constant goes through MathUtil.toInt like the other request scripts, while the two
        // reset scripts pass screen 2 directly.
        HeartsGame.instance.setScreen(MathUtil.toInt(74880L), false, false);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Canvas2.reset runs before setScreen is asked for screen 2, and the slot is not read.
     * resetToMenuFromGameOver has the same body.
     */
    public static final void resetToMenuFromEnd(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        Canvas2.reset();
        HeartsGame.instance.setScreen(2, false, false);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * The slot is made current but not read; records[0] is the only value that can change.
     */
    public static final void keepHighScore(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Keeps records[0] at the highest score seen; an equal or lower score leaves it as it is.
        if (GameClock.score > GameState.records[0]) GameState.records[0] = GameClock.score;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Same body as resetToMenuFromEnd, kept as a separate copy, so an edit to one does not reach
     * the other.
     */
    public static final void resetToMenuFromGameOver(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        Canvas2.reset();
        HeartsGame.instance.setScreen(2, false, false);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Opposite of hideNewGameDialog on counters[7] (0 here, 2880 there) and group 33 (hidden here,
     * shown there). Each call adds new type-62, 63 and 64 sprites at fixed positions and does not
     * remove earlier ones.
     */
    public static final void showNewGameDialog(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        GameState.counters[7] = 0;

        CellRow row = SpriteManager.groups[33];
        // refCounts[33] stays raised only for the length of the walk; the floor of zero afterwards
        // keeps an unbalanced decrement from leaving it negative.
        SpriteManager.refCounts[33]++;
        for (int i = 0; i < row.size; i++) {
            // A cell of -1 is empty and skipped, so a group of only empty cells hides nothing
            // while its count still goes up and back down.
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                // targetId ends the walk on the last live member; the restore at the end puts back
                // the caller's value.
                GameState.currentObject = world.getSprite(GameState.targetId);
                Canvas2.setVisible(GameState.currentObject, false);
            }
        }
        SpriteManager.refCounts[33]--;
        if (SpriteManager.refCounts[33] < 0) SpriteManager.refCounts[33] = 0;
        // Spawned at the scroll position, then moved to the fixed (1008000, 388800); unlike the
        // type-63 and type-64 sprites below, it gets no runSpriteActions call.
        int spriteId = StageBuilder.spawnFramedSprite(62, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, true);
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 1008000, 388800);
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        // The type-62 block was restored before this spawn, and this block is restored before the
        // next one, so all three sprites have the slot as otherId.
        int spriteId3 = StageBuilder.spawnFramedSprite(63, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, true);
        int lastId4 = GameState.currentId, lastOtherId4 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId3;
        // runSpriteActions runs before the fetch and moveTo, so the fixed position below is
        // applied after the sprite's actions have run.
        StageBuilder.runSpriteActions(spriteId3);
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 1704960, 780480);
        GameState.currentId = lastId4;
        GameState.otherId = lastOtherId4;
        int spriteId5 = StageBuilder.spawnFramedSprite(64, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, true);
        int lastId6 = GameState.currentId, lastOtherId6 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId5;
        StageBuilder.runSpriteActions(spriteId5);
        GameState.currentObject = world.getSprite(GameState.currentId);
        // Shares y 780480 with the type-63 sprite; x 1088640 here and 1704960 there put the two on
        // one row, 616320 apart.
        Canvas2.moveTo(GameState.currentObject, 1088640, 780480);
        GameState.currentId = lastId6;
        GameState.otherId = lastOtherId6;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Spawns nothing, unlike showNewGameDialog; its work is the counter write and the two group
     * walks.
     */
    public static final void hideNewGameDialog(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        GameState.counters[7] = 2880;
        // Group 33 is shown here, reversing the hide in showNewGameDialog with the same walk shape
        // and true in place of false.
        CellRow row = SpriteManager.groups[33];
        SpriteManager.refCounts[33]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                GameState.currentObject = world.getSprite(GameState.targetId);
                Canvas2.setVisible(GameState.currentObject, true);
            }
        }
        SpriteManager.refCounts[33]--;
        if (SpriteManager.refCounts[33] < 0) SpriteManager.refCounts[33] = 0;
        // Group 34 is destroyed rather than hidden, and showNewGameDialog does not touch group 34,
        // so neither script of the pair brings those members back.
        CellRow row2 = SpriteManager.groups[34];
        SpriteManager.refCounts[34]++;
        for (int i = 0; i < row2.size; i++) {
            if (row2.items[i] != -1) {
                GameState.targetId = row2.items[i];
                // destroyInstance runs while refCounts[34] is raised; the walk indexes the row
                // fetched before the loop.
                Canvas2.destroyInstance(world, GameState.targetId, true);
            }
        }
        SpriteManager.refCounts[34]--;
        if (SpriteManager.refCounts[34] < 0) SpriteManager.refCounts[34] = 0;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Exactly 2880 in records[1], the value startNewGame writes, copies it to counters[1] and moves
     * one screen on. Any other value reruns showNewGameDialog for every group-11 member, three new
     * sprites per member.
     */
    public static final void playOrAskNewGame(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // records[1] must be exactly 2880; a larger value takes the dialog branch here, while
        // showContinueIfProgress acts only on values above 2880.
        if (GameState.records[1] == 2880L) {
            GameState.counters[1] = GameState.records[1];
            // A relative switch from currentScreen, the same step startNewGame takes after writing
            // 2880.
            HeartsGame.instance.setScreen(HeartsGame.instance.currentScreen + 1, false, false);
        } else {
            // Each live member of group 11 runs showNewGameDialog with itself as slot. That script
            // does not use its slot for any lookup, so members matter only through their count; an
            // empty group leaves the screen and counters[1] as they are.
            CellRow row = SpriteManager.groups[11];
            SpriteManager.refCounts[11]++;
            for (int i = 0; i < row.size; i++) {
                if (row.items[i] != -1) {
                    GameState.targetId = row.items[i];
                    // showNewGameDialog saves and restores targetId, and the loop indexes the local row,
                    // so the walk is not disturbed.
                    showNewGameDialog(GameState.targetId);
                }
            }
            SpriteManager.refCounts[11]--;
            if (SpriteManager.refCounts[11] < 0) SpriteManager.refCounts[11] = 0;
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void openHelp(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // 2880 is nonzero, so buildLoadingBar takes its first branch, and showLoadProgress then
        // needs the elapsed-time test rather than the zero-bonusTime shortcut.
        GameClock.bonusTime = 2880;
        HeartsGame.instance.setScreen(MathUtil.toInt(80640L), false, false);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void bobTitleBanner(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // 1440000 is 500 ms. bobMenuPicture uses ints3d[2] and timer event 6; this one
        // uses ints3d[3] and timer event 4.
        Canvas2.moveAlongPath(GameState.currentObject, GameState.ints3d[3], 1440000, 0, 0, true);
        // Timer 4 is keyed by the slot id and the tag of the sprite fetched above, with 250 and
        // true, the same two values bobMenuPicture passes.
        Canvas2.startTimer(4, GameState.currentId, GameState.currentObject.tag, 250, true);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void backToMenu(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // 5760 is also the screen showLoadProgress asks for when its bar is complete.
        GameClock.bonusTime = 2880;
        HeartsGame.instance.setScreen(MathUtil.toInt(5760L), false, false);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void bobMenuPicture(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveAlongPath(GameState.currentObject, GameState.ints3d[2], 1440000, 0, 0, true);
        Canvas2.startTimer(6, GameState.currentId, GameState.currentObject.tag, 250, true);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Sets records[1] and counters[1] to 2880 and moves one screen on; playOrAskNewGame's first branch
     * tests for this exact value.
     */
    public static final void startNewGame(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // records[1] is written before counters[1] and both before setScreen, so whatever runs on
        // the next screen already reads 2880 in both.
        GameState.records[1] = 2880;
        GameState.counters[1] = 2880;
        // Relative switch from currentScreen, the same one playOrAskNewGame makes when it finds
        // this 2880.
        HeartsGame.instance.setScreen(HeartsGame.instance.currentScreen + 1, false, false);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Runs hideNewGameDialog once per group-11 member. Every run writes the same values, so a
     * non-empty group ends in the same state as one call and an empty group changes nothing.
     */
    public static final void closeNewGameDialog(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;

        CellRow row = SpriteManager.groups[11];
        SpriteManager.refCounts[11]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                // hideNewGameDialog does not use its slot for any lookup, so each member only adds
                // one more run of the same writes and group walks.
                hideNewGameDialog(GameState.targetId);
            }
        }
        SpriteManager.refCounts[11]--;
        if (SpriteManager.refCounts[11] < 0) SpriteManager.refCounts[11] = 0;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Strictly above 2880, so the 2880 that startNewGame writes does not pass. Then the slot's level
     * and every group-11 member's timers become 2880.
     */
    public static final void showContinueIfProgress(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        if (GameState.records[1] > 2880L) {
            GameState.currentObject = world.getSprite(GameState.currentId);
            // The slot's own sprite is shown; the group-11 members below get a timers value but no
            // visibility change.
            Canvas2.setVisible(GameState.currentObject, true);
            // 2880 is the exact level continueGame tests before it acts.
            GameState.stateValues.put(GameState.currentId, new Integer(2880));

            CellRow row = SpriteManager.groups[11];
            SpriteManager.refCounts[11]++;
            for (int i = 0; i < row.size; i++) {
                if (row.items[i] != -1) {
                    GameState.targetId = row.items[i];
                    // Each member's timers entry is replaced with 2880, whatever it held;
                    // setHelpArrowVisible and showLoadProgress read timers on their own slots.
                    GameState.timers.put(GameState.targetId, new Integer(2880));
                }
            }
            SpriteManager.refCounts[11]--;
            if (SpriteManager.refCounts[11] < 0) SpriteManager.refCounts[11] = 0;
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Only a slot at level 2880 acts. counters[1] then takes records[1], and the screen is derived
     * from records[1] + 5760.
     */
    public static final void continueGame(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // The slot needs a stateValues entry, or unboxing throws NullPointerException;
        // showContinueIfProgress, initTimers and startSchedule each write 2880 to it.
        if (((Integer) GameState.stateValues.get(GameState.currentId)).intValue() == 2880L) {
            GameState.counters[1] = GameState.records[1];
            // E.g. records[1] 8640: counters[1] becomes 8640 and setScreen receives
            // MathUtil.toInt(14400), the screen startNextLevel would ask for with counters[1] at
            // 5760.
            HeartsGame.instance.setScreen(MathUtil.toInt(GameState.records[1] + 5760L), false, false);
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void removeSplashAndLoadingPictures(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Group 9 is cleared first, then group 4, each with the same raised-refCount walk.
        CellRow row = SpriteManager.groups[9];
        SpriteManager.refCounts[9]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                Canvas2.destroyInstance(world, GameState.targetId, true);
            }
        }
        SpriteManager.refCounts[9]--;
        if (SpriteManager.refCounts[9] < 0) SpriteManager.refCounts[9] = 0;
        CellRow row2 = SpriteManager.groups[4];
        SpriteManager.refCounts[4]++;
        for (int i = 0; i < row2.size; i++) {
            if (row2.items[i] != -1) {
                GameState.targetId = row2.items[i];
                Canvas2.destroyInstance(world, GameState.targetId, true);
            }
        }
        SpriteManager.refCounts[4]--;
        if (SpriteManager.refCounts[4] < 0) SpriteManager.refCounts[4] = 0;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * GameClock.bonusTime picks the rows: nonzero puts 73 at y 1036800 and 72 at 1267200, zero at
     * 576000 and 950400. Both are centred on half of viewWidthOf, x = elapsed / 2 - w / 2 with each
     * half truncated; e.g. elapsed 2304000 and w 288000 give 1008000. The request scripts set
     * bonusTime to 2880.
     */
    public static final void buildLoadingBar(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Tested against 0L, so any nonzero bonusTime takes this branch, not only the 2880 that
        // the request scripts write.
        if (GameClock.bonusTime != 0L) {
            int spriteId = StageBuilder.spawnSprite(73, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
            int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId;
            GameState.otherId = GameState.currentId;
            GameState.currentId = spriteId;
            GameState.currentObject = world.getSprite(GameState.currentId);
            // spriteBoundsWidth reads currentId, the type-73 sprite just spawned, so its own width
            // is used for centring; the fetch and move therefore come after currentId moves to it.
            Canvas2.moveTo(GameState.currentObject, (int) (2880L * Geometry.viewWidthOf(HeartsGame.instance) / 5760L - 2880L * Geometry.spriteBoundsWidth(world, GameState.currentId) / 5760L), 1036800);
            GameState.currentId = lastId2;
            GameState.otherId = lastOtherId2;
            // In this branch the type-72 sprite sits 230400 below the type-73 one; the zero branch
            // spaces them 374400 apart.
            int spriteId3 = StageBuilder.spawnSprite(72, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
            int lastId4 = GameState.currentId, lastOtherId4 = GameState.otherId;
            GameState.otherId = GameState.currentId;
            GameState.currentId = spriteId3;
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.moveTo(GameState.currentObject, (int) (2880L * Geometry.viewWidthOf(HeartsGame.instance) / 5760L - 2880L * Geometry.spriteBoundsWidth(world, GameState.currentId) / 5760L), 1267200);
            // The type-72 sprite is the slot for addLoadingBarPieces, so the caps and pieces are
            // placed inside it; the call sits before the inner restore because currentId must
            // still be that sprite.
            addLoadingBarPieces(GameState.currentId);
            GameState.currentId = lastId4;
            GameState.otherId = lastOtherId4;
        } else {
            int spriteId5 = StageBuilder.spawnSprite(73, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
            int lastId6 = GameState.currentId, lastOtherId6 = GameState.otherId;
            GameState.otherId = GameState.currentId;
            GameState.currentId = spriteId5;
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.moveTo(GameState.currentObject, (int) (2880L * Geometry.viewWidthOf(HeartsGame.instance) / 5760L - 2880L * Geometry.spriteBoundsWidth(world, GameState.currentId) / 5760L), 576000);
            GameState.currentId = lastId6;
            GameState.otherId = lastOtherId6;
            int spriteId7 = StageBuilder.spawnSprite(72, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
            int lastId8 = GameState.currentId, lastOtherId8 = GameState.otherId;
            GameState.otherId = GameState.currentId;
            GameState.currentId = spriteId7;
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.moveTo(GameState.currentObject, (int) (2880L * Geometry.viewWidthOf(HeartsGame.instance) / 5760L - 2880L * Geometry.spriteBoundsWidth(world, GameState.currentId) / 5760L), 950400);
            // As in the other branch, the bar is built inside the type-72 sprite while currentId
            // still points at it.
            addLoadingBarPieces(GameState.currentId);
            GameState.currentId = lastId8;
            GameState.otherId = lastOtherId8;
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Builds a bar inside the sprite given as slot: two type-70 caps, eight template-17 pieces
     * between them, then hides group 67. Overwrites the slot's stateValues and timers, and the slot
     * needs geometry because every placement reads it through otherId.
     */
    public static final void addLoadingBarPieces(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // The left cap starts at the parent's left edge; it is spawned with 32 where the other
        // loading-bar sprites pass 2.
        int leftCapId = StageBuilder.spawnSprite(70, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 32, true);
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = leftCapId;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // y centres the cap on the parent: parentY + parentH / 2 - capH / 2, each half truncated.
        // E.g. parentY 100000, parentH 57600 and capH 28800 give 100000 + 28800 - 14400 = 114400.
        Canvas2.moveTo(GameState.currentObject, Geometry.spriteX(world, GameState.otherId), (int) (Geometry.spriteY(world, GameState.otherId) + 2880L * Geometry.spriteBoundsHeight(world, GameState.otherId) / 5760L - 2880L * Geometry.spriteBoundsHeight(world, GameState.currentId) / 5760L));
        // The parent's level becomes the cap width minus 2880, the offset from the parent's left
        // edge at which the first middle piece starts, so that piece overlaps the cap by 2880.
        // E.g. a cap 28800 wide gives 25920.
        GameState.stateValues.put(GameState.otherId, new Integer((int) (Geometry.spriteBoundsWidth(world, GameState.currentId) - 2880L)));
        GameState.stateValues.put(GameState.currentId, new Integer(28800));
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        // The right cap is spawned with the cursor back on the parent, so otherId is the parent
        // again for its placement.
        int rightCapId = StageBuilder.spawnSprite(70, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 32, true);
        int lastId4 = GameState.currentId, lastOtherId4 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = rightCapId;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // Right cap x = parentX + parentW - capW, so its right edge meets the parent's. E.g.
        // parentX 500000, parentW 400000 and capW 28800 give 871200. The y term is the same
        // centring as the left cap.
        Canvas2.moveTo(GameState.currentObject, (int) ((long) Geometry.spriteX(world, GameState.otherId) + Geometry.spriteBoundsWidth(world, GameState.otherId) - Geometry.spriteBoundsWidth(world, GameState.currentId)), (int) (Geometry.spriteY(world, GameState.otherId) + 2880L * Geometry.spriteBoundsHeight(world, GameState.otherId) / 5760L - 2880L * Geometry.spriteBoundsHeight(world, GameState.currentId) / 5760L));
        // Only the right cap gets frame 33; the left keeps the frame it was spawned with.
        Canvas2.setFrame(world, GameState.currentObject, 33);
        // 288000 is the highest level on the bar, the exact progress at which showLoadProgress may
        // switch screen.
        GameState.stateValues.put(GameState.currentId, new Integer(288000));
        GameState.currentId = lastId4;
        GameState.otherId = lastOtherId4;
        // Runs after the restore, so it is the parent's timers that start at 0, giving the first
        // piece an offset of zero piece widths.
        GameState.timers.put(GameState.currentId, new Integer(0));
        // Eight middle pieces. Pass i reads timers[parent] = 2880 * i, so the piece sits i of
        // its own widths past stateValues[parent] and gets level (2880 * i + 5760) * 28800 / 2880 =
        // 28800 * (i + 2). That runs from 57600 at i = 0 to 259200 at i = 7; with the caps' 28800
        // and 288000 the ten levels are the ten multiples of 28800 from 28800 to 288000.
        for (int i = 0; i < 8; i++) {
            // Pieces come from template 17 through ObjectFactory.create and world.addSprite, and
            // this path sets targetId as well, so targetId is saved and restored with the other
            // two.
            int pieceId = world.addSprite(ObjectFactory.create(GameState.templates[17], 71, 2, 41, 18, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
            int lastId7 = GameState.currentId, lastOtherId7 = GameState.otherId, lastTargetId7 = GameState.targetId;
            GameState.otherId = GameState.currentId;
            GameState.currentId = pieceId;
            GameState.targetId = pieceId;
            GameState.currentObject = world.getSprite(GameState.currentId);
            // E.g. parentX 500000, parent level 25920, piece width 28800 and timers 5760 give x =
            // 500000 + 25920 + 28800 * 5760 / 2880 = 583520. The y term centres the piece like the
            // caps.
            Canvas2.moveTo(GameState.currentObject, (int) ((long) Geometry.spriteX(world, GameState.otherId) + ((Integer) GameState.stateValues.get(GameState.otherId)).intValue() + (long) Geometry.spriteBoundsWidth(world, GameState.currentId) * ((Integer) GameState.timers.get(GameState.otherId)).intValue() / 2880L), (int) (Geometry.spriteY(world, GameState.otherId) + 2880L * Geometry.spriteBoundsHeight(world, GameState.otherId) / 5760L - 2880L * Geometry.spriteBoundsHeight(world, GameState.currentId) / 5760L));
            GameState.stateValues.put(GameState.currentId, new Integer((int) ((((Integer) GameState.timers.get(GameState.otherId)).intValue() + 5760L) * 28800L / 2880L)));
            GameState.currentId = lastId7;
            GameState.otherId = lastOtherId7;
            GameState.targetId = lastTargetId7;
            // Runs after the cursor is back on the parent. Moved above the restore, it would bump
            // the new piece's timers and the next pass would sit on top of this one.
            GameState.timers.put(GameState.currentId, new Integer(((Integer) GameState.timers.get(GameState.currentId)).intValue() + 2880));
        }
        // Group 67 is hidden once the bar is built; showLoadProgress later shows its members whose
        // level is at or below the progress passed to it.
        CellRow row = SpriteManager.groups[67];
        SpriteManager.refCounts[67]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                GameState.currentObject = world.getSprite(GameState.targetId);
                Canvas2.setVisible(GameState.currentObject, false);
            }
        }
        SpriteManager.refCounts[67]--;
        if (SpriteManager.refCounts[67] < 0) SpriteManager.refCounts[67] = 0;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void layoutPanels(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Runs first and overwrites the slot's stateValues and timers. Variant 2880 leaves the
        // group-75 frames alone.
        tileTopRow(GameState.currentId, 2880L);
        int spriteId = StageBuilder.spawnSprite(81, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // 16 * 14400 and 20 * 14400 put the first type-81 sprite at (230400, 288000); it is
        // mirrored while the cursor is still on it.
        Canvas2.moveTo(GameState.currentObject, 16 * 14400, 20 * 14400);
        mirrorType81(GameState.currentId);
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        int spriteId3 = StageBuilder.spawnSprite(81, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId4 = GameState.currentId, lastOtherId4 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId3;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // The second type-81 sprite is right-aligned with a 518400 margin at y 86400 and is not
        // mirrored. E.g. view width 2304000 and sprite width 200000 give x 1585600.
        Canvas2.moveTo(GameState.currentObject, (int) ((long) Geometry.viewWidthOf(HeartsGame.instance) - Geometry.spriteBoundsWidth(world, GameState.currentId) - 518400L), 6 * 14400);
        GameState.currentId = lastId4;
        GameState.otherId = lastOtherId4;
        // Template 10 goes to (28800, 28800); this ObjectFactory path sets targetId, so targetId
        // is saved with the others.
        int spriteId5 = world.addSprite(ObjectFactory.create(GameState.templates[10], 82, 2, 301, 135, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId6 = GameState.currentId, lastOtherId6 = GameState.otherId, lastTargetId6 = GameState.targetId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId5;
        GameState.targetId = spriteId5;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 2 * 14400, 2 * 14400);
        GameState.currentId = lastId6;
        GameState.otherId = lastOtherId6;
        GameState.targetId = lastTargetId6;
        int spriteId7 = StageBuilder.spawnSprite(80, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId8 = GameState.currentId, lastOtherId8 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId7;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // Four type-80 sprites share the bottom edge 987840 (y = 987840 - h). Their x values 0, w
        // - 2880, 2 * (w - 2880) and 3 * (w - 2880) butt them with a 2880 overlap, as tileTopRow
        // does; e.g. w 300000 gives 0, 297120, 594240 and 891360.
        Canvas2.moveTo(GameState.currentObject, 0, (int) (0L - Geometry.spriteBoundsHeight(world, GameState.currentId) + 987840L));
        GameState.currentId = lastId8;
        GameState.otherId = lastOtherId8;
        int spriteId9 = StageBuilder.spawnSprite(80, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId10 = GameState.currentId, lastOtherId10 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId9;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, (int) (Geometry.spriteBoundsWidth(world, GameState.currentId) - 2880L), (int) (0L - Geometry.spriteBoundsHeight(world, GameState.currentId) + 987840L));
        GameState.currentId = lastId10;
        GameState.otherId = lastOtherId10;
        int spriteId11 = StageBuilder.spawnSprite(80, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId12 = GameState.currentId, lastOtherId12 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId11;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // 5760 / 2880 and 8640 / 2880 are the factors 2 and 3; multiplying first keeps the result
        // exact.
        Canvas2.moveTo(GameState.currentObject, (int) ((Geometry.spriteBoundsWidth(world, GameState.currentId) - 2880L) * 5760L / 2880L), (int) (0L - Geometry.spriteBoundsHeight(world, GameState.currentId) + 987840L));
        GameState.currentId = lastId12;
        GameState.otherId = lastOtherId12;
        int spriteId13 = StageBuilder.spawnSprite(80, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId14 = GameState.currentId, lastOtherId14 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId13;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, (int) ((Geometry.spriteBoundsWidth(world, GameState.currentId) - 2880L) * 8640L / 2880L), (int) (0L - Geometry.spriteBoundsHeight(world, GameState.currentId) + 987840L));
        GameState.currentId = lastId14;
        GameState.otherId = lastOtherId14;
        int spriteId15 = StageBuilder.spawnSprite(79, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId16 = GameState.currentId, lastOtherId16 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId15;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // Three type-79 sprites share the bottom edge 921600, 66240 above the type-80 row; this
        // one starts at x 0 and the other two are placed from the view width.
        Canvas2.moveTo(GameState.currentObject, 0, (int) (0L - Geometry.spriteBoundsHeight(world, GameState.currentId) + 921600L));
        GameState.currentId = lastId16;
        GameState.otherId = lastOtherId16;
        int spriteId17 = StageBuilder.spawnSprite(79, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId18 = GameState.currentId, lastOtherId18 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId17;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // x = view width - 1.5 w, with the multiply by 4320 taken before the divide by 2880; e.g.
        // w 200000 and view width 2304000 give 2004000.
        Canvas2.moveTo(GameState.currentObject, (int) (Geometry.viewWidthOf(HeartsGame.instance) - Geometry.spriteBoundsWidth(world, GameState.currentId) * 4320L / 2880L), (int) (0L - Geometry.spriteBoundsHeight(world, GameState.currentId) + 921600L));
        GameState.currentId = lastId18;
        GameState.otherId = lastOtherId18;
        int spriteId19 = StageBuilder.spawnSprite(79, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId20 = GameState.currentId, lastOtherId20 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId19;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // x = view width - w / 2 + 57600, so the sprite reaches w / 2 + 57600 beyond the view
        // width; e.g. w 200000 and view width 2304000 give 2261600.
        Canvas2.moveTo(GameState.currentObject, (int) (Geometry.viewWidthOf(HeartsGame.instance) - 2880L * Geometry.spriteBoundsWidth(world, GameState.currentId) / 5760L + 57600L), (int) (0L - Geometry.spriteBoundsHeight(world, GameState.currentId) + 921600L));
        GameState.currentId = lastId20;
        GameState.otherId = lastOtherId20;
        // Template 13, on the ObjectFactory path that also saves targetId.
        int spriteId21 = world.addSprite(ObjectFactory.create(GameState.templates[13], 76, 2, 195, 252, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId22 = GameState.currentId, lastOtherId22 = GameState.otherId, lastTargetId22 = GameState.targetId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId21;
        GameState.targetId = spriteId21;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // Centred on half of viewWidthOf, then shifted 28800 lower in x; its bottom edge is at
        // 987840.
        Canvas2.moveTo(GameState.currentObject, (int) (2880L * Geometry.viewWidthOf(HeartsGame.instance) / 5760L - 2880L * Geometry.spriteBoundsWidth(world, GameState.currentId) / 5760L - 28800L), (int) (987840L - Geometry.spriteBoundsHeight(world, GameState.currentId)));
        GameState.currentId = lastId22;
        GameState.otherId = lastOtherId22;
        GameState.targetId = lastTargetId22;
        int spriteId23 = StageBuilder.spawnSprite(78, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId24 = GameState.currentId, lastOtherId24 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId23;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // 6 * 14400 is 86400. The second type-78 below sits 86400 from the right edge, so the two
        // are placed symmetrically, and only this left one is mirrored.
        Canvas2.moveTo(GameState.currentObject, 6 * 14400, (int) (0L - Geometry.spriteBoundsHeight(world, GameState.currentId) + 987840L));
        mirrorType78(GameState.currentId);
        GameState.currentId = lastId24;
        GameState.otherId = lastOtherId24;
        int spriteId25 = StageBuilder.spawnSprite(78, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId26 = GameState.currentId, lastOtherId26 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId25;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, (int) ((long) Geometry.viewWidthOf(HeartsGame.instance) - Geometry.spriteBoundsWidth(world, GameState.currentId) - 86400L), (int) (0L - Geometry.spriteBoundsHeight(world, GameState.currentId) + 987840L));
        GameState.currentId = lastId26;
        GameState.otherId = lastOtherId26;
        // Runs with currentId back on the slot, so layoutSection's nested spawns have the slot as
        // otherId rather than a sprite placed here.
        layoutSection(GameState.currentId);
        int spriteId27 = StageBuilder.spawnSprite(83, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId28 = GameState.currentId, lastOtherId28 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId27;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // Right-aligned with a 28800 margin at y 518400. The inner restore of this block is held
        // back to the end, so the next two spawns nest under this sprite.
        Canvas2.moveTo(GameState.currentObject, (int) ((long) Geometry.viewWidthOf(HeartsGame.instance) - Geometry.spriteBoundsWidth(world, GameState.currentId) - 28800L), 518400);
        int panelId = GameState.currentId;
        // applyEvent(1, id) fires only when the level really changes. The freshly spawned type-83
        // sprite must already have a stateValues entry, or unboxing throws.
        int previousLevel = ((Integer) GameState.stateValues.get(GameState.currentId)).intValue();
        // 6 * 2 * 480 is 5760; layoutSidebar writes 2880 into its own type-83 sprite.
        GameState.stateValues.put(GameState.currentId, new Integer(6 * 2 * 480));
        if (previousLevel != (6 * 2 * 480)) HeartsGame.instance.applyEvent(1, panelId);
        // Spawned while currentId is still the type-83 sprite, so otherId becomes that sprite:
        // this one takes its x and sits above it, at y = its y - own height - 23040.
        int spriteId29 = StageBuilder.spawnSprite(84, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId30 = GameState.currentId, lastOtherId30 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId29;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, Geometry.spriteX(world, GameState.otherId), (int) ((long) Geometry.spriteY(world, GameState.otherId) - Geometry.spriteBoundsHeight(world, GameState.currentId) - 23040L));
        // One level deeper: otherId is now the type-84 sprite. This one sits 11520 right of its
        // right edge, at y = parentY - parentH / 2 + ownH / 2 + 8640, halves truncated.
        int spriteId31 = StageBuilder.spawnFramedSprite(85, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, true);
        int lastId32 = GameState.currentId, lastOtherId32 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId31;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, (int) ((long) Geometry.spriteX(world, GameState.otherId) + Geometry.spriteBoundsWidth(world, GameState.otherId) + 11520L), (int) (Geometry.spriteY(world, GameState.otherId) - 2880L * Geometry.spriteBoundsHeight(world, GameState.otherId) / 5760L + 2880L * Geometry.spriteBoundsHeight(world, GameState.currentId) / 5760L + 8640L));
        // The nested saves unwind innermost first; restoring an outer pair before an inner one
        // would let the inner values overwrite it and leave currentId on a spawned sprite.
        GameState.currentId = lastId32;
        GameState.otherId = lastOtherId32;
        GameState.currentId = lastId30;
        GameState.otherId = lastOtherId30;
        GameState.currentId = lastId28;
        GameState.otherId = lastOtherId28;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Places three type-77 and five type-89 sprites on a 14400 grid; e.g. (120, 4) becomes
     * (1728000, 57600). Only the first and third 77 and the first, third, fourth and fifth 89 get
     * transform 2.
     */
    public static final void layoutSection(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        int spriteId = StageBuilder.spawnSprite(77, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 10 * 14400, 1 * 14400);
        // mirrorType77 overwrites GameState.currentObject but restores the cursor, so the moveTo above keeps
        // its effect and the next block fetches its own sprite.
        mirrorType77(GameState.currentId);
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;

        int spriteId3 = StageBuilder.spawnSprite(77, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId4 = GameState.currentId, lastOtherId4 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId3;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 24 * 14400, 40 * 14400);
        GameState.currentId = lastId4;
        GameState.otherId = lastOtherId4;

        int spriteId5 = StageBuilder.spawnSprite(77, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId6 = GameState.currentId, lastOtherId6 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId5;
        // Here the mirror runs before the fetch and move, the reverse of the first block; since
        // mirrorType77 restores the cursor, both orders leave the sprite mirrored and placed.
        mirrorType77(GameState.currentId);
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 120 * 14400, 4 * 14400);
        GameState.currentId = lastId6;
        GameState.otherId = lastOtherId6;

        int spriteId7 = StageBuilder.spawnSprite(89, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId8 = GameState.currentId, lastOtherId8 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId7;
        mirrorType89(GameState.currentId);
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 40 * 14400, 32 * 14400);
        GameState.currentId = lastId8;
        GameState.otherId = lastOtherId8;

        int spriteId9 = StageBuilder.spawnSprite(89, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId10 = GameState.currentId, lastOtherId10 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId9;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // The second type-89 is left unmirrored, at 144 * 14400 = 2073600 and 20 * 14400 = 288000.
        Canvas2.moveTo(GameState.currentObject, 144 * 14400, 20 * 14400);
        GameState.currentId = lastId10;
        GameState.otherId = lastOtherId10;

        int spriteId11 = StageBuilder.spawnSprite(89, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId12 = GameState.currentId, lastOtherId12 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId11;
        mirrorType89(GameState.currentId);
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 100 * 14400, 56 * 14400);
        GameState.currentId = lastId12;
        GameState.otherId = lastOtherId12;

        int spriteId13 = StageBuilder.spawnSprite(89, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId14 = GameState.currentId, lastOtherId14 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId13;
        mirrorType89(GameState.currentId);
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 50 * 14400, 58 * 14400);
        GameState.currentId = lastId14;
        GameState.otherId = lastOtherId14;

        int spriteId15 = StageBuilder.spawnSprite(89, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId16 = GameState.currentId, lastOtherId16 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId15;
        mirrorType89(GameState.currentId);
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 82 * 14400, 4 * 14400);
        GameState.currentId = lastId16;
        GameState.otherId = lastOtherId16;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * tileTopRow with variant 5760 also puts every group-75 member on frame 36; layoutPanels
     * passes 2880 and does not.
     */
    public static final void layoutSidebar(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Overwrites the slot's stateValues and timers, as in layoutPanels, before any sidebar
        // sprite is added.
        tileTopRow(GameState.currentId, 5760L);

        int spriteId = world.addSprite(ObjectFactory.create(GameState.templates[0], 86, 2, 258, 260, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId, lastTargetId2 = GameState.targetId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId;
        GameState.targetId = spriteId;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // Centred on half the view width, then moved 172800 lower in x; e.g. view width 2304000
        // and width 400000 give 1152000 - 200000 - 172800 = 779200.
        Canvas2.moveTo(GameState.currentObject, (int) (2880L * Geometry.viewWidthOf(HeartsGame.instance) / 5760L - 2880L * Geometry.spriteBoundsWidth(world, GameState.currentId) / 5760L - 172800L), 115200);
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        GameState.targetId = lastTargetId2;

        int spriteId3 = world.addSprite(ObjectFactory.create(GameState.templates[1], 87, 2, 248, 131, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId4 = GameState.currentId, lastOtherId4 = GameState.otherId, lastTargetId4 = GameState.targetId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId3;
        GameState.targetId = spriteId3;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // Template 1 goes to a fixed position that does not depend on the view width.
        Canvas2.moveTo(GameState.currentObject, 1468800, 221760);
        GameState.currentId = lastId4;
        GameState.otherId = lastOtherId4;
        GameState.targetId = lastTargetId4;

        int spriteId5 = StageBuilder.spawnSprite(83, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId6 = GameState.currentId, lastOtherId6 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId5;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // A fixed spot, where layoutPanels right-aligns its type-83 sprite against the view width.
        Canvas2.moveTo(GameState.currentObject, 1497600, 662400);
        int panelId = GameState.currentId;
        int previousLevel = ((Integer) GameState.stateValues.get(GameState.currentId)).intValue();
        // The sidebar's type-83 sprite gets 2880 where layoutPanels' gets 5760. applyEvent(1, id)
        // fires only on a change, and the sprite needs a stateValues entry.
        GameState.stateValues.put(GameState.currentId, new Integer(2880));
        if (previousLevel != (2880)) HeartsGame.instance.applyEvent(1, panelId);
        GameState.currentId = lastId6;
        GameState.otherId = lastOtherId6;

        // This block is not restored until after the type-95 spawn, so that spawn's otherId is
        // this type-84 sprite.
        int spriteId7 = StageBuilder.spawnSprite(84, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId8 = GameState.currentId, lastOtherId8 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId7;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // A fixed spot (43200, 806400); in layoutPanels the type-84 sprite is instead placed above
        // the type-83 one.
        Canvas2.moveTo(GameState.currentObject, 43200, 806400);

        int spriteId9 = StageBuilder.spawnFramedSprite(95, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, true);
        int lastId10 = GameState.currentId, lastOtherId10 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId9;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // Same placement as the type-85 sprite in layoutPanels, 11520 right of the parent's right
        // edge, with +23040 in y where layoutPanels adds 8640.
        Canvas2.moveTo(GameState.currentObject, (int) ((long) Geometry.spriteX(world, GameState.otherId) + Geometry.spriteBoundsWidth(world, GameState.otherId) + 11520L), (int) (Geometry.spriteY(world, GameState.otherId) - 2880L * Geometry.spriteBoundsHeight(world, GameState.otherId) / 5760L + 2880L * Geometry.spriteBoundsHeight(world, GameState.currentId) / 5760L + 23040L));
        GameState.currentId = lastId10;
        GameState.otherId = lastOtherId10;
        // Inner pair first, then the type-84 block, which returns the cursor to the slot before
        // the type-90 spawns.
        GameState.currentId = lastId8;
        GameState.otherId = lastOtherId8;

        // Three type-90 sprites at fixed positions; each block is restored at once, so none nests
        // under another.
        int spriteId11 = StageBuilder.spawnSprite(90, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId12 = GameState.currentId, lastOtherId12 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId11;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 40320, 305280);
        GameState.currentId = lastId12;
        GameState.otherId = lastOtherId12;

        int spriteId13 = StageBuilder.spawnSprite(90, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId14 = GameState.currentId, lastOtherId14 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId13;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 432000, 57600);
        GameState.currentId = lastId14;
        GameState.otherId = lastOtherId14;

        int spriteId15 = StageBuilder.spawnSprite(90, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId16 = GameState.currentId, lastOtherId16 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId15;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 1497600, 34560);
        GameState.currentId = lastId16;
        GameState.otherId = lastOtherId16;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * mirrorType77, mirrorType78, mirrorType81 and mirrorType89 each set transform 2 on the slot with their
     * own copy of the code, so changing one does not change the others.
     */
    public static final void mirrorType77(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // Transform 2 is also what walkLeft sets on its slot, and walkRight replaces it with 0.
        Canvas2.setTransform(GameState.currentObject, 2, false);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void mirrorType78(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.setTransform(GameState.currentObject, 2, false);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void attachHitBox(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Spawned at the scroll position; runSpriteActions runs before placement, so the offset
        // below is applied after the actions. The box goes to the slot's position plus (54720,
        // 37440).
        int hitBoxId = StageBuilder.spawnFramedSprite(58, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, true);
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = hitBoxId;
        StageBuilder.runSpriteActions(hitBoxId);
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, (int) (Geometry.spriteX(world, GameState.otherId) + 54720L), (int) (Geometry.spriteY(world, GameState.otherId) + 37440L));
        // otherId is the caller's slot, so the new sprite goes into the caller's pair list. The
        // caller needs a pairLists entry, or reading _lockDepth throws NullPointerException.
        PairList pair = (PairList) GameState.pairLists.get(GameState.otherId);
        // copy on write: a shared list is cloned before it is changed
        if (pair._lockDepth > 0) {
            GameState.pairLists.put(GameState.otherId, pair.clone());
            // Read back from the map so the addSprite below lands in the clone and the shared list keeps
            // its old contents.
            pair = (PairList) GameState.pairLists.get(GameState.otherId);
        }
        // The hit box id, not the slot, is added; walkLeft, walkRight and leaveJumpPose later walk
        // this list, so the box receives the same speed X changes as the slot.
        pair.addSprite(GameState.currentId);
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * timerArmed takes 2880, delays the current tick and durations the value truncated to int.
     */
    public static final void setTimers(int slot, long duration) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        GameState.timerArmed.put(GameState.currentId, new Integer(2880));
        // delays takes the current clock value and durations the argument; the (int) cast wraps a
        // duration outside the int range rather than clamping it.
        GameState.delays.put(GameState.currentId, new Integer(Geometry.clockOf(HeartsGame.instance)));
        GameState.durations.put(GameState.currentId, new Integer((int) duration));
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Touches only a slot whose timers equals arrow; it is then shown when visible is 2880
     * and hidden for any other value. The page scripts use it as a table on group 31: page one
     * (0, 0) hides arrow 0, page two (0, 2880) shows arrow 0, page three (2880, 2880) shows arrow
     * 2880, page four (2880, 0) hides arrow 2880.
     */
    public static final void setHelpArrowVisible(int slot, long arrow, long visible) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Here timers holds an arrow id, not a tick; a missing entry throws NullPointerException
        // on unboxing, and the int is widened to compare with the long arrow.
        if (((Integer) GameState.timers.get(GameState.currentId)).intValue() == arrow) {
            if (visible == 2880L) {
                GameState.currentObject = world.getSprite(GameState.currentId);
                Canvas2.setVisible(GameState.currentObject, true);
            } else {
                GameState.currentObject = world.getSprite(GameState.currentId);
                Canvas2.setVisible(GameState.currentObject, false);
            }
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void mirrorType81(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.setTransform(GameState.currentObject, 2, false);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void openPanelPromotion(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Levels 2880 and 5760 are the values layoutSidebar and layoutPanels give their type-83
        // sprites; any other level does nothing. The second test reads the level again after the
        // first branch's calls.
        if (((Integer) GameState.stateValues.get(GameState.currentId)).intValue() == 2880L) {
            // The event is logged before the promotion opens; the promotion path comes from
            // AssetPaths.strings[128] here and 129 in the second branch.
            Canvas2.logEvent("/custom/LoadingScreenPromotion/Selected/Ninja_Chicken");
            Canvas2.openPromotion(AssetPaths.strings[128]);
        }
        if (((Integer) GameState.stateValues.get(GameState.currentId)).intValue() == 5760L) {
            Canvas2.logEvent("/custom/LoadingScreenPromotion/Selected/Bubble_Monkey_Valentines");
            Canvas2.openPromotion(AssetPaths.strings[129]);
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void mirrorType89(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.setTransform(GameState.currentObject, 2, false);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void fireShot(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // Animation 12 starts on the slot's sprite before counters[4] is cleared, sound 5 is
        // played and the shot is created.
        Canvas2.playAnimation(world, GameState.currentObject, 12, true);
        GameState.counters[4] = 0;
        Canvas2.playSound(5, 21, 0, false);
        // The shot uses template 43 on the ObjectFactory path, so targetId is saved too;
        // runSpriteActions runs before it is moved to the slot's position plus (57600, 23040).
        int shotId = world.addSprite(ObjectFactory.create(GameState.templates[43], 37, 13, 24, 24, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId, lastTargetId2 = GameState.targetId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = shotId;
        GameState.targetId = shotId;
        StageBuilder.runSpriteActions(shotId);
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, (int) (Geometry.spriteX(world, GameState.otherId) + 57600L), (int) (Geometry.spriteY(world, GameState.otherId) + 23040L));
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        GameState.targetId = lastTargetId2;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Only Canvas2, GameClock.score and group 46 are used; the slot is made current but not read.
     */
    public static final void addScore(int slot, long points) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // points is truncated to int and added only for setScore; the group-46 texts are built
        // from GameClock.score alone.
        Canvas2.setScore(GameClock.score + (int) points);
        CellRow row = SpriteManager.groups[46];
        SpriteManager.refCounts[46]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                // Text index 1 of each group-46 body is set; the help pages write index 0 of group
                // 48.
                world.getBody(GameState.targetId).setText(1, Integer.toString(MathUtil.toInt(GameClock.score)));
            }
        }
        SpriteManager.refCounts[46]--;
        if (SpriteManager.refCounts[46] < 0) SpriteManager.refCounts[46] = 0;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Needs a timers entry for slot; it is the tick the countdown is measured from.
     */
    public static final void showLoadProgress(int slot, long progress, long total) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;

        CellRow row = SpriteManager.groups[67];
        SpriteManager.refCounts[67]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                // Shows each member whose level is at most progress, truncated to int. Nothing
                // is hidden, so a smaller progress on a later call leaves earlier ones visible.
                showIfLevelAtMost(GameState.targetId, (int) progress);
            }
        }
        SpriteManager.refCounts[67]--;
        if (SpriteManager.refCounts[67] < 0) SpriteManager.refCounts[67] = 0;

        // The && binds to the whole parenthesised ||, so the screen change needs progress
        // exactly 288000 and either at least 2880000 ticks since timers[slot] or a zero
        // bonusTime.
        if (progress == 288000L
                && ((long) Geometry.clockOf(HeartsGame.instance) - ((Integer) GameState.timers.get(GameState.currentId)).intValue() >= 2880000L || GameClock.bonusTime == 0L)) {
            // E.g. timers[slot] 100000, clock 3000000 and progress 288000: elapsed 2900000 reaches
            // 2880000, so screen 5760, the one backToMenu uses, is asked for. 288000 is the right
            // cap's level in addLoadingBarPieces, the highest on the bar.
            HeartsGame.instance.setScreen(MathUtil.toInt(5760L), false, false);
        } else {
            // Fetched for its tag; timer 11 is keyed by the slot and that tag, with false where
            // the bob scripts pass true.
            GameState.currentObject = world.getSprite(GameState.currentId);
            // Remaining ticks are 2880000 - (tick - start). E.g. start 100000 and tick 1000000
            // give 1980000. When progress is not 288000 the elapsed time can already be past
            // 2880000, so this value can be negative.
            Canvas2.startTimer(11, GameState.currentId, GameState.currentObject.tag, MathUtil.toInt(2880000L - ((long) Geometry.clockOf(HeartsGame.instance) - ((Integer) GameState.timers.get(GameState.currentId)).intValue())), false);
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Acts only when canMoveLeft[slot] is exactly 2880: level -2880, state 2, and speed X
     * -576000 on the slot and on every used entry of its pair list. walkRight mirrors this with
     * canMoveRight, level 2880, state 0 and speed X 576000.
     */
    public static final void walkLeft(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // canMoveLeft is unboxed and compared with 2880L; a missing entry throws
        // NullPointerException, and any other value skips the whole body, frame and speed
        // included.
        if (((Integer) GameState.canMoveLeft.get(GameState.currentId)).intValue() == 2880L) {
            GameState.stateValues.put(GameState.currentId, new Integer(-2880));
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.setTransform(GameState.currentObject, 2, false);
            // showWalkFrame turns frame 5 or 12 into 15 and leaves other frames alone;
            // standIfWalking turns 15 back to 5.
            showWalkFrame(GameState.currentId);
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.setSpeedX(GameState.currentObject, -576000);
            // targetId is borrowed for the walk and put back afterwards. lock and unlock bracket the
            // walk, so any new way out of the loop must still reach unlock.
            int savedTargetId = GameState.targetId;
            PairList pair = (PairList) GameState.pairLists.get(GameState.currentId);
            // attachHitBox tests _lockDepth on this same list and clones it before adding when the
            // depth is above zero.
            pair.lock();
            for (int i = 0; i < pair.size(); i++) {
                // Entries that fail isLive are skipped; targetId is set to each live id before its
                // sprite is fetched.
                if (pair.isLive(i)) {
                    GameState.targetId = pair.idAt(i);
                    GameState.currentObject = world.getSprite(GameState.targetId);
                    Canvas2.setSpeedX(GameState.currentObject, -576000);
                }
            }
            pair.unlock();
            GameState.targetId = savedTargetId;
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Same writes as initTimers: level 2880, timers the current tick, delays the given
     * value truncated to int. showLoadProgress measures elapsed time from timers.
     */
    public static final void startSchedule(int slot, long delay) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        GameState.stateValues.put(GameState.currentId, new Integer(2880));
        // The clock value stored here is the start tick that showLoadProgress subtracts from a
        // later clockOf.
        GameState.timers.put(GameState.currentId, new Integer(Geometry.clockOf(HeartsGame.instance)));
        GameState.delays.put(GameState.currentId, new Integer((int) delay));
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void walkRight(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Checked the same way walkLeft checks canMoveLeft; a missing entry throws
        // NullPointerException on unboxing.
        if (((Integer) GameState.canMoveRight.get(GameState.currentId)).intValue() == 2880L) {
            // The sign-flipped value of walkLeft's -2880, on the same stateValues entry.
            GameState.stateValues.put(GameState.currentId, new Integer(2880));
            GameState.currentObject = world.getSprite(GameState.currentId);
            // Transform 0 replaces the transform 2 that walkLeft sets.
            Canvas2.setTransform(GameState.currentObject, 0, false);
            showWalkFrame(GameState.currentId);
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.setSpeedX(GameState.currentObject, 576000);
            // Same walk as in walkLeft, with the opposite depth.
            int savedTargetId = GameState.targetId;
            PairList pair = (PairList) GameState.pairLists.get(GameState.currentId);
            // Same lock, walk and unlock as walkLeft, with speed 576000; a missing pairLists entry
            // throws NullPointerException on pair.lock().
            pair.lock();
            for (int i = 0; i < pair.size(); i++) {
                if (pair.isLive(i)) {
                    GameState.targetId = pair.idAt(i);
                    GameState.currentObject = world.getSprite(GameState.targetId);
                    Canvas2.setSpeedX(GameState.currentObject, 576000);
                }
            }
            pair.unlock();
            GameState.targetId = savedTargetId;
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Stores level, truncated to int, as the sprite's level and places the sprite from it: x =
     * 1552320 + level * 43200 / 2880, which is 15 per unit of level, and y = 1134720 + half the
     * sprite's height. E.g. level 5760 gives x = 1638720. The product is taken in long, so it
     * cannot overflow int.
     */
    public static final void placeLifeMarker(int slot, long level) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // The level is stored first and read back below, so x uses the int-truncated value, not
        // the long argument.
        GameState.stateValues.put(GameState.currentId, new Integer((int) level));
        GameState.currentObject = world.getSprite(GameState.currentId);
        // E.g. a sprite 57600 high gets y = 1134720 + 28800 = 1163520.
        Canvas2.moveTo(GameState.currentObject, (int) (1552320L + ((Integer) GameState.stateValues.get(GameState.currentId)).intValue() * 43200L / 2880L), (int) (1134720L + 2880L * Geometry.spriteBoundsHeight(world, GameState.currentId) / 5760L));
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void enterJumpPose(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // timers 2880 here and 0 in leaveJumpPose; frame 14 here and 5 there.
        GameState.timers.put(GameState.currentId, new Integer(2880));
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.setFrame(world, GameState.currentObject, 14);
        // enterJumpPose and leaveJumpPose both set counters[0] from the slot's y: +152640 here, +66240
        // in leaveJumpPose.
        GameState.counters[0] = (int) (Geometry.spriteY(world, GameState.currentId) + 152640L);
        // Cleared on entering the pose; leaveJumpPose can set it to 2880 again.
        GameState.counters[5] = 0;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void removeIfLevel(int slot, long expected) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Needs an exact match; any other level leaves the sprite as it is.
        if (((Integer) GameState.stateValues.get(GameState.currentId)).intValue() == expected) {
            // destroyInstance runs on the slot itself; loseLife passes each group-41 member in
            // turn as the slot.
            Canvas2.destroyInstance(world, GameState.currentId, true);
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void standIfWalking(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Reverses showWalkFrame for frame 15 only, back to frame 5; a sprite that showWalkFrame
        // moved from frame 12 also ends on 5.
        if (Geometry.spriteFrame(world, GameState.currentId) == 15) {
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.setFrame(world, GameState.currentObject, 5);
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void initTimers(int slot, long delay) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        GameState.stateValues.put(GameState.currentId, new Integer(2880));
        GameState.timers.put(GameState.currentId, new Integer(Geometry.clockOf(HeartsGame.instance)));
        GameState.delays.put(GameState.currentId, new Integer((int) delay));
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void leaveJumpPose(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // timers and level both go to 0, undoing enterJumpPose's 2880 in timers.
        GameState.timers.put(GameState.currentId, new Integer(0));
        GameState.stateValues.put(GameState.currentId, new Integer(0));
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.setFrame(world, GameState.currentObject, 5);
        // E.g. y 600000 gives counters[0] 666240 here; enterJumpPose at the same y gives 752640.
        GameState.counters[0] = (int) (Geometry.spriteY(world, GameState.currentId) + 66240L);
        // counters[5] becomes 2880 only when counters[6] is 2880; otherwise it keeps its value.
        if (GameState.counters[6] == (2880)) {
            GameState.counters[5] = 2880;
        }
        GameState.currentObject = world.getSprite(GameState.currentId);
        // Speed and acceleration X of the slot go to zero; pair members get speed X zero and an
        // acceleration from MathUtil.offsetX(0, 0) and the negated offsetY(0, 0).
        Canvas2.setSpeedX(GameState.currentObject, 0);
        Canvas2.setAccelerationX(GameState.currentObject, 0);
        // Same borrowed targetId and lock and unlock bracket as walkLeft; a missing pairLists
        // entry throws NullPointerException on pair.lock().
        int savedTargetId = GameState.targetId;
        PairList pair = (PairList) GameState.pairLists.get(GameState.currentId);
        pair.lock();
        for (int i = 0; i < pair.size(); i++) {
            if (pair.isLive(i)) {
                GameState.targetId = pair.idAt(i);
                GameState.currentObject = world.getSprite(GameState.targetId);
                Canvas2.setSpeedX(GameState.currentObject, 0);
                Canvas2.setAcceleration(GameState.currentObject, (int) MathUtil.offsetX(0L, 0L), -(int) MathUtil.offsetY(0L, 0L));
            }
        }
        pair.unlock();
        GameState.targetId = savedTargetId;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Buttons 2880, 5760 and 8640 map to frames 32, 33 and 34 (31 + button / 2880), and 0 maps to
     * frame 3; any other button changes nothing.
     */
    public static final void showPadButton(int slot, long button) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        if (button == 2880L) {
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.setFrame(world, GameState.currentObject, 32);
        } else if (button == 5760L) {
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.setFrame(world, GameState.currentObject, 33);
        } else if (button == 8640L) {
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.setFrame(world, GameState.currentObject, 34);
        } else if (button == 0L) {
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.setFrame(world, GameState.currentObject, 3);
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void showWalkFrame(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Frames 5 and 12 both go to 15; frame 15 and any other frame stay as they are, so a call
        // while already on 15 changes nothing.
        if (Geometry.spriteFrame(world, GameState.currentId) == 5) {
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.setFrame(world, GameState.currentObject, 15);
        } else if (Geometry.spriteFrame(world, GameState.currentId) == 12) {
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.setFrame(world, GameState.currentObject, 15);
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void showIfLevelAtMost(int slot, long threshold) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // The int level is widened to compare with the long threshold; there is no hide path, so a
        // level above the threshold leaves visibility as it was.
        if (((Integer) GameState.stateValues.get(GameState.currentId)).intValue() <= threshold) {
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.setVisible(GameState.currentObject, true);
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * The body runs only while alreadyHit[slot] is 0 and then sets the flag to 2880, so later calls do
     * nothing until the flag is cleared elsewhere. A missing alreadyHit entry throws
     * NullPointerException on unboxing.
     */
    public static final void killPlayer(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        if (((Integer) GameState.alreadyHit.get(GameState.currentId)).intValue() == 0L) {
            // The template-42 sprite is created and placed at the slot's position before the slot
            // is destroyed, because the placement reads the slot's x and y through otherId.
            int ghostId = world.addSprite(ObjectFactory.create(GameState.templates[42], 39, 16, 68, 65, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
            int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId, lastTargetId2 = GameState.targetId;
            GameState.otherId = GameState.currentId;
            GameState.currentId = ghostId;
            GameState.targetId = ghostId;
            StageBuilder.runSpriteActions(ghostId);
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.moveTo(GameState.currentObject, Geometry.spriteX(world, GameState.otherId), Geometry.spriteY(world, GameState.otherId));
            GameState.currentId = lastId2;
            GameState.otherId = lastOtherId2;
            GameState.targetId = lastTargetId2;

            // The flag goes on the slot's entry before destroyInstance; the entry stays 2880 after
            // the sprite is gone.
            GameState.alreadyHit.put(GameState.currentId, new Integer(2880));
            Canvas2.destroyInstance(world, GameState.currentId, true);
            // Each live group-19 member runs loseLife with itself as slot, reading its own level
            // and walking group 41.
            CellRow row = SpriteManager.groups[19];
            SpriteManager.refCounts[19]++;
            for (int i = 0; i < row.size; i++) {
                if (row.items[i] != -1) {
                    GameState.targetId = row.items[i];
                    // Each loseLife moves counters[8] back by 2880, so N members in group 19 lower
                    // it by 2880 * N.
                    loseLife(GameState.targetId);
                }
            }
            SpriteManager.refCounts[19]--;
            if (SpriteManager.refCounts[19] < 0) SpriteManager.refCounts[19] = 0;

            CellRow row2 = SpriteManager.groups[66];
            SpriteManager.refCounts[66]++;
            for (int i = 0; i < row2.size; i++) {
                if (row2.items[i] != -1) {
                    GameState.targetId = row2.items[i];
                    // Button 0 maps to frame 3 in showPadButton, so every live group-66 member
                    // goes to frame 3.
                    showPadButton(GameState.targetId, 0L);
                }
            }
            SpriteManager.refCounts[66]--;
            if (SpriteManager.refCounts[66] < 0) SpriteManager.refCounts[66] = 0;
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Tiles type-75 sprites along y = 0 starting at x = 0, sized by the first one. variant is only
     * compared with 5760; any other value leaves the tile frames as spawned.
     */
    public static final void tileTopRow(int slot, long variant) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // The first tile is spawned before the count is taken, because the count divides by its
        // width.
        int spriteId = StageBuilder.spawnSprite(75, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId;
        // stateValues[slot] = 2880 * (floor(elapsed / w) + 1), where w is the width of the first tile.
        // E.g. elapsed 1000000 and w 300000: 2880 * 1000000 / 300000 = 9600, / 2880 = 3, * 2880 =
        // 8640, + 2880 = 11520. A zero width throws ArithmeticException.
        GameState.stateValues.put(GameState.otherId, new Integer((int) (2880L * Geometry.viewWidthOf(HeartsGame.instance) / Geometry.spriteBoundsWidth(world, GameState.currentId) / 2880L * 2880L + 2880L)));
        GameState.currentObject = world.getSprite(GameState.currentId);
        // The first tile goes to (0, 0); later tiles are placed from the slot's timers.
        Canvas2.moveTo(GameState.currentObject, 0, 0);
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        // Tile k (k = 1, 2, ...) reads timers[slot] = 2880 * k and lands at x = (w - 2880) *
        // k, so neighbouring tiles overlap by 2880. After the loop timers[slot] is 2880 *
        // (repeats + 1).
        GameState.timers.put(GameState.currentId, new Integer(2880));
        // The pass count is MathUtil.toInt(stored level - 2880), with no division by 2880; e.g. a
        // stored 11520 gives MathUtil.toInt(8640).
        int repeats = MathUtil.toInt(((Integer) GameState.stateValues.get(GameState.currentId)).intValue() - 2880L);
        for (int i = 0; i < repeats; i++) {
            int spriteId3 = StageBuilder.spawnSprite(75, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 2, true);
            int lastId4 = GameState.currentId, lastOtherId4 = GameState.otherId;
            GameState.otherId = GameState.currentId;
            GameState.currentId = spriteId3;
            GameState.currentObject = world.getSprite(GameState.currentId);
            // x uses this tile's own width and the slot's timers, read through otherId because
            // currentId is the tile here.
            Canvas2.moveTo(GameState.currentObject, (int) ((Geometry.spriteBoundsWidth(world, GameState.currentId) - 2880L) * ((Integer) GameState.timers.get(GameState.otherId)).intValue() / 2880L), 0);
            GameState.currentId = lastId4;
            GameState.otherId = lastOtherId4;
            // Bumped on the slot after the inner restore, the same order addLoadingBarPieces uses.
            GameState.timers.put(GameState.currentId, new Integer(((Integer) GameState.timers.get(GameState.currentId)).intValue() + 2880));
        }
        if (variant == 5760L) {
            CellRow tiles = SpriteManager.groups[75];
            SpriteManager.refCounts[75]++;
            for (int i = 0; i < tiles.size; i++) {
                if (tiles.items[i] != -1) {
                    GameState.targetId = tiles.items[i];
                    GameState.currentObject = world.getSprite(GameState.targetId);
                    Canvas2.setFrame(world, GameState.currentObject, 36);
                }
            }
            SpriteManager.refCounts[75]--;
            if (SpriteManager.refCounts[75] < 0) SpriteManager.refCounts[75] = 0;
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * The prize is placed against the slot, then setTimers runs on the slot itself, since
     * currentId was restored first, with an end value of randomizeRange(0, 0, 4320000) + 288000 +
     * randomValue(0).
     */
    public static final void spawnPlayerParticle(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Type 43 with 17, the same spawn spawnBulletParticle makes; runSpriteActions runs before
        // the particle is placed.
        int particleId = StageBuilder.spawnSprite(43, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 17, true);
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = particleId;
        StageBuilder.runSpriteActions(particleId);
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, (int) ((long) Geometry.randomizeRange(0, 0L, 144000L) + Geometry.spriteX(world, GameState.otherId) + Geometry.randomValue(0)), (int) (Geometry.spriteY(world, GameState.otherId) + 57600L));
        // Level 2880 goes on the particle, while currentId still points at it.
        GameState.stateValues.put(GameState.currentId, new Integer(2880));
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        // The sum is cast to int before it becomes the long argument, and setTimers casts it
        // again, so a sum past the int range wraps here.
        setTimers(GameState.currentId, (int) (Geometry.randomizeRange(0, 0L, 4320000L) + 288000L + Geometry.randomValue(0)));
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Adds only a second save around addHudSprites, which saves and restores the same three fields
     * itself.
     */
    public static final void buildLevelHud(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        addHudSprites(GameState.currentId);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void addHudSprites(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Template 38 goes to (137 * 14400, 74 * 14400) = (1972800, 1065600); runSpriteActions
        // runs before the move, as for the next three HUD sprites.
        int spriteId = world.addSprite(ObjectFactory.create(GameState.templates[38], 44, 18, 103, 98, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId2 = GameState.currentId, lastTargetId2 = GameState.targetId, lastOtherId2 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId;
        GameState.targetId = spriteId;
        StageBuilder.runSpriteActions(spriteId);
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 137 * 14400, 74 * 14400);
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        GameState.targetId = lastTargetId2;

        int spriteId3 = StageBuilder.spawnFramedSprite(45, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, true);
        int lastId4 = GameState.currentId, lastOtherId4 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId3;
        StageBuilder.runSpriteActions(spriteId3);
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 103680, 138240);
        GameState.currentId = lastId4;
        GameState.otherId = lastOtherId4;

        // Types 46 and 47 are spawned with 3 where the layout scripts pass 2.
        int spriteId5 = StageBuilder.spawnSprite(46, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 3, true);
        int lastId6 = GameState.currentId, lastOtherId6 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId5;
        StageBuilder.runSpriteActions(spriteId5);
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 576000, 77 * 14400);
        GameState.currentId = lastId6;
        GameState.otherId = lastOtherId6;

        int spriteId7 = StageBuilder.spawnSprite(47, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 3, true);
        int lastId8 = GameState.currentId, lastOtherId8 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId7;
        StageBuilder.runSpriteActions(spriteId7);
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 1451520, 1134720);
        GameState.currentId = lastId8;
        GameState.otherId = lastOtherId8;

        int spriteId9 = world.addSprite(ObjectFactory.create(GameState.templates[39], 66, 3, 161, 123, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId10 = GameState.currentId, lastTargetId10 = GameState.targetId, lastOtherId10 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId9;
        GameState.targetId = spriteId9;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 4 * 14400, 1031040);
        // Depth -2880 is set after the move; the other HUD sprites get no setDepth call here.
        Canvas2.setDepth(world, GameState.currentObject, -(2880), false);
        GameState.currentId = lastId10;
        GameState.otherId = lastOtherId10;
        GameState.targetId = lastTargetId10;

        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void shakePlayfield(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        GameState.currentObject = world.getSprite(GameState.currentId);
        // Same path call as the bob scripts, on ints3d[1] with 1728000, but no timer is started.
        Canvas2.moveAlongPath(GameState.currentObject, GameState.ints3d[1], 1728000, 0, 0, true);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    // pages are kept in stateValues as multiples of 2880 (0 = first page)
    public static final void previousPage(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Branches are tested in the order 5760, 2880, 8640 and chained with else, so one call
        // steps back one page; at 0 or any value outside these three nothing happens.
        if (((Integer) GameState.stateValues.get(GameState.currentId)).intValue() == 5760L) {
            // The level is lowered before the dismiss and show calls; those take the slot but do
            // not read its level.
            GameState.stateValues.put(GameState.currentId, new Integer(((Integer) GameState.stateValues.get(GameState.currentId)).intValue() - 2880));
            dismissPageThree(GameState.currentId);
            showPageTwo(GameState.currentId);
        } else if (((Integer) GameState.stateValues.get(GameState.currentId)).intValue() == 2880L) {
            GameState.stateValues.put(GameState.currentId, new Integer(((Integer) GameState.stateValues.get(GameState.currentId)).intValue() - 2880));
            dismissPageTwo(GameState.currentId);
            showPageOne(GameState.currentId);
        } else if (((Integer) GameState.stateValues.get(GameState.currentId)).intValue() == 8640L) {
            GameState.stateValues.put(GameState.currentId, new Integer(((Integer) GameState.stateValues.get(GameState.currentId)).intValue() - 2880));
            dismissPageFour(GameState.currentId);
            showPageThree(GameState.currentId);
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void nextPage(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // The else chain matters: with separate ifs, a level of 0 raised to 2880 would match the
        // next test too and run on to the last page. At 8640 nothing happens.
        if (((Integer) GameState.stateValues.get(GameState.currentId)).intValue() == 0L) {
            GameState.stateValues.put(GameState.currentId, new Integer(((Integer) GameState.stateValues.get(GameState.currentId)).intValue() + 2880));
            dismissPageOne(GameState.currentId);
            showPageTwo(GameState.currentId);
        } else if (((Integer) GameState.stateValues.get(GameState.currentId)).intValue() == 2880L) {
            GameState.stateValues.put(GameState.currentId, new Integer(((Integer) GameState.stateValues.get(GameState.currentId)).intValue() + 2880));
            dismissPageTwo(GameState.currentId);
            showPageThree(GameState.currentId);
        } else if (((Integer) GameState.stateValues.get(GameState.currentId)).intValue() == 5760L) {
            GameState.stateValues.put(GameState.currentId, new Integer(((Integer) GameState.stateValues.get(GameState.currentId)).intValue() + 2880));
            dismissPageThree(GameState.currentId);
            showPageFour(GameState.currentId);
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void showPageOne(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        CellRow row = SpriteManager.groups[31];
        SpriteManager.refCounts[31]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                setHelpArrowVisible(GameState.targetId, 0L, 0L);
            }
        }
        SpriteManager.refCounts[31]--;
        if (SpriteManager.refCounts[31] < 0) SpriteManager.refCounts[31] = 0;
        CellRow row2 = SpriteManager.groups[48];
        SpriteManager.refCounts[48]++;
        for (int i = 0; i < row2.size; i++) {
            if (row2.items[i] != -1) {
                GameState.targetId = row2.items[i];
                // Page n writes strings[n - 1] into text 0 of every group-48 member.
                world.getBody(GameState.targetId).setText(0, AssetPaths.strings[0]);
            }
        }
        SpriteManager.refCounts[48]--;
        if (SpriteManager.refCounts[48] < 0) SpriteManager.refCounts[48] = 0;
        // The three sprites take 51, 56 and 52 as ObjectFactory's second argument, the same
        // numbers as the groups dismissPageOne destroys.
        int spriteId = world.addSprite(ObjectFactory.create(GameState.templates[32], 51, 3, 100, 100, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId, lastTargetId2 = GameState.targetId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId;
        GameState.targetId = spriteId;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 642240, 576000);
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        GameState.targetId = lastTargetId2;
        int spriteId3 = world.addSprite(ObjectFactory.create(GameState.templates[33], 56, 3, 64, 50, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId4 = GameState.currentId, lastOtherId4 = GameState.otherId, lastTargetId4 = GameState.targetId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId3;
        GameState.targetId = spriteId3;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 1028160, 656640);
        GameState.currentId = lastId4;
        GameState.otherId = lastOtherId4;
        GameState.targetId = lastTargetId4;
        int spriteId5 = world.addSprite(ObjectFactory.create(GameState.templates[34], 52, 20, 166, 113, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId6 = GameState.currentId, lastOtherId6 = GameState.otherId, lastTargetId6 = GameState.targetId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId5;
        GameState.targetId = spriteId5;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 1310400, 573120);
        GameState.currentId = lastId6;
        GameState.otherId = lastOtherId6;
        GameState.targetId = lastTargetId6;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * nextPage calls this when leaving the first page; groups 52, 51 and 56 are destroyed in that
     * order.
     */
    public static final void dismissPageOne(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        CellRow row = SpriteManager.groups[52];
        SpriteManager.refCounts[52]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                Canvas2.destroyInstance(world, GameState.targetId, true);
            }
        }
        SpriteManager.refCounts[52]--;
        if (SpriteManager.refCounts[52] < 0) SpriteManager.refCounts[52] = 0;
        CellRow row2 = SpriteManager.groups[51];
        SpriteManager.refCounts[51]++;
        for (int i = 0; i < row2.size; i++) {
            if (row2.items[i] != -1) {
                GameState.targetId = row2.items[i];
                Canvas2.destroyInstance(world, GameState.targetId, true);
            }
        }
        SpriteManager.refCounts[51]--;
        if (SpriteManager.refCounts[51] < 0) SpriteManager.refCounts[51] = 0;
        CellRow row3 = SpriteManager.groups[56];
        SpriteManager.refCounts[56]++;
        for (int i = 0; i < row3.size; i++) {
            if (row3.items[i] != -1) {
                GameState.targetId = row3.items[i];
                Canvas2.destroyInstance(world, GameState.targetId, true);
            }
        }
        SpriteManager.refCounts[56]--;
        if (SpriteManager.refCounts[56] < 0) SpriteManager.refCounts[56] = 0;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void showPageTwo(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        CellRow row = SpriteManager.groups[48];
        SpriteManager.refCounts[48]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                world.getBody(GameState.targetId).setText(0, AssetPaths.strings[1]);
            }
        }
        SpriteManager.refCounts[48]--;
        if (SpriteManager.refCounts[48] < 0) SpriteManager.refCounts[48] = 0;
        CellRow row2 = SpriteManager.groups[31];
        SpriteManager.refCounts[31]++;
        for (int i = 0; i < row2.size; i++) {
            if (row2.items[i] != -1) {
                GameState.targetId = row2.items[i];
                setHelpArrowVisible(GameState.targetId, 0L, 2880L);
            }
        }
        SpriteManager.refCounts[31]--;
        if (SpriteManager.refCounts[31] < 0) SpriteManager.refCounts[31] = 0;
        // 59 and 60 here are the group numbers dismissPageTwo destroys.
        int spriteId = world.addSprite(ObjectFactory.create(GameState.templates[30], 59, 3, 147, 144, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId, lastTargetId2 = GameState.targetId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId;
        GameState.targetId = spriteId;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 1281600, 573120);
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        GameState.targetId = lastTargetId2;
        int spriteId3 = world.addSprite(ObjectFactory.create(GameState.templates[31], 60, 3, 90, 72, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId4 = GameState.currentId, lastOtherId4 = GameState.otherId, lastTargetId4 = GameState.targetId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId3;
        GameState.targetId = spriteId3;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 662400, 604800);
        GameState.currentId = lastId4;
        GameState.otherId = lastOtherId4;
        GameState.targetId = lastTargetId4;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * nextPage and previousPage both call this at level 2880, whichever way page two is left.
     */
    public static final void dismissPageTwo(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        CellRow row = SpriteManager.groups[60];
        SpriteManager.refCounts[60]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                Canvas2.destroyInstance(world, GameState.targetId, true);
            }
        }
        SpriteManager.refCounts[60]--;
        if (SpriteManager.refCounts[60] < 0) SpriteManager.refCounts[60] = 0;
        CellRow row2 = SpriteManager.groups[59];
        SpriteManager.refCounts[59]++;
        for (int i = 0; i < row2.size; i++) {
            if (row2.items[i] != -1) {
                GameState.targetId = row2.items[i];
                Canvas2.destroyInstance(world, GameState.targetId, true);
            }
        }
        SpriteManager.refCounts[59]--;
        if (SpriteManager.refCounts[59] < 0) SpriteManager.refCounts[59] = 0;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void showPageThree(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        CellRow row = SpriteManager.groups[48];
        SpriteManager.refCounts[48]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                world.getBody(GameState.targetId).setText(0, AssetPaths.strings[2]);
            }
        }
        SpriteManager.refCounts[48]--;
        if (SpriteManager.refCounts[48] < 0) SpriteManager.refCounts[48] = 0;
        CellRow row2 = SpriteManager.groups[31];
        SpriteManager.refCounts[31]++;
        for (int i = 0; i < row2.size; i++) {
            if (row2.items[i] != -1) {
                GameState.targetId = row2.items[i];
                setHelpArrowVisible(GameState.targetId, 2880L, 2880L);
            }
        }
        SpriteManager.refCounts[31]--;
        if (SpriteManager.refCounts[31] < 0) SpriteManager.refCounts[31] = 0;
        // 54 and 50 here are the group numbers dismissPageThree destroys.
        int spriteId = world.addSprite(ObjectFactory.create(GameState.templates[28], 54, 3, 74, 144, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId, lastTargetId2 = GameState.targetId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId;
        GameState.targetId = spriteId;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 794880, 532800);
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        GameState.targetId = lastTargetId2;
        int spriteId3 = world.addSprite(ObjectFactory.create(GameState.templates[29], 50, 21, 103, 127, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId4 = GameState.currentId, lastOtherId4 = GameState.otherId, lastTargetId4 = GameState.targetId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId3;
        GameState.targetId = spriteId3;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 1241280, 662400);
        GameState.currentId = lastId4;
        GameState.otherId = lastOtherId4;
        GameState.targetId = lastTargetId4;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Called when leaving page three in either direction, from nextPage or previousPage at level
     * 5760.
     */
    public static final void dismissPageThree(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        CellRow row = SpriteManager.groups[54];
        SpriteManager.refCounts[54]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                Canvas2.destroyInstance(world, GameState.targetId, true);
            }
        }
        SpriteManager.refCounts[54]--;
        if (SpriteManager.refCounts[54] < 0) SpriteManager.refCounts[54] = 0;
        CellRow row2 = SpriteManager.groups[50];
        SpriteManager.refCounts[50]++;
        for (int i = 0; i < row2.size; i++) {
            if (row2.items[i] != -1) {
                GameState.targetId = row2.items[i];
                Canvas2.destroyInstance(world, GameState.targetId, true);
            }
        }
        SpriteManager.refCounts[50]--;
        if (SpriteManager.refCounts[50] < 0) SpriteManager.refCounts[50] = 0;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void showPageFour(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        CellRow row = SpriteManager.groups[48];
        SpriteManager.refCounts[48]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                world.getBody(GameState.targetId).setText(0, AssetPaths.strings[3]);
            }
        }
        SpriteManager.refCounts[48]--;
        if (SpriteManager.refCounts[48] < 0) SpriteManager.refCounts[48] = 0;
        // 49 and 53 here are the group numbers dismissPageFour destroys. This page updates the
        // arrows after its spawns; the other three pages do it before.
        int spriteId = world.addSprite(ObjectFactory.create(GameState.templates[26], 49, 3, 81, 97, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId, lastTargetId2 = GameState.targetId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId;
        GameState.targetId = spriteId;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 1226880, 708480);
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        GameState.targetId = lastTargetId2;
        int spriteId3 = world.addSprite(ObjectFactory.create(GameState.templates[27], 53, 3, 261, 74, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, null, false));
        int lastId4 = GameState.currentId, lastOtherId4 = GameState.otherId, lastTargetId4 = GameState.targetId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = spriteId3;
        GameState.targetId = spriteId3;
        GameState.currentObject = world.getSprite(GameState.currentId);
        Canvas2.moveTo(GameState.currentObject, 956160, 506880);
        GameState.currentId = lastId4;
        GameState.otherId = lastOtherId4;
        GameState.targetId = lastTargetId4;
        CellRow row2 = SpriteManager.groups[31];
        SpriteManager.refCounts[31]++;
        for (int i = 0; i < row2.size; i++) {
            if (row2.items[i] != -1) {
                GameState.targetId = row2.items[i];
                setHelpArrowVisible(GameState.targetId, 2880L, 0L);
            }
        }
        SpriteManager.refCounts[31]--;
        if (SpriteManager.refCounts[31] < 0) SpriteManager.refCounts[31] = 0;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * previousPage calls this at 8640; nextPage has no step beyond page four.
     */
    public static final void dismissPageFour(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        CellRow row = SpriteManager.groups[49];
        SpriteManager.refCounts[49]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                Canvas2.destroyInstance(world, GameState.targetId, true);
            }
        }
        SpriteManager.refCounts[49]--;
        if (SpriteManager.refCounts[49] < 0) SpriteManager.refCounts[49] = 0;
        CellRow row2 = SpriteManager.groups[53];
        SpriteManager.refCounts[53]++;
        for (int i = 0; i < row2.size; i++) {
            if (row2.items[i] != -1) {
                GameState.targetId = row2.items[i];
                Canvas2.destroyInstance(world, GameState.targetId, true);
            }
        }
        SpriteManager.refCounts[53]--;
        if (SpriteManager.refCounts[53] < 0) SpriteManager.refCounts[53] = 0;
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    public static final void startIfIdle(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        // Only speed X 0 gets acceleration Y 806400 and speed X 345600; other speeds are left as they are.
        if (Geometry.spriteSpeedX(world, GameState.currentId) == 0L) {
            GameState.currentObject = world.getSprite(GameState.currentId);
            Canvas2.setAccelerationY(GameState.currentObject, 806400);
            // 345600 is below the 576000 that walkLeft and walkRight set.
            Canvas2.setSpeedX(GameState.currentObject, 345600);
        }
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Same pattern as spawnPlayerParticle with an x range of 34560, +8640 on y, and startSchedule(slot,
     * 288000) in place of setTimers.
     */
    public static final void spawnBulletParticle(int slot) {
        SpriteManager world = HeartsGame.instance.world;
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        int particleId = StageBuilder.spawnSprite(43, Geometry.scrollXOf(world), Geometry.scrollYOf(world), Integer.MAX_VALUE, false, 17, true);
        int lastId2 = GameState.currentId, lastOtherId2 = GameState.otherId;
        GameState.otherId = GameState.currentId;
        GameState.currentId = particleId;
        StageBuilder.runSpriteActions(particleId);
        GameState.currentObject = world.getSprite(GameState.currentId);
        // target holds the particle's object across the random calls and the slot's x lookup, so
        // the moveTo acts on it even if those calls replace GameState.currentObject.
        ObjectFactory target = GameState.currentObject;
        long left = (long) Geometry.randomizeRange(0, 0L, 34560L) + Geometry.spriteX(world, GameState.otherId);
        Canvas2.moveTo(target, (int) (Geometry.randomValue(0) + left), (int) (Geometry.spriteY(world, GameState.otherId) + 8640L));
        GameState.currentId = lastId2;
        GameState.otherId = lastOtherId2;
        // Runs on the slot, not the particle: the slot's timers become the current tick, replacing
        // any start tick showLoadProgress would measure from on that slot.
        startSchedule(GameState.currentId, 288000L);
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

    /**
     * Reverse of addLife: removes group-41 members whose level equals this slot's level, then
     * moves counters[8] and the slot's level back by 2880.
     */
    public static final void loseLife(int slot) {
        int lastId = GameState.currentId, lastTargetId = GameState.targetId;
        CellRow lastRow = GameState.currentGroup;
        GameState.currentId = slot;
        CellRow row = SpriteManager.groups[41];
        SpriteManager.refCounts[41]++;
        for (int i = 0; i < row.size; i++) {
            if (row.items[i] != -1) {
                GameState.targetId = row.items[i];
                // Compares against the level before the decrement below; swapping the two would
                // remove the members of the previous step.
                removeIfLevel(GameState.targetId, ((Integer) GameState.stateValues.get(GameState.currentId)).intValue());
            }
        }
        SpriteManager.refCounts[41]--;
        if (SpriteManager.refCounts[41] < 0) SpriteManager.refCounts[41] = 0;
        // E.g. slot level 5760 and counters[8] 8640: group-41 members at 5760 are removed,
        // counters[8] becomes 5760 and the level 2880, the state before an addLife from 2880.
        GameState.counters[8] = GameState.counters[8] - 2880;
        // With an empty group 41 this is the first read of the slot's level, so a missing
        // stateValues entry throws NullPointerException here, after counters[8] has already moved.
        GameState.stateValues.put(GameState.currentId, new Integer(((Integer) GameState.stateValues.get(GameState.currentId)).intValue() - 2880));
        GameState.currentId = lastId;
        GameState.targetId = lastTargetId;
        GameState.currentGroup = lastRow;
    }

}
