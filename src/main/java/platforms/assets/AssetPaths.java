package platforms.assets;

import java.util.Arrays;

/**
 * The string table (placeholder texts for the used entries, empty strings
 * elsewhere) and the release hook of drawn objects.
 */
public final class AssetPaths {

	public static final String[] paths = new String[132];

	static {
		Arrays.fill(paths, "");
		paths[0] = "Help page 1";
		paths[1] = "Help page 2";
		paths[2] = "Help page 3";
		paths[3] = "Help page 4";
		paths[18] = "OK";
		paths[19] = "down";
		paths[20] = "up";
		paths[21] = "pressed";
		paths[22] = "Cancel";
		paths[23] = "down";
		paths[92] = "unlock without lock";
		paths[128] = "https://example.com/promo/loading-1";
		paths[129] = "https://example.com/promo/loading-2";
		paths[130] = "https://example.com/promo/splash-2";
		paths[131] = "https://example.com/promo/splash-1";
	}

	/**
	 * return an object to its pool (kinds 0 layer, 1 surface, 2 sprite,
	 * 3 body); there are no pools, so nothing is done
	 */
	public static void release(Object o, int kind)
	{
	}
}
