/*
 * Static callbacks that act only when the slot number is 2880. handleHotspot opens a panel
 * promotion for each live entry in the pair list kept under the current sprite. handlePromotion
 * opens a promotion from the asset string table and logs a fixed event path.
 */
package app;

import game.core.Canvas2;
import game.core.GameState;
import game.core.PairList;
import game.core.Geometry;
import platforms.assets.AssetPaths;

/******************************************
 *	Static handler for callbacks.
 *
 */

public class EventHandler {
	public static final void handleHotspot(final int screenX, final int screenY, final int worldX, final int worldY, final int slotNumber) {
		
		SpriteManager world = HeartsGame.instance.world;
		
		if(slotNumber == 2880) {
		
			final int localX = worldX - Geometry.spriteX(world,GameState.currentId);
			final int localY = worldY - Geometry.spriteY(world,GameState.currentId);
		    // targetId is saved and restored, so the openPanelPromotion calls leave it unchanged for
		    // the caller.
		    final int savedTarget = GameState.targetId;
		
		    // The list is read from GameState.timers under GameState.currentId and cast without a
		    // null check, so the current sprite must have an entry here or pairs.lock() throws.
		    PairList pairs = (PairList)GameState.timers.get(GameState.currentId);
		
		    // lock and unlock bracket the iteration, and only set entries are shown.
		    pairs.lock();
		
		    for(int index = 0; index < pairs.size(); ++index) {
			
			  if(pairs.isLive(index)) {
				  
				  // Each live id goes into GameState.targetId as well as into the call, so code
				  // reading targetId during openPanelPromotion sees that entry's id.
				  GameState.targetId = pairs.idAt(index);
			      TimelineScheduler.openPanelPromotion(GameState.targetId);
				  
			  }
			
		    }
		
		    pairs.unlock();
		    GameState.targetId = savedTarget;
		    
		}
		
	}
	
	public static final void handlePromotion(final int screenX, final int screenY, final int worldX, final int worldY, final int slotNumber) {
		
		SpriteManager world = HeartsGame.instance.world;
		
		if(slotNumber == 2880) {
		
			final int localX = worldX - Geometry.spriteX(world,GameState.currentId);
			final int localY = worldY - Geometry.spriteY(world,GameState.currentId);
		    // Unlike handleHotspot, this path uses no per-sprite state beyond the position reads
		    // above.
		    Canvas2.openPromotion(AssetPaths.strings[130]);
		    Canvas2.logEvent("/custom/SplashScreenPromotion/Selected/Ninja_Chicken");
		    
		}
		
	}
}
