/*
 * Runnable that performs one social-service request and reports the outcome to an optional
 * callback. Code 8 calls b with a string, and code 9 calls a with a string and a float.
 */
package app;

import mominis.gameconsole.services.h;
import mominis.gameconsole.services.s;

final class ServiceRequest implements Runnable {

	private int requestCode;
	private ServiceCallback callback;
	private Object[] params;
	
	public ServiceRequest(int requestCode, Object[] params, ServiceCallback callback) {
		
		this.requestCode = requestCode;
		// Copies the array, so later changes to the submitted array do not reach the task. A null
		// array throws here.
		this.params = new Object[params.length];
		System.arraycopy(params, 0, this.params, 0, params.length);
		this.callback = callback;
		
	}
	
	@Override
	public void run() {
		
		Integer failedResult = 0;
		// 1 on success, 0 when the request was rejected, 2 on a service error
		int errCode = 2;
		Number result;
		
		try {
			
			switch(requestCode) {

			case 8:
				try {
					result = ServiceLocator.socialService.b((String)params[0]);
					errCode = 1;
				}catch(s e) {
					errCode = 0;
					result = failedResult;
				}
				break;
			
			case 9:
				ServiceLocator.socialService.a((String)params[0], ((Float)params[1]).floatValue());
				result = 1;
				errCode = 1;
				break;
				
			default:
				// An unknown code throws out of run before the callback is reached; WorkerLoop
				// prints such exceptions.
				throw new IllegalArgumentException("Unknown request code: " + requestCode + " for social service.");
	
			} 
			
		}catch(h e) {
			
			// The service error path keeps errCode at 2 and reports result 0.
			result = failedResult;
			
		} 
		
		if(callback != null) {
			
			callback.onResult(0, requestCode, result, errCode);
			
		}
		
	}
	
}
