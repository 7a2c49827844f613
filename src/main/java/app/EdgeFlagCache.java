package app;

import game.core.Canvas2;
import game.core.GameState;
import game.core.IntIterator;
import game.core.IntMap;
import game.core.Layer;
import game.core.ObjectFactory;
import game.core.Updatable;

/**
 * This class acts as a cache for the view and game bound edge flags of sprites.
 */
public final class EdgeFlagCache implements Updatable {

	
	/** Cached flags for each sprite; the reported flags are kept in the upper 16 bits. */
	private static IntMap flagCache = new IntMap();
	
	/** Sprites pending to update their flags. */
	private IntMap pendingUpdates;
	
	/** Flags of the previous update, so that only newly set flags are reported. */
	private IntMap previousFlags;
	
	public static final Object lock = new Object(); 
			
	
	/** Sprite reaches the bottom edge of the view. */
	private final int FLAG_VIEW_BOTTOM = 1 << 15;
	
	/** Sprite crosses the left edge of the view. */
	private final int FLAG_VIEW_LEFT = 1 << 14;
	
	/** Sprite reaches the right edge of the view. */
	private final int FLAG_VIEW_RIGHT = 1 << 13;
	
	/** Sprite crosses the top edge of the view. */
	private final int FLAG_VIEW_TOP = 1 << 12;
	
	/** Sprite is entirely below the view. */
	private final int FLAG_BELOW_VIEW = 1 << 11;
	
	/** Sprite is entirely left of the view. */
	private final int FLAG_LEFT_OF_VIEW = 1 << 10;
	
	/** Sprite is entirely right of the view. */
	private final int FLAG_RIGHT_OF_VIEW = 1 << 9;
	
	/** Sprite is entirely above the view. */
	private final int FLAG_ABOVE_VIEW = 1 << 8;
	
	/** Sprite reaches the bottom game bound. */
	private final int FLAG_BOUNDS_BOTTOM = 1 << 7;
	
	/** Sprite crosses the left game bound. */
	private final int FLAG_BOUNDS_LEFT = 1 << 6;
	
	/** Sprite reaches the right game bound. */
	private final int FLAG_BOUNDS_RIGHT = 1 << 5;
	
	/** Sprite crosses the top game bound. */
	private final int FLAG_BOUNDS_TOP = 1 << 4;
	
	/** Sprite is entirely below the game bounds. */
	private final int FLAG_BELOW_BOUNDS = 1 << 3;
	
	/** Sprite is entirely left of the game bounds. */
	private final int FLAG_LEFT_OF_BOUNDS = 1 << 2;
	
	/** Sprite is entirely right of the game bounds. */
	private final int FLAG_RIGHT_OF_BOUNDS = 1 << 1;
	
	/** Sprite is entirely above the game bounds. */
	private final int FLAG_ABOVE_BOUNDS = 1 << 0;
	
	/** Game instance. */
	private HeartsGame game;
	
	/** Board instance for obtaining sprite instances. */
	private SpriteManager board;
	
	/** Singleton instance. */
	private static EdgeFlagCache instance;
	
	/**
	 * Constructor.
	 * @param game Game instance.
	 * @param board Board instance to fetch the sprites.
	 */
	public EdgeFlagCache(HeartsGame game, SpriteManager board) {
		
		super();
		this.board = board;
		this.game = game;
		
		previousFlags = new IntMap();
		
		pendingUpdates = new IntMap();
		
		instance = this;
		
	}
	
	/**
	 * Computes the edge flags of the given sprite.
	 * 
	 * @param key Key for the sprite to check.
	 * @param forced If <code>true</code> the flags are computed even for sprites
	 * marked as dirty, and nothing is reported when there are no previous flags.
	 * @return Returns the flags that were not set on the previous update.
	 */
	private int computeEdgeFlags(int key, boolean forced) {
		
		int result = 0;
		
		// Sprites marked as dirty are only evaluated on a forced update
		if(!pendingUpdates.containsKey(key) || forced) {
		
			// Check for cached flags
			Integer cached = (Integer)flagCache.get(key);
			
			// A sprite already evaluated in this update returns the flags reported then. So each
			// sprite is computed at most once until update clears the cache.
			if(cached != null) {
				
				result = cached.intValue() >>> 16;
				
			} else {
			
				ObjectFactory actor = board.getSprite(key);
				
				Layer lyr = actor.layer;
				
				int worldX = lyr.getPosX();
				int worldY = lyr.getPosY();
				int sX = lyr.getViewX();
				int sY = lyr.getViewY();
				int w = lyr.getBoundsWidth();
				int h = lyr.getBoundsHeight();
				
				int sceneWidth = HeartsGame.instance.sceneWidth;
				int sceneHeight = HeartsGame.instance.sceneHeight;
			
				// View edges, in fixed point
				int flags;
				// View checks use screen coordinates and game bound checks use world coordinates.
				// Each outer flag is set only together with its partial flag.
				if(sX < 0) {
					flags = FLAG_VIEW_LEFT;
					if(sX + w < 0) {
						flags = FLAG_VIEW_LEFT | FLAG_LEFT_OF_VIEW;
					}
				} else {
					flags = 0;
				}
				
				if(sY < 0) {
					flags |= FLAG_VIEW_TOP;
					if(sY + h < 0) {
						flags |= FLAG_ABOVE_VIEW;
					}
				}
				
				if(sX + w >= 2304000) {
					flags |= FLAG_VIEW_RIGHT;
					if(sX >= 2304000) {
						flags |= FLAG_RIGHT_OF_VIEW;
					}
				}
				
				if(sY + h >= 1382400) {
					flags |= FLAG_VIEW_BOTTOM;
					if(sY >= 1382400) {
						flags |= FLAG_BELOW_VIEW;
					}
				}
				
				// Game bounds
				if(worldX < 0) {
					flags |= FLAG_BOUNDS_LEFT;
					if(worldX + w < 0) {
						flags |= FLAG_LEFT_OF_BOUNDS;
					}
				}
				
				if(worldY < 0) {
					flags |= FLAG_BOUNDS_TOP;
					if(worldY + h < 0) {
						flags |= FLAG_ABOVE_BOUNDS;
					}
				}
				
				// sceneWidth and sceneHeight hold the scene size set by Canvas2.setSceneSize, used as the
				// far game bounds.
				if(worldX + w >= sceneWidth) {
					flags |= FLAG_BOUNDS_RIGHT;
					if(worldX >= sceneWidth) {
						flags |= FLAG_RIGHT_OF_BOUNDS;
					}
				}
				
				if(worldY + h >= sceneHeight) {
					flags |= FLAG_BOUNDS_BOTTOM;
					if(worldY >= sceneHeight) {
						flags |= FLAG_BELOW_BOUNDS;
					}
				}
				
				Integer previous = (Integer)previousFlags.get(key);
				
				if(previous != null) {
					
					// Only flags newly set since the previous update are reported. The stored
					// value also carries reported bits above bit 15, but flags uses only the low
					// 16, so those drop out. Example: previous 0x1000 and now 0x1100 reports
					// 0x0100.
					result = ~previous.intValue() & flags;
					
				} else if(forced) {
					
					// A forced evaluation of a sprite with no previous flags reports nothing.
					result = 0;
					
				} else {
					
					// On first sight every set flag counts as new.
					result = flags;
					
				}
				
				// Cache the flags
				flagCache.put(key, new Integer(flags | result << 16));
				
			}
			
		}
		
		return result;
		
	}
	
	/** Returns the singleton instance. */
	public static EdgeFlagCache getInstance() {
		
		return instance;
		
	}
	
	/**
	 * Makes a mark on the sprite instance to re-evaluate the edge flags.
	 * 
	 * @param key The sprite key.
	 */
	public void markDirty(int key) {
		
		ObjectFactory actor = board.getSprite(key);
		
		if(actor != null && actor.layer != null) {
			
			// Only the key's presence matters; the value is a placeholder. Sprites without a layer
			// are not marked.
			pendingUpdates.put(key,this);
			
		}
		
		
	}
	
	@Override
	public void update(long elapsedTime) {
		
		
		{
			
			// Only sprites in group 43 are evaluated on each update.
			GameState.currentGroup = SpriteManager.groups[43];
			if(GameState.currentGroup.count != 0) {
				for(int z = 0; z < GameState.currentGroup.size; z++) {
					
					if(GameState.currentGroup.items[z] != -1) {
						
						GameState.currentId = GameState.currentGroup.items[z];
						
						if(board.getSprite(GameState.currentId) != null) {
								
							String msg = "";
							
							int newFlags = 0;
							
							try {
			      			
			      				newFlags = computeEdgeFlags(GameState.currentId,false);
				      			
							}catch(Exception ex) {
			      				
								for(int g = 0; g < board.getSprite(GameState.currentId).groupIds.length;g++) {
			      					
									msg += ", " + (int) board.getSprite(GameState.currentId).groupIds[g];
			      					
			      				}
					      		
			      				throw new RuntimeException("Position issue - " + GameState.currentId + " groups - " + msg);
			      			
			      			}
							
			      			
			      			// Destroy the sprite once it is entirely above the view
		      				if((newFlags & FLAG_ABOVE_VIEW) != 0) {
		      					
		      					// Removed once its newly reported flags include FLAG_ABOVE_VIEW,
		      					// which is set when the sprite lies wholly above the view.
		      					Canvas2.destroyInstance(board,GameState.currentId,true);
				              	    	
				              	GameState.currentId = GameState.currentGroup.items[z];
		      					
		      				}
					      	
		      				
		      			
						}
						
					}		
					
				}	
			}
		}
		
		{
			// This update's flags become the previous flags for the next one. Sprites not
			// evaluated keep their older entry.
			IntIterator keys = flagCache.keys();
			while(keys.hasMoreElements()) {
				
				int key = keys.nextKey();
				previousFlags.put(key, flagCache.get(key));
				
			}
			
		flagCache.clear();
			
		}
		
		
	}
	
	/** Internal reset. */
	public final void reset() {
		
		// Fresh maps replace the old ones instead of clearing them.
		previousFlags = new IntMap();
		flagCache = new IntMap();
		pendingUpdates = new IntMap();
		
	}
	
	/**
	 * Removes the previous flags for the given sprite id.
	 * @param key Sprite key.
	 */
	public void invalidate(int key) {
		
		// With no previous flags, the next unforced evaluation reports every set flag again.
		previousFlags.remove(key);
		
	}
	
	/**
	 * Recalculates the flags for sprites marked as dirty.
	 */
	public void flushPending() {
		
		IntIterator sprites = pendingUpdates.keys();
		while(sprites.hasMoreElements()) {
			
			int key = sprites.nextKey();
			
			// Forced, so dirty sprites are evaluated even though the regular pass skips them.
			computeEdgeFlags(key,true);
			
		}
		
		pendingUpdates.clear();
		
	}
	
	
}
