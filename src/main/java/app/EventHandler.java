package app;

import game.core.GameActions;
import game.core.GameState;
import game.core.PairList;
import game.core.RenderUtil;
import platforms.common.AssetPaths;

/******************************************
 *	Static handler for callbacks.
 *
 */

public class EventHandler {
	public static final void handleHotspot(final int eventId, final int eventGroup, final int x, final int y, final int state) {
		
		SpriteManager world = HeartsGame.instance.world;
		
		if(state == 2880) {
		
			final int localX = x - RenderUtil.getX(world,GameState.selfId);
			final int localY = y - RenderUtil.getY(world,GameState.selfId);
		    // targetId is saved and restored, so the showPromoImage calls leave it unchanged for
		    // the caller.
		    final int savedTarget = GameState.targetId;
		
		    PairList pairs = (PairList)GameState.pairLists.get(GameState.selfId);
		
		    // begin and end bracket the iteration, and only set entries are shown.
		    pairs.begin();
		
		    for(int index = 0; index < pairs.size(); ++index) {
			
			  if(pairs.isSet(index)) {
				  
				  GameState.targetId = pairs.get(index);
			      InvadersAction.showPromoImage(GameState.targetId);
				  
			  }
			
		    }
		
		    pairs.end();
		    GameState.targetId = savedTarget;
		    
		}
		
	}
	
	public static final void handlePromotion(final int eventId, final int eventGroup, final int x, final int y, final int state) {
		
		SpriteManager world = HeartsGame.instance.world;
		
		if(state == 2880) {
		
			final int localX = x - RenderUtil.getX(world,GameState.selfId);
			final int localY = y - RenderUtil.getY(world,GameState.selfId);
		    GameActions.openPromotion(AssetPaths.entries[130]);
		    GameActions.logEvent("/custom/SplashScreenPromotion/Selected/Ninja_Chicken");
		    
		}
		
	}
}
