/*
 * Keeps the game's sprites in one shared, slot-indexed table. addSprite reuses a freed slot or
 * appends a new one, inserts the sprite into a depth-sorted paint list and adds it to per-group
 * slot rows, and removeSprite undoes each of those steps and frees the slot. Each update() clears
 * the record of new slots, updates every stored element, advances multi-pair sprites, then
 * compacts the free, animated and group rows. Removal has two separate queues: markForRemoval
 * feeds removeMarked, which frees slots, while queueRemoval feeds applyPendingEffects, which runs
 * group effects with GameState's ids pointed at each queued sprite. Scroll state is static;
 * updateScroll makes it follow an optional focus sprite, and render draws the fill, the overlay
 * and both paint lists.
 */
package app;

import app.core.Body;
import game.core.CellRow;
import game.core.Canvas2;
import game.core.GameState;
import game.core.Geometry;
import game.core.Layer;
import game.core.ObjectFactory;
import app.core.Overlay;
import game.core.PairList;
import game.core.IntMap;
import game.core.Updatable;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

/**
 * Its own update(now) drives update on every stored element, in slot order, before the animation
 * and compaction steps.
 */
public final class SpriteManager
    implements Updatable
{

    /**
     * One counter per group id for loops in applyPendingEffects that are reading groups[id]. While
     * a counter is above zero, addSprite and removeSprite put groups[id].clone() in the array and
     * reset the counter to 0 before they change the row, so the change goes to the row in the
     * array and not to the reference the loop took. It stays null until the first getInstance()
     * call.
     */
    public static int refCounts[];
    /**
     * Holds the slots added since the last update(). Every value is the shared placeholder object, so
     * only membership matters.
     */
    public static IntMap addedSlots;
    /**
     * Set by getInstance on the first call and not replaced afterwards.
     */
    private static SpriteManager instance = null;
    /**
     * One row of slot indexes per group id, 105 in all. The constructor gives every id a row of
     * capacity 32, and readers skip entries equal to -1.
     */
    public static CellRow groups[] = new CellRow[105];
    /**
     * Bit meanings as this class uses them: 1 calls StageBuilder's init and reset hooks, 2 keeps
     * the slot in groups[id], 8 runs an effect in applyPendingEffects, 0x10 clears
     * GameStateTracker, 0x20 clears Scheduler sets, and 0x40 invalidates EdgeFlagCache.
     */
    static final int groupFlags[];
    public static int scrollX = 0;
    public static int scrollY = 0;
    /**
     * Goes up by one only when setScrollX or setScrollY actually changes a value, never on a
     * same-value call.
     */
    public static int scrollChanges = 0;
    /**
     * With horizontalSlack, this sets a band running from scrollX + leftMargin to that point plus
     * horizontalSlack. computeScrollX moves the scroll just enough to bring the focus sprite's
     * horizontal bounds back inside it. topMargin and verticalSlack do the same for Y.
     */
    public static int leftMargin = 0;
    public static int topMargin = 0;
    public static int horizontalSlack = 0;
    public static int verticalSlack = 0;
    /**
     * The sprite the scroll follows. When it is null, computeScrollX and computeScrollY return the
     * current values, and updateScroll resets the pointer fields instead.
     */
    public static ObjectFactory focus = null;
    /**
     * The range limit in computeScrollX and computeScrollY applies only while this is false.
     */
    public static boolean clampScroll = true;
    private static Object placeholder = new Object();
    private Timer timer;
    /**
     * setFocus sets both fields to Integer.MAX_VALUE, so the next updateScroll call sees a change
     * and recomputes the scroll.
     */
    private int lastFocusX;
    private int lastFocusY;
    /**
     * True only while applyPendingEffects is running.
     */
    public boolean applyingEffects;
    /**
     * -1 means no entry is cached. Slot indexes are never negative, so -1 can never match a real
     * slot.
     */
    private int cachedIndex;
    private ObjectFactory cachedElement;
    /**
     * Each list stays sorted by layer depth through insertSorted, and render paints backLayer
     * before frontLayer.
     */
    public Vector backLayer;
    public Vector frontLayer;
    private CellRow animatedIds;
    /**
     * Slot 0 is reserved. clear() leaves it as the only entry, set to null, and setOverlay stores
     * the overlay there, so sprites always get slot 1 or higher.
     */
    private Vector elements;
    /**
     * Used as a stack. addSprite takes the most recently freed slot first.
     */
    private CellRow freeIndices;
    /**
     * Either slot indexes for removeMarked, or Integer.MAX_VALUE as the first entry to request a
     * full clear.
     */
    private CellRow removalIds;
    /**
     * Slots whose group effects applyPendingEffects will run. This queue is separate from
     * removalIds, and neither queue empties the other.
     */
    private CellRow pendingRemovals;
    private int pointerX;
    private int pointerY;
    /**
     * Stored in slot 0 of elements, so updateElements updates it along with the sprites.
     */
    private Overlay overlay;
    /**
     * Always refers to this object. It is passed to the StageBuilder, Geometry and Canvas2 helpers
     * that take the manager.
     */
    private SpriteManager self;

    /**
     * Creates the manager on the first call, which also allocates refCounts and addedSlots. Every
     * later call returns the same object.
     */
    public static SpriteManager getInstance()
    {
        if(instance == null)
            instance = new SpriteManager();
        return instance;
    }

    private void setTimer(Timer newTimer)
    {
        timer = newTimer;
    }

    /**
     * Steps run in this order: fields, group rows, addedSlots, timer, clear(), and refCounts last.
     */
    private SpriteManager()
    {
        int groupId = 0;
        applyingEffects = false;
        cachedIndex = -1;
        cachedElement = null;
        backLayer = new Vector();
        frontLayer = new Vector();
        animatedIds = new CellRow();
        elements = new Vector();
        freeIndices = new CellRow(256);
        removalIds = new CellRow(128);
        pendingRemovals = new CellRow(128);
        pointerX = 0;
        pointerY = 0;
        overlay = null;
        self = this;
        // Every group id gets its own empty row here, so the null check in addSprite applies only
        // to rows set to null later.
        for(; groupId < groups.length; groupId++)
        {
            groups[groupId] = new CellRow(32);
        }
        addedSlots = new IntMap();
        setTimer(new Timer());
        // elements is still empty here, so clear() calls no removeSprite, and refCounts is not
        // needed yet. What clear() does leave behind is the single null entry that reserves slot
        // 0.
        clear();

        // Sized to match groups, so every group id has a counter.
        refCounts = new int[groups.length];
    }

    // Inserts the sprite so that the list stays ordered by layer depth.
    private void insertSorted(Vector list, ObjectFactory sprite)
    {
        // Holds the insert position once the search ends.
        int mid = 0;
        // An empty list, or a sprite whose depth is Integer.MAX_VALUE, goes straight to the end,
        // with no search.
        if (!(list.size() == 0 || sprite.layer.getDepth() == Integer.MAX_VALUE)) {
            int high = list.size();
            int order = sprite.layer.getDepth();
            // Only a depth strictly lower than the first element's depth goes to the front. A
            // depth equal to the first element's depth falls through and goes after it.
            if (order < ((ObjectFactory) list.elementAt(0)).layer.getDepth()) {
                list.insertElementAt(sprite, 0);
                return;
            }
            // A depth not below the last element's depth is appended, so equal depths keep
            // insertion order here too. Inside this branch an element equal to order is never the
            // last one, so elementAt(mid + 1) below stays in range.
            if (order < ((ObjectFactory) list.elementAt(list.size() - 1)).layer.getDepth()) {
                int midDepth = 0;
                int low = 0;
                // This binary search moves right past a run of equal depths, so the new sprite
                // goes after them. Example: depths [1,3,3,5] and order 3 stop at mid = 2, since the
                // next depth is 5. The step below then gives index 3 and [1,3,3,3,5].
                while (low < high) {
                    mid = (low + high) / 2;
                    midDepth = ((ObjectFactory) list.elementAt(mid)).layer.getDepth();
                    if (order < midDepth) {
                        high = mid;
                    } else if (order > midDepth) {
                        low = mid + 1;
                    } else if (order == ((ObjectFactory) list.elementAt(mid + 1)).layer.getDepth()) {
                        low = mid + 1;
                    } else {
                        break;
                    }
                }
                // The search can end on a smaller element, where the sprite goes right after it,
                // or on a larger one, where it goes before it. Example: [1,2,5] with order 3 ends
                // on 5 at mid = 2 and inserts there.
                if (order >= midDepth) {
                   mid++;
                }
                list.insertElementAt(sprite, mid);
                return;
            } else {
                list.addElement(sprite);
                return;
            }
        } else {
            list.addElement(sprite);
            return;
        }
    }

    /**
     * Paints in list order, lowest depth first. A sprite with a null layer would throw here, but
     * addSprite and setLayer are the only code shown here that inserts into these lists.
     */
    private static final void paintLayer(platforms.Android.Graphics graphics, Vector list)
    {
		Enumeration enumeration = list.elements();
        while(enumeration.hasMoreElements()) 
			((ObjectFactory)enumeration.nextElement()).layer.paint(graphics);
    }

    /**
     * Returns false on every path. Example: with scrollX 10, setScrollX(10, true) changes nothing
     * and does not refresh, while setScrollX(12, true) sets 12, counts one change and calls
     * refreshElements.
     */
    private boolean setScrollX(int newX, boolean refresh)
    {
        if(scrollX != newX)
        {
            scrollX = newX;
            scrollChanges++;
            if(refresh)
                refreshElements();
        }
        return false;
    }

    /**
     * Works the same way as setScrollX, but for scrollY, and also returns false in every case.
     */
    private boolean setScrollY(int newY, boolean refresh)
    {
        if(scrollY != newY)
        {
            scrollY = newY;
            scrollChanges++;
            if(refresh)
                refreshElements();
        }
        return false;
    }

    /**
     * Returns the X scroll that would bring the focus sprite back into the band. It does not store
     * that value; updateScroll applies it.
     */
    public static int computeScrollX()
    {
        int result;
        if(focus == null)
        {
            result = scrollX;
        } else
        {
            HeartsGame game = HeartsGame.instance;
            Layer layer = focus.layer;
            int left = layer.getPosX();
            int right = layer.getPosX() + layer.getBoundsWidth();
            // minX and anchorX hold the same sum. maxX is the band's right edge.
            int minX = leftMargin + scrollX;
            int anchorX = scrollX + leftMargin;
            int maxX = horizontalSlack + anchorX;
            result = scrollX;
            // Example with leftMargin 100, horizontalSlack 500 and scrollX 0, which give a band of
            // 100 to 600: a left edge of 50 gives -50, and a left edge of 550 with width 100 gives
            // a right edge of 650, so 650 - 100 - 500 = 50. If neither edge is outside the band,
            // scrollX comes back unchanged.
            if(left < minX)
                result = left - leftMargin;
            else
            if(right > maxX)
                result = (right - leftMargin) - horizontalSlack;
            // Only when clampScroll is false and game.sceneWidth is at least 2304000 is the result
            // capped at game.sceneWidth - 2304000 and floored at 0. Otherwise it can be negative.
            // Example: game.sceneWidth 2304500 and a result of 1000 give 500.
            if(!clampScroll && game.sceneWidth >= 2304000)
            {
                if(result + 2304000 > game.sceneWidth)
                    result = game.sceneWidth - 2304000;
                if(result < 0)
                    result = 0;
            }
        }
        return result;
    }

    /**
     * Mirrors computeScrollX on the vertical axis, using topMargin, verticalSlack and the focus
     * sprite's top and bottom edges.
     */
    public static int computeScrollY()
    {
        int result;
        if(focus == null)
        {
            result = scrollY;
        } else
        {
            HeartsGame game = HeartsGame.instance;
            Layer layer = focus.layer;
            int top = layer.getPosY();
            int bottom = layer.getPosY() + layer.getBoundsHeight();
            int minY = topMargin + scrollY;
            int anchorY = scrollY + topMargin;
            int maxY = verticalSlack + anchorY;
            result = scrollY;
            if(top < minY)
                result = top - topMargin;
            else
            if(bottom > maxY)
                result = (bottom - topMargin) - verticalSlack;
            // The same range limit as computeScrollX applies here, with game.sceneHeight in place
            // of game.sceneWidth and 1382400 in place of 2304000.
            if(!clampScroll && game.sceneHeight >= 1382400)
            {
                if(result + 1382400 > game.sceneHeight)
                    result = game.sceneHeight - 1382400;
                if(result < 0)
                    result = 0;
            }
        }
        return result;
    }

    /**
     * Sets the overlay offset to (0, 0), then does the same for the layer of each ObjectFactory
     * element other than the focus. When focus is null, only the overlay is touched.
     */
    private void refreshElements()
    {
        // The size is read once, so this pass covers only the slots that exist when it starts.
        int size = elements.size();
        if(overlay != null)
            overlay.setOffset(0, 0);
        for(int slot = 0; slot < size; slot++)
        {
            Updatable updatable = (Updatable)elements.elementAt(slot);
            if(updatable != null)
                if(updatable != focus && focus != null)
                {
                    if((updatable instanceof ObjectFactory) && ((ObjectFactory) updatable).layer != null)
                        ((ObjectFactory) updatable).layer.setOffset(0, 0);
                }
        }
    }

    /**
     * animatedIds lists the slots whose pair list is advanced by advanceAnimations on each update.
     */
    private void markAnimated(int slot)
    {
        animatedIds.add(slot);
    }

    /**
     * Returns the slot the sprite now occupies, which is also recorded in addedSlots. Example:
     * with freeIndices holding 5 then 9, slot 9 is reused and 5 stays for the next call. With no
     * free slot, the sprite is appended and gets index elements.size() - 1.
     */
    public int addSprite(ObjectFactory sprite)
    {
        int slot;
        // The branch tests freeIndices.count, but the slot is taken using freeIndices.size.
        if(freeIndices.count == 0)
        {
            elements.addElement(sprite);
            slot = elements.size() - 1;
        } else
        {
            slot = freeIndices.items[freeIndices.size - 1];
            freeIndices.removeAt(freeIndices.size - 1);
            elements.setElementAt(sprite, slot);
            // The lookup cache may hold this slot as empty.
            if(cachedIndex == slot)
                cachedElement = sprite;
        }
        // A sprite with no layer goes into no paint list and is never marked animated. Its groups
        // are still updated below.
        if(sprite.layer != null)
        {
            insertSorted(backLayer, sprite);
            // Only a surface with more than one pair starts in animatedIds. updateAnimation keeps
            // that membership in step later.
            if(sprite.layer.surface != null && sprite.layer.surface.size() > 1)
                markAnimated(slot);
        }

            // sprite.groupIds must be non-null here, because it is read with no null check.
            for(int i2 = sprite.groupIds.length - 1; i2 >= 0; i2--)
            {
                short groupId = sprite.groupIds[i2];



                // Only groups with bit 2 set record slot membership. Bit 1 is checked separately
                // below, so one group can have both, either or neither.
                if((groupFlags[groupId] & 2) != 0)
                {
                    if(groups[groupId] == null)
                        groups[groupId] = new CellRow(32);
                    // Copy-on-write. A loop in applyPendingEffects is walking this row, so the
                    // change goes to a clone placed in groups[groupId].
                    if(refCounts[groupId] > 0)
                    {
                        groups[groupId] = groups[groupId].clone();
                        refCounts[groupId] = 0;
                    }
                    groups[groupId].add(slot);
                }
                if((groupFlags[groupId] & 1) != 0)
                    StageBuilder.initSpriteState(groupId, slot, sprite);
            }

        // Each slot is stored at most once per update cycle, with the shared placeholder object as
        // its value.
        if(!addedSlots.containsKey(slot))
            addedSlots.put(slot, placeholder);
        return slot;
    }

    /**
     * A first entry of Integer.MAX_VALUE marks a full clear for removeMarked, and once it is first,
     * further indexes are ignored. Duplicates are ignored. When the list is empty, any index goes
     * in unchecked, Integer.MAX_VALUE included.
     */
    public void markForRemoval(int index)
    {
        if(removalIds.count == 0 || removalIds.items[0] != Integer.MAX_VALUE && !removalIds.contains(index))
            removalIds.add(index);
    }

    @Override
    public void update(long now)
    {
        // Clearing first means that from this point to the next update(), addedSlots gathers the
        // slots added by element updates and by any later calls.
        addedSlots.clear();
        updateElements(now);
        // Runs after updateElements, so a surface advances after its owner's update in the same
        // tick.
        advanceAnimations(now);
        // Compaction runs only after both passes have finished iterating, so removals made during
        // them are cleaned up here.
        freeIndices.compact();
        freeIndices.flush();
        animatedIds.compact();
        animatedIds.flush();
        // Rows that were set to null are skipped. Every other group row is compacted the same way.
        int length = groups.length;
        for(int groupId = 0; groupId < length; groupId++)
            if(groups[groupId] != null)
            {
                groups[groupId].compact();
                groups[groupId].flush();
            }

    }

    /**
     * Releases the previous overlay, then puts the new one in slot 0. A null argument also empties
     * slot 0.
     */
    public void setOverlay(Overlay newOverlay)
    {
        if(overlay != null)
            overlay.release();
        overlay = newOverlay;
        elements.setElementAt(overlay, 0);
    }

    /**
     * Acts only on an active pair list and keeps animatedIds in step. Before the change, a sprite
     * counts as animated when it has more than one pair or its list is dirty. Removing down to one
     * pair or none drops it from animatedIds. An add always marks a sprite that was not counted,
     * whatever the new size. sprite.layer.surface must be non-null.
     */
    public void updateAnimation(ObjectFactory sprite, int seq, boolean add, boolean notify)
    {
        int after = 1;
        if(sprite.layer.surface.isActive())
        {
            int before;
            if(sprite.layer.surface.size() <= 1 && !sprite.layer.surface.dirty)
                before = 0;
            else
                before = 1;
            if(add)
            {
                sprite.layer.surface.add(seq, notify);
            } else
            {
                sprite.layer.surface.remove(seq);
                if(sprite.layer.surface.size() <= 1)
                    after = 0;
            }
            if(before != 0 && after == 0)
                animatedIds.remove(indexOf(sprite));
            else
            if(before == 0 && after != 0)
                markAnimated(indexOf(sprite));
        }
    }

    /**
     * Removes the sprite from both lists before inserting it, so a single earlier entry does not
     * stay behind when it moves or is re-sorted after a depth change.
     */
    public void setLayer(ObjectFactory sprite, boolean front)
    {
        if(front)
        {
            backLayer.removeElement(sprite);
            frontLayer.removeElement(sprite);
            insertSorted(frontLayer, sprite);
        } else
        {
            frontLayer.removeElement(sprite);
            backLayer.removeElement(sprite);
            insertSorted(backLayer, sprite);
        }
    }

    /**
     * Clips to the whole screen, GameClock.screenWidth by GameClock.screenHeight, and then
     * renders.
     */
    public void paint(platforms.Android.Graphics graphics, int color)
    {
        graphics.setClip(0, 0, GameClock.screenWidth, GameClock.screenHeight);
        render(graphics, color);
    }

    /**
     * index must be below elements.size(), or Vector.elementAt throws
     * ArrayIndexOutOfBoundsException. An empty slot returns false.
     */
    public boolean matchesTag(int index, int tag)
    {
        ObjectFactory sprite = (ObjectFactory)elements.elementAt(index);
        return sprite != null ? sprite.tag == tag : false;
    }

    /**
     * Linear search through elements using equals. Returns -1 when the sprite is not stored.
     */
    public int indexOf(ObjectFactory sprite)
    {
        return elements.indexOf(sprite);
    }

    /**
     * Every stored sprite goes through removeSprite, so paint lists, groups, trackers and asset
     * releases stay consistent. After that, the table shrinks back to one null slot.
     */
    public void clear()
    {
        if(overlay != null)
        {
            overlay.release();
            overlay = null;
        }

        // Starts at 1 so the overlay slot is never passed to removeSprite. Because removeSprite
        // nulls slots rather than removing them, the size does not change during the loop.
        for(int slot = 1; slot < elements.size(); slot++)
        {
            if (elements.elementAt(slot) != null) {
                removeSprite(slot);
            }
        }

        elements.removeAllElements();
        // Each removeSprite above pushed its slot here, but those slots no longer exist after the
        // table is reset, so the list must be emptied.
        freeIndices.clear();
        animatedIds.clear();
        removalIds.clear();
        elements.addElement(null);
        // removeSprite fills the cache through getSprite, so it is reset once the table is
        // rebuilt. pendingRemovals is left as it is.
        cachedElement = null;
        cachedIndex = -1;
    }

    /**
     * Duplicate indexes are ignored. Unlike markForRemoval, no value has a special meaning.
     */
    public void queueRemoval(int index)
    {
        if(!pendingRemovals.contains(index))
            pendingRemovals.add(index);
    }

    /**
     * setScrollX returns false in every case, so setScrollY always runs too. Neither call
     * refreshes, and the single refreshElements below covers both axes.
     */
    public void applyScroll(int newX, int newY)
    {
        if(!setScrollX(newX, false))
            setScrollY(newY, false);
        refreshElements();
    }

    /**
     * count is read once. Removals inside the loop are compacted later in update(). Every listed
     * live sprite must have layer.surface. A sprite is dropped once advance reports false, while
     * empty slots stay listed.
     */
    public void advanceAnimations(long now)
    {
        int count = animatedIds.size;
        for(int i = 0; i < count; i++)
            if(animatedIds.items[i] != -1)
            {
                ObjectFactory sprite = getSprite(animatedIds.items[i]);
                if(sprite != null && !sprite.layer.surface.advance(now))
                    animatedIds.remove(animatedIds.items[i]);
            }

    }

    /**
     * Resetting the last known position to Integer.MAX_VALUE makes the next updateScroll
     * recompute, unless the focus sits at that coordinate.
     */
    public void setFocus(ObjectFactory newFocus, boolean clamp)
    {
        focus = newFocus;
        clampScroll = clamp;
        lastFocusX = Integer.MAX_VALUE;
        lastFocusY = Integer.MAX_VALUE;
    }

    /**
     * color is used as the fill colour. The background is filled unless an overlay is set whose
     * clearsBackground() is false. The draw order is fill, overlay, backLayer, then frontLayer, so
     * sprites cover the overlay. The render queue is flushed last.
     */
    public void render(platforms.Android.Graphics graphics, int color)
    {
        if(overlay == null || overlay.clearsBackground())
        {
            graphics.setColor(color);
            graphics.fillRect(0, 0, GameClock.screenWidth, GameClock.screenHeight);
        }
        if(overlay != null)
            overlay.getLayer().paint(graphics);
        paintLayer(graphics, backLayer);
        paintLayer(graphics, frontLayer);
        platforms.Android.RenderQueue.instance.flush();
    }

    /**
     * Example: removalIds of [4, 7] removes slots 4 and 7, while [Integer.MAX_VALUE, 4] calls
     * clear() instead. Both paths end with the list and the cache reset.
     */
    public void removeMarked()
    {
        int i = 0;
        if(removalIds.count > 0)
            if(removalIds.items[0] != Integer.MAX_VALUE)
            {
                for(; i < removalIds.size; i++)
                    if(removalIds.items[i] != -1)
                        removeSprite(removalIds.items[i]);

            } else
            {
                clear();
            }
        removalIds.clear();
        cachedElement = null;
        cachedIndex = -1;
    }

    /**
     * index must hold a sprite, because its fields are read at once. The slot is pushed onto
     * freeIndices, so the next addSprite reuses it first.
     */
    public void removeSprite(int index)
    {
        ObjectFactory sprite = getSprite(index);
        if(sprite.layer != null)
        {
            if(sprite.layer.surface != null)
                platforms.assets.AssetPaths.release(sprite.layer.surface, 1);
            platforms.assets.AssetPaths.release(sprite.layer, 0);
        }
        if(sprite.body != null)
            platforms.assets.AssetPaths.release(sprite.body, 3);
        platforms.assets.AssetPaths.release(sprite, 2);
        // The sprite is removed from both paint lists, because the caller does not say which list
        // holds it.
        frontLayer.removeElement(sprite);
        backLayer.removeElement(sprite);
        if(sprite == null)
            throw new IllegalArgumentException("element does not exist in sprite vector");
        // This mirrors addSprite, where only sprites with a surface can enter animatedIds.
        if(sprite.layer != null && sprite.layer.surface != null)
            animatedIds.remove(index);
        // A removed focus is dropped and clampScroll is set to false, so the scroll stops
        // following it.
        if(focus == sprite)
            setFocus(null, false);
        elements.setElementAt(null, index);
        freeIndices.add(index);
        app.tracking.SlotTracker.getInstance().release(index);
        {
            // A null groupIds skips all group cleanup, unlike addSprite, which requires the array.
            short[] groupIds = sprite.groupIds;
            if (groupIds != null) {
                int i = groupIds.length - 1;
                // These flags make the GameStateTracker and EdgeFlagCache calls happen at most
                // once per removal, even when several of the sprite's groups carry bit 0x10 or
                // 0x40.
                int trackerCleared = 0;
                int edgeCacheCleared = 0;
                for(; i >= 0; i--)
                {
                    short groupId = groupIds[i];
                    if ((groupFlags[groupId] & 2) != 0) {
                        // With bit 2 set, addSprite always left a row for this group, so a missing
                        // row throws instead of being recreated.
                        if (groups[groupIds[i]] == null)
                            throw new RuntimeException((new StringBuilder()).append("Group ").append(groupIds[i])
                                    .append(" doesn't exist although it should!").toString());
                        // The same copy-on-write step as in addSprite, for a group being iterated
                        // in applyPendingEffects.
                        if (refCounts[groupId] > 0) {
                            groups[groupId] = groups[groupId].clone();
                            refCounts[groupId] = 0;
                        }
                        groups[groupIds[i]].remove(index);
                    }
                    if ((groupFlags[groupId] & 1) != 0)
                        StageBuilder.resetSpriteState(groupId, index, sprite);
                    if(trackerCleared == 0 && (groupFlags[groupId] & 0x10) != 0) {
                        GameStateTracker.getInstance().clearFor(index);
                        trackerCleared = 1;
                    }
                    if(edgeCacheCleared == 0 && (groupFlags[groupId] & 0x40) != 0)
                    {
                        EdgeFlagCache.getInstance().invalidate(index);
                        edgeCacheCleared = 1;
                    }
                    // Only group ids 21, 22, 24, 25, 26, 37, 40, 42 and 43 have Scheduler sets to
                    // clear. Any other group with bit 0x20 set does nothing here.
                    if ((groupFlags[groupId] & 0x20) != 0)
                    {
                        if (groupId == 21)
                            Scheduler.playerAtLeftWall.remove(index);
                        if (groupId == 21)
                            Scheduler.playerAtRightWall.remove(index);
                        if (groupId == 21)
                            Scheduler.playerClearOfRightWall.remove(index);
                        if (groupId == 21)
                            Scheduler.playerClearOfLeftWall.remove(index);
                        if (groupId == 21)
                            Scheduler.noBallsLeft.remove(index);
                        if (groupId == 21)
                            Scheduler.playerParticleDue.remove(index);
                        if (groupId == 25)
                            Scheduler.largeBallAtRightWall.remove(index);
                        if (groupId == 25)
                            Scheduler.largeBallOnFloor.remove(index);
                        if (groupId == 25)
                            Scheduler.largeBallAtLeftWall.remove(index);
                        if (groupId == 26)
                            Scheduler.mediumBallOnFloor.remove(index);
                        if (groupId == 26)
                            Scheduler.mediumBallAtRightWall.remove(index);
                        if (groupId == 26)
                            Scheduler.mediumBallAtLeftWall.remove(index);
                        if (groupId == 22)
                            Scheduler.smallBallOnFloor.remove(index);
                        if (groupId == 22)
                            Scheduler.smallBallAtRightWall.remove(index);
                        if (groupId == 22)
                            Scheduler.smallBallAtLeftWall.remove(index);
                        if (groupId == 24)
                            Scheduler.tinyBallOnFloor.remove(index);
                        if (groupId == 24)
                            Scheduler.tinyBallAtRightWall.remove(index);
                        if (groupId == 24)
                            Scheduler.tinyBallAtLeftWall.remove(index);
                        if (groupId == 37)
                            Scheduler.bulletAboveView.remove(index);
                        if (groupId == 37)
                            Scheduler.bulletParticleDue.remove(index);
                        if (groupId == 40)
                            Scheduler.itemOnFloor.remove(index);
                        if (groupId == 42)
                            Scheduler.winPoseOnFloor.remove(index);
                        if (groupId == 42)
                            Scheduler.winPoseTimeUp.remove(index);
                        if (groupId == 43)
                            Scheduler.particleRisen.remove(index);
                    }
                }
            }
        }

        // Runs last, after every tracker and group has dropped the slot.
        if(sprite.layer != null)
            sprite.layer.flush();
    }

    /**
     * The size is read once, so elements appended during the pass are first updated on the next
     * call. The slot is read again each iteration, so a slot nulled during the pass is skipped.
     */
    public void updateElements(long now)
    {
        int size = elements.size();
        for(int slot = 0; slot < size; slot++)
        {
            Updatable updatable = (Updatable)elements.elementAt(slot);
            if(updatable != null)
                updatable.update(now);
        }

    }

    /**
     * One-entry cache. A hit on cachedIndex returns cachedElement without reading elements.
     * clear() and removeMarked() reset it after changing slots. An index at or past the end gives
     * null and leaves the cache alone.
     */
    public ObjectFactory getSprite(int index)
    {
        ObjectFactory result;
        if(index == cachedIndex)
            result = cachedElement;
        else
        if(elements.size() <= index)
        {
            result = null;
        } else
        {
            // Empty slots are cached too, so a later hit can return null.
            cachedIndex = index;
            cachedElement = (ObjectFactory)elements.elementAt(index);
            result = cachedElement;
        }
        return result;
    }

    /**
     * applyingEffects is true for the whole pass. Every pending sprite is marked removed before any
     * effect runs, so effects see all of them as removed. Every pending slot must still hold a sprite.
     * GameState.currentId is restored at the end, but GameState.currentObject is left on the
     * last processed sprite.
     */
    public void applyPendingEffects()
    {
        // Every path below ends by setting this back to false, unless an effect throws.
        applyingEffects = true;
        // This first loop only sets removed on each queued sprite, so the effects below find all
        // of them already marked.
        for(int i = 0; i < pendingRemovals.size; i++)
        {
            int pending = pendingRemovals.items[i];
            if(pending != -1)
                getSprite(pending).removed = true;
        }

        // Effects and the per-group setup below overwrite GameState.currentId, so the value from
        // before the pass is restored at the end.
        int savedIndex = GameState.currentId;
        // The bound is read again on each iteration, so entries that effects add to
        // pendingRemovals during the pass are reached here. The removed flag set below covers
        // them, because the first loop never saw them.
        for(int i = 0; i < pendingRemovals.size; i++)
        {
            if(pendingRemovals.items[i] == -1 || pendingRemovals.items[i] == -1)
                continue;
            int slot = pendingRemovals.items[i];
            ObjectFactory sprite = getSprite(slot);
            sprite.removed = true;
            for(int groupIndex = sprite.groupIds.length - 1; groupIndex >= 0; groupIndex--)
            {
                GameState.currentId = slot;
                GameState.currentObject = sprite;
            }

            // Each group with flag 8 runs its effect with GameState.currentId and currentObject
            // set to this sprite. Both are set again before each group, because effects change
            // them.
            for(int groupIndex = sprite.groupIds.length - 1; groupIndex >= 0; groupIndex--)
            {
                GameState.currentObject = sprite;
                GameState.currentId = slot;
                short groupId = sprite.groupIds[groupIndex];
                // Groups without bit 8, and ids that have no case below, run no effect.
                if((groupFlags[groupId] & 8) != 0)
                    switch(groupId)
                    {
                    case 21:
                    {
                        // Walks this slot's pair list between lock and unlock and
                        // destroys each live entry. targetId is restored afterwards.
                        int savedTargetId = GameState.targetId;
                        // A pair list must already exist for this slot. pairLists is keyed by the
                        // slot number boxed as an object.
                        PairList pairs = (PairList)GameState.pairLists.get(GameState.currentId);
                        pairs.lock();
                        for(int index = 0; index < pairs.size(); index++)
                            if(pairs.isLive(index))
                            {
                                GameState.targetId = pairs.idAt(index);
                                Canvas2.destroyInstance(self, GameState.targetId, true);
                            }

                        pairs.unlock();
                        GameState.targetId = savedTargetId;
                        break;
                    }

                    case 22:
                    {

                        // Every spawn block follows one pattern. It spawns at this sprite's
                        // position and saves currentId and otherId. It makes
                        // otherId this sprite and currentId the spawn, runs the spawn's
                        // actions and places it relative to this sprite. Then it restores both, so
                        // later blocks and groups still refer to this sprite.
                        int spawnId = StageBuilder.spawnSprite(24, Geometry.scrollXOf(self), Geometry.scrollYOf(self), Integer.MAX_VALUE, false, 6, true);
                        int savedCurrentId = GameState.currentId;
                        int savedOtherId = GameState.otherId;
                        GameState.otherId = GameState.currentId;
                        GameState.currentId = spawnId;
                        StageBuilder.runSpriteActions(spawnId);
                        // Read after runSpriteActions, so the move and speed calls act on the
                        // spawned sprite as those actions left it.
                        GameState.currentObject = self.getSprite(GameState.currentId);
                        Canvas2.setSpeedX(GameState.currentObject, 0x54600);
                        // Offsets are added to the position of the removed sprite, which otherId
                        // names, so the spawn appears at a fixed offset from it.
                        Canvas2.moveTo(GameState.currentObject, (int)(Geometry.spriteX(self, GameState.otherId) + 14400L), (int)(Geometry.spriteY(self, GameState.otherId) + 14400L));
                        Canvas2.setAccelerationY(GameState.currentObject, 0xc4e00);
                        GameState.currentId = savedCurrentId;
                        GameState.otherId = savedOtherId;

                        spawnId = StageBuilder.spawnSprite(24, Geometry.scrollXOf(self), Geometry.scrollYOf(self), Integer.MAX_VALUE, false, 6, true);
                        savedCurrentId = GameState.currentId;
                        savedOtherId = GameState.otherId;
                        GameState.otherId = GameState.currentId;
                        GameState.currentId = spawnId;
                        StageBuilder.runSpriteActions(spawnId);
                        GameState.currentObject = self.getSprite(GameState.currentId);
                        Canvas2.setSpeedX(GameState.currentObject, 0xfffaba00);
                        Canvas2.moveTo(GameState.currentObject, (int)(Geometry.spriteX(self, GameState.otherId) + 14400L), (int)(Geometry.spriteY(self, GameState.otherId) + 14400L));
                        Canvas2.setAccelerationY(GameState.currentObject, 0xc4e00);
                        GameState.currentId = savedCurrentId;
                        GameState.otherId = savedOtherId;

                        spawnId = StageBuilder.spawnSprite(35, Geometry.scrollXOf(self), Geometry.scrollYOf(self), Integer.MAX_VALUE, false, 22, true);
                        savedCurrentId = GameState.currentId;
                        savedOtherId = GameState.otherId;
                        GameState.otherId = GameState.currentId;
                        GameState.currentId = spawnId;
                        StageBuilder.runSpriteActions(spawnId);
                        GameState.currentObject = self.getSprite(GameState.currentId);
                        Canvas2.moveTo(GameState.currentObject, (int)(Geometry.spriteX(self, GameState.otherId) - 28800L), (int)(Geometry.spriteY(self, GameState.otherId) - 28800L));
                        GameState.currentId = savedCurrentId;
                        GameState.otherId = savedOtherId;

                        // Every live slot in group 20 gets a score through addScore. refCounts[20]
                        // is raised for the length of the loop, so an add or remove on group 20
                        // inside addScore goes to a clone.
                        CellRow followers = groups[20];
                        refCounts[20]++;
                        for(int index = 0; index < followers.size; index++)
                            if(followers.items[index] != -1)
                            {
                                GameState.targetId = followers.items[index];
                                TimelineScheduler.addScore(GameState.targetId, 0x8ca00L);
                            }
                        refCounts[20]--;
                        // addSprite and removeSprite reset the counter to 0 when they clone the
                        // row, so the decrement can reach -1. Example: 1 goes to 0 on a nested
                        // clone, then to -1 here, and is clamped back to 0.
                        if(refCounts[20] < 0)
                            refCounts[20] = 0;
                        break;
                    }

                    case 24:
                    {

                        // Only the last spawn block of case 22 runs here, followed by a smaller
                        // score pass over group 20.
                        int spawnId = StageBuilder.spawnSprite(35, Geometry.scrollXOf(self), Geometry.scrollYOf(self), Integer.MAX_VALUE, false, 22, true);
                        int savedCurrentId = GameState.currentId;
                        int savedOtherId = GameState.otherId;
                        GameState.otherId = GameState.currentId;
                        GameState.currentId = spawnId;
                        StageBuilder.runSpriteActions(spawnId);
                        GameState.currentObject = self.getSprite(GameState.currentId);
                        Canvas2.moveTo(GameState.currentObject, (int)(Geometry.spriteX(self, GameState.otherId) - 28800L), (int)(Geometry.spriteY(self, GameState.otherId) - 28800L));
                        GameState.currentId = savedCurrentId;
                        GameState.otherId = savedOtherId;

                        CellRow followers = groups[20];
                        refCounts[20]++;
                        for(int index = 0; index < followers.size; index++)
                            if(followers.items[index] != -1)
                            {
                                GameState.targetId = followers.items[index];
                                TimelineScheduler.addScore(GameState.targetId, 0x46500L);
                            }
                        refCounts[20]--;
                        if(refCounts[20] < 0)
                            refCounts[20] = 0;
                        break;
                    }

                    case 25:
                    {

                        // Two mirrored blocks set opposite X speeds, and four blocks place spawns
                        // at the corners around the removed sprite. A score pass over group 20
                        // follows, using the same pattern as case 22.
                        int spawnId = StageBuilder.spawnSprite(26, Geometry.scrollXOf(self), Geometry.scrollYOf(self), Integer.MAX_VALUE, false, 6, true);
                        int savedCurrentId = GameState.currentId;
                        int savedOtherId = GameState.otherId;
                        GameState.otherId = GameState.currentId;
                        GameState.currentId = spawnId;
                        StageBuilder.runSpriteActions(spawnId);
                        GameState.currentObject = self.getSprite(GameState.currentId);
                        Canvas2.setSpeedX(GameState.currentObject, 0x54600);
                        Canvas2.moveTo(GameState.currentObject, (int)(Geometry.spriteX(self, GameState.otherId) + 83520L), (int)(Geometry.spriteY(self, GameState.otherId) + 86400L));
                        Canvas2.setAccelerationY(GameState.currentObject, 0xc4e00);
                        GameState.currentId = savedCurrentId;
                        GameState.otherId = savedOtherId;

                        spawnId = StageBuilder.spawnSprite(26, Geometry.scrollXOf(self), Geometry.scrollYOf(self), Integer.MAX_VALUE, false, 6, true);
                        savedCurrentId = GameState.currentId;
                        savedOtherId = GameState.otherId;
                        GameState.otherId = GameState.currentId;
                        GameState.currentId = spawnId;
                        StageBuilder.runSpriteActions(spawnId);
                        GameState.currentObject = self.getSprite(GameState.currentId);
                        Canvas2.setSpeedX(GameState.currentObject, 0xfffaba00);
                        Canvas2.moveTo(GameState.currentObject, (int)(Geometry.spriteX(self, GameState.otherId) + 83520L), (int)(Geometry.spriteY(self, GameState.otherId) + 86400L));
                        Canvas2.setAccelerationY(GameState.currentObject, 0xc4e00);
                        GameState.currentId = savedCurrentId;
                        GameState.otherId = savedOtherId;

                        spawnId = StageBuilder.spawnSprite(35, Geometry.scrollXOf(self), Geometry.scrollYOf(self), Integer.MAX_VALUE, false, 22, true);
                        savedCurrentId = GameState.currentId;
                        savedOtherId = GameState.otherId;
                        GameState.otherId = GameState.currentId;
                        GameState.currentId = spawnId;
                        StageBuilder.runSpriteActions(spawnId);
                        GameState.currentObject = self.getSprite(GameState.currentId);
                        Canvas2.moveTo(GameState.currentObject, (int)(Geometry.spriteX(self, GameState.otherId) - 57600L), (int)(Geometry.spriteY(self, GameState.otherId) - 57600L));
                        GameState.currentId = savedCurrentId;
                        GameState.otherId = savedOtherId;

                        spawnId = StageBuilder.spawnSprite(35, Geometry.scrollXOf(self), Geometry.scrollYOf(self), Integer.MAX_VALUE, false, 22, true);
                        savedCurrentId = GameState.currentId;
                        savedOtherId = GameState.otherId;
                        GameState.otherId = GameState.currentId;
                        GameState.currentId = spawnId;
                        StageBuilder.runSpriteActions(spawnId);
                        GameState.currentObject = self.getSprite(GameState.currentId);
                        Canvas2.moveTo(GameState.currentObject, (int)(Geometry.spriteX(self, GameState.otherId) + 86400L), (int)(Geometry.spriteY(self, GameState.otherId) + 86400L));
                        GameState.currentId = savedCurrentId;
                        GameState.otherId = savedOtherId;

                        spawnId = StageBuilder.spawnSprite(35, Geometry.scrollXOf(self), Geometry.scrollYOf(self), Integer.MAX_VALUE, false, 22, true);
                        savedCurrentId = GameState.currentId;
                        savedOtherId = GameState.otherId;
                        GameState.otherId = GameState.currentId;
                        GameState.currentId = spawnId;
                        StageBuilder.runSpriteActions(spawnId);
                        GameState.currentObject = self.getSprite(GameState.currentId);
                        Canvas2.moveTo(GameState.currentObject, (int)(Geometry.spriteX(self, GameState.otherId) + 86400L), (int)(Geometry.spriteY(self, GameState.otherId) - 57600L));
                        GameState.currentId = savedCurrentId;
                        GameState.otherId = savedOtherId;

                        spawnId = StageBuilder.spawnSprite(35, Geometry.scrollXOf(self), Geometry.scrollYOf(self), Integer.MAX_VALUE, false, 22, true);
                        savedCurrentId = GameState.currentId;
                        savedOtherId = GameState.otherId;
                        GameState.otherId = GameState.currentId;
                        GameState.currentId = spawnId;
                        StageBuilder.runSpriteActions(spawnId);
                        GameState.currentObject = self.getSprite(GameState.currentId);
                        Canvas2.moveTo(GameState.currentObject, (int)(Geometry.spriteX(self, GameState.otherId) - 57600L), (int)(Geometry.spriteY(self, GameState.otherId) + 86400L));
                        GameState.currentId = savedCurrentId;
                        GameState.otherId = savedOtherId;
                        CellRow followers = groups[20];
                        refCounts[20]++;
                        for(int index = 0; index < followers.size; index++)
                            if(followers.items[index] != -1)
                            {
                                GameState.targetId = followers.items[index];
                                TimelineScheduler.addScore(GameState.targetId, 0x232800L);
                            }
                        refCounts[20]--;
                        if(refCounts[20] < 0)
                            refCounts[20] = 0;
                        break;
                    }

                    case 26:
                    {

                        // Follows the same layout as case 22, with different spawn arguments,
                        // offsets and score amount.
                        int spawnId = StageBuilder.spawnSprite(22, Geometry.scrollXOf(self), Geometry.scrollYOf(self), Integer.MAX_VALUE, false, 6, true);
                        int savedCurrentId = GameState.currentId;
                        int savedOtherId = GameState.otherId;
                        GameState.otherId = GameState.currentId;
                        GameState.currentId = spawnId;
                        StageBuilder.runSpriteActions(spawnId);
                        GameState.currentObject = self.getSprite(GameState.currentId);
                        Canvas2.setSpeedX(GameState.currentObject, 0x54600);
                        Canvas2.moveTo(GameState.currentObject, (int)(Geometry.spriteX(self, GameState.otherId) + 28800L), (int)(Geometry.spriteY(self, GameState.otherId) + 28800L));
                        Canvas2.setAccelerationY(GameState.currentObject, 0xc4e00);
                        GameState.currentId = savedCurrentId;
                        GameState.otherId = savedOtherId;

                        spawnId = StageBuilder.spawnSprite(22, Geometry.scrollXOf(self), Geometry.scrollYOf(self), Integer.MAX_VALUE, false, 6, true);
                        savedCurrentId = GameState.currentId;
                        savedOtherId = GameState.otherId;
                        GameState.otherId = GameState.currentId;
                        GameState.currentId = spawnId;
                        StageBuilder.runSpriteActions(spawnId);
                        GameState.currentObject = self.getSprite(GameState.currentId);
                        Canvas2.setSpeedX(GameState.currentObject, 0xfffaba00);
                        Canvas2.moveTo(GameState.currentObject, (int)(Geometry.spriteX(self, GameState.otherId) + 28800L), (int)(Geometry.spriteY(self, GameState.otherId) + 28800L));
                        Canvas2.setAccelerationY(GameState.currentObject, 0xc4e00);
                        GameState.currentId = savedCurrentId;
                        GameState.otherId = savedOtherId;

                        spawnId = StageBuilder.spawnSprite(35, Geometry.scrollXOf(self), Geometry.scrollYOf(self), Integer.MAX_VALUE, false, 22, true);
                        savedCurrentId = GameState.currentId;
                        savedOtherId = GameState.otherId;
                        GameState.otherId = GameState.currentId;
                        GameState.currentId = spawnId;
                        StageBuilder.runSpriteActions(spawnId);
                        GameState.currentObject = self.getSprite(GameState.currentId);
                        Canvas2.moveTo(GameState.currentObject, (int)(Geometry.spriteX(self, GameState.otherId) - 28800L), (int)(Geometry.spriteY(self, GameState.otherId) - 28800L));
                        GameState.currentId = savedCurrentId;
                        GameState.otherId = savedOtherId;

                        CellRow followers = groups[20];
                        refCounts[20]++;
                        for(int index = 0; index < followers.size; index++)
                            if(followers.items[index] != -1)
                            {
                                GameState.targetId = followers.items[index];
                                TimelineScheduler.addScore(GameState.targetId, 0x119400L);
                            }
                        refCounts[20]--;
                        if(refCounts[20] < 0)
                            refCounts[20] = 0;
                        break;
                    }

                    case 37:
                    {

                        // Sets counters[4] directly. It runs each time a sprite in this group is
                        // processed.
                        GameState.counters[4] = 0xb40;
                        break;
                    }

                    case 39:
                    {
                        // Puts an entry with value 0 into GameState.alreadyHit for every live slot
                        // in group 21. The refCounts[21] guard works as it does for group 20.
                        CellRow followers = groups[21];
                        refCounts[21]++;
                        for(int index = 0; index < followers.size; index++)
                            if(followers.items[index] != -1)
                            {
                                GameState.targetId = followers.items[index];
                                GameState.alreadyHit.put(GameState.targetId, new Integer(0));
                            }

                        refCounts[21]--;
                        if(refCounts[21] < 0)
                            refCounts[21] = 0;
                        break;
                    }

                    case 36:
                    {
                        // Subtracts from counters[3] on every pass, whether or not the spawn below
                        // happens.
                        GameState.counters[3] -= 2880;
                        if((long)Geometry.randomizeRange(0, 0L, 14400L) + Geometry.randomValue(0) == 2880L)
                        {
                            // Adds the sprite directly through addSprite, not through
                            // StageBuilder.spawnSprite, so the slot comes from this manager's own
                            // table.
                            int spawnId = addSprite(ObjectFactory.create(GameState.templates[84], 40, 23, 28, 23, Geometry.scrollXOf(self), Geometry.scrollYOf(self), Integer.MAX_VALUE, null, false));
                            int savedCurrentId = GameState.currentId;
                            int savedOtherId = GameState.otherId;
                            // targetId is saved here as well, because it is set to the new
                            // slot.
                            int savedTargetId = GameState.targetId;
                            GameState.otherId = GameState.currentId;
                            GameState.currentId = spawnId;
                            GameState.targetId = spawnId;
                            StageBuilder.runSpriteActions(spawnId);
                            GameState.currentObject = self.getSprite(GameState.currentId);
                            // 2880/5760 halves each size, so the new sprite is centred on the
                            // removed one. Example: other at x 1000 with width 200, and new width
                            // 100, gives 1000 + 100 - 50 = 1050.
                            Canvas2.moveTo(GameState.currentObject, (int)(Geometry.spriteX(self, GameState.otherId) + (2880L * Geometry.spriteBoundsWidth(self, GameState.otherId)) / 5760L - (2880L * Geometry.spriteBoundsWidth(self, GameState.currentId)) / 5760L), (int)(Geometry.spriteY(self, GameState.otherId) + (2880L * Geometry.spriteBoundsHeight(self, GameState.otherId)) / 5760L - (2880L * Geometry.spriteBoundsHeight(self, GameState.currentId)) / 5760L));
                            GameState.currentId = savedCurrentId;
                            GameState.otherId = savedOtherId;
                            GameState.targetId = savedTargetId;
                        }
                        break;
                    }
                }
            }

        }

        GameState.currentId = savedIndex;
        // Clearing the queue means each queued sprite's effects run once. currentObject is not
        // restored.
        pendingRemovals.clear();
        applyingEffects = false;
    }

    /**
     * Drops every queued slot without running effects and without setting removed on any sprite.
     */
    public void clearPending()
    {
        pendingRemovals.clear();
    }

    /**
     * Calls refreshElements only when the value actually changes.
     */
    public void setScrollXNow(int newX)
    {
        setScrollX(newX, true);
    }

    /**
     * The Y-axis counterpart of setScrollXNow.
     */
    public void setScrollYNow(int newY)
    {
        setScrollY(newY, true);
    }

    public void setPointerX(int x)
    {
        pointerX = x;
    }

    /**
     * Recomputes the scroll only after the focus layer has moved since the last call. In that case
     * it applies a changed scroll and sets the focus offset to (0, 0). focus.layer must be
     * non-null.
     */
    public void updateScroll()
    {
        if(focus != null)
        {
            if(lastFocusX != focus.layer.getPosX() || lastFocusY != focus.layer.getPosY())
            {
                lastFocusX = focus.layer.getPosX();
                lastFocusY = focus.layer.getPosY();
                int newScrollX = computeScrollX();
                int newScrollY = computeScrollY();
                // applyScroll sets both axes and refreshes once, so a change on either axis alone
                // is enough to call it.
                if(scrollX != newScrollX || scrollY != newScrollY)
                    applyScroll(newScrollX, newScrollY);
                focus.layer.setOffset(0, 0);
            }
        } else
        {
            // With no focus, both pointer fields go back to 0 on every call.
            setPointerX(0);
            setPointerY(0);
        }
    }

    public void setPointerY(int y)
    {
        pointerY = y;
    }


    /**
     * index must hold a sprite, because the result of getSprite is dereferenced with no check.
     */
    public final Body getBody(int index)
    {
        return getSprite(index).body;
    }

    /**
     * groupFlags shares the array found at GameState.ints2d[22] when this class is loaded,
     * so that entry must be filled first. Later changes to the array's contents are seen here, but
     * a replacement array is not.
     */
    static
    {
        groupFlags = GameState.ints2d[22];
    }
}
