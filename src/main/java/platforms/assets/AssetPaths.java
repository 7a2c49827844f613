/*
 * Supplies a fixed table of 132 strings read by index, and a release hook for drawn objects that
 * keeps nothing.
 */
package platforms.assets;

import java.util.Arrays;

/**
 * The string table (placeholder texts for the used entries, empty strings
 * elsewhere) and the release hook of drawn objects.
 */
public final class AssetPaths {

	/**
	 * Indexes outside 0..131 throw.
	 */
	public static final String[] strings = new String[132];

	static {
		// Filling first means every unset index reads as an empty string, never null.
		Arrays.fill(strings, "");
		strings[0] = "Help page 1";
		strings[1] = "Help page 2";
		strings[2] = "Help page 3";
		strings[3] = "Help page 4";
		strings[18] = "OK";
		strings[19] = "down";
		strings[20] = "up";
		strings[21] = "pressed";
		strings[22] = "Cancel";
		strings[23] = "down";
		strings[92] = "unlock without lock";
		strings[128] = "https://example.com/promo/loading-1";
		strings[129] = "https://example.com/promo/loading-2";
		strings[130] = "https://example.com/promo/splash-2";
		strings[131] = "https://example.com/promo/splash-1";
	}

	/**
	 * return an object to its pool (kinds 0 layer, 1 surface, 2 sprite,
	 * 3 body); there are no pools, so nothing is done
	 */
	public static void release(Object o, int kind)
	{
	}
}
