/*
 * Turns raw touch input for one pointer slot into press, move and release phases and routes them
 * to scene objects and game rules. onTouch writes samples into a five-slot ring of reused Sample
 * objects, merging bursts of moves and splitting long jumps into an end plus a new press. update
 * polls at most one sample per call, clamps it to the screen, adds the scroll offset and derives
 * the phase from the sample kind and the active flag. For each phase, dispatch hit-tests the back
 * layer from the top down and gives each wanted flag bit to the first matching object through
 * applyAction; fireEvents then applies position and group rules to shared state. Most actions fire
 * only for slot 0, and results pass to the rest of the game through static state such as
 * GameState.currentId, GameState.targetId and SpriteManager.refCounts.
 */
package app;

import game.core.CellRow;
import game.core.Canvas2;
import game.core.GameState;
import game.core.Geometry;
import game.core.Layer;
import game.core.MathUtil;
import game.core.ObjectFactory;
import game.core.PairList;
import platforms.assets.AssetPaths;

import java.util.Vector;

/**
 * One instance tracks one pointer slot of owner. onTouch produces samples and update consumes
 * them, and pollSample and reset are synchronized on the instance.
 */
class InputTracker {
   /**
    * Bits record which hit tests already ran for currentLayer, with bit 1 for the bounding-box
    * test. setLayer zeroes it whenever the layer changes, so a result never carries over to
    * another object.
    */
   private int probeMask = 0;
   /**
    * Result bits that go with probeMask: bit 1 set means the bounding-box test hit. Bit 4 is used
    * by the precise test.
    */
   private int probeResult = 0;
   /**
    * True from the press that produced phase 1 until the next end sample. Phases 2 and 4 are
    * produced only while it is set, so a move or end with no press before it is ignored.
    */
   private boolean active = false;
   private boolean ready = false;
   /**
    * Advanced modulo the ring length before each write, so it names the slot that latestSample
    * points to.
    */
   private int writeIndex = -1;
   private int readIndex = -1;
   private int count = 0;
   /**
    * Raised by each queued press and lowered when a polled sample is an end. onTouch refuses input
    * while it is above 1 and the newest sample is an end.
    */
   private int pressCount = 0;
   private long lastTime = 0L;
   /**
    * Object chosen at press time for flag 8. It receives phase 8 on each move and phase 16 at
    * release, but only while its tag still equals hoverTag and it is not removed.
    */
   ObjectFactory hoverTarget;
   /**
    * Layer whose bounds and collision hitTest checks. dispatch sets it for each candidate object
    * and clears it to null after the walk.
    */
   Layer currentLayer;
   /**
    * Screen position of the current sample after MathUtil.toFixedX and toFixedY, clamped to
    * 0..2304000 horizontally and 0..1382400 vertically.
    */
   private int clampedX;
   private int clampedY;
   private int lastX;
   private int lastY;
   /**
    * Tag of hoverTarget, taken when the target was chosen. A later change of the object's tag
    * detaches it. releaseTarget sets this to -1.
    */
   int hoverTag;
   /**
    * World position, which is the clamped screen position plus SpriteManager scroll. It is
    * recomputed on every update, even when no new sample arrived.
    */
   private int absX;
   private int absY;
   /**
    * Set while the host overlay is shown. onTouch drops all input while it is true, and update
    * clears it only once the ring is empty.
    */
   private boolean paused;
   /**
    * The ring is written through writeIndex and read through readIndex. Both start at -1, so the
    * first sample lands in slot 0. count is the number of samples written but not yet polled.
    */
   private Sample[] ring = new Sample[5];
   /**
    * Position of the most recent press. enqueue and updateLatest write it whenever the sample kind
    * is 1.
    */
   private Sample anchor = new Sample();
   /**
    * Last sample taken by pollSample. It stays in place between updates, so update keeps deriving
    * phases from it when no new sample is queued.
    */
   private Sample currentSample;
   /**
    * Newest sample written to the ring. onTouch compares the incoming kind with this sample's kind
    * to decide whether to queue a new sample or merge into this one.
    */
   private Sample latestSample;
   /**
    * Pointer slot of this tracker. (slot + 1) * 2880 gives slotNumber, which the handlers compare
    * with 2880.
    */
   private final int slot;
   /**
    * Accumulates elapsed time during moves. update uses timers[0] to refresh saved once it reaches
    * 20.
    */
   private long[] timers = new long[1];
   /**
    * Screen position recorded at the last timer rollover. fireEvents runs its phase 2 rules only
    * when the current position differs from it. resetTimers sets saved[0] to -1, which no clamped
    * position can equal, so the first move after a press always passes.
    */
   private int[] saved = new int[2];
   final Screen owner;

   /**
    * Fills every ring slot with its own Sample up front, so enqueue only overwrites fields and
    * never allocates.
    */
   public InputTracker(final Screen owner, final int slot) {
      this.owner = owner;
      this.slot = slot;

      for(int index = 0; index < this.ring.length; ++index) {
         this.ring[index] = new Sample();
      }

   }

   /**
    * Squared distance between a point and a sample; each axis goes through MathUtil.scaleDistance
    * before squaring. onTouch compares the result with 57600, which is 240 squared, so a jump
    * counts as large when the scaled distance is over 240.
    */
   private int distanceSq(final int x, final int y, final Sample sample) {
      int dx = MathUtil.scaleDistance(Math.abs(sample.x - x));
      int dy = MathUtil.scaleDistance(Math.abs(sample.y - y));
      return dx * dx + dy * dy;
   }

   /**
    * Looks up an object's flag word by its first type, offset by 6. Types below 6 or past the end
    * of Screen.typeFlags give 0, which matches no phase. Example: groupIds[0] = 8 reads
    * typeFlags[2].
    */
   private int flagsFor(final ObjectFactory object) {
      int index = object.groupIds[0] - 6;
      return index < Screen.typeFlags.length && index >= 0 ? Screen.typeFlags[index] : 0;
   }

   /**
    * Applies region and group rules at the world position, after dispatch has run for the same
    * phase. Every walk over SpriteManager.groups[n] raises refCounts[n] for its duration and
    * lowers it afterwards, clamped at 0, and any added walk must keep that pairing. Ids of -1 and
    * ids in SpriteManager.addedSlots are skipped. GameState.currentId and targetId are overwritten
    * as the method runs.
    */
   private void fireEvents(final int phase) {
      // screenX and screenY are read only in the phase 2 guard, which compares them with saved.
      // Every region test below uses the world position.
      int screenX = this.clampedX;
      int screenY = this.clampedY;
      int worldX = this.absX;
      int worldY = this.absY;
      // Only slot 0 gives a slotNumber of 2880 (slot 1 gives 5760), so the branches that test slotNumber ==
      // 2880 run for slot 0 alone.
      int slotNumber = (this.slot + 1) * 2880;
      // On a press, each target in group 21 picks one region. Inside the band 950400 < worldY <
      // 1209600, worldX < 259200 walks left and 302400 < worldX < 792000 walks right; a point such
      // as worldX 280000 lies between the two and does nothing. Outside the band, worldY > 1267200
      // with worldX < 648000 enters the jump pose.
      if (phase == 1) {
         CellRow targets = SpriteManager.groups[21];
         // The outer walk holds refCounts[21] for its whole loop. The nested walks below raise it
         // again, to 2, and lower it back to 1.
         SpriteManager.refCounts[21]++;

         for(int index = 0; index < targets.size; ++index) {
            if (targets.items[index] != -1 && !SpriteManager.addedSlots.containsKey(targets.items[index])) {
               // currentId stays on this target while each nested walk overwrites targetId.
               GameState.currentId = targets.items[index];
               if (worldY > 950400L && worldY < 1209600L) {
                  if (worldX < 259200L) {
                     // This nested walk covers every member of group 21, not only currentId, so
                     // with two targets each member is walked left twice on one press.
                     CellRow row = SpriteManager.groups[21];
                     SpriteManager.refCounts[21]++;

                     for(int member = 0; member < row.size; ++member) {
                        if (row.items[member] != -1) {
                           GameState.targetId = row.items[member];
                           TimelineScheduler.walkLeft(GameState.targetId);
                        }
                     }

                     SpriteManager.refCounts[21]--;
                     if (SpriteManager.refCounts[21] < 0) {
                        SpriteManager.refCounts[21] = 0;
                     }

                     // Group 66 members are told which pad button to show. This method uses 2880
                     // for left, 5760 for right, 8640 for jump and 0 on every stop path.
                     CellRow listeners = SpriteManager.groups[66];
                     SpriteManager.refCounts[66]++;

                     for(int member = 0; member < listeners.size; ++member) {
                        if (listeners.items[member] != -1) {
                           GameState.targetId = listeners.items[member];
                           TimelineScheduler.showPadButton(GameState.targetId, 2880L);
                        }
                     }

                     SpriteManager.refCounts[66]--;
                     if (SpriteManager.refCounts[66] < 0) {
                        SpriteManager.refCounts[66] = 0;
                     }
                  } else if (worldX > 302400L && worldX < 792000L) {
                     CellRow row = SpriteManager.groups[21];
                     SpriteManager.refCounts[21]++;

                     for(int member = 0; member < row.size; ++member) {
                        if (row.items[member] != -1) {
                           GameState.targetId = row.items[member];
                           TimelineScheduler.walkRight(GameState.targetId);
                        }
                     }

                     SpriteManager.refCounts[21]--;
                     if (SpriteManager.refCounts[21] < 0) {
                        SpriteManager.refCounts[21] = 0;
                     }

                     CellRow listeners = SpriteManager.groups[66];
                     SpriteManager.refCounts[66]++;

                     for(int member = 0; member < listeners.size; ++member) {
                        if (listeners.items[member] != -1) {
                           GameState.targetId = listeners.items[member];
                           TimelineScheduler.showPadButton(GameState.targetId, 5760L);
                        }
                     }

                     SpriteManager.refCounts[66]--;
                     if (SpriteManager.refCounts[66] < 0) {
                        SpriteManager.refCounts[66] = 0;
                     }
                  }
               } else if (worldY > 1267200L && worldX < 648000L) {
                  CellRow row = SpriteManager.groups[21];
                  SpriteManager.refCounts[21]++;

                  for(int member = 0; member < row.size; ++member) {
                     if (row.items[member] != -1) {
                        GameState.targetId = row.items[member];
                        TimelineScheduler.enterJumpPose(GameState.targetId);
                     }
                  }

                  SpriteManager.refCounts[21]--;
                  if (SpriteManager.refCounts[21] < 0) {
                     SpriteManager.refCounts[21] = 0;
                  }

                  CellRow listeners = SpriteManager.groups[66];
                  SpriteManager.refCounts[66]++;

                  for(int member = 0; member < listeners.size; ++member) {
                     if (listeners.items[member] != -1) {
                        GameState.targetId = listeners.items[member];
                        TimelineScheduler.showPadButton(GameState.targetId, 8640L);
                     }
                  }

                  SpriteManager.refCounts[66]--;
                  if (SpriteManager.refCounts[66] < 0) {
                     SpriteManager.refCounts[66] = 0;
                  }
               }

               // fireShot needs worldX > 1728000, which is beyond every walk and jump bound, so it
               // never coincides with them. It also needs GameState.counters[4] to be 2880, and it
               // acts on currentId alone.
               if (worldY > 864000L && worldX > 1728000L && GameState.counters[4] == 2880) {
                  TimelineScheduler.fireShot(GameState.currentId);
               }
            }
         }

         // Lowered after the whole target loop. The clamp holds it at 0 if some other walk has
         // already dropped it.
         SpriteManager.refCounts[21]--;
         if (SpriteManager.refCounts[21] < 0) {
            SpriteManager.refCounts[21] = 0;
         }
      }

      // Moves run these rules only while the screen position differs from saved. saved is
      // refreshed only when timers[0] reaches 20, so a finger that rests at the refreshed spot
      // produces no further phase 2 rules.
      if (phase == 2 && (this.saved[0] != screenX || this.saved[1] != screenY)) {
         CellRow targets = SpriteManager.groups[21];
         SpriteManager.refCounts[21]++;

         for(int index = 0; index < targets.size; ++index) {
            if (targets.items[index] != -1 && !SpriteManager.addedSlots.containsKey(targets.items[index])) {
               GameState.currentId = targets.items[index];
               // Same band tests as for a press, plus a third range for stopping.
               if (worldY > 950400L && worldY < 1209600L) {
                  if (worldX < 259200L) {
                     CellRow row = SpriteManager.groups[21];
                     SpriteManager.refCounts[21]++;

                     for(int member = 0; member < row.size; ++member) {
                        if (row.items[member] != -1) {
                           GameState.targetId = row.items[member];
                           TimelineScheduler.walkLeft(GameState.targetId);
                        }
                     }

                     SpriteManager.refCounts[21]--;
                     if (SpriteManager.refCounts[21] < 0) {
                        SpriteManager.refCounts[21] = 0;
                     }

                     CellRow listeners = SpriteManager.groups[66];
                     SpriteManager.refCounts[66]++;

                     for(int member = 0; member < listeners.size; ++member) {
                        if (listeners.items[member] != -1) {
                           GameState.targetId = listeners.items[member];
                           TimelineScheduler.showPadButton(GameState.targetId, 2880L);
                        }
                     }

                     SpriteManager.refCounts[66]--;
                     if (SpriteManager.refCounts[66] < 0) {
                        SpriteManager.refCounts[66] = 0;
                     }
                  } else if (worldX > 302400L && worldX < 792000L) {
                     CellRow row = SpriteManager.groups[21];
                     SpriteManager.refCounts[21]++;

                     for(int member = 0; member < row.size; ++member) {
                        if (row.items[member] != -1) {
                           GameState.targetId = row.items[member];
                           TimelineScheduler.walkRight(GameState.targetId);
                        }
                     }

                     SpriteManager.refCounts[21]--;
                     if (SpriteManager.refCounts[21] < 0) {
                        SpriteManager.refCounts[21] = 0;
                     }

                     CellRow listeners = SpriteManager.groups[66];
                     SpriteManager.refCounts[66]++;

                     for(int member = 0; member < listeners.size; ++member) {
                        if (listeners.items[member] != -1) {
                           GameState.targetId = listeners.items[member];
                           TimelineScheduler.showPadButton(GameState.targetId, 5760L);
                        }
                     }

                     SpriteManager.refCounts[66]--;
                     if (SpriteManager.refCounts[66] < 0) {
                        SpriteManager.refCounts[66] = 0;
                     }
                  } else if (worldX > 705600L && worldX < 1900800L) {
                     TimelineScheduler.standIfWalking(GameState.currentId);
                     // The current target is halted horizontally before its paired objects are
                     // stopped.
                     GameState.currentObject = this.owner.sprites.getSprite(GameState.currentId);
                     Canvas2.setAccelerationX(GameState.currentObject, 0);
                     Canvas2.setSpeedX(GameState.currentObject, 0);
                     // targetId is saved and restored around the pair walk because the walk sets
                     // it to each pair value.
                     int savedId = GameState.targetId;
                     // Every selected id needs a PairList in pairLists. A missing entry throws
                     // NullPointerException at lock().
                     PairList pairs = (PairList)GameState.pairLists.get(GameState.currentId);
                     pairs.lock();

                     // Each live pair entry is looked up as a sprite. Its horizontal speed is
                     // zeroed, and its acceleration is set from MathUtil.offsetX and offsetY of
                     // (0, 0), with the Y value negated.
                     for(int pair = 0; pair < pairs.size(); ++pair) {
                        if (pairs.isLive(pair)) {
                           GameState.targetId = pairs.idAt(pair);
                           GameState.currentObject = this.owner.sprites.getSprite(GameState.targetId);
                           Canvas2.setSpeedX(GameState.currentObject, 0);
                           Canvas2.setAcceleration(GameState.currentObject, (int)MathUtil.offsetX(0L, 0L), -((int)MathUtil.offsetY(0L, 0L)));
                        }
                     }

                     pairs.unlock();
                     GameState.targetId = savedId;
                     CellRow listeners = SpriteManager.groups[66];
                     SpriteManager.refCounts[66]++;

                     for(int member = 0; member < listeners.size; ++member) {
                        if (listeners.items[member] != -1) {
                           GameState.targetId = listeners.items[member];
                           TimelineScheduler.showPadButton(GameState.targetId, 0L);
                        }
                     }

                     SpriteManager.refCounts[66]--;
                     if (SpriteManager.refCounts[66] < 0) {
                        SpriteManager.refCounts[66] = 0;
                     }
                  }

                  // GameState.timers must hold an Integer for the id. A missing entry throws
                  // NullPointerException at intValue().
                  if (worldY < 1238400L && ((Integer)GameState.timers.get(GameState.currentId)).intValue() == 2880L) {
                     // The worldY < 1238400 test above always holds in this band, whose top is
                     // 1209600. So a target whose timers entry is 2880 leaves the jump pose on any
                     // move inside the band.
                     TimelineScheduler.leaveJumpPose(GameState.currentId);
                     CellRow listeners = SpriteManager.groups[66];
                     SpriteManager.refCounts[66]++;

                     for(int member = 0; member < listeners.size; ++member) {
                        if (listeners.items[member] != -1) {
                           GameState.targetId = listeners.items[member];
                           TimelineScheduler.showPadButton(GameState.targetId, 0L);
                        }
                     }

                     SpriteManager.refCounts[66]--;
                     if (SpriteManager.refCounts[66] < 0) {
                        SpriteManager.refCounts[66] = 0;
                     }
                  }
               } else if (worldY > 1267200L && worldX < 648000L) {
                  CellRow row = SpriteManager.groups[21];
                  SpriteManager.refCounts[21]++;

                  for(int member = 0; member < row.size; ++member) {
                     if (row.items[member] != -1) {
                        GameState.targetId = row.items[member];
                        TimelineScheduler.enterJumpPose(GameState.targetId);
                     }
                  }

                  SpriteManager.refCounts[21]--;
                  if (SpriteManager.refCounts[21] < 0) {
                     SpriteManager.refCounts[21] = 0;
                  }

                  // Same pair stop as in the band's stop branch, applied here after the jump pose
                  // is entered.
                  GameState.currentObject = this.owner.sprites.getSprite(GameState.currentId);
                  Canvas2.setAccelerationX(GameState.currentObject, 0);
                  Canvas2.setSpeedX(GameState.currentObject, 0);
                  int savedId = GameState.targetId;
                  PairList pairs = (PairList)GameState.pairLists.get(GameState.currentId);
                  pairs.lock();

                  for(int pair = 0; pair < pairs.size(); ++pair) {
                     if (pairs.isLive(pair)) {
                        GameState.targetId = pairs.idAt(pair);
                        GameState.currentObject = this.owner.sprites.getSprite(GameState.targetId);
                        Canvas2.setSpeedX(GameState.currentObject, 0);
                        Canvas2.setAcceleration(GameState.currentObject, (int)MathUtil.offsetX(0L, 0L), -((int)MathUtil.offsetY(0L, 0L)));
                     }
                  }

                  pairs.unlock();
                  GameState.targetId = savedId;
                  CellRow listeners = SpriteManager.groups[66];
                  SpriteManager.refCounts[66]++;

                  for(int member = 0; member < listeners.size; ++member) {
                     if (listeners.items[member] != -1) {
                        GameState.targetId = listeners.items[member];
                        TimelineScheduler.showPadButton(GameState.targetId, 8640L);
                     }
                  }

                  SpriteManager.refCounts[66]--;
                  if (SpriteManager.refCounts[66] < 0) {
                     SpriteManager.refCounts[66] = 0;
                  }
               } else if (worldY < 1036800L) {
                  GameState.currentObject = this.owner.sprites.getSprite(GameState.currentId);
                  Canvas2.setSpeedX(GameState.currentObject, 0);
                  Canvas2.setAccelerationX(GameState.currentObject, 0);
                  int savedId = GameState.targetId;
                  PairList pairs = (PairList)GameState.pairLists.get(GameState.currentId);
                  pairs.lock();

                  for(int pair = 0; pair < pairs.size(); ++pair) {
                     if (pairs.isLive(pair)) {
                        GameState.targetId = pairs.idAt(pair);
                        GameState.currentObject = this.owner.sprites.getSprite(GameState.targetId);
                        Canvas2.setSpeedX(GameState.currentObject, 0);
                        Canvas2.setAcceleration(GameState.currentObject, (int)MathUtil.offsetX(0L, 0L), -((int)MathUtil.offsetY(0L, 0L)));
                     }
                  }

                  pairs.unlock();
                  GameState.targetId = savedId;
                  TimelineScheduler.standIfWalking(GameState.currentId);
                  CellRow listeners = SpriteManager.groups[66];
                  SpriteManager.refCounts[66]++;

                  for(int member = 0; member < listeners.size; ++member) {
                     if (listeners.items[member] != -1) {
                        GameState.targetId = listeners.items[member];
                        TimelineScheduler.showPadButton(GameState.targetId, 0L);
                     }
                  }

                  SpriteManager.refCounts[66]--;
                  if (SpriteManager.refCounts[66] < 0) {
                     SpriteManager.refCounts[66] = 0;
                  }
               }
            }
         }

         SpriteManager.refCounts[21]--;
         if (SpriteManager.refCounts[21] < 0) {
            SpriteManager.refCounts[21] = 0;
         }
      }

      // Phase 4 splits targets by their GameState.timers entry. Those at 2880 are reset only when the
      // release lands in the lower-left region (worldY > 1267200, worldX < 648000). The others run
      // the pair walk when the release lands in the middle band.
      if (phase == 4) {
         CellRow targets = SpriteManager.groups[21];
         SpriteManager.refCounts[21]++;

         for(int index = 0; index < targets.size; ++index) {
            if (targets.items[index] != -1 && !SpriteManager.addedSlots.containsKey(targets.items[index])) {
               GameState.currentId = targets.items[index];
               if (((Integer)GameState.timers.get(GameState.currentId)).intValue() == 2880L) {
                  if (worldY > 1267200L && worldX < 648000L) {
                     TimelineScheduler.leaveJumpPose(GameState.currentId);
                     CellRow listeners = SpriteManager.groups[66];
                     SpriteManager.refCounts[66]++;

                     for(int member = 0; member < listeners.size; ++member) {
                        if (listeners.items[member] != -1) {
                           GameState.targetId = listeners.items[member];
                           TimelineScheduler.showPadButton(GameState.targetId, 0L);
                        }
                     }

                     SpriteManager.refCounts[66]--;
                     if (SpriteManager.refCounts[66] < 0) {
                        SpriteManager.refCounts[66] = 0;
                     }
                  }
               } else if (worldY < 1267200L && worldY > 1036800L && worldX < 1238400L) {
                  GameState.currentObject = this.owner.sprites.getSprite(GameState.currentId);
                  Canvas2.setSpeedX(GameState.currentObject, 0);
                  Canvas2.setAccelerationX(GameState.currentObject, 0);
                  int savedId = GameState.targetId;
                  PairList pairs = (PairList)GameState.pairLists.get(GameState.currentId);
                  pairs.lock();

                  for(int pair = 0; pair < pairs.size(); ++pair) {
                     if (pairs.isLive(pair)) {
                        GameState.targetId = pairs.idAt(pair);
                        GameState.currentObject = this.owner.sprites.getSprite(GameState.targetId);
                        Canvas2.setSpeedX(GameState.currentObject, 0);
                        Canvas2.setAcceleration(GameState.currentObject, (int)MathUtil.offsetX(0L, 0L), -((int)MathUtil.offsetY(0L, 0L)));
                     }
                  }

                  pairs.unlock();
                  GameState.targetId = savedId;
                  TimelineScheduler.standIfWalking(GameState.currentId);
                  CellRow listeners = SpriteManager.groups[66];
                  SpriteManager.refCounts[66]++;

                  for(int member = 0; member < listeners.size; ++member) {
                     if (listeners.items[member] != -1) {
                        GameState.targetId = listeners.items[member];
                        TimelineScheduler.showPadButton(GameState.targetId, 0L);
                     }
                  }

                  SpriteManager.refCounts[66]--;
                  if (SpriteManager.refCounts[66] < 0) {
                     SpriteManager.refCounts[66] = 0;
                  }
               }
            }
         }

         SpriteManager.refCounts[21]--;
         if (SpriteManager.refCounts[21] < 0) {
            SpriteManager.refCounts[21] = 0;
         }
      }

      // The next three passes act on every member of groups 28, 27 and 29 for a press at any
      // position, but only for slot 0. They run after the group 21 rules, so currentId ends on the
      // last member visited.
      if (phase == 1) {
         CellRow targets = SpriteManager.groups[28];
         SpriteManager.refCounts[28]++;

         for(int index = 0; index < targets.size; ++index) {
            if (targets.items[index] != -1 && !SpriteManager.addedSlots.containsKey(targets.items[index])) {
               GameState.currentId = targets.items[index];
               if (slotNumber == 2880) {
                  TimelineScheduler.startNextLevel(GameState.currentId);
               }
            }
         }

         SpriteManager.refCounts[28]--;
         if (SpriteManager.refCounts[28] < 0) {
            SpriteManager.refCounts[28] = 0;
         }
      }

      if (phase == 1) {
         CellRow targets = SpriteManager.groups[27];
         SpriteManager.refCounts[27]++;

         for(int index = 0; index < targets.size; ++index) {
            if (targets.items[index] != -1 && !SpriteManager.addedSlots.containsKey(targets.items[index])) {
               GameState.currentId = targets.items[index];
               if (slotNumber == 2880) {
                  TimelineScheduler.resetToMenuFromEnd(GameState.currentId);
               }
            }
         }

         SpriteManager.refCounts[27]--;
         if (SpriteManager.refCounts[27] < 0) {
            SpriteManager.refCounts[27] = 0;
         }
      }

      if (phase == 1) {
         CellRow targets = SpriteManager.groups[29];
         SpriteManager.refCounts[29]++;

         for(int index = 0; index < targets.size; ++index) {
            if (targets.items[index] != -1 && !SpriteManager.addedSlots.containsKey(targets.items[index])) {
               GameState.currentId = targets.items[index];
               if (slotNumber == 2880) {
                  TimelineScheduler.resetToMenuFromGameOver(GameState.currentId);
               }
            }
         }

         SpriteManager.refCounts[29]--;
         if (SpriteManager.refCounts[29] < 0) {
            SpriteManager.refCounts[29] = 0;
         }
      }

      // Members whose stateValues entry is still 2880 when the gesture ends get frame 4 and are
      // cleared. update calls dispatch before fireEvents, so an entry that applyAction already
      // cleared during this phase 4 is skipped here.
      if (phase == 4) {
         CellRow targets = SpriteManager.groups[14];
         SpriteManager.refCounts[14]++;

         for(int index = 0; index < targets.size; ++index) {
            if (targets.items[index] != -1 && !SpriteManager.addedSlots.containsKey(targets.items[index])) {
               GameState.currentId = targets.items[index];
               // slotNumber is tested first, so other slots never reach the lookup. For slot 0,
               // each member needs an Integer in stateValues.
               if (slotNumber == 2880 && ((Integer)GameState.stateValues.get(GameState.currentId)).intValue() == 2880L) {
                  GameState.currentObject = this.owner.sprites.getSprite(GameState.currentId);
                  Canvas2.setFrame(this.owner.sprites, GameState.currentObject, 4);
                  GameState.stateValues.put(GameState.currentId, new Integer(0));
               }
            }
         }

         SpriteManager.refCounts[14]--;
         if (SpriteManager.refCounts[14] < 0) {
            SpriteManager.refCounts[14] = 0;
         }
      }

      // Group 16 gets the same frame 4 reset as group 14. Both read GameState.stateValues, so each
      // member needs an Integer there.
      if (phase == 4) {
         CellRow targets = SpriteManager.groups[16];
         SpriteManager.refCounts[16]++;

         for(int index = 0; index < targets.size; ++index) {
            if (targets.items[index] != -1 && !SpriteManager.addedSlots.containsKey(targets.items[index])) {
               GameState.currentId = targets.items[index];
               if (slotNumber == 2880 && ((Integer)GameState.stateValues.get(GameState.currentId)).intValue() == 2880L) {
                  GameState.currentObject = this.owner.sprites.getSprite(GameState.currentId);
                  Canvas2.setFrame(this.owner.sprites, GameState.currentObject, 4);
                  GameState.stateValues.put(GameState.currentId, new Integer(0));
               }
            }
         }

         SpriteManager.refCounts[16]--;
         if (SpriteManager.refCounts[16] < 0) {
            SpriteManager.refCounts[16] = 0;
         }
      }

      // Members still flagged get the same two attributes that applyAction sets for type 63 at
      // phase 4, and then the flag is cleared. Unlike applyAction, this pass makes no startNewGame
      // call.
      if (phase == 4) {
         CellRow targets = SpriteManager.groups[63];
         SpriteManager.refCounts[63]++;

         for(int index = 0; index < targets.size; ++index) {
            if (targets.items[index] != -1 && !SpriteManager.addedSlots.containsKey(targets.items[index])) {
               GameState.currentId = targets.items[index];
               if (slotNumber == 2880 && ((Integer)GameState.stateValues.get(GameState.currentId)).intValue() == 2880L) {
                  this.owner.sprites.getBody(GameState.currentId).setText(1, AssetPaths.strings[20]);
                  this.owner.sprites.getBody(GameState.currentId).setText(0, AssetPaths.strings[18]);
                  GameState.stateValues.put(GameState.currentId, new Integer(0));
               }
            }
         }

         SpriteManager.refCounts[63]--;
         if (SpriteManager.refCounts[63] < 0) {
            SpriteManager.refCounts[63] = 0;
         }
      }

      // Same restore as for group 63, but with strings[22] and no closeNewGameDialog call.
      if (phase == 4) {
         CellRow targets = SpriteManager.groups[64];
         SpriteManager.refCounts[64]++;

         for(int index = 0; index < targets.size; ++index) {
            if (targets.items[index] != -1 && !SpriteManager.addedSlots.containsKey(targets.items[index])) {
               GameState.currentId = targets.items[index];
               if (slotNumber == 2880 && ((Integer)GameState.stateValues.get(GameState.currentId)).intValue() == 2880L) {
                  this.owner.sprites.getBody(GameState.currentId).setText(1, AssetPaths.strings[20]);
                  this.owner.sprites.getBody(GameState.currentId).setText(0, AssetPaths.strings[22]);
                  GameState.stateValues.put(GameState.currentId, new Integer(0));
               }
            }
         }

         SpriteManager.refCounts[64]--;
         if (SpriteManager.refCounts[64] < 0) {
            SpriteManager.refCounts[64] = 0;
         }
      }

      // Same reset as for groups 14 and 16, but keyed on GameState.timers instead of stateValues.
      if (phase == 4) {
         CellRow targets = SpriteManager.groups[15];
         SpriteManager.refCounts[15]++;

         for(int index = 0; index < targets.size; ++index) {
            if (targets.items[index] != -1 && !SpriteManager.addedSlots.containsKey(targets.items[index])) {
               GameState.currentId = targets.items[index];
               if (slotNumber == 2880 && ((Integer)GameState.timers.get(GameState.currentId)).intValue() == 2880L) {
                  GameState.currentObject = this.owner.sprites.getSprite(GameState.currentId);
                  Canvas2.setFrame(this.owner.sprites, GameState.currentObject, 4);
                  GameState.timers.put(GameState.currentId, new Integer(0));
               }
            }
         }

         SpriteManager.refCounts[15]--;
         if (SpriteManager.refCounts[15] < 0) {
            SpriteManager.refCounts[15] = 0;
         }
      }

   }

   /**
    * Rewrites the newest sample in place while it is still unread (count > 0), which merges a
    * burst of touches into one sample. Once every sample has been polled, latestSample may be the
    * very object update holds as currentSample, so a new sample is queued instead of changing that
    * one. With replaceKind false the kind is kept, so a press updated with kind 2 stays a press.
    */
   private void updateLatest(final int x, final int y, final int kind, final boolean replaceKind) {
      if (this.count > 0) {
         this.latestSample.x = x;
         this.latestSample.y = y;
         if (replaceKind) {
            this.latestSample.kind = kind;
         }

         // A press that is moved in place also moves the anchor.
         if (this.latestSample.kind == 1) {
            this.anchor.x = this.latestSample.x;
            this.anchor.y = this.latestSample.y;
         }

      } else {
         this.enqueue(x, y, kind);
      }
   }

   /**
    * Switching layers discards the cached hit results, because they describe the previous layer.
    */
   private void setLayer(final Layer layer) {
      this.currentLayer = layer;
      this.probeResult = 0;
      this.probeMask = 0;
   }

   /**
    * Runs the type handlers for one object, last type first. GameState.currentId is set to the
    * object's index before any handler runs, because the handlers read it. Most handlers act only
    * for slot 0 (slotNumber == 2880).
    */
   private void applyAction(final ObjectFactory object, final int phase) {
      int screenX = this.clampedX;
      int screenY = this.clampedY;
      int worldX = this.absX;
      int worldY = this.absY;
      int slotNumber = (this.slot + 1) * 2880;
      GameState.currentId = this.owner.sprites.indexOf(object);

      // Types are visited from the last group id to the first, so when an object carries several
      // types, the later ones act first.
      for(int typeIndex = object.groupIds.length - 1; typeIndex >= 0; --typeIndex) {
         int offsetY;
         int offsetX;
         switch(object.groupIds[typeIndex]) {
         // A press on slot 0 opens a promotion with strings[131] and logs a fixed event path
         // through Canvas2.logEvent.
         case 6:
            if (phase == 1 && slotNumber == 2880) {
               offsetX = worldX - Geometry.spriteX(this.owner.sprites, GameState.currentId);
               offsetY = worldY - Geometry.spriteY(this.owner.sprites, GameState.currentId);
               Canvas2.openPromotion(AssetPaths.strings[131]);
               Canvas2.logEvent("/custom/SplashScreenPromotion/Selected/Bouncy_Bill_Seasons");
            }
            break;
         case 7:
            // Unlike most cases, any slot reaches this handler. It gets both screen and world
            // positions plus slotNumber and decides for itself.
            if (phase == 1) {
               EventHandler.handlePromotion(screenX, screenY, worldX, worldY, slotNumber);
            }
            break;
         // A press arms the button only when GameState.counters[7] is 2880: frame 30 is shown and
         // its stateValues entry becomes 2880. A release over the button with the entry still at
         // 2880 shows frame 4 and calls playOrAskNewGame, without clearing the entry here.
         case 14:
            if (phase == 1 && slotNumber == 2880) {
               offsetX = worldX - Geometry.spriteX(this.owner.sprites, GameState.currentId);
               offsetY = worldY - Geometry.spriteY(this.owner.sprites, GameState.currentId);
               if (GameState.counters[7] == 2880L) {
                  GameState.currentObject = this.owner.sprites.getSprite(GameState.currentId);
                  Canvas2.setFrame(this.owner.sprites, GameState.currentObject, 30);
                  GameState.stateValues.put(GameState.currentId, new Integer(2880));
               }
            }

            // A release off the button never reaches this case. The group 14 pass in fireEvents,
            // which runs after dispatch, then restores frame 4 for members whose entry is still
            // 2880.
            if (phase == 4 && slotNumber == 2880) {
               offsetX = worldX - Geometry.spriteX(this.owner.sprites, GameState.currentId);
               offsetY = worldY - Geometry.spriteY(this.owner.sprites, GameState.currentId);
               if (((Integer)GameState.stateValues.get(GameState.currentId)).intValue() == 2880L) {
                  GameState.currentObject = this.owner.sprites.getSprite(GameState.currentId);
                  Canvas2.setFrame(this.owner.sprites, GameState.currentObject, 4);
                  TimelineScheduler.playOrAskNewGame(GameState.currentId);
               }
            }
            break;
         // Same press and release pattern as type 14, but the armed flag lives in
         // GameState.timers, and a release calls continueGame.
         case 15:
            if (phase == 1 && slotNumber == 2880) {
               offsetX = worldX - Geometry.spriteX(this.owner.sprites, GameState.currentId);
               offsetY = worldY - Geometry.spriteY(this.owner.sprites, GameState.currentId);
               if (GameState.counters[7] == 2880L) {
                  GameState.currentObject = this.owner.sprites.getSprite(GameState.currentId);
                  Canvas2.setFrame(this.owner.sprites, GameState.currentObject, 30);
                  GameState.timers.put(GameState.currentId, new Integer(2880));
               }
            }

            if (phase == 4 && slotNumber == 2880) {
               offsetX = worldX - Geometry.spriteX(this.owner.sprites, GameState.currentId);
               offsetY = worldY - Geometry.spriteY(this.owner.sprites, GameState.currentId);
               if (((Integer)GameState.timers.get(GameState.currentId)).intValue() == 2880L) {
                  GameState.currentObject = this.owner.sprites.getSprite(GameState.currentId);
                  Canvas2.setFrame(this.owner.sprites, GameState.currentObject, 4);
                  TimelineScheduler.continueGame(GameState.currentId);
               }
            }
            break;
         // Same as type 14, except that a release calls openHelp.
         case 16:
            if (phase == 1 && slotNumber == 2880) {
               offsetX = worldX - Geometry.spriteX(this.owner.sprites, GameState.currentId);
               offsetY = worldY - Geometry.spriteY(this.owner.sprites, GameState.currentId);
               if (GameState.counters[7] == 2880L) {
                  GameState.currentObject = this.owner.sprites.getSprite(GameState.currentId);
                  Canvas2.setFrame(this.owner.sprites, GameState.currentObject, 30);
                  GameState.stateValues.put(GameState.currentId, new Integer(2880));
               }
            }

            if (phase == 4 && slotNumber == 2880) {
               offsetX = worldX - Geometry.spriteX(this.owner.sprites, GameState.currentId);
               offsetY = worldY - Geometry.spriteY(this.owner.sprites, GameState.currentId);
               if (((Integer)GameState.stateValues.get(GameState.currentId)).intValue() == 2880L) {
                  GameState.currentObject = this.owner.sprites.getSprite(GameState.currentId);
                  Canvas2.setFrame(this.owner.sprites, GameState.currentObject, 4);
                  TimelineScheduler.openHelp(GameState.currentId);
               }
            }
            break;
         // Acts at press time only, for slot 0. It has no release handling.
         case 31:
            if (phase == 1 && slotNumber == 2880) {
               offsetX = worldX - Geometry.spriteX(this.owner.sprites, GameState.currentId);
               offsetY = worldY - Geometry.spriteY(this.owner.sprites, GameState.currentId);
               // At press time, the group 30 members step down when this object's stateValues entry
               // is 2880 and step up otherwise. The entry itself is not changed here.
               if (((Integer)GameState.stateValues.get(GameState.currentId)).intValue() == 2880L) {
                  CellRow row = SpriteManager.groups[30];
                  SpriteManager.refCounts[30]++;

                  for(int member = 0; member < row.size; ++member) {
                     if (row.items[member] != -1) {
                        GameState.targetId = row.items[member];
                        TimelineScheduler.previousPage(GameState.targetId);
                     }
                  }

                  SpriteManager.refCounts[30]--;
                  if (SpriteManager.refCounts[30] < 0) {
                     SpriteManager.refCounts[30] = 0;
                  }
               } else {
                  CellRow row = SpriteManager.groups[30];
                  SpriteManager.refCounts[30]++;

                  for(int member = 0; member < row.size; ++member) {
                     if (row.items[member] != -1) {
                        GameState.targetId = row.items[member];
                        TimelineScheduler.nextPage(GameState.targetId);
                     }
                  }

                  SpriteManager.refCounts[30]--;
                  if (SpriteManager.refCounts[30] < 0) {
                     SpriteManager.refCounts[30] = 0;
                  }
               }
            }
            break;
         // Acts on release only and needs no arming at press.
         case 32:
            if (phase == 4 && slotNumber == 2880) {
               offsetX = worldX - Geometry.spriteX(this.owner.sprites, GameState.currentId);
               offsetY = worldY - Geometry.spriteY(this.owner.sprites, GameState.currentId);
               TimelineScheduler.backToMenu(GameState.currentId);
            }
            break;
         // A press stores 2880 in stateValues and swaps the body's two texts to strings[19] and
         // [21]. A release over the object restores strings[20] and [18], clears the entry and
         // starts a new game. After a release elsewhere, the group 63 pass in fireEvents restores
         // the texts instead.
         case 63:
            if (phase == 1 && slotNumber == 2880) {
               offsetX = worldX - Geometry.spriteX(this.owner.sprites, GameState.currentId);
               offsetY = worldY - Geometry.spriteY(this.owner.sprites, GameState.currentId);
               GameState.stateValues.put(GameState.currentId, new Integer(2880));
               this.owner.sprites.getBody(GameState.currentId).setText(1, AssetPaths.strings[19]);
               this.owner.sprites.getBody(GameState.currentId).setText(0, AssetPaths.strings[21]);
            }

            if (phase == 4 && slotNumber == 2880) {
               offsetX = worldX - Geometry.spriteX(this.owner.sprites, GameState.currentId);
               offsetY = worldY - Geometry.spriteY(this.owner.sprites, GameState.currentId);
               this.owner.sprites.getBody(GameState.currentId).setText(1, AssetPaths.strings[20]);
               this.owner.sprites.getBody(GameState.currentId).setText(0, AssetPaths.strings[18]);
               GameState.stateValues.put(GameState.currentId, new Integer(0));
               TimelineScheduler.startNewGame(GameState.currentId);
            }
            break;
         // Same pattern as type 63, with press texts strings[23] and [21], release texts [20] and
         // [22], and closeNewGameDialog on release.
         case 64:
            if (phase == 1 && slotNumber == 2880) {
               offsetX = worldX - Geometry.spriteX(this.owner.sprites, GameState.currentId);
               offsetY = worldY - Geometry.spriteY(this.owner.sprites, GameState.currentId);
               GameState.stateValues.put(GameState.currentId, new Integer(2880));
               this.owner.sprites.getBody(GameState.currentId).setText(1, AssetPaths.strings[23]);
               this.owner.sprites.getBody(GameState.currentId).setText(0, AssetPaths.strings[21]);
            }

            if (phase == 4 && slotNumber == 2880) {
               offsetX = worldX - Geometry.spriteX(this.owner.sprites, GameState.currentId);
               offsetY = worldY - Geometry.spriteY(this.owner.sprites, GameState.currentId);
               this.owner.sprites.getBody(GameState.currentId).setText(1, AssetPaths.strings[20]);
               this.owner.sprites.getBody(GameState.currentId).setText(0, AssetPaths.strings[22]);
               GameState.stateValues.put(GameState.currentId, new Integer(0));
               TimelineScheduler.closeNewGameDialog(GameState.currentId);
            }
            break;
         // A press from any slot goes to EventHandler.handleHotspot with both positions.
         case 91:
            if (phase == 1) {
               EventHandler.handleHotspot(screenX, screenY, worldX, worldY, slotNumber);
            }
         }
      }

   }

   /**
    * Called on each new press. It zeroes the move timers and sets saved[0] to -1, so the first
    * move's position always differs from saved. With timers of length 1, only saved[0] is touched.
    */
   private void resetTimers() {
      for(int index = 0; index < this.timers.length; ++index) {
         this.timers[index] = 0L;
         this.saved[index * 2] = -1;
      }

   }

   // Walks the objects top-down; the low 16 bits of an object's flags select the phases it reacts to,
   // the high 16 bits ask for the precise collision test instead of the bounding-box test.
   private void dispatch(final int phase) {
      // backLayer is walked from its last element down, so objects later in the vector are tried
      // first.
      Vector objects = this.owner.sprites.backLayer;
      int index = objects.size();
      int pending = 0;
      // pending holds the flag bits still to be given out: a press wants bit 1 for the press
      // action and bit 8 for the hover target, and a release wants bit 4. Each bit is cleared once
      // an object takes it, so at most one object gets each bit, and the walk stops when none
      // remain.
      if (phase == 1) {
         pending = 9;
      } else if (phase == 2) {
         // While moving, the hover target keeps receiving phase 8 only while its tag still equals
         // hoverTag and it is not removed. Otherwise it is dropped without a release action.
         if (this.hoverTarget != null) {
            if (this.hoverTag == this.hoverTarget.tag && !this.hoverTarget.removed) {
               this.applyAction(this.hoverTarget, 8);
            } else {
               this.hoverTarget = null;
            }
         }
      } else if (phase == 4) {
         // The hover target gets its phase 16 before the release search, so it hears the release
         // even if another object takes bit 4.
         this.releaseTarget();
         pending = 4;
      }

      --index;

      // A move leaves pending at 0, so this loop does nothing for phase 2.
      for(; index >= 0 && pending != 0; --index) {
         ObjectFactory object = (ObjectFactory)objects.elementAt(index);
         Layer layer = object.layer;
         if (layer != null && !object.removed) {
            // Example: flags 0x00040005 give precise 4 and phase bits 5. On a press, matched is 5
            // & 9 = 1, checked with the box test because precise & 1 is 0. On a release, matched
            // is 5 & 4 = 4, checked with the precise test because precise & 4 is 4.
            int flags = this.flagsFor(object);
            int precise = flags >> 16;
            int matched = flags & 0xffff & pending;
            if (matched != 0) {
               // Each candidate resets the hit cache, and hitTest reads the layer set here.
               this.setLayer(layer);
               if (phase == 1) {
                  if ((matched & 1) != 0 && this.hitTest(precise & 1)) {
                     this.applyAction(object, 1);
                     pending &= ~1;
                  }

                  // The hover candidate must also pass Screen.isBlocked. A blocked object leaves
                  // bit 8 pending for objects further down.
                  if ((matched & 8) != 0 && this.hitTest(precise & 8) && !Screen.isBlocked(this.owner, object)) {
                     this.setTarget(object);
                     pending &= ~8;
                  }
               } else if (phase != 2) {
                  if (phase == 4 && (matched & 4) != 0 && this.hitTest(precise & 4)) {
                     this.applyAction(object, 4);
                     pending &= ~4;
                  }
               }
            }
         }
      }

      // Clears currentLayer and the cache, so no later hitTest reuses this walk's layer.
      this.setLayer((Layer)null);
   }

   /**
    * Writes into the next ring slot and reuses its Sample. With writeIndex 4 and five slots, (4 +
    * 1) % 5 wraps to slot 0. A press also moves the anchor and is counted in pressCount.
    */
   private void enqueue(final int x, final int y, final int kind) {
      this.lastX = x;
      this.lastY = y;
      this.writeIndex = (this.writeIndex + 1) % this.ring.length;
      this.latestSample = this.ring[this.writeIndex];
      this.latestSample.set(x, y, kind);
      if (kind == 1) {
         this.anchor.x = x;
         this.anchor.y = y;
      }

      ++this.count;
      if (kind == 1) {
         ++this.pressCount;
      }

   }

   /**
    * Called for every move sample, whether or not a press is active.
    */
   private void advanceTimers(final long elapsed) {
      for(int index = 0; index < this.timers.length; ++index) {
         this.timers[index] += elapsed;
      }

   }

   /**
    * Passing null clears the hover target but leaves hoverTag unchanged.
    */
   private void setTarget(final ObjectFactory target) {
      this.hoverTarget = target;
      if (target != null) {
         this.hoverTag = target.tag;
      }

   }

   /**
    * Takes at most one sample per call, so a burst of queued samples is handed out over several
    * updates. Without a new sample, the clamped position stays as it was, but absX and absY still
    * follow the current scroll.
    */
   private void refreshPosition() {
      Sample sample = this.pollSample();
      if (sample != null) {
         this.clampedX = Math.min(2304000, Math.max(MathUtil.toFixedX(sample.x), 0));
         this.clampedY = Math.min(1382400, Math.max(MathUtil.toFixedY(sample.y), 0));
         this.currentSample = sample;
      }

      this.absX = this.clampedX + SpriteManager.scrollX;
      this.absY = this.clampedY + SpriteManager.scrollY;
   }

   /**
    * precise selects the test. A value of 0 asks for the bounding-box overlap, and any other value
    * asks for Layer.collides against owner.probe.
    */
   private boolean hitTest(final int precise) {
      boolean hit = true;
      if (precise == 0) {
         if ((this.probeMask & 1) != 0) {
            hit = (this.probeResult & 1) != 0;
         } else {
            // Edges count as touching. With layer left 100, right 200 and halfWidth 10, a point at
            // x 205 gives probeLeft 195, which is not greater than 200, so it hits.
            int left = this.currentLayer.getPosX();
            int right = left + this.currentLayer.getBoundsWidth();
            int top = this.currentLayer.getPosY();
            int bottom = top + this.currentLayer.getBoundsHeight();
            // The probe is a box of 2 * halfWidth by 2 * halfHeight, centred on the world position
            // of the touch.
            int probeLeft = this.clampedX + SpriteManager.scrollX - this.owner.halfWidth;
            int probeTop = this.clampedY + SpriteManager.scrollY - this.owner.halfHeight;
            int probeRight = probeLeft + this.owner.halfWidth * 2;
            int probeBottom = probeTop + this.owner.halfHeight * 2;
            if (probeRight < left || probeLeft > right || probeTop > bottom || probeBottom < top) {
               hit = false;
            }

            // Records that the box test ran for this layer, so a second query on the same object
            // reuses the result.
            this.probeMask |= 1;
            if (hit) {
               this.probeResult |= 1;
            }
         }
      } else if ((this.probeMask & 4) != 0) {
         hit = (this.probeResult & 4) != 0;
      } else {
         this.probeResult |= 4;
         // The probe is placed with its corner at the world position minus the half sizes, which
         // gives the same centred box as the bounding-box test.
         this.owner.probe.moveTo(this.absX - this.owner.halfWidth, this.absY - this.owner.halfHeight);
         hit = this.currentLayer.collides(this.owner.probe, true);
         if (hit) {
            this.probeResult |= 4;
         }
      }

      return hit;
   }

   /**
    * Sends phase 16 only to a hover target that is still the focused, live object, then clears
    * both the hover target and hoverTag.
    */
   private void releaseTarget() {
      if (this.hoverTarget != null && this.hoverTarget.tag == this.hoverTag && !this.hoverTarget.removed) {
         this.applyAction(this.hoverTarget, 16);
         this.hoverTarget = null;
         this.hoverTag = -1;
      }

   }

   /**
    * Returns the next unread sample, or null when count is 0. The returned object stays in the
    * ring and is overwritten once the writer wraps around to its slot.
    */
   private synchronized Sample pollSample() {
      if (this.count == 0) {
         return null;
      } else {
         this.readIndex = (this.readIndex + 1) % this.ring.length;
         Sample sample = this.ring[this.readIndex];
         --this.count;
         if (sample.kind == 4) {
            --this.pressCount;
         }

         return this.ring[this.readIndex];
      }
   }

   /**
    * Drops all queued samples and the hover target and returns the ring indexes to -1, so the next
    * sample lands in slot 0 again. hoverTag, paused and the anchor are left as they are, and the
    * ring objects are kept for reuse.
    */
   public synchronized void reset() {
      this.active = false;
      this.currentSample = null;
      this.latestSample = null;
      this.writeIndex = -1;
      this.readIndex = -1;
      this.pressCount = 0;
      this.count = 0;
      this.latestSample = null;
      this.setTarget((ObjectFactory)null);
      this.setLayer((Layer)null);
   }

   /**
    * Entry point for raw input, where kind 1 is a press, 2 a move and 4 an end. Input is refused
    * while paused, and also while more than one press is counted and the newest sample is an end.
    */
   public void onTouch(final int x, final int y, final int kind) {
      long now = System.currentTimeMillis();
      long elapsed = now - this.lastTime;
      this.lastTime = now;
      if (this.pressCount <= 1 || this.latestSample.kind != 4) {
         if (!this.paused) {
            // A press is queued after no sample or after an end. A press that follows a press only
            // updates the pending press's position, and a press while a move is newest is dropped.
            if (kind == 1) {
               if (this.latestSample == null) {
                  this.enqueue(x, y, kind);
               } else if (this.latestSample.kind == 4) {
                  this.enqueue(x, y, kind);
               } else if (this.latestSample.kind == 1) {
                  this.updateLatest(x, y, 2, false);
               }
            } else if (this.latestSample != null) {
               if (kind == 2) {
                  if (this.latestSample.kind <= 2) {
                     // freeSlots counts against four, not the ring's five. With count 2 it is 2
                     // and a split is allowed; with count 3 it is 1, and the move falls back to
                     // merging or queuing.
                     int freeSlots = 4 - this.count;
                     // A far move on a single-pointer screen becomes an end at the old position
                     // followed by a new press at the new one, so the jump is handled as a release
                     // and a fresh press.
                     if (this.owner.pointers.length == 1 && freeSlots >= 2 && this.distanceSq(x, y, this.latestSample) > 57600) {
                        this.updateLatest(this.latestSample.x, this.latestSample.y, 4, true);
                        this.enqueue(x, y, 1);
                     } else if (this.latestSample.kind == 2) {
                        // Consecutive moves merge into one sample while it is unread.
                        this.updateLatest(x, y, kind, false);
                     } else {
                        // After a press, the first move is queued as its own sample, so the press
                        // itself is not overwritten.
                        this.enqueue(x, y, 2);
                     }
                  } else if (this.latestSample.kind == 4) {
                     if (this.latestSample.kind == 2) {
                        this.updateLatest(x, y, kind, false);
                     } else {
                        this.enqueue(x, y, 2);
                     }
                  }
               } else if (kind == 4 && this.latestSample.kind <= 4) {
                  // Every kind written here is 1, 2 or 4, so an end is queued whenever any earlier
                  // sample exists. An end that arrives with no earlier sample is dropped.
                  this.enqueue(x, y, 4);
               }
            }
         }

      }
   }

   /**
    * While the host's overlay is shown, input is suspended. One synthetic end is queued at
    * the current position, and paused is set only afterwards so that onTouch does not drop that
    * end.
    */
   public final void update(final long elapsed) {
      if (this.owner.host.getOverlay() != null && this.owner.host.getOverlay().isShown()) {
         if (!this.paused && this.currentSample != null) {
            this.onTouch(this.currentSample.x, this.currentSample.y, 4);
         }

         this.paused = true;
      } else {
         // Input resumes only after the queued end and everything before it have been polled.
         // Samples from before the overlay therefore never mix with new ones.
         if (this.paused && this.count == 0) {
            this.paused = false;
         }

         this.refreshPosition();
         if (this.currentSample != null) {
            int phase = 0;
            // A press while already active yields no phase, so a second press without an end is
            // not dispatched.
            if (this.currentSample.kind == 1) {
               if (!this.active) {
                  this.active = true;
                  this.resetTimers();
                  phase = 1;
               }
            } else if (this.currentSample.kind == 2) {
               // Moves advance the timers even when inactive. A stale move sample is seen again on
               // every update, so phase 2 keeps firing while the finger rests.
               this.advanceTimers(elapsed);
               if (this.active) {
                  phase = 2;
               }
            }

            // An end clears active in every case, but yields phase 4 only when a press was active.
            if (this.currentSample.kind == 4) {
               if (this.active) {
                  phase = 4;
               }

               this.active = false;
            }

            if (phase != 0) {
               // dispatch runs before fireEvents, so the object handlers see each phase before the
               // group rules do.
               this.dispatch(phase);
               this.fireEvents(phase);
               if (phase == 2) {
                  // Example: with elapsed 16 per move, timers[0] goes to 16 and then 32, which is
                  // reduced to 12. That saves the current screen position as the new reference for
                  // fireEvents.
                  if (this.timers[0] >= 20L) {
                     this.timers[0] %= 20L;
                     this.saved[0] = this.clampedX;
                     this.saved[1] = this.clampedY;
                  }
               }

               this.lastX = this.clampedX;
               this.lastY = this.clampedY;
            }
         }

      }
   }

   /**
    * One queued touch, holding the position as passed to onTouch and a kind of 1 (press), 2 (move)
    * or 4 (end). Instances live in the ring and are reused.
    */
   static class Sample {
      int x;
      int y;
      int kind;

      void set(final int x, final int y, final int kind) {
         this.x = x;
         this.y = y;
         this.kind = kind;
      }
   }
}
