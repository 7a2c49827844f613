/*
 * Runs one tick of edge-triggered game rules: update adds deltaTime to elapsedTicks, then walks
 * groups 21, 25, 26, 22, 24, 37, 40, 42 and 43 in that fixed order, with one block per rule. For
 * each live sprite, a block tests one condition and keeps that sprite's state in the block's
 * static IntMap. When the condition first holds, the block calls a private action with step 0; it
 * calls step 1 while the condition keeps holding past 100-tick gaps, and step 2 when it clears.
 * The actions share no fields of their own. They work through GameState's current, other and
 * target ids, currentObject and per-id maps, and change sprites through Canvas2, TimelineScheduler
 * and StageBuilder. Later blocks can read values that earlier actions wrote in the same pass, so
 * the order of blocks inside update is part of the behaviour.
 */
package app;

import game.core.MathUtil;
import game.core.Canvas2;
import game.core.GameState;
import game.core.Geometry;
import game.core.ObjectFactory;
import game.core.PairList;
import game.core.IntMap;
import game.core.Updatable;

/**
 * Edge-triggered rules over sprite groups. Each static IntMap belongs to one rule block in
 * update and maps a sprite id to the elapsedTicks at which its action last ran. An id is present
 * exactly while that rule's condition is seen to hold. The maps are static, so every Scheduler
 * shares them and they outlive any one instance.
 */
public final class Scheduler implements Updatable {

    /**
     * These maps must hold only Long values, because update casts what it reads back to Long. An
     * entry is removed only when its sprite is visited and the condition is false. A sprite that
     * leaves the group, or shows up in addedSlots, keeps its entry, and an id reused later starts out
     * as already holding.
     */
    public static IntMap playerAtLeftWall = new IntMap();
    /**
     * Keyed by group-21 ids and filled by the block that compares x with the view width minus
     * 195840 using >. playerClearOfRightWall uses < on that same bound.
     */
    public static IntMap playerAtRightWall = new IntMap();
    public static IntMap playerClearOfRightWall = new IntMap();
    /**
     * Holds group-21 ids whose x exceeds a third of that sprite's own spriteBoundsWidth, so the
     * bound differs from sprite to sprite, unlike the fixed 0 used for playerAtLeftWall.
     */
    public static IntMap playerClearOfLeftWall = new IntMap();
    /**
     * Keyed by group-21 ids even though its condition, counters[3] equal to 0, reads nothing from
     * the sprite, so every member enters and leaves together.
     */
    public static IntMap noBallsLeft = new IntMap();
    /**
     * Holds group-21 ids whose timerArmed is exactly 2880 and whose clock minus delays has reached
     * durations.
     */
    public static IntMap playerParticleDue = new IntMap();
    /**
     * This map and the two after it hold ids from group 25, tested against the right wall 2004480,
     * the floor 806400 and the left wall 0.
     */
    public static IntMap largeBallAtRightWall = new IntMap();
    public static IntMap largeBallOnFloor = new IntMap();
    public static IntMap largeBallAtLeftWall = new IntMap();
    /**
     * This map and the two after it hold group-26 ids, tested against the floor 956160, the right
     * wall 2154240 and the left wall -14400.
     */
    public static IntMap mediumBallOnFloor = new IntMap();
    public static IntMap mediumBallAtRightWall = new IntMap();
    public static IntMap mediumBallAtLeftWall = new IntMap();
    /**
     * This map and the two after it hold group-22 ids, tested against the floor 982080, the right
     * wall 2180160 and the left wall -40320.
     */
    public static IntMap smallBallOnFloor = new IntMap();
    public static IntMap smallBallAtRightWall = new IntMap();
    public static IntMap smallBallAtLeftWall = new IntMap();
    /**
     * This map and the two after it hold group-24 ids, tested against the floor 993600, the right
     * wall 2191680 and the left wall -51840.
     */
    public static IntMap tinyBallOnFloor = new IntMap();
    public static IntMap tinyBallAtRightWall = new IntMap();
    public static IntMap tinyBallAtLeftWall = new IntMap();
    /**
     * Holds group-37 ids with y at or below -69120. The next map is also keyed by group 37, for
     * the stateValues timing rule.
     */
    public static IntMap bulletAboveView = new IntMap();
    public static IntMap bulletParticleDue = new IntMap();
    /**
     * Holds group-40 ids whose y is past 993600, the same line the group-24 floor rule uses.
     */
    public static IntMap itemOnFloor = new IntMap();
    /**
     * This map and winPoseTimeUp both hold group-42 ids, one for the floor at 915840 and one for
     * the stateValues timing rule.
     */
    public static IntMap winPoseOnFloor = new IntMap();
    public static IntMap winPoseTimeUp = new IntMap();
    /**
     * Holds group-43 ids. Its condition draws fresh random values on each pass, so an id can enter
     * or leave even while the sprite does not move.
     */
    public static IntMap particleRisen = new IntMap();

    /**
     * Running sum of every deltaTime passed to update. Each stamp in the maps comes from it, and
     * step 1 fires only when this sum exceeds a stamp by more than 100. The maps are static but
     * this counter belongs to the instance. A new Scheduler therefore restarts at 0 while older
     * stamps may be larger, which holds step 1 back until the new sum passes them.
     */
    private long elapsedTicks;
    /**
     * Used by every action to fetch sprite objects and by Geometry to read positions and speeds.
     * It is set once in the constructor.
     */
    private SpriteManager sprites;
    private HeartsGame game;

    /**
     * Only stores its arguments and zeroes the counter. The static maps are not cleared here, so
     * entries left by earlier instances still count as holding.
     */
    public Scheduler(HeartsGame game, SpriteManager sprites) {
        this.elapsedTicks = 0;
        this.sprites = sprites;
        this.game = game;
    }

    // Each action takes a step: 0 when the condition first holds, 1 when it still holds
    // after more than 100 ticks, 2 when it stops holding. Only step 0 does anything.
    private void stopAtLeftWall(int step) {
        // Moves the current sprite to 0,0, then repositions every active entry of its PairList.
        // pairLists must hold a PairList for the current id. targetId is saved and restored
        // because the loop repoints it at each entry. GameState.currentObject is not restored and ends on
        // the last active entry, or on the current sprite if there are none. canMoveLeft is cleared
        // last, after standIfWalking.
        switch (step) {
            // Only the first entry into x < 0 acts. A sprite that stays left of 0 gets step 1
            // calls, which do nothing.
            case 0:
                // The triggering sprite is fetched first, so its own horizontal speed and
                // acceleration are zeroed before its partners in the PairList are touched.
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                Canvas2.setSpeedX(GameState.currentObject, 0);
                Canvas2.setAccelerationX(GameState.currentObject, 0);
                int savedTargetId = GameState.targetId;
                PairList list = (PairList) GameState.pairLists.get(GameState.currentId);
                list.lock();
                // The loop runs over every slot up to size and skips slots that isLive rejects, so
                // idAt is read only for live entries.
                for (int index = 0; index < list.size(); index++) {
                    if (list.isLive(index)) {
                        GameState.targetId = list.idAt(index);
                        GameState.currentObject = sprites.getSprite(GameState.targetId);
                        Canvas2.setSpeedX(GameState.currentObject, 0);
                        // Speed x is set to 0 just before the setAcceleration, so the horizontal move starts
                        // from 0. The y offset is applied with its sign flipped.
                        Canvas2.setAcceleration(GameState.currentObject, (int) MathUtil.offsetX(0L, 0L), -(int) MathUtil.offsetY(0L, 0L));
                    }
                }
                list.unlock();
                // Putting targetId back here means standIfWalking and every later block see it on
                // the triggering sprite again, where update set it equal to currentId.
                GameState.targetId = savedTargetId;
                TimelineScheduler.standIfWalking(GameState.currentId);
                // The 0 written here is the only value allowMoveLeft will change, turning it into
                // 2880 once x passes its release bound.
                GameState.canMoveLeft.put(GameState.currentId, new Integer(0));
                break;
            default:
                break;
        }
    }

    private void stopAtRightWall(int step) {
        // Same reset as stopAtLeftWall, with two differences: standIfWalking runs before anything moves
        // rather than after, and canMoveRight is cleared instead of canMoveLeft.
        switch (step) {
            case 0:
                // Running this first means standIfWalking sees the sprite and its partners before
                // their speeds and accelerations are zeroed, the reverse of the order in
                // stopAtLeftWall.
                TimelineScheduler.standIfWalking(GameState.currentId);
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                Canvas2.setSpeedX(GameState.currentObject, 0);
                Canvas2.setAccelerationX(GameState.currentObject, 0);
                // Saved for the same reason as in stopAtLeftWall: the partner loop below repoints
                // targetId at each live entry.
                int savedTargetId = GameState.targetId;
                PairList list = (PairList) GameState.pairLists.get(GameState.currentId);
                list.lock();
                for (int index = 0; index < list.size(); index++) {
                    if (list.isLive(index)) {
                        GameState.targetId = list.idAt(index);
                        GameState.currentObject = sprites.getSprite(GameState.targetId);
                        Canvas2.setSpeedX(GameState.currentObject, 0);
                        Canvas2.setAcceleration(GameState.currentObject, (int) MathUtil.offsetX(0L, 0L), -(int) MathUtil.offsetY(0L, 0L));
                    }
                }
                list.unlock();
                GameState.targetId = savedTargetId;
                // allowMoveRight waits for exactly this 0 and replaces it with 2880 once x is back
                // below the view-width bound.
                GameState.canMoveRight.put(GameState.currentId, new Integer(0));
                break;
            default:
                break;
        }
    }

    private void allowMoveRight(int step) {
        switch (step) {
            case 0:
                // Pairs with stopAtRightWall, which zeroes canMoveRight when x goes above the bound.
                // When x falls below it again, a counter at exactly 0 is set to 2880. A nonzero
                // value is left alone, so re-entering the condition does not restart a counter
                // that is already running. canMoveRight must hold an Integer for the current id.
                if (((Integer) GameState.canMoveRight.get(GameState.currentId)).intValue() == 0) {
                    // A sprite seen below the bound on its first visit also gets step 0, so
                    // canMoveRight must already hold an Integer when group 21 is first walked.
                    GameState.canMoveRight.put(GameState.currentId, new Integer(2880));
                }
                break;
            // Steps 1 and 2 land here, so the counter is checked only once each time the sprite
            // enters the condition, never while it stays there.
            default:
                break;
        }
    }

    private void allowMoveLeft(int step) {
        switch (step) {
            case 0:
                // Pairs with stopAtLeftWall, which zeroes canMoveLeft when x drops below 0. Once x rises
                // above a third of spriteBoundsWidth, a counter at exactly 0 is set back to 2880; any other
                // value is kept.
                if (((Integer) GameState.canMoveLeft.get(GameState.currentId)).intValue() == 0) {
                    // Between x of 0 and the release bound neither the stop nor this release
                    // fires. With a spriteBoundsWidth of 8640, for example, an x of 1000 triggers
                    // neither rule.
                    GameState.canMoveLeft.put(GameState.currentId, new Integer(2880));
                }
                break;
            default:
                break;
        }
    }

    private void showWinPose(int step) {
        switch (step) {
            case 0:
                // Spawns a sprite from template 40 and makes it current. runSpriteActions runs on
                // it while it is current. It is then placed on the sprite that triggered the rule,
                // since otherId holds that id at this point.
                int firstSpawnId = sprites.addSprite(ObjectFactory.create(
                    GameState.templates[40], 42, 5, 68, 65,
                    Geometry.scrollXOf(sprites), Geometry.scrollYOf(sprites), Integer.MAX_VALUE, null, false));
                // These saved values hold the triggering sprite's ids, and only they are restored
                // at the end, after both spawns have moved ids around.
                int outerCurrentId = GameState.currentId;
                int outerOtherId = GameState.otherId;
                int outerTargetId = GameState.targetId;
                // otherId is set before currentId changes, so it captures the triggering sprite;
                // the moveTo below reads its position through otherId.
                GameState.otherId = GameState.currentId;
                GameState.currentId = firstSpawnId;
                GameState.targetId = firstSpawnId;
                StageBuilder.runSpriteActions(firstSpawnId);
                // currentObject is fetched again from currentId after runSpriteActions, so the
                // move applies to whatever sprite currentId names now.
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                Canvas2.moveTo(GameState.currentObject,
                    Geometry.spriteX(sprites, GameState.otherId),
                    Geometry.spriteY(sprites, GameState.otherId));

                // Second spawn, from template 41. At this point currentId is the first new sprite,
                // so otherId becomes that sprite and not the one that met the rule. The second
                // sprite therefore takes the first spawn's x and its y plus 5760 (y 100000 becomes
                // 105760) before setDepth is called with -28800. runSpriteActions is called only
                // for the first spawn, not for this one.
                int secondSpawnId = sprites.addSprite(ObjectFactory.create(
                    GameState.templates[41], 55, 3, 68, 65,
                    Geometry.scrollXOf(sprites), Geometry.scrollYOf(sprites), Integer.MAX_VALUE, null, false));
                // Saved only to be restored again. Right after, the outer values overwrite all
                // three, so the first spawn's ids never reach the rest of update.
                int innerCurrentId = GameState.currentId;
                int innerOtherId = GameState.otherId;
                int innerTargetId = GameState.targetId;
                GameState.otherId = GameState.currentId;
                GameState.currentId = secondSpawnId;
                GameState.targetId = secondSpawnId;
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                Canvas2.moveTo(GameState.currentObject,
                    Geometry.spriteX(sprites, GameState.otherId),
                    (int) (Geometry.spriteY(sprites, GameState.otherId) + 5760L));
                // The depth of -28800 is applied to the second spawn only; the first spawn keeps
                // the depth it was given at creation.
                Canvas2.setDepth(sprites, GameState.currentObject, -28800, false);
                // The inner saved ids are restored first and the outer ones second. The inner
                // values are the first spawn's ids and are overwritten right away, so the net
                // effect is that the triggering sprite's current, other and target ids are back
                // in place. GameState.currentObject is not restored and still points at the second spawn.
                GameState.currentId = innerCurrentId;
                GameState.otherId = innerOtherId;
                GameState.targetId = innerTargetId;
                GameState.currentId = outerCurrentId;
                GameState.otherId = outerOtherId;
                GameState.targetId = outerTargetId;

                // After the restore, currentId is again the group-21 sprite that met the rule.
                // That sprite, not either spawn, is destroyed, and each member of the group goes
                // through this once per entry into the condition.
                Canvas2.destroyInstance(sprites, GameState.currentId, true);
                break;
            default:
                break;
        }
    }

    private void emitPlayerParticle(int step) {
        switch (step) {
            case 0:
                // Zeroing timerArmed first makes this rule's own condition false. The sprite
                // therefore leaves the holding state on the next pass and can fire again only once
                // timerArmed is 2880 again. spawnPlayerParticle runs with the counter already at 0.
                GameState.timerArmed.put(GameState.currentId, new Integer(0));
                // The particle helper gets the id directly, so it does not depend on targetId or
                // currentObject.
                TimelineScheduler.spawnPlayerParticle(GameState.currentId);
                break;
            default:
                break;
        }
    }

    private void bounceLargeBallOffRight(int step) {
        switch (step) {
            case 0:
                // The ball is placed exactly on 2004480, which fails the > test. Once the ball is
                // no longer past the line on a later pass, the block drops its entry, so the next
                // crossing is a fresh step 0.
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                // Here setX runs before setSpeedX; the bounces off the left wall use the reverse order.
                Canvas2.setX(GameState.currentObject, 2004480);
                // The current speed is negated, not replaced. A speed of 50000 becomes -50000, and
                // the size of the speed carries over from one bounce to the next.
                Canvas2.setSpeedX(GameState.currentObject,
                    Geometry.spriteSpeedX(sprites, GameState.currentId) * -1);
                break;
            default:
                break;
        }
    }

    private void bounceLargeBallOffFloor(int step) {
        switch (step) {
            case 0:
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                // y is placed exactly on the floor threshold and the vertical speed is replaced
                // outright, so every large-ball floor bounce leaves at -1008000 whatever the speed
                // of impact.
                Canvas2.setY(GameState.currentObject, 806400);
                Canvas2.setSpeedY(GameState.currentObject, -1008000);
                break;
            default:
                break;
        }
    }

    private void bounceLargeBallOffLeft(int step) {
        switch (step) {
            case 0:
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                // Negating first turns a leftward speed such as -30000 into 30000. Then x is
                // placed on 0, which the left test's < rejects, so the entry can clear once the
                // ball moves right.
                Canvas2.setSpeedX(GameState.currentObject,
                    Geometry.spriteSpeedX(sprites, GameState.currentId) * -1);
                Canvas2.setX(GameState.currentObject, 0);
                break;
            default:
                break;
        }
    }

    private void bounceMediumBallOffFloor(int step) {
        switch (step) {
            case 0:
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                // Medium balls are placed on 956160 and sent up at -864000. That floor sits
                // further along y than the large ball's 806400, and the fixed launch speed is
                // lower.
                Canvas2.setY(GameState.currentObject, 956160);
                Canvas2.setSpeedY(GameState.currentObject, -864000);
                break;
            default:
                break;
        }
    }

    private void bounceMediumBallOffRight(int step) {
        switch (step) {
            case 0:
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                // Medium balls are turned back at 2154240, further right than the 2004480 used for
                // large balls.
                Canvas2.setX(GameState.currentObject, 2154240);
                Canvas2.setSpeedX(GameState.currentObject,
                    Geometry.spriteSpeedX(sprites, GameState.currentId) * -1);
                break;
            default:
                break;
        }
    }

    private void bounceMediumBallOffLeft(int step) {
        switch (step) {
            case 0:
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                Canvas2.setSpeedX(GameState.currentObject,
                    Geometry.spriteSpeedX(sprites, GameState.currentId) * -1);
                // Placed on -14400 after negation, the same value the medium left test uses, so a
                // ball on this spot no longer meets the strict < condition.
                Canvas2.setX(GameState.currentObject, -14400);
                break;
            default:
                break;
        }
    }

    private void bounceSmallBallOffFloor(int step) {
        switch (step) {
            case 0:
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                // Small balls are placed on 982080 and launched at the fixed -792000, the same
                // pattern as the other floor bounces.
                Canvas2.setY(GameState.currentObject, 982080);
                Canvas2.setSpeedY(GameState.currentObject, -792000);
                break;
            default:
                break;
        }
    }

    private void bounceSmallBallOffRight(int step) {
        switch (step) {
            case 0:
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                // Small balls are turned back at 2180160, which is 25920 past the medium wall.
                Canvas2.setX(GameState.currentObject, 2180160);
                Canvas2.setSpeedX(GameState.currentObject,
                    Geometry.spriteSpeedX(sprites, GameState.currentId) * -1);
                break;
            default:
                break;
        }
    }

    private void bounceSmallBallOffLeft(int step) {
        switch (step) {
            case 0:
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                Canvas2.setSpeedX(GameState.currentObject,
                    Geometry.spriteSpeedX(sprites, GameState.currentId) * -1);
                // Placed on -40320, which is 25920 further left than the medium left wall of
                // -14400.
                Canvas2.setX(GameState.currentObject, -40320);
                break;
            default:
                break;
        }
    }

    private void bounceTinyBallOffFloor(int step) {
        switch (step) {
            case 0:
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                // Tiny balls use the floor 993600, the same value landItem uses for items, but
                // they are launched back at -720000 instead of stopping.
                Canvas2.setY(GameState.currentObject, 993600);
                Canvas2.setSpeedY(GameState.currentObject, -720000);
                break;
            default:
                break;
        }
    }

    private void bounceTinyBallOffRight(int step) {
        switch (step) {
            case 0:
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                // Tiny balls are turned back at 2191680, which is 11520 past the small-ball wall.
                Canvas2.setX(GameState.currentObject, 2191680);
                Canvas2.setSpeedX(GameState.currentObject,
                    Geometry.spriteSpeedX(sprites, GameState.currentId) * -1);
                break;
            default:
                break;
        }
    }

    private void bounceTinyBallOffLeft(int step) {
        switch (step) {
            case 0:
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                Canvas2.setSpeedX(GameState.currentObject,
                    Geometry.spriteSpeedX(sprites, GameState.currentId) * -1);
                // Placed on -51840, which is 11520 further left than the small-ball left wall.
                Canvas2.setX(GameState.currentObject, -51840);
                break;
            default:
                break;
        }
    }

    private void destroyBullet(int step) {
        switch (step) {
            case 0:
                // Destroys the bullet the first time its y is seen at or below -69120; steps 1 and
                // 2 do nothing.
                Canvas2.destroyInstance(sprites, GameState.currentId, true);
                break;
            default:
                break;
        }
    }

    private void emitBulletParticle(int step) {
        switch (step) {
            case 0:
                // Zeroing stateValues ends the triggering condition, so the rule drops its entry on
                // the next pass and waits for stateValues to return to 2880.
                GameState.stateValues.put(GameState.currentId, new Integer(0));
                TimelineScheduler.spawnBulletParticle(GameState.currentId);
                break;
            default:
                break;
        }
    }

    private void landItem(int step) {
        switch (step) {
            case 0:
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                // The item is placed on 993600 with vertical speed and acceleration at 0. The >
                // test then fails on later passes, so the entry clears, and step 0 runs again only
                // if something pushes the item past that line again.
                Canvas2.setY(GameState.currentObject, 993600);
                Canvas2.setSpeedY(GameState.currentObject, 0);
                // Unlike the floor bounces, this one passes 0 to setSpeedY and also calls
                // setAccelerationY with 0.
                Canvas2.setAccelerationY(GameState.currentObject, 0);
                break;
            default:
                break;
        }
    }

    private void bounceWinPoseOffFloor(int step) {
        switch (step) {
            case 0:
                GameState.currentObject = sprites.getSprite(GameState.currentId);
                // Group-42 sprites are placed on 915840 and launched at the fixed -576000 on each
                // entry into the condition.
                Canvas2.setY(GameState.currentObject, 915840);
                Canvas2.setSpeedY(GameState.currentObject, -576000);
                break;
            default:
                break;
        }
    }

    private void endWinPose(int step) {
        switch (step) {
            case 0:
                // This writes stateValues, the same as emitBulletParticle. The only difference from
                // emitBulletParticle is that it calls showLevelComplete in place of spawnBulletParticle.
                GameState.stateValues.put(GameState.currentId, new Integer(0));
                // stateValues is zeroed before showLevelComplete runs, so that call sees 0 and
                // this sprite cannot fire the rule again until stateValues is 2880 once more.
                TimelineScheduler.showLevelComplete(GameState.currentId);
                break;
            default:
                break;
        }
    }

    private void destroyPlayerParticle(int step) {
        switch (step) {
            case 0:
                // Acts only when stateValues is exactly 2880; any other value, including one between
                // 0 and 2880, does nothing. stateValues must hold an Integer for the sprite.
                if (((Integer) GameState.stateValues.get(GameState.currentId)).intValue() == 2880) {
                    // The check happens only on step 0. A particle whose stateValues is not 2880
                    // when it first meets the position test is not destroyed until the test fails
                    // and then holds again.
                    Canvas2.destroyInstance(sprites, GameState.currentId, true);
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
        // The add happens before any block runs, so stamps written in this pass carry the new
        // total. A stamp of 500 allows step 1 at 601 but not at 600.
        elapsedTicks += deltaTime;

        // Each block reloads GameState.currentGroup itself, so it does not depend on what an earlier
        // block or action left there. A count of 0 skips the whole group. Otherwise all size
        // slots are walked, because freed slots stay in place as -1, and ids found in addedSlots are
        // passed over.
        GameState.currentGroup = SpriteManager.groups[21];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    // Actions read GameState.currentId and targetId, so both must point at the
                    // sprite before the action runs. After the loop they are left on the last
                    // sprite visited.
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // The player's left bound is a plain x < 0. It does not depend on the sprite's
                    // size, unlike the release bound tested a few blocks later.
                    if (Geometry.spriteX(sprites, GameState.currentId) < 0) {
                        if (!playerAtLeftWall.containsKey(GameState.targetId)) {
                            // The stamp is stored before the action runs, so even an action that
                            // ends the condition is recorded as holding until the next pass tests
                            // the sprite again.
                            playerAtLeftWall.put(GameState.targetId, new Long(elapsedTicks));
                            stopAtLeftWall(0);
                        } else if (elapsedTicks - ((Long) playerAtLeftWall.get(GameState.targetId)).longValue() > 100) {
                            // Re-stamping on each step 1 keeps repeats at least 101 ticks apart,
                            // counted from the last call rather than from the first entry.
                            playerAtLeftWall.put(GameState.targetId, new Long(elapsedTicks));
                            stopAtLeftWall(1);
                        }
                    } else {
                        if (playerAtLeftWall.containsKey(GameState.targetId)) {
                            // The entry is removed before step 2 runs, so an action that checked
                            // the map would already see the sprite as out of the condition.
                            playerAtLeftWall.remove(GameState.targetId);
                            stopAtLeftWall(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[21];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // The bound is viewWidthOf minus 195840, computed in long. This block uses > and
                    // the next uses < on the same bound, so for one sprite in one pass at most one
                    // of stopAtRightWall and allowMoveRight gets step 0. At exactly the bound neither
                    // condition holds, and both entries are dropped.
                    if (Geometry.spriteX(sprites, GameState.currentId) > Geometry.viewWidthOf(HeartsGame.instance) - 195840L) {
                        if (!playerAtRightWall.containsKey(GameState.targetId)) {
                            playerAtRightWall.put(GameState.targetId, new Long(elapsedTicks));
                            // stopAtRightWall zeroes canMoveRight, and the allowMoveRight block,
                            // which runs next in this same pass, is the one that can turn it back
                            // to 2880.
                            stopAtRightWall(0);
                        } else if (elapsedTicks - ((Long) playerAtRightWall.get(GameState.targetId)).longValue() > 100) {
                            playerAtRightWall.put(GameState.targetId, new Long(elapsedTicks));
                            stopAtRightWall(1);
                        }
                    } else {
                        if (playerAtRightWall.containsKey(GameState.targetId)) {
                            playerAtRightWall.remove(GameState.targetId);
                            stopAtRightWall(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[21];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // A sprite already below the bound the first time it is seen gets step 0 right
                    // away, so allowMoveRight runs on that first visit too.
                    if (Geometry.spriteX(sprites, GameState.currentId) < Geometry.viewWidthOf(HeartsGame.instance) - 195840L) {
                        if (!playerClearOfRightWall.containsKey(GameState.targetId)) {
                            playerClearOfRightWall.put(GameState.targetId, new Long(elapsedTicks));
                            allowMoveRight(0);
                        } else if (elapsedTicks - ((Long) playerClearOfRightWall.get(GameState.targetId)).longValue() > 100) {
                            playerClearOfRightWall.put(GameState.targetId, new Long(elapsedTicks));
                            allowMoveRight(1);
                        }
                    } else {
                        if (playerClearOfRightWall.containsKey(GameState.targetId)) {
                            playerClearOfRightWall.remove(GameState.targetId);
                            allowMoveRight(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[21];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // Multiplying before dividing keeps precision; the bound is a third of spriteBoundsWidth,
                    // truncated toward zero. Size 8640 gives 2880*8640/8640 = 2880; size 100 gives
                    // 288000/8640 = 33.
                    if (Geometry.spriteX(sprites, GameState.currentId) > 2880L * Geometry.spriteBoundsWidth(sprites, GameState.currentId) / 8640L) {
                        if (!playerClearOfLeftWall.containsKey(GameState.targetId)) {
                            playerClearOfLeftWall.put(GameState.targetId, new Long(elapsedTicks));
                            // The bound is computed again for each sprite on each pass, so a
                            // change in spriteBoundsWidth moves the release point without touching
                            // any map entry.
                            allowMoveLeft(0);
                        } else if (elapsedTicks - ((Long) playerClearOfLeftWall.get(GameState.targetId)).longValue() > 100) {
                            playerClearOfLeftWall.put(GameState.targetId, new Long(elapsedTicks));
                            allowMoveLeft(1);
                        }
                    } else {
                        if (playerClearOfLeftWall.containsKey(GameState.targetId)) {
                            playerClearOfLeftWall.remove(GameState.targetId);
                            allowMoveLeft(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[21];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // counters[3] is the same for every sprite in group 21. When it is 0, each sprite
                    // in the group triggers showWinPose once, spawning two sprites per
                    // member. A member can trigger again only after the flag is seen nonzero,
                    // which drops its entry, and then 0 again.
                    if (GameState.counters[3] == 0) {
                        if (!noBallsLeft.containsKey(GameState.targetId)) {
                            noBallsLeft.put(GameState.targetId, new Long(elapsedTicks));
                            // Its step 0 spawns two sprites and destroys this group-21 sprite. Its
                            // noBallsLeft entry stays behind, as the class comment describes.
                            showWinPose(0);
                        } else if (elapsedTicks - ((Long) noBallsLeft.get(GameState.targetId)).longValue() > 100) {
                            noBallsLeft.put(GameState.targetId, new Long(elapsedTicks));
                            showWinPose(1);
                        }
                    } else {
                        if (noBallsLeft.containsKey(GameState.targetId)) {
                            noBallsLeft.remove(GameState.targetId);
                            showWinPose(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[21];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // The (long) cast makes clockOf minus delays a long subtraction, so it
                    // cannot wrap. For example, 2,000,000,000 minus -500,000,000 is 2,500,000,000,
                    // which would overflow an int. timerArmed, delays and durations must each hold an
                    // Integer for every sprite in group 21.
                    if (((Integer) GameState.timerArmed.get(GameState.currentId)).intValue() == 2880
                        && (long) Geometry.clockOf(HeartsGame.instance) - ((Integer) GameState.delays.get(GameState.currentId)).intValue() >= ((Integer) GameState.durations.get(GameState.currentId)).intValue()) {
                        if (!playerParticleDue.containsKey(GameState.targetId)) {
                            playerParticleDue.put(GameState.targetId, new Long(elapsedTicks));
                            // emitPlayerParticle zeroes timerArmed, so on the next pass the first
                            // half of the condition fails and the entry is removed with a step 2
                            // that does nothing.
                            emitPlayerParticle(0);
                        } else if (elapsedTicks - ((Long) playerParticleDue.get(GameState.targetId)).longValue() > 100) {
                            playerParticleDue.put(GameState.targetId, new Long(elapsedTicks));
                            emitPlayerParticle(1);
                        }
                    } else {
                        if (playerParticleDue.containsKey(GameState.targetId)) {
                            playerParticleDue.remove(GameState.targetId);
                            emitPlayerParticle(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[25];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // Each position rule from here on is keyed to the value its action writes. The
                    // trigger threshold equals the argument its action passes to setX or
                    // setY: 2004480 here, and 0, -14400, 2154240 and so on below. Change the
                    // threshold and the argument together.
                    if (Geometry.spriteX(sprites, GameState.currentId) > 2004480) {
                        if (!largeBallAtRightWall.containsKey(GameState.targetId)) {
                            largeBallAtRightWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceLargeBallOffRight(0);
                        } else if (elapsedTicks - ((Long) largeBallAtRightWall.get(GameState.targetId)).longValue() > 100) {
                            largeBallAtRightWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceLargeBallOffRight(1);
                        }
                    } else {
                        if (largeBallAtRightWall.containsKey(GameState.targetId)) {
                            largeBallAtRightWall.remove(GameState.targetId);
                            bounceLargeBallOffRight(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[25];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // The floor tests use > on y, and their actions set a negative y speed, which
                    // sends the ball back toward smaller y.
                    if (Geometry.spriteY(sprites, GameState.currentId) > 806400) {
                        if (!largeBallOnFloor.containsKey(GameState.targetId)) {
                            largeBallOnFloor.put(GameState.targetId, new Long(elapsedTicks));
                            bounceLargeBallOffFloor(0);
                        } else if (elapsedTicks - ((Long) largeBallOnFloor.get(GameState.targetId)).longValue() > 100) {
                            largeBallOnFloor.put(GameState.targetId, new Long(elapsedTicks));
                            bounceLargeBallOffFloor(1);
                        }
                    } else {
                        if (largeBallOnFloor.containsKey(GameState.targetId)) {
                            largeBallOnFloor.remove(GameState.targetId);
                            bounceLargeBallOffFloor(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[25];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // Each rule has its own map, so one large ball can trigger a wall action and
                    // the floor action in the same pass.
                    if (Geometry.spriteX(sprites, GameState.currentId) < 0) {
                        if (!largeBallAtLeftWall.containsKey(GameState.targetId)) {
                            largeBallAtLeftWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceLargeBallOffLeft(0);
                        } else if (elapsedTicks - ((Long) largeBallAtLeftWall.get(GameState.targetId)).longValue() > 100) {
                            largeBallAtLeftWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceLargeBallOffLeft(1);
                        }
                    } else {
                        if (largeBallAtLeftWall.containsKey(GameState.targetId)) {
                            largeBallAtLeftWall.remove(GameState.targetId);
                            bounceLargeBallOffLeft(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[26];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // Group 26 has its own three blocks in the same floor, right and left order as
                    // group 25, each reloading currentGroup first.
                    if (Geometry.spriteY(sprites, GameState.currentId) > 956160) {
                        if (!mediumBallOnFloor.containsKey(GameState.targetId)) {
                            mediumBallOnFloor.put(GameState.targetId, new Long(elapsedTicks));
                            bounceMediumBallOffFloor(0);
                        } else if (elapsedTicks - ((Long) mediumBallOnFloor.get(GameState.targetId)).longValue() > 100) {
                            mediumBallOnFloor.put(GameState.targetId, new Long(elapsedTicks));
                            bounceMediumBallOffFloor(1);
                        }
                    } else {
                        if (mediumBallOnFloor.containsKey(GameState.targetId)) {
                            mediumBallOnFloor.remove(GameState.targetId);
                            bounceMediumBallOffFloor(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[26];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // The medium balls move freely between -14400 and 2154240; past either end the
                    // matching block reverses them.
                    if (Geometry.spriteX(sprites, GameState.currentId) > 2154240) {
                        if (!mediumBallAtRightWall.containsKey(GameState.targetId)) {
                            mediumBallAtRightWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceMediumBallOffRight(0);
                        } else if (elapsedTicks - ((Long) mediumBallAtRightWall.get(GameState.targetId)).longValue() > 100) {
                            mediumBallAtRightWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceMediumBallOffRight(1);
                        }
                    } else {
                        if (mediumBallAtRightWall.containsKey(GameState.targetId)) {
                            mediumBallAtRightWall.remove(GameState.targetId);
                            bounceMediumBallOffRight(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[26];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // Strict < means a ball placed exactly on -14400 does not count as touching
                    // the left wall.
                    if (Geometry.spriteX(sprites, GameState.currentId) < -14400) {
                        if (!mediumBallAtLeftWall.containsKey(GameState.targetId)) {
                            mediumBallAtLeftWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceMediumBallOffLeft(0);
                        } else if (elapsedTicks - ((Long) mediumBallAtLeftWall.get(GameState.targetId)).longValue() > 100) {
                            mediumBallAtLeftWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceMediumBallOffLeft(1);
                        }
                    } else {
                        if (mediumBallAtLeftWall.containsKey(GameState.targetId)) {
                            mediumBallAtLeftWall.remove(GameState.targetId);
                            bounceMediumBallOffLeft(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[22];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // Group 22 comes after group 26 in the walk, so the small-ball rules run after
                    // the medium ones in each pass.
                    if (Geometry.spriteY(sprites, GameState.currentId) > 982080) {
                        if (!smallBallOnFloor.containsKey(GameState.targetId)) {
                            smallBallOnFloor.put(GameState.targetId, new Long(elapsedTicks));
                            bounceSmallBallOffFloor(0);
                        } else if (elapsedTicks - ((Long) smallBallOnFloor.get(GameState.targetId)).longValue() > 100) {
                            smallBallOnFloor.put(GameState.targetId, new Long(elapsedTicks));
                            bounceSmallBallOffFloor(1);
                        }
                    } else {
                        if (smallBallOnFloor.containsKey(GameState.targetId)) {
                            smallBallOnFloor.remove(GameState.targetId);
                            bounceSmallBallOffFloor(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[22];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // Same pattern as the other right walls: the test and the placement in
                    // bounceSmallBallOffRight both use 2180160.
                    if (Geometry.spriteX(sprites, GameState.currentId) > 2180160) {
                        if (!smallBallAtRightWall.containsKey(GameState.targetId)) {
                            smallBallAtRightWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceSmallBallOffRight(0);
                        } else if (elapsedTicks - ((Long) smallBallAtRightWall.get(GameState.targetId)).longValue() > 100) {
                            smallBallAtRightWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceSmallBallOffRight(1);
                        }
                    } else {
                        if (smallBallAtRightWall.containsKey(GameState.targetId)) {
                            smallBallAtRightWall.remove(GameState.targetId);
                            bounceSmallBallOffRight(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[22];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // The small-ball band runs from -40320 to 2180160, wider than the medium band
                    // on both sides.
                    if (Geometry.spriteX(sprites, GameState.currentId) < -40320) {
                        if (!smallBallAtLeftWall.containsKey(GameState.targetId)) {
                            smallBallAtLeftWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceSmallBallOffLeft(0);
                        } else if (elapsedTicks - ((Long) smallBallAtLeftWall.get(GameState.targetId)).longValue() > 100) {
                            smallBallAtLeftWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceSmallBallOffLeft(1);
                        }
                    } else {
                        if (smallBallAtLeftWall.containsKey(GameState.targetId)) {
                            smallBallAtLeftWall.remove(GameState.targetId);
                            bounceSmallBallOffLeft(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[24];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // Group 24 is walked after group 22, and its floor line of 993600 is the
                    // furthest along y of the four ball sizes.
                    if (Geometry.spriteY(sprites, GameState.currentId) > 993600) {
                        if (!tinyBallOnFloor.containsKey(GameState.targetId)) {
                            tinyBallOnFloor.put(GameState.targetId, new Long(elapsedTicks));
                            bounceTinyBallOffFloor(0);
                        } else if (elapsedTicks - ((Long) tinyBallOnFloor.get(GameState.targetId)).longValue() > 100) {
                            tinyBallOnFloor.put(GameState.targetId, new Long(elapsedTicks));
                            bounceTinyBallOffFloor(1);
                        }
                    } else {
                        if (tinyBallOnFloor.containsKey(GameState.targetId)) {
                            tinyBallOnFloor.remove(GameState.targetId);
                            bounceTinyBallOffFloor(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[24];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // The tiny-ball band, from -51840 to 2191680, is the widest of the four ball
                    // sizes.
                    if (Geometry.spriteX(sprites, GameState.currentId) > 2191680) {
                        if (!tinyBallAtRightWall.containsKey(GameState.targetId)) {
                            tinyBallAtRightWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceTinyBallOffRight(0);
                        } else if (elapsedTicks - ((Long) tinyBallAtRightWall.get(GameState.targetId)).longValue() > 100) {
                            tinyBallAtRightWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceTinyBallOffRight(1);
                        }
                    } else {
                        if (tinyBallAtRightWall.containsKey(GameState.targetId)) {
                            tinyBallAtRightWall.remove(GameState.targetId);
                            bounceTinyBallOffRight(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[24];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // This is the last ball rule; the remaining blocks handle groups 37, 40, 42
                    // and 43.
                    if (Geometry.spriteX(sprites, GameState.currentId) < -51840) {
                        if (!tinyBallAtLeftWall.containsKey(GameState.targetId)) {
                            tinyBallAtLeftWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceTinyBallOffLeft(0);
                        } else if (elapsedTicks - ((Long) tinyBallAtLeftWall.get(GameState.targetId)).longValue() > 100) {
                            tinyBallAtLeftWall.put(GameState.targetId, new Long(elapsedTicks));
                            bounceTinyBallOffLeft(1);
                        }
                    } else {
                        if (tinyBallAtLeftWall.containsKey(GameState.targetId)) {
                            tinyBallAtLeftWall.remove(GameState.targetId);
                            bounceTinyBallOffLeft(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[37];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // This test uses <=, unlike the other position tests, so a bullet exactly at
                    // -69120 is destroyed as well.
                    if (Geometry.spriteY(sprites, GameState.currentId) <= -69120) {
                        if (!bulletAboveView.containsKey(GameState.targetId)) {
                            bulletAboveView.put(GameState.targetId, new Long(elapsedTicks));
                            destroyBullet(0);
                        } else if (elapsedTicks - ((Long) bulletAboveView.get(GameState.targetId)).longValue() > 100) {
                            bulletAboveView.put(GameState.targetId, new Long(elapsedTicks));
                            destroyBullet(1);
                        }
                    } else {
                        if (bulletAboveView.containsKey(GameState.targetId)) {
                            bulletAboveView.remove(GameState.targetId);
                            destroyBullet(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[37];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // Both this group-37 rule and the group-42 rule below require stateValues to be
                    // exactly 2880, and both zero it in step 0. A sprite in both groups gets
                    // stateValues zeroed here first, so the later rule sees 0 in the same pass and
                    // does not fire. timers and delays must hold Integers for each sprite
                    // visited.
                    if (((Integer) GameState.stateValues.get(GameState.currentId)).intValue() == 2880
                        && (long) Geometry.clockOf(HeartsGame.instance) - ((Integer) GameState.timers.get(GameState.currentId)).intValue() >= ((Integer) GameState.delays.get(GameState.currentId)).intValue()) {
                        if (!bulletParticleDue.containsKey(GameState.targetId)) {
                            bulletParticleDue.put(GameState.targetId, new Long(elapsedTicks));
                            // emitBulletParticle zeroes stateValues before spawning. On the next
                            // pass the test fails, and the entry is removed with a step 2 that
                            // does nothing.
                            emitBulletParticle(0);
                        } else if (elapsedTicks - ((Long) bulletParticleDue.get(GameState.targetId)).longValue() > 100) {
                            bulletParticleDue.put(GameState.targetId, new Long(elapsedTicks));
                            emitBulletParticle(1);
                        }
                    } else {
                        if (bulletParticleDue.containsKey(GameState.targetId)) {
                            bulletParticleDue.remove(GameState.targetId);
                            emitBulletParticle(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[40];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // Only step 0 acts, and landItem stops the item rather than bouncing it, so
                    // this rule usually fires once per landing.
                    if (Geometry.spriteY(sprites, GameState.currentId) > 993600) {
                        if (!itemOnFloor.containsKey(GameState.targetId)) {
                            itemOnFloor.put(GameState.targetId, new Long(elapsedTicks));
                            landItem(0);
                        } else if (elapsedTicks - ((Long) itemOnFloor.get(GameState.targetId)).longValue() > 100) {
                            itemOnFloor.put(GameState.targetId, new Long(elapsedTicks));
                            landItem(1);
                        }
                    } else {
                        if (itemOnFloor.containsKey(GameState.targetId)) {
                            itemOnFloor.remove(GameState.targetId);
                            landItem(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[42];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // Group-42 sprites bounce at 915840, and the next block reads stateValues for
                    // the same group.
                    if (Geometry.spriteY(sprites, GameState.currentId) > 915840) {
                        if (!winPoseOnFloor.containsKey(GameState.targetId)) {
                            winPoseOnFloor.put(GameState.targetId, new Long(elapsedTicks));
                            bounceWinPoseOffFloor(0);
                        } else if (elapsedTicks - ((Long) winPoseOnFloor.get(GameState.targetId)).longValue() > 100) {
                            winPoseOnFloor.put(GameState.targetId, new Long(elapsedTicks));
                            bounceWinPoseOffFloor(1);
                        }
                    } else {
                        if (winPoseOnFloor.containsKey(GameState.targetId)) {
                            winPoseOnFloor.remove(GameState.targetId);
                            bounceWinPoseOffFloor(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[42];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // Same timing test as the group-37 rule: stateValues must be exactly 2880, and
                    // clock minus timers must be at least delays, with the clock widened to long.
                    if (((Integer) GameState.stateValues.get(GameState.currentId)).intValue() == 2880
                        && (long) Geometry.clockOf(HeartsGame.instance) - ((Integer) GameState.timers.get(GameState.currentId)).intValue() >= ((Integer) GameState.delays.get(GameState.currentId)).intValue()) {
                        if (!winPoseTimeUp.containsKey(GameState.targetId)) {
                            winPoseTimeUp.put(GameState.targetId, new Long(elapsedTicks));
                            // endWinPose zeroes stateValues, so the same sprite cannot fire again
                            // until that value returns to exactly 2880.
                            endWinPose(0);
                        } else if (elapsedTicks - ((Long) winPoseTimeUp.get(GameState.targetId)).longValue() > 100) {
                            winPoseTimeUp.put(GameState.targetId, new Long(elapsedTicks));
                            endWinPose(1);
                        }
                    } else {
                        if (winPoseTimeUp.containsKey(GameState.targetId)) {
                            winPoseTimeUp.remove(GameState.targetId);
                            endWinPose(2);
                        }
                    }
                }
            }
        }
        GameState.currentGroup = SpriteManager.groups[43];
        if (GameState.currentGroup.count != 0) {
            for (int index = 0; index < GameState.currentGroup.size; index++) {
                if (GameState.currentGroup.items[index] != -1
                    && !SpriteManager.addedSlots.containsKey(GameState.currentGroup.items[index])) {
                    GameState.targetId = GameState.currentGroup.items[index];
                    GameState.currentId = GameState.targetId;
                    // randomizeRange is called again for each sprite on every pass. If its result
                    // varies, the condition can flip between passes, and every flip back to true
                    // is a fresh step 0. The 100-tick gap then does not limit how often
                    // destroyPlayerParticle acts.
                    if ((long) Geometry.randomizeRange(0, 604800L, 691200L) + Geometry.spriteY(sprites, GameState.currentId) < Geometry.randomValue(0)) {
                        // Fires when the randomized offset added to y falls below the random value
                        // drawn on this pass; both draws happen even for sprites that already hold
                        // an entry.
                        if (!particleRisen.containsKey(GameState.targetId)) {
                            particleRisen.put(GameState.targetId, new Long(elapsedTicks));
                            destroyPlayerParticle(0);
                        } else if (elapsedTicks - ((Long) particleRisen.get(GameState.targetId)).longValue() > 100) {
                            particleRisen.put(GameState.targetId, new Long(elapsedTicks));
                            destroyPlayerParticle(1);
                        }
                    } else {
                        // Step 2 does nothing for this action, so leaving the condition only
                        // clears the entry and allows a later step 0.
                        if (particleRisen.containsKey(GameState.targetId)) {
                            particleRisen.remove(GameState.targetId);
                            destroyPlayerParticle(2);
                        }
                    }
                }
            }
        }
    }
}
