package app;

import game.core.Clock;
import game.core.Canvas2;
import game.core.GameState;
import game.core.Geometry;
import game.core.ObjectFactory;
import game.core.PairList;
import app.core.TimerMap;
import app.core.Updatable;

/**
 * Edge-triggered rules over sprite groups. Each static TimerMap belongs to one rule block in
 * update and maps a sprite id to the elapsedTicks at which its action last ran. An id is present
 * exactly while that rule's condition is seen to hold. The maps are static, so every Scheduler
 * shares them and they outlive any one instance.
 */
public final class Scheduler implements Updatable {

    /**
     * These maps must hold only Long values, because update casts what it reads back to Long. An
     * entry is removed only when its sprite is visited and the condition is false. A sprite that
     * leaves the group, or shows up in slotMap, keeps its entry, and an id reused later starts out
     * as already holding.
     */
    public static TimerMap coolingBelowZero = new TimerMap();
    public static TimerMap coolingAboveLimit = new TimerMap();
    public static TimerMap coolingBelowLimit = new TimerMap();
    public static TimerMap coolingAboveDaily = new TimerMap();
    public static TimerMap coolingFlagZero = new TimerMap();
    public static TimerMap coolingTimerDone = new TimerMap();
    public static TimerMap coolingAboveTwoMillion = new TimerMap();
    public static TimerMap coolingAboveEight = new TimerMap();
    public static TimerMap coolingBelowZeroAlt = new TimerMap();
    public static TimerMap coolingAboveNine = new TimerMap();
    public static TimerMap coolingAboveTwo = new TimerMap();
    public static TimerMap coolingBelowMinus = new TimerMap();
    public static TimerMap coolingAboveNineEight = new TimerMap();
    public static TimerMap coolingAboveTwoAlt = new TimerMap();
    public static TimerMap coolingBelowMinus40 = new TimerMap();
    public static TimerMap coolingAboveNineSix = new TimerMap();
    public static TimerMap coolingAboveTwoOne = new TimerMap();
    public static TimerMap coolingBelowMinus51 = new TimerMap();
    public static TimerMap coolingBelowMinus69 = new TimerMap();
    public static TimerMap coolingTimerDone2 = new TimerMap();
    public static TimerMap coolingAboveNineSixAlt = new TimerMap();
    public static TimerMap coolingAboveNineOneFive = new TimerMap();
    public static TimerMap coolingTimerDone3 = new TimerMap();
    public static TimerMap coolingWindow = new TimerMap();

    /**
     * Sum of every deltaTime passed to update; the repeat gap of 100 is measured against this, not
     * wall time. It starts at 0 for each instance while the static maps keep older stamps. A stamp
     * above the new count gives a negative gap, so step 1 does not run until the count passes it.
     */
    private long elapsedTicks;
    private SpriteManager sprites;
    private HeartsGame game;

    public Scheduler(HeartsGame game, SpriteManager sprites) {
        this.elapsedTicks = 0;
        this.sprites = sprites;
        this.game = game;
    }

    // Each action takes a step: 0 when the condition first holds, 1 when it still holds
    // after more than 100 ticks, 2 when it stops holding. Only step 0 does anything.
    private void resetTrack(int step) {
        // Moves the current sprite to 0,0, then repositions every active entry of its PairList.
        // listsById must hold a PairList for the current id. activeId is saved and restored
        // because the loop repoints it at each entry. GameState.sprite is not restored and ends on
        // the last active entry, or on the current sprite if there are none. counterE is cleared
        // last, after maybeNotify.
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.setX(GameState.sprite, 0);
                Canvas2.setY(GameState.sprite, 0);
                int savedActive = GameState.activeId;
                PairList list = (PairList) GameState.listsById.get(GameState.currentId);
                list.start();
                for (int index = 0; index < list.size(); index++) {
                    if (list.isActive(index)) {
                        GameState.activeId = list.valueAt(index);
                        GameState.sprite = sprites.getSprite(GameState.activeId);
                        Canvas2.setX(GameState.sprite, 0);
                        // x is set to 0 just before the translate, so the horizontal move starts
                        // from 0. The y offset is applied with its sign flipped.
                        Canvas2.translate(GameState.sprite, (int) Clock.offsetX(0L, 0L), -(int) Clock.offsetY(0L, 0L));
                    }
                }
                list.end();
                GameState.activeId = savedActive;
                TimelineScheduler.maybeNotify(GameState.currentId);
                GameState.counterE.put(GameState.currentId, new Integer(0));
                break;
            default:
                break;
        }
    }

    private void resetTrackAlt(int step) {
        // Same reset as resetTrack, with two differences: maybeNotify runs before anything moves
        // rather than after, and counterD is cleared instead of counterE.
        switch (step) {
            case 0:
                TimelineScheduler.maybeNotify(GameState.currentId);
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.setX(GameState.sprite, 0);
                Canvas2.setY(GameState.sprite, 0);
                int savedActive = GameState.activeId;
                PairList list = (PairList) GameState.listsById.get(GameState.currentId);
                list.start();
                for (int index = 0; index < list.size(); index++) {
                    if (list.isActive(index)) {
                        GameState.activeId = list.valueAt(index);
                        GameState.sprite = sprites.getSprite(GameState.activeId);
                        Canvas2.setX(GameState.sprite, 0);
                        Canvas2.translate(GameState.sprite, (int) Clock.offsetX(0L, 0L), -(int) Clock.offsetY(0L, 0L));
                    }
                }
                list.end();
                GameState.activeId = savedActive;
                GameState.counterD.put(GameState.currentId, new Integer(0));
                break;
            default:
                break;
        }
    }

    private void initCounterD(int step) {
        switch (step) {
            case 0:
                // Pairs with resetTrackAlt, which zeroes counterD when x goes above the bound.
                // When x falls below it again, a counter at exactly 0 is set to 2880. A nonzero
                // value is left alone, so re-entering the condition does not restart a counter
                // that is already running. counterD must hold an Integer for the current id.
                if (((Integer) GameState.counterD.get(GameState.currentId)).intValue() == 0) {
                    GameState.counterD.put(GameState.currentId, new Integer(2880));
                }
                break;
            default:
                break;
        }
    }

    private void initCounterE(int step) {
        switch (step) {
            case 0:
                // Pairs with resetTrack, which zeroes counterE when x drops below 0. Once x rises
                // above a third of sizeOf, a counter at exactly 0 is set back to 2880; any other
                // value is kept.
                if (((Integer) GameState.counterE.get(GameState.currentId)).intValue() == 0) {
                    GameState.counterE.put(GameState.currentId, new Integer(2880));
                }
                break;
            default:
                break;
        }
    }

    private void scheduleTwoSteps(int step) {
        switch (step) {
            case 0:
                // Spawns a sprite from template 40 and makes it current. runSpriteActions runs on
                // it while it is current. It is then placed on the sprite that triggered the rule,
                // since previousId holds that id at this point.
                int newId = sprites.addSprite(ObjectFactory.create(
                    GameState.templates[40], 42, 5, 68, 65,
                    Geometry.startX(sprites), Geometry.startY(sprites), Integer.MAX_VALUE, null, false));
                int oldCurrent = GameState.currentId;
                int oldPrevious = GameState.previousId;
                int oldActive = GameState.activeId;
                GameState.previousId = GameState.currentId;
                GameState.currentId = newId;
                GameState.activeId = newId;
                StageBuilder.runSpriteActions(newId);
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.setPosition(GameState.sprite,
                    Geometry.xOf(sprites, GameState.previousId),
                    Geometry.yOf(sprites, GameState.previousId));

                // Second spawn, from template 41. At this point currentId is the first new sprite,
                // so previousId becomes that sprite and not the one that met the rule. The second
                // sprite therefore takes the first spawn's x and its y plus 5760 (y 100000 becomes
                // 105760) before moveSprite is called with -28800. runSpriteActions is called only
                // for the first spawn, not for this one.
                int newId2 = sprites.addSprite(ObjectFactory.create(
                    GameState.templates[41], 55, 3, 68, 65,
                    Geometry.startX(sprites), Geometry.startY(sprites), Integer.MAX_VALUE, null, false));
                int oldCurrent2 = GameState.currentId;
                int oldPrevious2 = GameState.previousId;
                int oldActive2 = GameState.activeId;
                GameState.previousId = GameState.currentId;
                GameState.currentId = newId2;
                GameState.activeId = newId2;
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.setPosition(GameState.sprite,
                    Geometry.xOf(sprites, GameState.previousId),
                    (int) (Geometry.yOf(sprites, GameState.previousId) + 5760L));
                Canvas2.moveSprite(sprites, GameState.sprite, -28800, false);
                // The inner saved ids are restored first and the outer ones second. The inner
                // values are the first spawn's ids and are overwritten right away, so the net
                // effect is that the triggering sprite's current, previous and active ids are back
                // in place. GameState.sprite is not restored and still points at the second spawn.
                GameState.currentId = oldCurrent2;
                GameState.previousId = oldPrevious2;
                GameState.activeId = oldActive2;
                GameState.currentId = oldCurrent;
                GameState.previousId = oldPrevious;
                GameState.activeId = oldActive;

                // Runs on the restored currentId, which is the sprite that met the rule, not
                // either spawn.
                Canvas2.setActive(sprites, GameState.currentId, true);
                break;
            default:
                break;
        }
    }

    private void clearGroupG(int step) {
        switch (step) {
            case 0:
                // Zeroing counterG first makes this rule's own condition false. The sprite
                // therefore leaves the holding state on the next pass and can fire again only once
                // counterG is 2880 again. setupPrize runs with the counter already at 0.
                GameState.counterG.put(GameState.currentId, new Integer(0));
                TimelineScheduler.setupPrize(GameState.currentId);
                break;
            default:
                break;
        }
    }

    private void adjustOffsetA(int step) {
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                // Here clampX runs before setX; adjustOffsetB, D, F and H use the reverse order.
                // Swapping the two calls changes which one acts last on x.
                Canvas2.clampX(GameState.sprite, 2004480);
                Canvas2.setX(GameState.sprite,
                    Geometry.offsetOf(sprites, GameState.currentId) * -1);
                break;
            default:
                break;
        }
    }

    private void applyLimitC(int step) {
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.setMinX(GameState.sprite, 806400);
                Canvas2.setMinY(GameState.sprite, -1008000);
                break;
            default:
                break;
        }
    }

    private void adjustOffsetB(int step) {
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.setX(GameState.sprite,
                    Geometry.offsetOf(sprites, GameState.currentId) * -1);
                Canvas2.clampX(GameState.sprite, 0);
                break;
            default:
                break;
        }
    }

    private void applyLimitD(int step) {
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.setMinX(GameState.sprite, 956160);
                Canvas2.setMinY(GameState.sprite, -864000);
                break;
            default:
                break;
        }
    }

    private void adjustOffsetC(int step) {
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.clampX(GameState.sprite, 2154240);
                Canvas2.setX(GameState.sprite,
                    Geometry.offsetOf(sprites, GameState.currentId) * -1);
                break;
            default:
                break;
        }
    }

    private void adjustOffsetD(int step) {
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.setX(GameState.sprite,
                    Geometry.offsetOf(sprites, GameState.currentId) * -1);
                Canvas2.clampX(GameState.sprite, -14400);
                break;
            default:
                break;
        }
    }

    private void applyLimitE(int step) {
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.setMinX(GameState.sprite, 982080);
                Canvas2.setMinY(GameState.sprite, -792000);
                break;
            default:
                break;
        }
    }

    private void adjustOffsetE(int step) {
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.clampX(GameState.sprite, 2180160);
                Canvas2.setX(GameState.sprite,
                    Geometry.offsetOf(sprites, GameState.currentId) * -1);
                break;
            default:
                break;
        }
    }

    private void adjustOffsetF(int step) {
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.setX(GameState.sprite,
                    Geometry.offsetOf(sprites, GameState.currentId) * -1);
                Canvas2.clampX(GameState.sprite, -40320);
                break;
            default:
                break;
        }
    }

    private void applyLimitF(int step) {
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.setMinX(GameState.sprite, 993600);
                Canvas2.setMinY(GameState.sprite, -720000);
                break;
            default:
                break;
        }
    }

    private void adjustOffsetG(int step) {
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.clampX(GameState.sprite, 2191680);
                Canvas2.setX(GameState.sprite,
                    Geometry.offsetOf(sprites, GameState.currentId) * -1);
                break;
            default:
                break;
        }
    }

    private void adjustOffsetH(int step) {
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.setX(GameState.sprite,
                    Geometry.offsetOf(sprites, GameState.currentId) * -1);
                Canvas2.clampX(GameState.sprite, -51840);
                break;
            default:
                break;
        }
    }

    private void notifyReady(int step) {
        switch (step) {
            case 0:
                Canvas2.setActive(sprites, GameState.currentId, true);
                break;
            default:
                break;
        }
    }

    private void clearGroupK(int step) {
        switch (step) {
            case 0:
                // Zeroing counterK ends the triggering condition, so the rule drops its entry on
                // the next pass and waits for counterK to return to 2880.
                GameState.counterK.put(GameState.currentId, new Integer(0));
                TimelineScheduler.scheduleDelayedSpawn(GameState.currentId);
                break;
            default:
                break;
        }
    }

    private void applyLimitG(int step) {
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.setMinX(GameState.sprite, 993600);
                Canvas2.setMinY(GameState.sprite, 0);
                // Unlike the other applyLimit methods, this one passes 0 to setMinY and also calls
                // setRate with 0.
                Canvas2.setRate(GameState.sprite, 0);
                break;
            default:
                break;
        }
    }

    private void applyLimitH(int step) {
        switch (step) {
            case 0:
                GameState.sprite = sprites.getSprite(GameState.currentId);
                Canvas2.setMinX(GameState.sprite, 915840);
                Canvas2.setMinY(GameState.sprite, -576000);
                break;
            default:
                break;
        }
    }

    private void clearGroupD(int step) {
        switch (step) {
            case 0:
                // This writes counterK, the same as clearGroupK. The only difference from
                // clearGroupK is that it calls requestRefresh in place of scheduleDelayedSpawn.
                GameState.counterK.put(GameState.currentId, new Integer(0));
                TimelineScheduler.requestRefresh(GameState.currentId);
                break;
            default:
                break;
        }
    }

    private void notifyIfReady(int step) {
        switch (step) {
            case 0:
                // Acts only when counterK is exactly 2880; any other value, including one between
                // 0 and 2880, does nothing. counterK must hold an Integer for the sprite.
                if (((Integer) GameState.counterK.get(GameState.currentId)).intValue() == 2880) {
                    Canvas2.setActive(sprites, GameState.currentId, true);
                }
                break;
            default:
                break;
        }
    }

    // Every block walks the live sprites of one group and runs its action with step 0 when
    // the condition starts to hold, step 1 at most every 100 ticks while it holds, step 2 when it ends.
    @Override
    public void update(long deltaTime) {
        // The clock advances before any block runs, so every stamp written in this pass has the
        // same value. Example: a rule first true at tick 500 stores 500. Step 1 runs on the first
        // pass at 601 or later, since the gap must exceed 100, not equal it.
        elapsedTicks += deltaTime;

        // Each block reloads GameState.group itself, so it does not depend on what an earlier
        // block or action left there. A count of 0 skips the whole group. Otherwise all length
        // slots are walked, because freed slots stay in place as -1, and ids found in slotMap are
        // passed over.
        GameState.group = SpriteManager.groups[21];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    // Actions read GameState.currentId and activeId, so both must point at the
                    // sprite before the action runs. After the loop they are left on the last
                    // sprite visited.
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.xOf(sprites, GameState.currentId) < 0) {
                        if (!coolingBelowZero.contains(GameState.activeId)) {
                            coolingBelowZero.put(GameState.activeId, new Long(elapsedTicks));
                            resetTrack(0);
                        } else if (elapsedTicks - ((Long) coolingBelowZero.get(GameState.activeId)).longValue() > 100) {
                            // Restamping on step 1 measures the next gap from the last run, not
                            // from the first entry. The sprite therefore gets step 1 about once
                            // per 100 ticks for as long as the condition holds.
                            coolingBelowZero.put(GameState.activeId, new Long(elapsedTicks));
                            resetTrack(1);
                        }
                    } else {
                        if (coolingBelowZero.contains(GameState.activeId)) {
                            coolingBelowZero.remove(GameState.activeId);
                            resetTrack(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[21];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    // The bound is heightOf minus 195840, computed in long. This block uses > and
                    // the next uses < on the same bound, so for one sprite in one pass at most one
                    // of resetTrackAlt and initCounterD gets step 0. At exactly the bound neither
                    // condition holds, and both entries are dropped.
                    if (Geometry.xOf(sprites, GameState.currentId) > Geometry.heightOf(HeartsGame.instance) - 195840L) {
                        if (!coolingAboveLimit.contains(GameState.activeId)) {
                            coolingAboveLimit.put(GameState.activeId, new Long(elapsedTicks));
                            resetTrackAlt(0);
                        } else if (elapsedTicks - ((Long) coolingAboveLimit.get(GameState.activeId)).longValue() > 100) {
                            coolingAboveLimit.put(GameState.activeId, new Long(elapsedTicks));
                            resetTrackAlt(1);
                        }
                    } else {
                        if (coolingAboveLimit.contains(GameState.activeId)) {
                            coolingAboveLimit.remove(GameState.activeId);
                            resetTrackAlt(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[21];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.xOf(sprites, GameState.currentId) < Geometry.heightOf(HeartsGame.instance) - 195840L) {
                        if (!coolingBelowLimit.contains(GameState.activeId)) {
                            coolingBelowLimit.put(GameState.activeId, new Long(elapsedTicks));
                            initCounterD(0);
                        } else if (elapsedTicks - ((Long) coolingBelowLimit.get(GameState.activeId)).longValue() > 100) {
                            coolingBelowLimit.put(GameState.activeId, new Long(elapsedTicks));
                            initCounterD(1);
                        }
                    } else {
                        if (coolingBelowLimit.contains(GameState.activeId)) {
                            coolingBelowLimit.remove(GameState.activeId);
                            initCounterD(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[21];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    // Multiplying before dividing keeps precision; the bound is a third of sizeOf,
                    // truncated toward zero. Size 8640 gives 2880*8640/8640 = 2880; size 100 gives
                    // 288000/8640 = 33.
                    if (Geometry.xOf(sprites, GameState.currentId) > 2880L * Geometry.sizeOf(sprites, GameState.currentId) / 8640L) {
                        if (!coolingAboveDaily.contains(GameState.activeId)) {
                            coolingAboveDaily.put(GameState.activeId, new Long(elapsedTicks));
                            initCounterE(0);
                        } else if (elapsedTicks - ((Long) coolingAboveDaily.get(GameState.activeId)).longValue() > 100) {
                            coolingAboveDaily.put(GameState.activeId, new Long(elapsedTicks));
                            initCounterE(1);
                        }
                    } else {
                        if (coolingAboveDaily.contains(GameState.activeId)) {
                            coolingAboveDaily.remove(GameState.activeId);
                            initCounterE(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[21];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    // flags[3] is the same for every sprite in group 21. When it is 0, each sprite
                    // in the group triggers scheduleTwoSteps once, spawning two sprites per
                    // member. A member can trigger again only after the flag is seen nonzero,
                    // which drops its entry, and then 0 again.
                    if (GameState.flags[3] == 0) {
                        if (!coolingFlagZero.contains(GameState.activeId)) {
                            coolingFlagZero.put(GameState.activeId, new Long(elapsedTicks));
                            scheduleTwoSteps(0);
                        } else if (elapsedTicks - ((Long) coolingFlagZero.get(GameState.activeId)).longValue() > 100) {
                            coolingFlagZero.put(GameState.activeId, new Long(elapsedTicks));
                            scheduleTwoSteps(1);
                        }
                    } else {
                        if (coolingFlagZero.contains(GameState.activeId)) {
                            coolingFlagZero.remove(GameState.activeId);
                            scheduleTwoSteps(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[21];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    // The (long) cast makes gameWidth minus offsetI a long subtraction, so it
                    // cannot wrap. For example, 2,000,000,000 minus -500,000,000 is 2,500,000,000,
                    // which would overflow an int. counterG, offsetI and limitH must each hold an
                    // Integer for every sprite in group 21.
                    if (((Integer) GameState.counterG.get(GameState.currentId)).intValue() == 2880
                        && (long) Geometry.gameWidth(HeartsGame.instance) - ((Integer) GameState.offsetI.get(GameState.currentId)).intValue() >= ((Integer) GameState.limitH.get(GameState.currentId)).intValue()) {
                        if (!coolingTimerDone.contains(GameState.activeId)) {
                            coolingTimerDone.put(GameState.activeId, new Long(elapsedTicks));
                            clearGroupG(0);
                        } else if (elapsedTicks - ((Long) coolingTimerDone.get(GameState.activeId)).longValue() > 100) {
                            coolingTimerDone.put(GameState.activeId, new Long(elapsedTicks));
                            clearGroupG(1);
                        }
                    } else {
                        if (coolingTimerDone.contains(GameState.activeId)) {
                            coolingTimerDone.remove(GameState.activeId);
                            clearGroupG(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[25];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    // Each position rule from here on is keyed to the value its action writes. The
                    // trigger threshold equals the argument its action passes to clampX or
                    // setMinX: 2004480 here, and 0, -14400, 2154240 and so on below. Change the
                    // threshold and the argument together.
                    if (Geometry.xOf(sprites, GameState.currentId) > 2004480) {
                        if (!coolingAboveTwoMillion.contains(GameState.activeId)) {
                            coolingAboveTwoMillion.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetA(0);
                        } else if (elapsedTicks - ((Long) coolingAboveTwoMillion.get(GameState.activeId)).longValue() > 100) {
                            coolingAboveTwoMillion.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetA(1);
                        }
                    } else {
                        if (coolingAboveTwoMillion.contains(GameState.activeId)) {
                            coolingAboveTwoMillion.remove(GameState.activeId);
                            adjustOffsetA(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[25];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.yOf(sprites, GameState.currentId) > 806400) {
                        if (!coolingAboveEight.contains(GameState.activeId)) {
                            coolingAboveEight.put(GameState.activeId, new Long(elapsedTicks));
                            applyLimitC(0);
                        } else if (elapsedTicks - ((Long) coolingAboveEight.get(GameState.activeId)).longValue() > 100) {
                            coolingAboveEight.put(GameState.activeId, new Long(elapsedTicks));
                            applyLimitC(1);
                        }
                    } else {
                        if (coolingAboveEight.contains(GameState.activeId)) {
                            coolingAboveEight.remove(GameState.activeId);
                            applyLimitC(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[25];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.xOf(sprites, GameState.currentId) < 0) {
                        if (!coolingBelowZeroAlt.contains(GameState.activeId)) {
                            coolingBelowZeroAlt.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetB(0);
                        } else if (elapsedTicks - ((Long) coolingBelowZeroAlt.get(GameState.activeId)).longValue() > 100) {
                            coolingBelowZeroAlt.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetB(1);
                        }
                    } else {
                        if (coolingBelowZeroAlt.contains(GameState.activeId)) {
                            coolingBelowZeroAlt.remove(GameState.activeId);
                            adjustOffsetB(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[26];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.yOf(sprites, GameState.currentId) > 956160) {
                        if (!coolingAboveNine.contains(GameState.activeId)) {
                            coolingAboveNine.put(GameState.activeId, new Long(elapsedTicks));
                            applyLimitD(0);
                        } else if (elapsedTicks - ((Long) coolingAboveNine.get(GameState.activeId)).longValue() > 100) {
                            coolingAboveNine.put(GameState.activeId, new Long(elapsedTicks));
                            applyLimitD(1);
                        }
                    } else {
                        if (coolingAboveNine.contains(GameState.activeId)) {
                            coolingAboveNine.remove(GameState.activeId);
                            applyLimitD(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[26];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.xOf(sprites, GameState.currentId) > 2154240) {
                        if (!coolingAboveTwo.contains(GameState.activeId)) {
                            coolingAboveTwo.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetC(0);
                        } else if (elapsedTicks - ((Long) coolingAboveTwo.get(GameState.activeId)).longValue() > 100) {
                            coolingAboveTwo.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetC(1);
                        }
                    } else {
                        if (coolingAboveTwo.contains(GameState.activeId)) {
                            coolingAboveTwo.remove(GameState.activeId);
                            adjustOffsetC(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[26];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.xOf(sprites, GameState.currentId) < -14400) {
                        if (!coolingBelowMinus.contains(GameState.activeId)) {
                            coolingBelowMinus.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetD(0);
                        } else if (elapsedTicks - ((Long) coolingBelowMinus.get(GameState.activeId)).longValue() > 100) {
                            coolingBelowMinus.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetD(1);
                        }
                    } else {
                        if (coolingBelowMinus.contains(GameState.activeId)) {
                            coolingBelowMinus.remove(GameState.activeId);
                            adjustOffsetD(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[22];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.yOf(sprites, GameState.currentId) > 982080) {
                        if (!coolingAboveNineEight.contains(GameState.activeId)) {
                            coolingAboveNineEight.put(GameState.activeId, new Long(elapsedTicks));
                            applyLimitE(0);
                        } else if (elapsedTicks - ((Long) coolingAboveNineEight.get(GameState.activeId)).longValue() > 100) {
                            coolingAboveNineEight.put(GameState.activeId, new Long(elapsedTicks));
                            applyLimitE(1);
                        }
                    } else {
                        if (coolingAboveNineEight.contains(GameState.activeId)) {
                            coolingAboveNineEight.remove(GameState.activeId);
                            applyLimitE(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[22];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.xOf(sprites, GameState.currentId) > 2180160) {
                        if (!coolingAboveTwoAlt.contains(GameState.activeId)) {
                            coolingAboveTwoAlt.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetE(0);
                        } else if (elapsedTicks - ((Long) coolingAboveTwoAlt.get(GameState.activeId)).longValue() > 100) {
                            coolingAboveTwoAlt.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetE(1);
                        }
                    } else {
                        if (coolingAboveTwoAlt.contains(GameState.activeId)) {
                            coolingAboveTwoAlt.remove(GameState.activeId);
                            adjustOffsetE(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[22];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.xOf(sprites, GameState.currentId) < -40320) {
                        if (!coolingBelowMinus40.contains(GameState.activeId)) {
                            coolingBelowMinus40.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetF(0);
                        } else if (elapsedTicks - ((Long) coolingBelowMinus40.get(GameState.activeId)).longValue() > 100) {
                            coolingBelowMinus40.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetF(1);
                        }
                    } else {
                        if (coolingBelowMinus40.contains(GameState.activeId)) {
                            coolingBelowMinus40.remove(GameState.activeId);
                            adjustOffsetF(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[24];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.yOf(sprites, GameState.currentId) > 993600) {
                        if (!coolingAboveNineSix.contains(GameState.activeId)) {
                            coolingAboveNineSix.put(GameState.activeId, new Long(elapsedTicks));
                            applyLimitF(0);
                        } else if (elapsedTicks - ((Long) coolingAboveNineSix.get(GameState.activeId)).longValue() > 100) {
                            coolingAboveNineSix.put(GameState.activeId, new Long(elapsedTicks));
                            applyLimitF(1);
                        }
                    } else {
                        if (coolingAboveNineSix.contains(GameState.activeId)) {
                            coolingAboveNineSix.remove(GameState.activeId);
                            applyLimitF(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[24];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.xOf(sprites, GameState.currentId) > 2191680) {
                        if (!coolingAboveTwoOne.contains(GameState.activeId)) {
                            coolingAboveTwoOne.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetG(0);
                        } else if (elapsedTicks - ((Long) coolingAboveTwoOne.get(GameState.activeId)).longValue() > 100) {
                            coolingAboveTwoOne.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetG(1);
                        }
                    } else {
                        if (coolingAboveTwoOne.contains(GameState.activeId)) {
                            coolingAboveTwoOne.remove(GameState.activeId);
                            adjustOffsetG(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[24];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.xOf(sprites, GameState.currentId) < -51840) {
                        if (!coolingBelowMinus51.contains(GameState.activeId)) {
                            coolingBelowMinus51.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetH(0);
                        } else if (elapsedTicks - ((Long) coolingBelowMinus51.get(GameState.activeId)).longValue() > 100) {
                            coolingBelowMinus51.put(GameState.activeId, new Long(elapsedTicks));
                            adjustOffsetH(1);
                        }
                    } else {
                        if (coolingBelowMinus51.contains(GameState.activeId)) {
                            coolingBelowMinus51.remove(GameState.activeId);
                            adjustOffsetH(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[37];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    // This is the only position test that uses <=, so a y of exactly -69120
                    // already counts as holding.
                    if (Geometry.yOf(sprites, GameState.currentId) <= -69120) {
                        if (!coolingBelowMinus69.contains(GameState.activeId)) {
                            coolingBelowMinus69.put(GameState.activeId, new Long(elapsedTicks));
                            notifyReady(0);
                        } else if (elapsedTicks - ((Long) coolingBelowMinus69.get(GameState.activeId)).longValue() > 100) {
                            coolingBelowMinus69.put(GameState.activeId, new Long(elapsedTicks));
                            notifyReady(1);
                        }
                    } else {
                        if (coolingBelowMinus69.contains(GameState.activeId)) {
                            coolingBelowMinus69.remove(GameState.activeId);
                            notifyReady(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[37];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    // Both this group-37 rule and the group-42 rule below require counterK to be
                    // exactly 2880, and both zero it in step 0. A sprite in both groups gets
                    // counterK zeroed here first, so the later rule sees 0 in the same pass and
                    // does not fire. offsetJ and offsetI must hold Integers for each sprite
                    // visited.
                    if (((Integer) GameState.counterK.get(GameState.currentId)).intValue() == 2880
                        && (long) Geometry.gameWidth(HeartsGame.instance) - ((Integer) GameState.offsetJ.get(GameState.currentId)).intValue() >= ((Integer) GameState.offsetI.get(GameState.currentId)).intValue()) {
                        if (!coolingTimerDone2.contains(GameState.activeId)) {
                            coolingTimerDone2.put(GameState.activeId, new Long(elapsedTicks));
                            clearGroupK(0);
                        } else if (elapsedTicks - ((Long) coolingTimerDone2.get(GameState.activeId)).longValue() > 100) {
                            coolingTimerDone2.put(GameState.activeId, new Long(elapsedTicks));
                            clearGroupK(1);
                        }
                    } else {
                        if (coolingTimerDone2.contains(GameState.activeId)) {
                            coolingTimerDone2.remove(GameState.activeId);
                            clearGroupK(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[40];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.yOf(sprites, GameState.currentId) > 993600) {
                        if (!coolingAboveNineSixAlt.contains(GameState.activeId)) {
                            coolingAboveNineSixAlt.put(GameState.activeId, new Long(elapsedTicks));
                            applyLimitG(0);
                        } else if (elapsedTicks - ((Long) coolingAboveNineSixAlt.get(GameState.activeId)).longValue() > 100) {
                            coolingAboveNineSixAlt.put(GameState.activeId, new Long(elapsedTicks));
                            applyLimitG(1);
                        }
                    } else {
                        if (coolingAboveNineSixAlt.contains(GameState.activeId)) {
                            coolingAboveNineSixAlt.remove(GameState.activeId);
                            applyLimitG(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[42];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (Geometry.yOf(sprites, GameState.currentId) > 915840) {
                        if (!coolingAboveNineOneFive.contains(GameState.activeId)) {
                            coolingAboveNineOneFive.put(GameState.activeId, new Long(elapsedTicks));
                            applyLimitH(0);
                        } else if (elapsedTicks - ((Long) coolingAboveNineOneFive.get(GameState.activeId)).longValue() > 100) {
                            coolingAboveNineOneFive.put(GameState.activeId, new Long(elapsedTicks));
                            applyLimitH(1);
                        }
                    } else {
                        if (coolingAboveNineOneFive.contains(GameState.activeId)) {
                            coolingAboveNineOneFive.remove(GameState.activeId);
                            applyLimitH(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[42];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    if (((Integer) GameState.counterK.get(GameState.currentId)).intValue() == 2880
                        && (long) Geometry.gameWidth(HeartsGame.instance) - ((Integer) GameState.offsetJ.get(GameState.currentId)).intValue() >= ((Integer) GameState.offsetI.get(GameState.currentId)).intValue()) {
                        if (!coolingTimerDone3.contains(GameState.activeId)) {
                            coolingTimerDone3.put(GameState.activeId, new Long(elapsedTicks));
                            clearGroupD(0);
                        } else if (elapsedTicks - ((Long) coolingTimerDone3.get(GameState.activeId)).longValue() > 100) {
                            coolingTimerDone3.put(GameState.activeId, new Long(elapsedTicks));
                            clearGroupD(1);
                        }
                    } else {
                        if (coolingTimerDone3.contains(GameState.activeId)) {
                            coolingTimerDone3.remove(GameState.activeId);
                            clearGroupD(2);
                        }
                    }
                }
            }
        }
        GameState.group = SpriteManager.groups[43];
        if (GameState.group.count != 0) {
            for (int index = 0; index < GameState.group.length; index++) {
                if (GameState.group.ids[index] != -1
                    && !SpriteManager.slotMap.contains(GameState.group.ids[index])) {
                    GameState.activeId = GameState.group.ids[index];
                    GameState.currentId = GameState.activeId;
                    // randomBetween is called again for each sprite on every pass. If its result
                    // varies, the condition can flip between passes, and every flip back to true
                    // is a fresh step 0. The 100-tick gap then does not limit how often
                    // notifyIfReady acts.
                    if ((long) Geometry.randomBetween(0, 604800L, 691200L) + Geometry.yOf(sprites, GameState.currentId) < Geometry.timeBase(0)) {
                        if (!coolingWindow.contains(GameState.activeId)) {
                            coolingWindow.put(GameState.activeId, new Long(elapsedTicks));
                            notifyIfReady(0);
                        } else if (elapsedTicks - ((Long) coolingWindow.get(GameState.activeId)).longValue() > 100) {
                            coolingWindow.put(GameState.activeId, new Long(elapsedTicks));
                            notifyIfReady(1);
                        }
                    } else {
                        if (coolingWindow.contains(GameState.activeId)) {
                            coolingWindow.remove(GameState.activeId);
                            notifyIfReady(2);
                        }
                    }
                }
            }
        }
    }
}
