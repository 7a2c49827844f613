package app;

import game.core.MathUtil;
import game.core.Updatable;

/**
 * Updates the key timers.
 */
public final class InputTimers implements Updatable {
	
	/** Current mask for just pushed keys. */
	private int currentMask;
	
	/** Previous mask for just pushed keys. */
	private int previousMask;
	
	/** Mask sum of CUR and PREV masks. */
	private int combinedMask;
	
	/** Mask of the key bits updated by the timers. */
	private int heldMask;
	
	/** Cache for active state. */
	private boolean wasActive = false;
	
	/** Flag that is never changed by this class. */
	private boolean enabled = false;
	
	/** Per-bit key timers, -1 while the bit is not set. */
	private long[] timers;
	
	/** Time elapsed from the beginning of the program. */
	private long elapsedTime = 0L;
	
	/** State used to transfer to drawing class. */
	private boolean readyToDraw = true;
	
	/** Board instance. */
	private SpriteManager scene;
	
	/** Game instance. */
	private HeartsGame game;

	/** Singleton instance. */
	public static InputTimers instance = null;
	
	/**
	 * Default constructor.
	 * @param game Game instance.
	 * @param scene Board instance.
	 */
	public InputTimers(HeartsGame game, SpriteManager scene) {
		
		super();
		
		this.scene = scene;
		this.game = game;
		timers = new long[32];
		// -1 marks a bit that is not currently set.
		int i=0; while(i<32){ timers[i] = -1L; i++; }
		if(instance != null) {
			throw new RuntimeException("Only one instance is allowed");
		}
		instance = this;
		
	}
	
	/**
	 * Filter the mask according to the current modifier type. 
	 * @param mask Mask to filter.
	 * @return Filtered mask.
	 */
	private int filterMask(int mask) {
		
		
		return mask & (~MathUtil.blockedMask);
		
	}
	
	/** Global instance. */
	public static InputTimers getInstance() {
		
		return instance;
		
	}
	
	/** Updates the timers for each one of the bits that are set to 1 in the given mask. */
	private void updateTimers(int mask) {
		
		
		//iterate by the max number of bits in the mask
		for(int i=0; i<32; i++){
			
			
			if((mask >>> i) % 2 == 1){
				
				//valid bit, add time or assign current time
				if(timers[i] != -1L){
					
					// Example: a bit first seen at 0 is held at 50. At 120 it is cleared and its
					// timer moves to 100, so at 150 it is held again. The timer advances by 100
					// rather than to the current time, so after a long gap it catches up 100 per
					// update.
					if(elapsedTime - timers[i] >= 100L){
							
						//clear bit and increase the timer by 100ms
						heldMask = heldMask & (~(1 << i));
						timers[i] += 100;
						
					}else{
						
						//set bit
						heldMask = heldMask | (1 << i);
						
					}
					
				}else{
					
					timers[i] = elapsedTime;
					
				}
				
			}else{
				
				timers[i] = -1L;
				
			}
		}
		
		
	}
	
	/** Captures the current mask. */
	private void captureCurrent() {
		
		//copy last mask to previous mask
		previousMask = currentMask;
		
		//copy game action mask to current mask
		currentMask = game.getKeyMask();
		
	}
	
	/** Reset all masks. */
	private void resetMasks() {
		
		previousMask = 0;
		currentMask = 0;
		// -1 marks every bit as held.
		heldMask = -1;
		
	}
	
	/** Calculate combined mask. */
	private void combineMasks() {
		
		combinedMask = (currentMask | previousMask);
		
	}
	
	/** Updates only the previous mask. */
	private void restorePrevious() {
		
		previousMask = combinedMask;
		
	}
	
	@Override
	public void update(long elapsedTime) {
		
		
		this.elapsedTime += elapsedTime;
		// The block requested for this update takes effect before the current mask is filtered.
		MathUtil.blockedMask = MathUtil.nextBlockedMask;
		
		//Capture and update timers in current mask
		captureCurrent();
		
		updateTimers(filterMask(currentMask));
		
		
		//check for external view presence
		if(game.getOverlay() != null && game.getOverlay().isShown()){
			
						
						readyToDraw = true;
						if(!wasActive){
							
							//external view pushed for first time
							wasActive = true;
							// Only on the first update with the overlay shown. restorePrevious
							// puts this combined mask back as previous when the overlay closes.
							combineMasks();
							
						}
						
					
			
		}else{
			
			//no external view active
			if(wasActive){
				
				//external view popped for first time
				wasActive = false;
				restorePrevious();
				
			}
			
			// readyToDraw stays true while the overlay is shown, even when paused.
			if(!MathUtil.paused){
				
				readyToDraw = true;
				
			}else{
				
				readyToDraw = false;

			}
			
		}
		
	}
	
	/** Initialize the scanner. */
	public final void reset() {
		
		HeartsGame.instance.clearKeys();
		resetMasks();
	}
	
	
}
