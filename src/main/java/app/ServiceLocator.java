package app;

import android.content.Intent;
import mominis.gameconsole.services.g;
import mominis.gameconsole.services.h;

/**
 * Service locator class. Its API allow for asynchronous and
 * synchronous request model based on callbacks.
 * 
 */
public final class ServiceLocator {
	
	private static TaskWorker worker;

	// Service entries go here
	static g socialService = null;
	
	// Object properties
	private static boolean initialized = false;
	
	public final static void initialize() {
		
		// A second initialize needs destroy first. destroy stops the worker, and a new one is
		// created here.
		if(initialized) {
			
			throw new RuntimeException("Cannot reinitialize services! Call destroy() first!");
			
		}
		
		worker = new TaskWorker();
		
		worker.start();
		
		initialized = true;
		
	}
	
	public static void request(final int service, final int requestCode, final Object[] paramList, final ServiceCallback callback, final boolean sync) {
		
		// A sync request runs on the caller's thread. Either kind may block until the worker
		// finishes the previous request.
		switch(service) {
		
		// Social service
		case 0:
			
			if(!initialized) {
				
				throw new RuntimeException("Please call initialize() prior to requesting services.");
				
			}
			
			if(ServiceLocator.socialService == null) {
				
				throw new RuntimeException("Invoke bindSocialService() before attempting requests.");
				
			}
			
			//It makes no sense to do a request without paramList
			if(paramList == null) {
				
				throw new RuntimeException("Params cannot be null!");
				
			}
			
			// Prepare a task for the service
			worker.submit(new ServiceRequest(requestCode, paramList, callback), sync);
			
		break;
		
		default:
			throw new IllegalArgumentException("Unknown service: " + service);
			
		}
		
	}
	
	public static void bindSocialService(g service, Intent bindIntent) {
		
		// Stored before binding, so the service stays set even when the binding call fails with h,
		// which is ignored.
		ServiceLocator.socialService = service;
		
		try {
			
			ServiceLocator.socialService.a(ServiceLocator.socialService.a(bindIntent));
			
		} catch(h e) {
			
			return; 
			
		}
		
	}
	
	public final static void destroy() {
		
		if(!initialized) {
			
			throw new IllegalStateException("Services were already destroyed!");
			
		}
		
		worker.stop();
		initialized = false;
		
	}
	
	public final static boolean isInitialized() {
		
		return initialized;
		
	}
	
}
