/*
 * Tracks a touch state for each pair of sprites across updates and runs game actions when a pair
 * from two given groups starts touching. Each update first drops the keys queued by clearFor, then
 * runs up to four pair scans. Each scan calls updateState, which derives the pair's next state
 * from currentStates and records it in nextStates, and it acts only when the result is
 * STATE_POSITIVE. Afterwards elapsedTimes is advanced for keys in dirtyKeys, and the two state
 * maps swap, so this update's states are the ones read next time. All maps and loop variables are
 * static and shared, and a second construction throws.
 */
package app;

import game.core.CellRow;
import game.core.Canvas2;
import game.core.GameState;
import game.core.IntIterator;
import game.core.IntMap;
import game.core.ObjectFactory;
import game.core.Geometry;
import game.core.Updatable;

import java.util.Enumeration;

/**
 * This class behaves as a map that can keep track of values between two states
 * for a given key, during a specified period. It's mostly used for collision events.
 */
public final class GameStateTracker implements Updatable {

	
	/**
	 * States from the last update, keyed by packKey. updateState reads them as the "before" value,
	 * and a missing key counts as STATE_NEUTRAL.
	 */
	private static IntMap currentStates; //the current status map for collision
	/**
	 * Per-pair counters that grow by COLLISION_TIME_INCREMENT each update for keys in dirtyKeys.
	 * An entry is dropped when a pair leaves a double state for STATE_NEGATIVE, or when
	 * applyRemovals processes its key.
	 */
	private static IntMap elapsedTimes; //keeps the elapsed times for status map values
	/**
	 * States written during the current update. A key already here is not tested again in the same
	 * update.
	 */
	private static IntMap nextStates; //the next status map for collision

	private SpriteManager board;
	private HeartsGame game;
	
	/**
	 * States are compared with ==, so only these shared instances match; an equal Integer made
	 * elsewhere would fall through to "Unknown state" in nextState.
	 */
	public static final Integer STATE_POSITIVE = new Integer(2);
	
	/**
	 * Default constructor.
	 * @param game Game instance.
	 * @param board Board instance.
	 */
	public GameStateTracker(HeartsGame game, SpriteManager board) {
		super();
		
		this.board = board;
		this.game = game;
		
		int cellCapacity = 100;
		int cellGrowFactor = 100;
		
		currentStates = new IntMap(cellCapacity, cellGrowFactor);
		elapsedTimes = new IntMap(cellCapacity, cellGrowFactor);
		nextStates = new IntMap(cellCapacity, cellGrowFactor);
		removedKeys = new CellRow();
		dirtyKeys = new IntMap();
		
		// Only one tracker may exist. The static maps above are assigned before this check runs.
		if(instance != null) {
			throw new RuntimeException("Only one instance is allowed");
		}
		instance = this;
	}
	
	/**
	 * Builds an order-independent key: the smaller id is shifted left 17 bits, the larger id left
	 * 1 bit, and the low bit holds pixelwise. Example: ids 5 and 3 with pixelwise true give
	 * (3<<17) + (5<<1) + 1 = 393227, the same key for either order. Decoding round-trips only
	 * while the larger id fits in 16 bits and the smaller id stays below 16384, keeping the sum
	 * positive.
	 */
	private static int packKey(int keyA, int keyB, boolean pixelwise) {
	
		int min = Math.min(keyA,keyB);
		int max = Math.max(keyA,keyB);
				
		//Swap groups if element is first
		int key = (min << 17) + (max << 1);
		
		key += (pixelwise ? 1 : 0);
		
		return key;
		
	}
	
	/**
	 * Packed keys queued by clearFor and removed from the maps by applyRemovals at the start of
	 * the next update; -1 marks empty slots.
	 */
	private static CellRow removedKeys;
	private static IntMap dirtyKeys;
	private static Object lock = new Object();
	
	public static final Integer STATE_NEUTRAL = new Integer(1);
	
	public static final Integer STATE_NEGATIVE = new Integer(3);
	public static final Integer STATE_DOUBLE_POSITIVE = new Integer(4);
	public static final Integer STATE_DOUBLE_NEGATIVE = new Integer(5);
	
	
	/**
	 * NEUTRAL or NEGATIVE becomes POSITIVE on touch, otherwise NEUTRAL. POSITIVE or either double
	 * state becomes DOUBLE_POSITIVE on touch, otherwise NEGATIVE. So POSITIVE marks only the first
	 * touching update and NEGATIVE only the first separated one. Example: apart, touch, touch,
	 * apart, apart gives NEUTRAL, POSITIVE, DOUBLE_POSITIVE, NEGATIVE, NEUTRAL. DOUBLE_NEGATIVE is
	 * accepted as input, but nextState never returns it.
	 */
	private static Integer nextState(Integer current, boolean touching) {
		if(current == STATE_NEUTRAL || current == STATE_NEGATIVE) {
			return touching ? STATE_POSITIVE : STATE_NEUTRAL;
		}
		else if(current == STATE_POSITIVE || current == STATE_DOUBLE_POSITIVE || current == STATE_DOUBLE_NEGATIVE) {
			return touching ? STATE_DOUBLE_POSITIVE : STATE_NEGATIVE;
		}else {
			throw new RuntimeException("Unknown state");
		}
	}
	
	/**
	 * Returns the pair's state for this update and records it in nextStates. pixelwise is both packed
	 * into the key and passed to collides, so a pair with the flag set and with it clear is
	 * tracked under two keys.
	 */
	private static Integer updateState(SpriteManager board, int elementA, int elementB, boolean pixelwise, boolean isLast) {
		
		Integer value = null;
		final int key = packKey(elementA,elementB,pixelwise);
		
		final ObjectFactory spriteA = board.getSprite(elementA);
		final ObjectFactory spriteB = board.getSprite(elementB);
		
		// A pair already handled this update, by another scan or in the reverse order, reuses that
		// value, so collides runs at most once per key per update.
		value = (Integer)nextStates.get(key);
		
		if(value != null) {
			
			// When either sprite has been removed since, the stored value is replaced by a
			// not-touching step from the last update's state.
			if(spriteA.removed || spriteB.removed) {
			
				value = (Integer)currentStates.get(key);
				
				if (value == null) value = STATE_NEUTRAL;
				
				value = nextState(value,false);
				
				nextStates.put(key, value);
				
			}
			
		}else {
			
			// A pair with no previous state starts from NEUTRAL, so its first touch yields
			// POSITIVE.
			Integer current = (Integer)currentStates.get(key);
			
			if (current == null) current = STATE_NEUTRAL;

			if(!spriteA.removed && !spriteB.removed) { 
				
				// The only place the layers are tested for overlap. The result drives the
				// transition in nextState.
				value = nextState(current, spriteA.layer.collides(spriteB.layer, pixelwise));
				
				if(current == value && value == STATE_NEUTRAL) {
					
					nextStates.put(key,STATE_NEUTRAL);
					return STATE_NEUTRAL;
					
				}else if( (current == STATE_DOUBLE_POSITIVE || current == STATE_DOUBLE_NEGATIVE) && value == STATE_NEGATIVE) {
					
					//reset the time held for this pair
					elapsedTimes.remove(key);
				
				}
				
			}else {
				
				// A removed sprite counts as not touching, so the pair steps toward NEGATIVE and
				// then NEUTRAL instead of firing.
				value = nextState(current,false);
				
			}
						
			// Recording the value here is what lets the early reuse branch above find it on a
			// later visit in the same update.
			nextStates.put(key, value);
			
		}

		return value;
		
	}

	/*
	 * Processes collisions between the sprites of groups 36 and 58
	 */
	public static final void processBallHits() {
	
		// For each pair from groups 36 and 58 that starts touching in this update, calls
		// killPlayer on every member of group 21.
		SpriteManager world = HeartsGame.instance.world;
		
		
		// The group lists and indices live in static fields shared with the other scans. Each
		// group scan raises its refCounts entry before looping and lowers it afterwards, clamping
		// at zero.
		outerList = SpriteManager.groups[36];
		SpriteManager.refCounts[36]++;
		for ( outerIndex = 0; outerIndex < outerList.size; outerIndex++) {
			// Empty slots hold -1, and ids in addedSlots are skipped too. The item loops below skip
			// only empty slots, not addedSlots members.
			if (outerList.items[outerIndex] == -1 || SpriteManager.addedSlots.containsKey(outerList.items[outerIndex])) continue;
			
			
			{
				GameState.currentId =  outerList.items[outerIndex];
			
							
		
				innerList = SpriteManager.groups[58];
				SpriteManager.refCounts[58]++;
				for ( innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
					if (innerList.items[innerIndex] == -1 || SpriteManager.addedSlots.containsKey(innerList.items[innerIndex])) continue;
					
					
					{
						GameState.otherId =  innerList.items[innerIndex];
					
						
						//If both are inactive dont process this message
						
				  		if(GameState.otherId == GameState.currentId || (world.applyingEffects && world.getSprite(GameState.otherId).removed && world.getSprite(GameState.currentId).removed)) continue;
				  		
				  		// STATE_POSITIVE occurs only on the first update of contact, so a pair
				  		// that stays touching triggers the actions once.
				  		if( updateState(world,GameState.currentId,GameState.otherId,false,false) == STATE_POSITIVE) {
		  			
		  					
		  			
				  			itemList = SpriteManager.groups[21];
				  			SpriteManager.refCounts[21]++;
				  			for ( itemIndex = 0; itemIndex < itemList.size; itemIndex++) {
				  				if (itemList.items[itemIndex] == -1) continue;
				  				
				  				
				  				{
				  					GameState.targetId =  itemList.items[itemIndex];
				  					
				    	  			TimelineScheduler.killPlayer(GameState.targetId);
				    	  		
				  				}
				  				
				  			}
				  			SpriteManager.refCounts[21]--;
				  			if(SpriteManager.refCounts[21] < 0) SpriteManager.refCounts[21]=0;
				  		
				  		
		  			
				  		}
					
					}
				}
				SpriteManager.refCounts[58]--;
				if(SpriteManager.refCounts[58] < 0) SpriteManager.refCounts[58]=0;
				
				
  			
			}
		}
		SpriteManager.refCounts[36]--;
		if(SpriteManager.refCounts[36] < 0) SpriteManager.refCounts[36]=0;
  			
	}
	
  		


	// A reusable local to prevent new objects
	private static int outerIndex;
	/**
	 * These loop fields are shared by all four pair methods, so the methods must not be
	 * nested or run from inside one another.
	 */
	private static CellRow outerList;
	/**
	 * innerIndex and innerList reuse the same static storage for every scan's inner loop.
	 */
	private static int innerIndex;
	private static CellRow innerList;
	private static int itemIndex;
	private static CellRow itemList;
  		
	/**
	 * Arithmetic shift back by 17 recovers the smaller id from a packed key; for 393227 this gives
	 * 3.
	 */
	private static int getFirstIndex(int key) {
		return key >> 17;
	}

	/*
	 * Processes collisions between the sprites of groups 37 and 36
	 */
	public static final void processBulletHits() {
		
		SpriteManager world = HeartsGame.instance.world;
		
		
		outerList = SpriteManager.groups[37];
		SpriteManager.refCounts[37]++;
		for ( outerIndex = 0; outerIndex < outerList.size; outerIndex++) {
			if (outerList.items[outerIndex] == -1 || SpriteManager.addedSlots.containsKey(outerList.items[outerIndex])) continue;
			
			
			{
				GameState.currentId =  outerList.items[outerIndex];
			
							
		
				innerList = SpriteManager.groups[36];
				SpriteManager.refCounts[36]++;
				for ( innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
					if (innerList.items[innerIndex] == -1 || SpriteManager.addedSlots.containsKey(innerList.items[innerIndex])) continue;
					
					
					{
						GameState.otherId =  innerList.items[innerIndex];
					
						
						//If both are inactive dont process this message
						
				  		if(GameState.otherId == GameState.currentId || (world.applyingEffects && world.getSprite(GameState.otherId).removed && world.getSprite(GameState.currentId).removed)) continue;
				  		
				  		if( updateState(world,GameState.currentId,GameState.otherId,false,false) == STATE_POSITIVE) {
		  			
		  					
		  			
				  			itemList = SpriteManager.groups[20];
				  			SpriteManager.refCounts[20]++;
				  			for ( itemIndex = 0; itemIndex < itemList.size; itemIndex++) {
				  				if (itemList.items[itemIndex] == -1) continue;
				  				
				  				
				  				{
				  					GameState.targetId =  itemList.items[itemIndex];
				  					
				    	  			TimelineScheduler.shakePlayfield(GameState.targetId);
				    	  		
				  				}
				  				
				  			}
				  			SpriteManager.refCounts[20]--;
				  			if(SpriteManager.refCounts[20] < 0) SpriteManager.refCounts[20]=0;
				  		
				    	  			
				    	  			// Both sprites are destroyed only after the group-20 loop has
				    	  			// run with the current ids still set.
				    	  			Canvas2.destroyInstance(world, GameState.currentId, true);
				    	  			
				    	  			Canvas2.destroyInstance(world, GameState.otherId, true);
			    	    	
				    	  			Canvas2.playSound(6, 37, 0, false);
				    	  			
				  		}
					
					}
				}
				SpriteManager.refCounts[36]--;
				if(SpriteManager.refCounts[36] < 0) SpriteManager.refCounts[36]=0;
				
				
  			
			}
		}
		SpriteManager.refCounts[37]--;
		if(SpriteManager.refCounts[37] < 0) SpriteManager.refCounts[37]=0;
  			
	}
	/**
	 * Drops the pixelwise bit and keeps the next 16 bits, the larger id; for 393227 this gives
	 * 196613 & 0xFFFF = 5.
	 */
	private static int getSecondIndex(int key) {
		return (key >> 1) & 0xFFFF;
	}

	/*
	 * Processes collisions between the sprites of groups 40 and 21
	 */
	public static final void processItemPickups() {
		SpriteManager world = HeartsGame.instance.world;
		
		
		outerList = SpriteManager.groups[40];
		SpriteManager.refCounts[40]++;
		for ( outerIndex = 0; outerIndex < outerList.size; outerIndex++) {
			if (outerList.items[outerIndex] == -1 || SpriteManager.addedSlots.containsKey(outerList.items[outerIndex])) continue;
			
			
			{
				GameState.currentId =  outerList.items[outerIndex];
			
							
		
				innerList = SpriteManager.groups[21];
				SpriteManager.refCounts[21]++;
				for ( innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
					if (innerList.items[innerIndex] == -1 || SpriteManager.addedSlots.containsKey(innerList.items[innerIndex])) continue;
					
					
					{
						GameState.otherId =  innerList.items[innerIndex];
					
						
						//If both are inactive dont process this message
						
				  		if(GameState.otherId == GameState.currentId || (world.applyingEffects && world.getSprite(GameState.otherId).removed && world.getSprite(GameState.currentId).removed)) continue;
				  		
				  		if( updateState(world,GameState.currentId,GameState.otherId,false,false) == STATE_POSITIVE) {
		  			
		  					
		  			
				  			// Both frame checks read the sprite before it is destroyed at the end
				  			// of this branch.
				  			if(Geometry.spriteFrame(world,GameState.currentId) == 27 ){
				    	  		
				    	  			GameState.counters[2] = 2880;
				    	    	
				    	  		}
		  			
				  			if(Geometry.spriteFrame(world,GameState.currentId) == 28 ){
				    	  		
				    	  			
				    	  			itemList = SpriteManager.groups[19];
				    	  			SpriteManager.refCounts[19]++;
				    	  			for ( itemIndex = 0; itemIndex < itemList.size; itemIndex++) {
				    	  				if (itemList.items[itemIndex] == -1) continue;
				    	  				
				    	  				
				    	  				{
				    	  					GameState.targetId =  itemList.items[itemIndex];
				    	  					
						    	  			TimelineScheduler.addLife(GameState.targetId);
				    	    	
				    	  				}
				    	  				
				    	  			}
				    	  			SpriteManager.refCounts[19]--;
				    	  			if(SpriteManager.refCounts[19] < 0) SpriteManager.refCounts[19]=0;
				    	  		
				    	    	
				    	  		}
				  		
				    	  		
				    	  		
				    	  		Canvas2.playSound(7, 40, 0, false);
				    	  		
		  				
		  				
				    	  		// itemList and itemIndex are reused here after the group-19 loop
				    	  		// has finished; the two item loops must stay sequential, because
				    	  		// nesting them would overwrite the shared fields.
				    	  		itemList = SpriteManager.groups[20];
				    	  		SpriteManager.refCounts[20]++;
				    	  		for ( itemIndex = 0; itemIndex < itemList.size; itemIndex++) {
				    	  			if (itemList.items[itemIndex] == -1) continue;
				    	  			
				    	  			
				    	  			{
				    	  				GameState.targetId =  itemList.items[itemIndex];
				    	  				
					    	  			TimelineScheduler.addScore(GameState.targetId,2880000L);
				    	    	
				    	  			}
				    	  			
				    	  		}
				    	  		SpriteManager.refCounts[20]--;
				    	  		if(SpriteManager.refCounts[20] < 0) SpriteManager.refCounts[20]=0;
				    	  	
				    	  	
		  			
				    	  	// Destroyed last, after the type checks and actions that read currentId.
				    	  	Canvas2.destroyInstance(world, GameState.currentId, true);
				    	  		
				  		}
					
					}
				}
				SpriteManager.refCounts[21]--;
				if(SpriteManager.refCounts[21] < 0) SpriteManager.refCounts[21]=0;
				
				
  			
			}
		}
		SpriteManager.refCounts[40]--;
		if(SpriteManager.refCounts[40] < 0) SpriteManager.refCounts[40]=0;
			
	}
	  	
	/*
	 * Processes collisions between the sprites of groups 40 and 42
	 */
	public static final void processWinPoseCatches() {
		SpriteManager world = HeartsGame.instance.world;
		
		outerList = SpriteManager.groups[40];
		SpriteManager.refCounts[40]++;
		for ( outerIndex = 0; outerIndex < outerList.size; outerIndex++) {
			if (outerList.items[outerIndex] == -1 || SpriteManager.addedSlots.containsKey(outerList.items[outerIndex])) continue;
			
			
			{
				GameState.currentId =  outerList.items[outerIndex];
			
							
		
				innerList = SpriteManager.groups[42];
				SpriteManager.refCounts[42]++;
				for ( innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
					if (innerList.items[innerIndex] == -1 || SpriteManager.addedSlots.containsKey(innerList.items[innerIndex])) continue;
					
					
					{
						GameState.otherId =  innerList.items[innerIndex];
					
						
						//If both are inactive dont process this message
						
				  		if(GameState.otherId == GameState.currentId || (world.applyingEffects && world.getSprite(GameState.otherId).removed && world.getSprite(GameState.currentId).removed)) continue;
				  		if( updateState(world,GameState.currentId,GameState.otherId,false,false) == STATE_POSITIVE) {
		  			
		  					
		  			
				  			// The frame is read before destroyInstance below, which is the last
				  			// step of the branch.
				  			if(Geometry.spriteFrame(world,GameState.currentId) == 28 ){
				    	  		
				    	  			itemList = SpriteManager.groups[19];
				    	  			SpriteManager.refCounts[19]++;
				    	  			for ( itemIndex = 0; itemIndex < itemList.size; itemIndex++) {
				    	  				if (itemList.items[itemIndex] == -1) continue;
				    	  				
				    	  				
				    	  				{
				    	  					GameState.targetId =  itemList.items[itemIndex];
				    	  					
						    	  			TimelineScheduler.addLife(GameState.targetId);
				    	    	
				    	  				}
				    	  				
				    	  			}
				    	  			SpriteManager.refCounts[19]--;
				    	  			if(SpriteManager.refCounts[19] < 0) SpriteManager.refCounts[19]=0;
				    	  		
				    	    	
				    	  		}
				  		
				    			itemList = SpriteManager.groups[20];
				    			SpriteManager.refCounts[20]++;
				    			for ( itemIndex = 0; itemIndex < itemList.size; itemIndex++) {
				    				if (itemList.items[itemIndex] == -1) continue;
				    				
				    				
				    				{
				    					GameState.targetId =  itemList.items[itemIndex];
				    					
					    	  			TimelineScheduler.addScore(GameState.targetId,2880000L);
				    	  			
				    	  			}
				    				
				    			}
				    			SpriteManager.refCounts[20]--;
				    			if(SpriteManager.refCounts[20] < 0) SpriteManager.refCounts[20]=0;
				    		
				    		
				  			Canvas2.playSound(7, 40, 0, false);
				  				
				    		
				    		Canvas2.destroyInstance(world, GameState.currentId, true);
				    		
		  		}
					
					}
				}
				SpriteManager.refCounts[42]--;
				if(SpriteManager.refCounts[42] < 0) SpriteManager.refCounts[42]=0;
				
				
  			
			}
		}
		SpriteManager.refCounts[40]--;
		if(SpriteManager.refCounts[40] < 0) SpriteManager.refCounts[40]=0;
  			
	}
	private static GameStateTracker instance = null;
	private static int elapsedMillis = 0;
	/**
	 * Returns the tracker instance.
	 * @return Returns the tracker instance.
	 */
	public static GameStateTracker getInstance() {
		
		return instance;
		
	}
	
	/**
	 * Clears all states relating to the given game sprite key.<br>
	 * This is useful when a game sprite destroys and the collisions need to be 
	 * recalculated.
	 * 
	 * @param keyA Sprite key.
	 */
	public void clearFor(int keyA) {
		
		Enumeration pairs = currentStates.keys();
		
		while(pairs.hasMoreElements()) {
			
			int key = ((Integer)pairs.nextElement()).intValue();
		
			
			// A key matches when either its decoded smaller id or its decoded larger id equals
			// keyA, so every pair involving the sprite is queued.
			if(getFirstIndex(key) == keyA || getSecondIndex(key) == keyA) removedKeys.add(key);
			
		}
		
	}
	
	/**
	 * Added once per update for each dirty key, whatever elapsedTime was.
	 */
	private static final int COLLISION_TIME_INCREMENT = 100;
	
	/**
	 * Updates the tracker logic.
	 * 
	 * @param elapsedTime Time elapsed since the last call to the method.
	 */
	@Override
	public void update(long elapsedTime) {
			
		
		// Removals run first, so queued pairs read as absent, and so as NEUTRAL, during this
		// update's scans.
		applyRemovals();

		elapsedMillis += elapsedTime; 
		
		//We dont care about collisions of sprites that are not instantiated yet!
		if(SpriteManager.groups[58].size > 0 && SpriteManager.groups[36].size > 0) processBallHits();
		if(SpriteManager.groups[36].size > 0 && SpriteManager.groups[37].size > 0) processBulletHits();
		if(SpriteManager.groups[21].size > 0 && SpriteManager.groups[40].size > 0) processItemPickups();
		if(SpriteManager.groups[42].size > 0 && SpriteManager.groups[40].size > 0) processWinPoseCatches();
		
		
		//Update all time held
		Integer value;
		// Each dirty key gets the increment added to its counter, starting from 0 when absent.
		// Clearing dirtyKeys afterwards means each key counts at most once per update.
		IntIterator elements = dirtyKeys.keys();
		while(elements.hasMoreElements()) {
			
			int key = elements.nextKey();
			value = (Integer)elapsedTimes.get(key);
			if(value == null) value = new Integer(0);
			elapsedTimes.put(key,new Integer(value.intValue() + COLLISION_TIME_INCREMENT));
			
		}
		dirtyKeys.clear();
		
		{
			// The maps swap instead of copying, so this update's states become current, and the
			// old map is cleared and reused. Pairs not visited this update are therefore absent
			// next time and read as NEUTRAL.
			IntMap temp = currentStates;
			currentStates = nextStates;
			nextStates = temp;
			nextStates.clear();
		}
		
	}
	
	/**
	 * Empty slots (-1) are skipped. Keys are removed from currentStates and elapsedTimes only;
	 * nextStates is untouched.
	 */
	public final void applyRemovals() {
		
		if(removedKeys.count != 0){
			
			for(int i = 0; i < removedKeys.size; i++) {
				
				if(removedKeys.items[i] != -1) {
					currentStates.remove(removedKeys.items[i]);
					elapsedTimes.remove(removedKeys.items[i]);
				}
				
			}
		
			removedKeys.clear();
		
		}
		
	}
	
	/**
	 * The null checks let this run before any tracker has been constructed.
	 */
	public final void clearAll() {
		
		if(currentStates != null) currentStates.clear();
		
		if(elapsedTimes != null) elapsedTimes.clear();
		
		if(nextStates != null) nextStates.clear();
		
		if(removedKeys != null) removedKeys.clear();
		
	}
	
	
}
