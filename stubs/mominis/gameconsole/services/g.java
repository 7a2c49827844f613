// Stand-in for the game console's social service, which cannot be had here: a small working
// key -> number store, bound by platforms.Android.SolonGame through app.ServiceLocator.
package mominis.gameconsole.services;

import android.content.Intent;

import java.util.Hashtable;

public class g {

	private final Hashtable<String, Number> values = new Hashtable<String, Number>();

	/** Returns a binding token for the intent. */
	public String a(Intent i) throws h {
		return "bound";
	}

	/** Binds with the token; nothing to do here. */
	public void a(String token) throws h {
	}

	/** The value stored under key; s when there is none. */
	public Number b(String key) throws s, h {
		Number v = values.get(key);
		if (v == null) throw new s();
		return v;
	}

	/** Stores value under key. */
	public void a(String key, float value) throws h {
		values.put(key, value);
	}
}
