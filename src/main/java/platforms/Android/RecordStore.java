/*
 * Converts each key's Integer value to a Float and sends it as its own request. Nothing is sent
 * while the service locator is not initialized.
 */
package platforms.Android;

import java.util.Enumeration;
import java.util.Hashtable;

import app.ServiceLocator;

/** Sends stored values to the social service (request 9) when the services are running. */
public final class RecordStore {

	public void submit(Hashtable values, boolean commit) {
		if (!ServiceLocator.isInitialized()) return;
		for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			ServiceLocator.request(0, 9, new Object[] {key, new Float(((Integer) values.get(key)).intValue())}, null, false);
		}
	}
}
