/*
 * Callback receiving a service request's result value together with its status code.
 */
package app;

/** Receives the answer of a ServiceLocator request: errCode 1 ok, 0 rejected, 2 service error. */
public interface ServiceCallback {
	void onResult(int service, int requestCode, Number result, int errCode);
}
