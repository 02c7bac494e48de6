/*
 * Stores each string value as a UTF-8 file in one folder, naming the file by the key's hash code,
 * and reads it back whole. Each successful put then trims the folder, oldest modification time
 * first, until both the byte limit and the file limit hold.
 */
package com.evdanix.video.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Strings kept in files of one folder, a file per key. Past maxSize bytes or maxCount files, the
 * least recently written entries go.
 */
public class DiskCache {
	private final File dir;
	private final long maxSize;
	private final int maxCount;

	protected DiskCache(File dir, long maxSize, int maxCount) {
		this.dir = dir;
		this.maxSize = maxSize;
		this.maxCount = maxCount;
		dir.mkdirs();
	}

	public static DiskCache open(File dir, long maxSize, int maxCount) {
		return new DiskCache(dir, maxSize, maxCount);
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	/** Null when the key holds nothing. */
	public String getString(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		// The buffer is sized to the file's current length, and the loop keeps reading until it is
		// full; any read error returns null, the same as a missing key.
		byte[] data = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public void putString(String key, String value) {
		try (FileOutputStream out = new FileOutputStream(file(key))) {
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			return;
		}
		// Trim runs only after a write that succeeded.
		trim();
	}

	public void remove(String key) {
		file(key).delete();
	}

	private synchronized void trim() {
		File[] files = dir.listFiles();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		// Deletion stops once both limits hold: with maxCount 3 and five files under maxSize, the
		// two oldest go and three remain.
		for (int i = 0; i < files.length && (size > maxSize || files.length - i > maxCount); i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}
}
