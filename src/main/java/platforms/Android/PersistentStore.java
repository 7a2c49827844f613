/*
 * Keeps named byte records as files in one directory. init must run before any read, write or
 * delete, because every call resolves its file against that static directory.
 */
package platforms.Android;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Record store: one file per record name in a directory. Failures other
 * than a missing record are thrown unchecked.
 */
public final class PersistentStore {

	private static File dir;

	public static void init(File directory)
	{
		dir = directory;
	}

	/**
	 * @return the record's content, or null if there is none
	 */
	public static byte[] read(String name)
	{
		File f = new File(dir, name);
		// A missing name, or a name that points to a directory, counts as no record rather than as
		// an error.
		if (!f.isFile())
			return null;
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * replace the record's content
	 */
	public static void write(String name, byte[] data)
	{
		try {
			// Files.write creates the file or truncates it, so the old content is fully replaced.
			Files.write(new File(dir, name).toPath(), data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * remove the record if present
	 */
	public static void delete(String name)
	{
		new File(dir, name).delete();
	}
}
